package au.dorderix.mobile.ane.notifications.functions;

import au.dorderix.mobile.ane.notifications.NotificationsManagerContext;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

/**
 * Creates the notification channel and starts passing messages and tokens on as events.
 */
public class NotificationsManagerInit implements FREFunction {
	public FREObject call(FREContext context, FREObject[] args) {
		NotificationsManagerContext extCnt = (NotificationsManagerContext) context;
		try {
			// Calling init again does nothing once the receivers are registered. Any failure goes
			// to dispatchException, and null is returned.
			extCnt.getManager().init();
		} catch (Exception e) {
			extCnt.dispatchException(e, "dorderix.NotificationsManagerInit");
		}
		return null;
	}
}
