package au.dorderix.mobile.ane.net.cookies;

import au.dorderix.mobile.ane.net.cookies.functions.ClearCookiesFunction;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;

import java.util.HashMap;
import java.util.Map;

/**
 * Context of the cookie extension. A plain FREContext, not a DorderixContext: it is created
 * without the static context and holds no state.
 */
public class ClearCookiesExtensionContext extends FREContext {

	/**
	 * Only clearCookies is exposed. This is not a DorderixContext, so its function cannot send
	 * EXCEPTION events.
	 */
	@Override
	public Map<String, FREFunction> getFunctions() {
		Map<String, FREFunction> functions = new HashMap<String, FREFunction>();
		functions.put("clearCookies", new ClearCookiesFunction());
		return functions;
	}

	@Override
	public void dispose() {
		// Nothing to release: the context holds no state.
	}
}
