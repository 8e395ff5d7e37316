/*
 * Native extension context for notifications. It maps five names to function objects, which are
 * the entry points the ActionScript side calls through Adobe AIR's FREFunction interface. It owns
 * one NotificationsManager created with this context and exposed through getManager. dispose
 * disposes that manager once and clears the field, so getManager returns null afterward and a
 * second dispose does nothing.
 */
package au.dorderix.mobile.ane.notifications;

import au.dorderix.mobile.ane.DorderixContext;
import au.dorderix.mobile.ane.notifications.functions.NotificationsManagerClearLocalNotification;
import au.dorderix.mobile.ane.notifications.functions.NotificationsManagerInit;
import au.dorderix.mobile.ane.notifications.functions.NotificationsManagerPresentLocalNotification;
import au.dorderix.mobile.ane.notifications.functions.NotificationsManagerRegister;
import au.dorderix.mobile.ane.notifications.functions.NotificationsManagerUnregister;

import com.adobe.fre.FREFunction;

import java.util.HashMap;
import java.util.Map;

public class NotificationsManagerContext extends DorderixContext
{
    public NotificationsManager getManager()
    {
        return _manager;
    }

    private NotificationsManager _manager = new NotificationsManager(this);

    @Override
    public Map<String, FREFunction> getFunctions()
    {
        // Each call builds a new map holding fresh function objects.
        Map<String, FREFunction> functionMap = new HashMap<String, FREFunction>();

        functionMap.put("init", new NotificationsManagerInit());
        functionMap.put("register", new NotificationsManagerRegister());
        functionMap.put("unregister", new NotificationsManagerUnregister());
        functionMap.put("presentLocalNotification", new NotificationsManagerPresentLocalNotification());
        functionMap.put("clearLocalNotification", new NotificationsManagerClearLocalNotification());

        return functionMap;
    }

    @Override
    public void dispose()
    {
        if (_manager != null)
        {
            _manager.dispose();
            _manager = null;
        }
    }
}
