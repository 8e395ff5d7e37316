package au.dorderix.mobile.ane.ui.media.functions;

import au.dorderix.mobile.ane.ui.media.GalleryControllerContext;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

/**
 * Toggles the selection of the image at index args[0] of the grid on display.
 */
public class ImageSelectionToggleImage implements FREFunction {
	public FREObject call(FREContext context, FREObject[] args) {
		GalleryControllerContext extCnt = (GalleryControllerContext) context;
		try {
			// An index outside the grid is left to the controller; anything it throws is reported
			// under this tag.
			extCnt.getController().toggleDisplayedImageAt(args[0].getAsInt());
		} catch (Exception e) {
			extCnt.dispatchException(e, "dorderix.ImageSelectionToggleImage");
		}
		return null;
	}
}
