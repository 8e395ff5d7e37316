package au.dorderix.mobile.ane.net.upload.functions;

import au.dorderix.mobile.ane.net.upload.ImageUploaderContext;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

/**
 * Cancels the upload of the given id, if it is the one in progress.
 */
public class UploadCancelFunction implements FREFunction {
	public FREObject call(FREContext context, FREObject[] args) {
		ImageUploaderContext extContext = (ImageUploaderContext) context;
		try {
			// args[0] is the upload id. A missing or non-string argument is reported through
			// dispatchException, and nothing is cancelled.
			extContext.getUploader().cancelUpload(args[0].getAsString());
		} catch (Exception e) {
			extContext.dispatchException(e, "dorderix.UploadCancel");
		}
		return null;
	}
}
