package au.dorderix.mobile.ane.net.ftp.functions;

import au.dorderix.mobile.ane.net.ftp.FTPClientManagerContext;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

/**
 * Downloads a remote file, relative to the working dir, to a local path.
 */
public class FTPClientDownloadFile implements FREFunction {
	public FREObject call(FREContext context, FREObject[] args) {
		FTPClientManagerContext extContext = (FTPClientManagerContext) context;
		try {
			// The remote path comes first, then the local path. Errors become EXCEPTION events.
			extContext.getManager().downloadFile(args[0].getAsString(), args[1].getAsString());
		} catch (Exception e) {
			extContext.dispatchException(e, "dorderix.FTPClientDownloadFile");
		}
		return null;
	}
}
