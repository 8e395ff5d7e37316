package au.dorderix.mobile.ane.ui.media.functions;

import au.dorderix.mobile.ane.ui.media.GalleryControllerContext;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

/**
 * Shows the device album whose id is args[0], enumerating its photos in batches.
 */
public class ImageSelectionDisplayDeviceAlbum implements FREFunction {
	public FREObject call(FREContext context, FREObject[] args) {
		GalleryControllerContext extCnt = (GalleryControllerContext) context;
		try {
			// A null or non-string id throws before the controller is called, so no album changes
			// and the error is reported instead.
			extCnt.getController().displayDeviceAlbum(args[0].getAsString());
		} catch (Exception e) {
			extCnt.dispatchException(e, "dorderix.ImageSelectionDisplayDeviceAlbum");
		}
		return null;
	}
}
