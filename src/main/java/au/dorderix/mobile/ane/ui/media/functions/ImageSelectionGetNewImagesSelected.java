package au.dorderix.mobile.ane.ui.media.functions;

import au.dorderix.mobile.ane.ui.media.GalleryControllerContext;
import au.dorderix.mobile.ane.util.ExtensionUtil;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

/**
 * Returns the device photos that the last select-all newly selected, as a vector of DevicePhoto
 * objects (null when there are none), and marks them as known to AS3.
 */
public class ImageSelectionGetNewImagesSelected implements FREFunction {
	public FREObject call(FREContext context, FREObject[] args) {
		GalleryControllerContext extCnt = (GalleryControllerContext) context;
		try {
			// Any failure, in the controller or in the conversion, is reported below, and the
			// caller then gets null, as when there are no photos.
			return ExtensionUtil.galleryImagesToVector(extCnt.getController().getNewImagesSelected(), true);
		} catch (Exception e) {
			extCnt.dispatchException(e, "dorderix.ImageSelectionGetNewImagesSelected");
		}
		return null;
	}
}
