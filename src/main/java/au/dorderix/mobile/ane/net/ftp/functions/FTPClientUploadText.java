package au.dorderix.mobile.ane.net.ftp.functions;

import au.dorderix.mobile.ane.net.ftp.FTPClientManagerContext;
import au.dorderix.mobile.ane.util.ExtensionUtil;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

/**
 * Uploads a string as a remote file at a path relative to the working dir, encrypted when a
 * Base64 key is given.
 */
public class FTPClientUploadText implements FREFunction {
	public FREObject call(FREContext context, FREObject[] args) {
		FTPClientManagerContext extContext = (FTPClientManagerContext) context;
		try {
			// getString maps a null key argument to null instead of throwing, so the text is
			// uploaded unencrypted.
			extContext.getManager().uploadText(args[0].getAsString(), args[1].getAsString(),
				ExtensionUtil.getString(args[2], null));
		} catch (Exception e) {
			extContext.dispatchException(e, "dorderix.FTPClientUploadText");
		}
		return null;
	}
}
