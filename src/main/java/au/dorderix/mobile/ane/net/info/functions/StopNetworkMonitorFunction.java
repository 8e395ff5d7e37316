/*
 * Passes the runtime's stop call to the context's assistant; an exception goes to
 * dispatchException instead.
 */
package au.dorderix.mobile.ane.net.info.functions;

import au.dorderix.mobile.ane.net.info.NetworkAssistantContext;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

/**
 * Stops reporting connectivity changes.
 */
public class StopNetworkMonitorFunction implements FREFunction {
	public FREObject call(FREContext context, FREObject[] args) {
		// The cast sits outside the try, so a wrong context type throws to the runtime.
		NetworkAssistantContext extContext = (NetworkAssistantContext) context;
		try {
			extContext.getAssistant().stopNetworkMonitor();
		} catch (Exception e) {
			extContext.dispatchException(e, "dorderix.StopNetworkMonitor");
		}
		return null;
	}
}
