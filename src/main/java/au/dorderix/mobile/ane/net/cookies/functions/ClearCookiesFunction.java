package au.dorderix.mobile.ane.net.cookies.functions;

import android.util.Log;
import android.webkit.CookieManager;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

/**
 * Removes every cookie of the app's web views and writes the now empty store to disk.
 */
public class ClearCookiesFunction implements FREFunction {
	public FREObject call(FREContext context, FREObject[] args) {
		try {
			CookieManager cookieManager = CookieManager.getInstance();
			// A null callback means nothing is told when the removal finishes.
			cookieManager.removeAllCookies(null);
			// Writes the store now instead of waiting for the periodic sync.
			cookieManager.flush();
		} catch (Exception e) {
			// The cookie context has no exception event, so a failure is only logged.
			Log.e("dorderix.ClearCookies", "Error: " + e.getMessage(), e);
		}
		return null;
	}
}
