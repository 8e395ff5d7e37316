/*
 * Asks the context's notifications manager to clear the local notification when the runtime calls
 * it; any exception is dispatched and null returned.
 */
package au.dorderix.mobile.ane.notifications.functions;

import au.dorderix.mobile.ane.notifications.NotificationsManagerContext;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

/**
 * Removes the local notification, if one is shown.
 */
public class NotificationsManagerClearLocalNotification implements FREFunction {
	public FREObject call(FREContext context, FREObject[] args) {
		NotificationsManagerContext extCnt = (NotificationsManagerContext) context;
		try {
			// The manager hands this on to FCMUtil with the context's current activity.
			extCnt.getManager().clearLocalNotification();
		} catch (Exception e) {
			extCnt.dispatchException(e, "dorderix.NotificationsManagerClearLocalNotification");
		}
		return null;
	}
}
