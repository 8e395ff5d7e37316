/*
 * Converts the album thumbnail held by the browser into the runtime's DevicePhoto form and returns
 * it; an exception is passed to the context's dispatchException and the caller gets null.
 */
package au.dorderix.mobile.ane.imageassistant.functions;

import au.dorderix.mobile.ane.imageassistant.ImageAssistantContext;
import au.dorderix.mobile.ane.util.ExtensionUtil;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

/**
 * Returns the photo fetched by createAlbumThumbnail as a DevicePhoto; null when there is none.
 */
public class GetAlbumThumbnailFunction implements FREFunction {
	public FREObject call(FREContext context, FREObject[] args) {
		ImageAssistantContext extCnt = (ImageAssistantContext) context;
		try {
			return ExtensionUtil.storedPhotoToDevicePhoto(extCnt.getAssistant().browser.getAlbumThumbnail(), true);
		} catch (Exception e) {
			extCnt.dispatchException(e, "dorderix.GetAlbumThumbnailFunction");
		}
		// Reached only after an exception, since the try block always returns.
		return null;
	}
}
