/*
 * Starts token retrieval through the context's notifications manager; the token is not returned
 * here but broadcast later when the request succeeds.
 */
package au.dorderix.mobile.ane.notifications.functions;

import au.dorderix.mobile.ane.notifications.NotificationsManagerContext;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

/**
 * Asks for the registration token, which arrives as NotificationsManager.Registered.
 */
public class NotificationsManagerRegister implements FREFunction {
	public FREObject call(FREContext context, FREObject[] args) {
		NotificationsManagerContext extCnt = (NotificationsManagerContext) context;
		try {
			// Returns before the token exists, so the result is always null.
			extCnt.getManager().register();
		} catch (Exception e) {
			extCnt.dispatchException(e, "dorderix.NotificationsManagerRegister");
		}
		return null;
	}
}
