package au.dorderix.mobile.ane.ui.media.functions;

import au.dorderix.mobile.ane.ui.media.GalleryControllerContext;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

/**
 * Shows or hides the gallery view.
 */
public class ImageSelectionSetVisibility implements FREFunction {
	public FREObject call(FREContext context, FREObject[] args) {
		GalleryControllerContext extCnt = (GalleryControllerContext) context;
		try {
			// A bad argument leaves the view's visibility unchanged and is reported below.
			extCnt.getController().setVisibility(args[0].getAsBool());
		} catch (Exception e) {
			extCnt.dispatchException(e, "dorderix.ImageSelectionSetVisibility");
		}
		return null;
	}
}
