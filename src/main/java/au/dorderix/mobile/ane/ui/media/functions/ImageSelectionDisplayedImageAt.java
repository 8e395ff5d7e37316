package au.dorderix.mobile.ane.ui.media.functions;

import au.dorderix.mobile.ane.DorderixEventData;
import au.dorderix.mobile.ane.ui.media.GalleryControllerContext;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

/**
 * Returns the data of the image at index args[0] of the grid on display as JSON text, or null
 * when there is no image there.
 */
public class ImageSelectionDisplayedImageAt implements FREFunction {
	public FREObject call(FREContext context, FREObject[] args) {
		GalleryControllerContext extCnt = (GalleryControllerContext) context;
		try {
			DorderixEventData data = extCnt.getController().getDisplayedImageDataAt(args[0].getAsInt());
			// When the index holds no image, the data is null and the caller gets null, not an
			// empty JSON string.
			if (data != null) {
				return FREObject.newObject(data.toString());
			}
		} catch (Exception e) {
			// A bad index or argument also ends in null, so null alone cannot tell the caller
			// which case occurred.
			extCnt.dispatchException(e, "dorderix.ImageSelectionDisplayedImageAt");
		}
		return null;
	}
}
