package au.dorderix.mobile.ane.ui.media.functions;

import au.dorderix.mobile.ane.ui.media.GalleryControllerContext;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

/**
 * Removes the gallery view from the activity.
 */
public class ImageSelectionDisposeView implements FREFunction {
	public FREObject call(FREContext context, FREObject[] args) {
		GalleryControllerContext extCnt = (GalleryControllerContext) context;
		try {
			// Any exception from the removal is reported under this tag, and AS3 still receives
			// null as it does on success.
			extCnt.getController().disposeGalleryView();
		} catch (Exception e) {
			extCnt.dispatchException(e, "dorderix.ImageSelectionDisposeView");
		}
		return null;
	}
}
