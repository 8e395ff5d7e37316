/*
 * Calls the FTP manager's disconnect with no arguments and returns null; exceptions are handed to
 * the context's dispatchException instead of reaching the runtime.
 */
package au.dorderix.mobile.ane.net.ftp.functions;

import au.dorderix.mobile.ane.net.ftp.FTPClientManagerContext;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

/**
 * Drops the tracked tasks and closes the connection; no event follows.
 */
public class FTPClientDisconnect implements FREFunction {
	public FREObject call(FREContext context, FREObject[] args) {
		FTPClientManagerContext extContext = (FTPClientManagerContext) context;
		try {
			extContext.getManager().disconnect();
		} catch (Exception e) {
			extContext.dispatchException(e, "dorderix.FTPClientDisconnect");
		}
		return null;
	}
}
