package au.dorderix.mobile.ane.imageassistant.functions;

import au.dorderix.mobile.ane.imageassistant.ImageAssistantContext;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

/**
 * Makes an upload image of a device image (path, albumId, width, height, quality); the result
 * comes as UPLOAD_IMAGE_READY.
 */
public class ProcessImageForUploadFunction implements FREFunction {
	public FREObject call(FREContext context, FREObject[] args) {
		ImageAssistantContext extCnt = (ImageAssistantContext) context;
		try {
			// Path and albumId come first, then width, height and quality as ints. A non-int value
			// throws and is reported as EXCEPTION.
			extCnt.getAssistant().browser.processImageForUpload(args[0].getAsString(), args[1].getAsString(),
					args[2].getAsInt(), args[3].getAsInt(), args[4].getAsInt());
		} catch (Exception e) {
			extCnt.dispatchException(e, "dorderix.ProcessImageForUploadFunction");
		}
		return null;
	}
}
