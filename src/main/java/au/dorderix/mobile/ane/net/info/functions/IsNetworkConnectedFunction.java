/*
 * Wraps the context's assistant's isNetworkConnected result as an FREObject for the runtime; any
 * exception is handed to dispatchException instead.
 */
package au.dorderix.mobile.ane.net.info.functions;

import au.dorderix.mobile.ane.net.info.NetworkAssistantContext;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

/**
 * Returns whether the active network is connected.
 */
public class IsNetworkConnectedFunction implements FREFunction {
	public FREObject call(FREContext context, FREObject[] args) {
		NetworkAssistantContext extContext = (NetworkAssistantContext) context;
		try {
			return FREObject.newObject(extContext.getAssistant().isNetworkConnected());
		} catch (Exception e) {
			extContext.dispatchException(e, "dorderix.IsNetworkConnected");
		}
		// Reached only after a failure, so the caller sees null, not false.
		return null;
	}
}
