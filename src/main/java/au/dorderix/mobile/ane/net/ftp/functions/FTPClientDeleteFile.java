/*
 * Forwards the path in args[0] to the FTP manager's deleteFile and returns null; an exception,
 * including a missing or non-string argument, goes to dispatchException.
 */
package au.dorderix.mobile.ane.net.ftp.functions;

import au.dorderix.mobile.ane.net.ftp.FTPClientManagerContext;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

/**
 * Deletes a remote file given relative to the working dir.
 */
public class FTPClientDeleteFile implements FREFunction {
	public FREObject call(FREContext context, FREObject[] args) {
		FTPClientManagerContext extContext = (FTPClientManagerContext) context;
		try {
			extContext.getManager().deleteFile(args[0].getAsString());
		} catch (Exception e) {
			extContext.dispatchException(e, "dorderix.FTPClientDeleteFile");
		}
		return null;
	}
}
