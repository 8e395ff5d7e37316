package au.dorderix.mobile.ane.ui.media.functions;

import au.dorderix.mobile.ane.ui.media.GalleryControllerContext;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

/**
 * Switches back from the grid of selected images to the album grid.
 */
public class ImageSelectionHideSelectedImages implements FREFunction {
	public FREObject call(FREContext context, FREObject[] args) {
		GalleryControllerContext extCnt = (GalleryControllerContext) context;
		try {
			// The call takes no arguments, so only an exception from the controller reaches the
			// catch and is reported.
			extCnt.getController().hideSelectedImages();
		} catch (Exception e) {
			extCnt.dispatchException(e, "dorderix.ImageSelectionHideSelectedImages");
		}
		return null;
	}
}
