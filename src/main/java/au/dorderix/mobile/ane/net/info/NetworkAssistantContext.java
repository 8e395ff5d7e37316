/*
 * Binds a NetworkAssistant to this extension context and exposes five native functions to the
 * host: three network checks and monitor start and stop. The assistant is created with the
 * context. dispose stops its monitor and drops it, so getAssistant returns null afterwards.
 */
package au.dorderix.mobile.ane.net.info;

import au.dorderix.mobile.ane.DorderixContext;
import au.dorderix.mobile.ane.net.info.functions.IsMobileNetworkFunction;
import au.dorderix.mobile.ane.net.info.functions.IsNetworkAvailableFunction;
import au.dorderix.mobile.ane.net.info.functions.IsNetworkConnectedFunction;
import au.dorderix.mobile.ane.net.info.functions.StartNetworkMonitorFunction;
import au.dorderix.mobile.ane.net.info.functions.StopNetworkMonitorFunction;

import com.adobe.fre.FREFunction;

import java.util.HashMap;
import java.util.Map;

public class NetworkAssistantContext extends DorderixContext {
	
	private NetworkAssistant _assistant;
	
	public NetworkAssistant getAssistant() {
		return _assistant;
	}
	
	public NetworkAssistantContext() {
		_assistant = new NetworkAssistant(this);
	}
	
	@Override
	public Map<String, FREFunction> getFunctions() {
		// A new map is built on every call, and each key is the name the host uses to invoke that
		// function.
		Map<String, FREFunction> functions = new HashMap<String, FREFunction>();
		functions.put("isNetworkAvailable", new IsNetworkAvailableFunction());
		functions.put("isNetworkConnected", new IsNetworkConnectedFunction());
		functions.put("isMobileNetwork", new IsMobileNetworkFunction());
		functions.put("startNetworkMonitor", new StartNetworkMonitorFunction());
		functions.put("stopNetworkMonitor", new StopNetworkMonitorFunction());
		return functions;
	}
	
	@Override
	public void dispose() {
		// The null check turns a second dispose into a no-op, because the first call already
		// cleared the field.
		if (_assistant!=null) {
			_assistant.stopNetworkMonitor();
			_assistant = null;
		}
	}
}
