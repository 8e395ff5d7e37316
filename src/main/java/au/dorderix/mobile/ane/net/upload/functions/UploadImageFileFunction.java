package au.dorderix.mobile.ane.net.upload.functions;

import au.dorderix.mobile.ane.net.upload.ImageUploaderContext;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

/**
 * Starts uploading an image file: id, file path, upload URL and whether to wait for the response body.
 */
public class UploadImageFileFunction implements FREFunction {
	public FREObject call(FREContext context, FREObject[] args) {
		ImageUploaderContext extContext = (ImageUploaderContext) context;
		try {
			// All four arguments are read before the upload starts. One of the wrong type goes to
			// dispatchException, and nothing is started.
			extContext.getUploader().uploadImageFile(args[0].getAsString(), args[1].getAsString(), args[2].getAsString(), args[3].getAsBool());
		} catch (Exception e) {
			extContext.dispatchException(e, "dorderix.UploadImageFile");
		}
		return null;
	}
}
