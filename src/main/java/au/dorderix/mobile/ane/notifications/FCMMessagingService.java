/*
 * Converts each incoming Firebase Cloud Messaging message into one JSON string, keeps it in
 * FCMStorage as the latest message and broadcasts it in-process through
 * FCMUtil.broadcastRemoteNotification. The data payload goes under "data", with each value passed
 * through JSONUtil.wrap. The title and body of the notification part go under "notification", plus
 * "sound": true when the notification names a sound. Nothing is stored or broadcast unless at
 * least one of the two sections was added, so an empty message produces no side effects.
 */
package au.dorderix.mobile.ane.notifications;

import au.dorderix.util.JSONUtil;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FCMMessagingService extends FirebaseMessagingService
{
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage)
    {
        // hasContents records whether any section reached fcmJSON; success covers only the data
        // loop.
        JSONObject fcmJSON = new JSONObject();
        boolean hasContents = false;
        boolean success = true;

        if (remoteMessage.getData().size() > 0)
        {
            Map<String,String> map = remoteMessage.getData();
            JSONObject dataJSON = new JSONObject();
            for (Map.Entry<String, String> entry: map.entrySet())
            {
                try
                {
                    dataJSON.put(entry.getKey(), JSONUtil.wrap(entry.getValue()));
                }
                catch (JSONException e)
                {
                    // One key that fails to convert drops the whole data section, so a partial
                    // "data" object is never sent; the notification section below is still tried.
                    success = false;
                    break;
                }
            }

            if (success)
            {
                try
                {
                    fcmJSON.put("data", dataJSON);
                    hasContents = true;
                }
                catch (JSONException e)
                {
                    hasContents = false;
                }
            }
        }

        RemoteMessage.Notification notification = remoteMessage.getNotification();
        if (notification != null)
        {

            JSONObject notificationJSON = new JSONObject();
            // Title and body are added independently, so a notification with only a body still
            // yields {"notification":{"body":...}}.
            boolean hasTitle = (notification.getTitle() != null);
            boolean hasBody = (notification.getBody() != null);

            if (hasTitle)
            {
                try
                {
                    notificationJSON.put("title", notification.getTitle());
                }
                catch (JSONException e)
                {
                    hasTitle = false;
                }
            }

            if (hasBody)
            {
                try
                {
                    notificationJSON.put("body", notification.getBody());
                }
                catch (JSONException e)
                {
                    hasBody = false;
                }
            }

            if (hasTitle || hasBody)
            {
                try
                {
                    // Only the presence of a sound is passed on, as a boolean; the sound's name is
                    // not.
                    if (notification.getSound() != null)
                    {
                        notificationJSON.put("sound", true);
                    }
                    fcmJSON.put("notification", notificationJSON);
                    hasContents = true;
                }
                catch (JSONException e)
                {

                }
            }
        }

        // For example, data {"k":"v"} with title "Hi" gives
        // {"data":{"k":...},"notification":{"title":"Hi"}}, where the value under "k" is as
        // returned by JSONUtil.wrap.
        if (hasContents)
        {

            String message = fcmJSON.toString();
            // The message is kept in FCMStorage as well as broadcast, so code that was not
            // listening when the broadcast went out can still read it later through clearMessage.
            FCMStorage.setMessage(message);

            FCMUtil.broadcastRemoteNotification(getBaseContext(), message);
        }
    }
}
