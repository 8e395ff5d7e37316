package au.dorderix.mobile.ane.ui.media.functions;

import au.dorderix.mobile.ane.ui.media.GalleryControllerContext;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

/**
 * Returns whether the image at index args[0] of the grid on display is selected.
 */
public class ImageSelectionIsSelected implements FREFunction {
	public FREObject call(FREContext context, FREObject[] args) {
		GalleryControllerContext extCnt = (GalleryControllerContext) context;
		try {
			// On failure the caller gets null instead of a Boolean, and it must tell that apart
			// from a false answer.
			return FREObject.newObject(extCnt.getController().getSelectedStatusOfImageAt(args[0].getAsInt()));
		} catch (Exception e) {
			extCnt.dispatchException(e, "dorderix.ImageSelectionIsSelected");
		}
		return null;
	}
}
