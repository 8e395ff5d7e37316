package au.dorderix.mobile.ane.net.ftp.functions;

import au.dorderix.mobile.ane.net.ftp.FTPClientManagerContext;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

/**
 * Connects and logs in: server, port, username, password, initial working dir, FTPS, passive
 * mode. The outcome arrives as a ConnectionEstablished or ConnectionFailed event.
 */
public class FTPClientConnect implements FREFunction {
	public FREObject call(FREContext context, FREObject[] args) {
		FTPClientManagerContext extContext = (FTPClientManagerContext) context;
		try {
			// Seven arguments in fixed order. Port is an int, and the last two flags choose FTPS
			// and passive mode.
			extContext.getManager().connect(args[0].getAsString(), args[1].getAsInt(), args[2].getAsString(),
				args[3].getAsString(), args[4].getAsString(), args[5].getAsBool(), args[6].getAsBool());
		} catch (Exception e) {
			extContext.dispatchException(e, "dorderix.FTPClientConnect");
		}
		return null;
	}
}
