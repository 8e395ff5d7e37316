package au.dorderix.mobile.ane.ui.media.functions;

import au.dorderix.mobile.ane.ui.media.GalleryControllerContext;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

/**
 * Selects the images of the album on display, up to args[0] new ones (0 or less: no limit).
 */
public class ImageSelectionSelectAll implements FREFunction {
	public FREObject call(FREContext context, FREObject[] args) {
		GalleryControllerContext extCnt = (GalleryControllerContext) context;
		try {
			// A missing or non-integer limit throws here, so nothing is selected and the error is
			// reported.
			extCnt.getController().selectAllImages(args[0].getAsInt());
		} catch (Exception e) {
			extCnt.dispatchException(e, "dorderix.ImageSelectionSelectAll");
		}
		return null;
	}
}
