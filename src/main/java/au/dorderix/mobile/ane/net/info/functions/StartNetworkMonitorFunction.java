/*
 * Forwards the runtime's start call to the context's assistant, which begins monitoring; a failure
 * is reported through dispatchException rather than thrown back.
 */
package au.dorderix.mobile.ane.net.info.functions;

import au.dorderix.mobile.ane.net.info.NetworkAssistantContext;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

/**
 * Starts reporting connectivity changes as NetworkAssistant.NetworkStatusChanged.
 */
public class StartNetworkMonitorFunction implements FREFunction {
	public FREObject call(FREContext context, FREObject[] args) {
		NetworkAssistantContext extContext = (NetworkAssistantContext) context;
		try {
			extContext.getAssistant().startNetworkMonitor();
		} catch (Exception e) {
			extContext.dispatchException(e, "dorderix.StartNetworkMonitor");
		}
		// Nothing is returned to the runtime, success or not.
		return null;
	}
}
