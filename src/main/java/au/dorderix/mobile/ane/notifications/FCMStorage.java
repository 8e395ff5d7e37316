/*
 * Holds at most one pending message string in a private singleton, guarded by that instance's
 * monitor. setMessage overwrites any earlier message, and clearMessage returns the message and
 * empties the slot, so each stored message is handed out once.
 */
package au.dorderix.mobile.ane.notifications;

public class FCMStorage
{
    private static final FCMStorage instance = new FCMStorage();

    public static void setMessage(String message)
    {
        synchronized (instance)
        {
            instance._lastMessage = message;
        }
    }

    public static String clearMessage()
    {
        synchronized (instance)
        {
            String ret = instance._lastMessage;
            instance._lastMessage = null;
            return ret;
        }
    }

    private FCMStorage()
    {

    }

    private String _lastMessage = null;
}
