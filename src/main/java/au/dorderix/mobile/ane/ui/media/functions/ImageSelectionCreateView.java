package au.dorderix.mobile.ane.ui.media.functions;

import au.dorderix.mobile.ane.ui.media.GalleryControllerContext;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

/**
 * Adds the gallery view to the activity; args[0] tells whether it starts visible.
 */
public class ImageSelectionCreateView implements FREFunction {
	public FREObject call(FREContext context, FREObject[] args) {
		GalleryControllerContext extCnt = (GalleryControllerContext) context;
		try {
			// args[0] must be a Boolean. A missing or other-typed argument means no view is added,
			// and dispatchException is called.
			extCnt.getController().createGalleryView(args[0].getAsBool());
		} catch (Exception e) {
			extCnt.dispatchException(e, "dorderix.ImageSelectionCreateView");
		}
		return null;
	}
}
