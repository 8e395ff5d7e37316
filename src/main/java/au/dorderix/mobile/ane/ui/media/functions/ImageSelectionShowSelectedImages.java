package au.dorderix.mobile.ane.ui.media.functions;

import au.dorderix.mobile.ane.ui.media.GalleryControllerContext;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

/**
 * Switches from the album grid to the grid of selected images.
 */
public class ImageSelectionShowSelectedImages implements FREFunction {
	public FREObject call(FREContext context, FREObject[] args) {
		GalleryControllerContext extCnt = (GalleryControllerContext) context;
		try {
			// The controller does the switch; this function only reports what it throws.
			extCnt.getController().showSelectedImages();
		} catch (Exception e) {
			extCnt.dispatchException(e, "dorderix.ImageSelectionShowSelectedImages");
		}
		return null;
	}
}
