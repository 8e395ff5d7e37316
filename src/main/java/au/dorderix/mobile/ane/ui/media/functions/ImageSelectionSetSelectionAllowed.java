package au.dorderix.mobile.ane.ui.media.functions;

import au.dorderix.mobile.ane.ui.media.GalleryControllerContext;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

/**
 * Allows or refuses new selections; deselection is always allowed.
 */
public class ImageSelectionSetSelectionAllowed implements FREFunction {
	public FREObject call(FREContext context, FREObject[] args) {
		GalleryControllerContext extCnt = (GalleryControllerContext) context;
		try {
			// Reading the flag can throw, and then the current setting stays as it was.
			extCnt.getController().setSelectionAllowed(args[0].getAsBool());
		} catch (Exception e) {
			extCnt.dispatchException(e, "dorderix.ImageSelectionSetSelectionAllowed");
		}
		return null;
	}
}
