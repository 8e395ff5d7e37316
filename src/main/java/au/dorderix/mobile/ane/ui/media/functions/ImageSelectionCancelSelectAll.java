/*
 * Calls cancelSelectAll on the context's gallery controller for the runtime, dispatching any
 * exception and always returning null.
 */
package au.dorderix.mobile.ane.ui.media.functions;

import au.dorderix.mobile.ane.ui.media.GalleryControllerContext;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

/**
 * Undoes a select-all that is still in progress.
 */
public class ImageSelectionCancelSelectAll implements FREFunction {
	public FREObject call(FREContext context, FREObject[] args) {
		GalleryControllerContext extCnt = (GalleryControllerContext) context;
		try {
			// No state check here, so calling it with no select-all running is left to the
			// controller.
			extCnt.getController().cancelSelectAll();
		} catch (Exception e) {
			extCnt.dispatchException(e, "dorderix.ImageSelectionCancelSelectAll");
		}
		return null;
	}
}
