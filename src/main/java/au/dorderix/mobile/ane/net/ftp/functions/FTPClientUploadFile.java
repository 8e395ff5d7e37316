package au.dorderix.mobile.ane.net.ftp.functions;

import au.dorderix.mobile.ane.net.ftp.FTPClientManagerContext;
import au.dorderix.mobile.ane.util.ExtensionUtil;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

/**
 * Uploads a local file to a path relative to the working dir. The Base64 encryption key is
 * optional: a null one uploads the file as is.
 */
public class FTPClientUploadFile implements FREFunction {
	public FREObject call(FREContext context, FREObject[] args) {
		FTPClientManagerContext extContext = (FTPClientManagerContext) context;
		try {
			// The local path comes first, then the remote path. getString maps a null key argument
			// to null instead of throwing.
			extContext.getManager().uploadFile(args[0].getAsString(), args[1].getAsString(),
				ExtensionUtil.getString(args[2], null));
		} catch (Exception e) {
			extContext.dispatchException(e, "dorderix.FTPClientUploadFile");
		}
		return null;
	}
}
