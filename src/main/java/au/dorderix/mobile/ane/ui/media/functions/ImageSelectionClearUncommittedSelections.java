/*
 * Has the context's gallery controller drop its uncommitted selections; exceptions are dispatched
 * and the runtime always gets null.
 */
package au.dorderix.mobile.ane.ui.media.functions;

import au.dorderix.mobile.ane.ui.media.GalleryControllerContext;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

/**
 * Drops the pending selections (selection modes other than 0).
 */
public class ImageSelectionClearUncommittedSelections implements FREFunction {
	public FREObject call(FREContext context, FREObject[] args) {
		GalleryControllerContext extCnt = (GalleryControllerContext) context;
		try {
			// The selection mode is not checked here; the controller gets the call even in mode 0.
			extCnt.getController().clearUncommittedSelections();
		} catch (Exception e) {
			extCnt.dispatchException(e, "dorderix.ImageSelectionClearUncommittedSelections");
		}
		return null;
	}
}
