/*
 * Android helpers for notifications: they create the notification channel, post and cancel the
 * app's single notification, send FCM messages and registration tokens as local broadcasts, and
 * read those back out of received intents. Broadcasts carry their payload in the "fcm_message" or
 * "fcm_token" extra, and the extract methods read the same keys, so action names and extra keys
 * must stay in step. Every posted notification uses NOTIFICATION_ID, so a new one replaces the
 * previous one, and clearMessageNotification removes whichever is showing.
 */
package au.dorderix.mobile.ane.notifications;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import au.dorderix.util.JSONUtil;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class FCMUtil
{
    public static final String FCM_MESSAGE_ACTION = "au.dorderix.mobile.FCM_MESSAGE_ACTION";
    public static final String FCM_REGISTRATION_ACTION = "au.dorderix.mobile.FCM_REGISTRATION_ACTION";
    public static final String FCM_NOTIFICATION_CHANNEL = "au.dorderix.notification.channels.DEFAULT";

    public static final int NOTIFICATION_ID = 1;

    public static void initNotificationChannel(Context context)
    {
        // Notification channels exist only from Android 8.0 (API 26); on older versions
        // notifications are posted without a channel, so there is nothing to create.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
        {
            return;
        }

        NotificationManager mNotificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);


        String name;
        ApplicationInfo app = context.getApplicationInfo();
        // A labelRes of 0 means the manifest label is a literal string rather than a resource, so
        // the name comes from nonLocalizedLabel; otherwise the localized resource string is used.
        if (app.labelRes == 0) {
            name = app.nonLocalizedLabel.toString();
        } else {
            name = context.getString(app.labelRes);
        }

        // Android treats creating a channel whose id already exists as an update of that channel,
        // so repeated calls do not add channels.
        NotificationChannel mChannel = new NotificationChannel(
                FCM_NOTIFICATION_CHANNEL,
                name,
                NotificationManager.IMPORTANCE_DEFAULT
        );

        mNotificationManager.createNotificationChannel(mChannel);
    }

    public static void presentMessageNotification(Context context, String title, String message, boolean playSound)
    {
        // The tap target is the package's launcher activity. If there is none,
        // getLaunchIntentForPackage returns null, and the resulting exception is caught like a
        // class that cannot be loaded, so no notification is posted.
        Intent contentIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class contentClass;
        try
        {
            contentClass = Class.forName(contentIntent.getComponent().getClassName());
        }
        catch (Exception e)
        {
            return;
        }

        NotificationManager mNotificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        Intent intent = new Intent(context, contentClass);
        // SINGLE_TOP makes Android reuse the activity if it is already on top, handing it the
        // intent through onNewIntent instead of starting another instance.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

        PendingIntent pendingIntent = PendingIntent.getActivity(
                context, 0, intent, 0
        );

        // The small icon is looked up by the resource name "icon" in the mipmap folder;
        // getIdentifier returns 0 when no such resource exists.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, FCM_NOTIFICATION_CHANNEL)
                .setSmallIcon(context.getResources().getIdentifier("icon", "mipmap", context.getPackageName()))
                .setContentTitle(title)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                .setContentText(message)
                .setTicker(message)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent);

        if (playSound)
        {
            // The device's default notification tone is used only when playSound is true.
            Uri alarmSound =     RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

            builder.setSound(alarmSound);
        }


        // The fixed id makes this notification replace any earlier one from this code.
        mNotificationManager.notify(NOTIFICATION_ID, builder.build());
    }

    public static void clearMessageNotification(Context context)
    {
        NotificationManager mNotificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        mNotificationManager.cancel(NOTIFICATION_ID);
    }

    public static void broadcastRemoteNotification(Context context, String message)
    {
        // LocalBroadcastManager delivers only to receivers registered inside this process.
        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(context);
        Intent intent = new Intent(FCM_MESSAGE_ACTION);
        intent.putExtra("fcm_message", message);
        broadcastManager.sendBroadcast(intent);
    }

    public static void broadcastRegistrationToken(Context context, String token)
    {
        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(context);
        Intent intent = new Intent(FCM_REGISTRATION_ACTION);
        intent.putExtra("fcm_token", token);
        broadcastManager.sendBroadcast(intent);
    }

    public static String extractRegistrationToken(Intent intent) 
    {
	    String messageStr = null;
        String action = intent.getAction();

        // Any other action, or a missing extra, yields null.
        if (FCMUtil.FCM_REGISTRATION_ACTION.equals(action))
        {
            messageStr = intent.getStringExtra("fcm_token");
        }

        return messageStr;
    }

    /**
     * Returns the JSON message from an FCM broadcast or, for any other intent, builds {"data":
     * {...}} from extras whose keys start with "dorderix.", e.g. a launch intent from a tapped
     * notification; null if neither applies.
     */
    public static String extractNotification(Intent intent)
    {
	    String result = null;
        boolean success = true;
        Bundle extras = intent.getExtras();

        String action = intent.getAction();
        // FCM broadcasts already carry finished JSON; any other intent is rebuilt from its extras.
        if (FCMUtil.FCM_MESSAGE_ACTION.equals(action))
        {
            result = intent.getStringExtra("fcm_message");
        }
        else if (extras != null) {
            JSONObject wrapper = new JSONObject();
            JSONObject raw = new JSONObject();
            boolean hasDorderix = false;
            Iterator<String> iter = extras.keySet().iterator();
            // The scan stops at the first value that fails to convert.
            while (iter.hasNext() && success) {
                String key = iter.next();
                if (key.startsWith("dorderix.")){
                    try {
                        raw.put(key, JSONUtil.wrap(extras.get(key)));
                        hasDorderix = true;
                    } catch (JSONException unused) {
                        raw = null;
                        success = false;
                    }
                }
            }
            // For example, extras {"dorderix.id":"7","other":"x"} give
            // {"data":{"dorderix.id":...}}: "other" is skipped, and the key keeps its "dorderix."
            // prefix.
            if (hasDorderix) {
                try {
                    wrapper.put("data", raw);
                    result = wrapper.toString();
                } catch (JSONException unused) {
                    result = null;
                }
            }
        }

        return result;
    }
}
