/*
 * Asks the context's notifications manager to delete the Firebase messaging token; an exception
 * thrown while starting is dispatched under its own tag.
 */
package au.dorderix.mobile.ane.notifications.functions;

import au.dorderix.mobile.ane.notifications.NotificationsManagerContext;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

/**
 * Drops the registration token; the next register gives a new one.
 */
public class NotificationsManagerUnregister implements FREFunction {
	public FREObject call(FREContext context, FREObject[] args) {
		NotificationsManagerContext extCnt = (NotificationsManagerContext) context;
		try {
			// The deletion runs asynchronously and its outcome is not awaited.
			extCnt.getManager().unregister();
		} catch (Exception e) {
			extCnt.dispatchException(e, "dorderix.NotificationsManagerUnregister");
		}
		return null;
	}
}
