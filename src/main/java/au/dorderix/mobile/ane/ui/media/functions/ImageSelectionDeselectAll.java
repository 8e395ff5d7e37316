package au.dorderix.mobile.ane.ui.media.functions;

import au.dorderix.mobile.ane.ui.media.GalleryControllerContext;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

/**
 * Deselects every selected image, or only those of the album on display when args[0] is true.
 */
public class ImageSelectionDeselectAll implements FREFunction {
	public FREObject call(FREContext context, FREObject[] args) {
		GalleryControllerContext extCnt = (GalleryControllerContext) context;
		try {
			// A missing or non-Boolean argument throws here, and the error is reported through
			// dispatchException instead of reaching AS3.
			extCnt.getController().deselectAllImages(args[0].getAsBool());
		} catch (Exception e) {
			extCnt.dispatchException(e, "dorderix.ImageSelectionDeselectAll");
		}
		return null;
	}
}
