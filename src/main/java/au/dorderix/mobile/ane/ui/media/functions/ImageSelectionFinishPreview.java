package au.dorderix.mobile.ane.ui.media.functions;

import au.dorderix.mobile.ane.ui.media.GalleryControllerContext;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

/**
 * Ends the preview started by a thumbnail tap.
 */
public class ImageSelectionFinishPreview implements FREFunction {
	public FREObject call(FREContext context, FREObject[] args) {
		GalleryControllerContext extCnt = (GalleryControllerContext) context;
		try {
			// With no preview running, only the controller decides what happens; this function
			// returns null either way.
			extCnt.getController().finishPreviewing();
		} catch (Exception e) {
			extCnt.dispatchException(e, "dorderix.ImageSelectionFinishPreview");
		}
		return null;
	}
}
