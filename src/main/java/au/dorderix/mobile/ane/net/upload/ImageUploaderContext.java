/*
 * Exposes an ImageUploader to the host as the functions uploadImageFile and cancelUpload. The
 * uploader is created with the context. dispose cancels any upload in progress through the
 * uploader's own dispose and then drops it, so getUploader returns null afterwards.
 */
package au.dorderix.mobile.ane.net.upload;

import au.dorderix.mobile.ane.DorderixContext;
import au.dorderix.mobile.ane.net.upload.functions.UploadCancelFunction;
import au.dorderix.mobile.ane.net.upload.functions.UploadImageFileFunction;

import com.adobe.fre.FREFunction;

import java.util.HashMap;
import java.util.Map;

public class ImageUploaderContext extends DorderixContext {
	
	private ImageUploader _uploader;
	
	public ImageUploader getUploader() {
		return _uploader;
	}
	
	public ImageUploaderContext() {
		_uploader = new ImageUploader(this);
	}
	
	@Override
	public Map<String, FREFunction> getFunctions() {
		Map<String, FREFunction> functions = new HashMap<String, FREFunction>();
		functions.put("uploadImageFile", new UploadImageFileFunction());
		functions.put("cancelUpload", new UploadCancelFunction());
		return functions;
	}
	
	@Override
	public void dispose() {
		// The null check makes a repeated dispose a no-op.
		if (_uploader!=null) {
			_uploader.dispose();
			_uploader = null;
		}
	}
}
