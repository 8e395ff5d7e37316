/*
 * Has the context's gallery controller commit its pending selections; exceptions are dispatched
 * and the runtime always gets null.
 */
package au.dorderix.mobile.ane.ui.media.functions;

import au.dorderix.mobile.ane.ui.media.GalleryControllerContext;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

/**
 * Moves the pending selections into the total selection (selection modes other than 0).
 */
public class ImageSelectionCommitSelections implements FREFunction {
	public FREObject call(FREContext context, FREObject[] args) {
		GalleryControllerContext extCnt = (GalleryControllerContext) context;
		try {
			// Like the clear call, it reads no arguments and does not check the selection mode
			// first.
			extCnt.getController().commitSelections();
		} catch (Exception e) {
			extCnt.dispatchException(e, "dorderix.ImageSelectionCommitSelections");
		}
		return null;
	}
}
