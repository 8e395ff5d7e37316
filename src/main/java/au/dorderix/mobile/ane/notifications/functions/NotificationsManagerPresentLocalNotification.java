/*
 * Has the context's notifications manager show a local notification built from the runtime's
 * title, message and playSound; failures are dispatched, not thrown.
 */
package au.dorderix.mobile.ane.notifications.functions;

import au.dorderix.mobile.ane.notifications.NotificationsManagerContext;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

/**
 * Shows the local notification (title, message, playSound), replacing one already shown.
 */
public class NotificationsManagerPresentLocalNotification implements FREFunction {
	public FREObject call(FREContext context, FREObject[] args) {
		NotificationsManagerContext extCnt = (NotificationsManagerContext) context;
		try {
			// A short or mistyped argument list throws here and is dispatched too.
			extCnt.getManager().presentLocalNotification(args[0].getAsString(), args[1].getAsString(),
				args[2].getAsBool());
		} catch (Exception e) {
			extCnt.dispatchException(e, "dorderix.NotificationsManagerPresentLocalNotification");
		}
		return null;
	}
}
