/*
 * Runtime wrapper that calls cancelDisplay on the context's gallery controller; it takes no
 * arguments, returns null and dispatches any exception.
 */
package au.dorderix.mobile.ane.ui.media.functions;

import au.dorderix.mobile.ane.ui.media.GalleryControllerContext;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

/**
 * Stops showing the current album and empties the album grid.
 */
public class ImageSelectionCancelDisplay implements FREFunction {
	public FREObject call(FREContext context, FREObject[] args) {
		GalleryControllerContext extCnt = (GalleryControllerContext) context;
		try {
			// The controller decides what cancelling means; this wrapper adds no checks.
			extCnt.getController().cancelDisplay();
		} catch (Exception e) {
			extCnt.dispatchException(e, "dorderix.ImageSelectionCancelDisplay");
		}
		return null;
	}
}
