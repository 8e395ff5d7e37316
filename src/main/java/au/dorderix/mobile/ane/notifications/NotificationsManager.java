package au.dorderix.mobile.ane.notifications;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import au.dorderix.mobile.ane.DorderixEventData;
import au.dorderix.mobile.ane.ExtensionContext;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.messaging.FirebaseMessaging;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Passes FCM messages and registration tokens on to the app as events, and shows or clears the
 * app's one local notification.
 */
public class NotificationsManager
{
    private static final String TAG = "dorderix.NotificationsManager";

    private ExtensionContext _context;
    /**
     * Set by init and cleared by dispose. Both methods test this field to know whether the two
     * receivers are registered.
     */
    private BroadcastReceiver _messageReceiver;
    private BroadcastReceiver _registrationReceiver;

    public NotificationsManager(ExtensionContext context)
    {
        _context = context;
    }

    /**
     * Listens for messages and tokens from then on, then delivers a message that came before, and
     * the launch intent's extras when a tapped notification opened the app. Once is enough: a
     * second call finds the receivers registered and does nothing.
     */
    public void init()
    {
        if (_messageReceiver != null)
        {
            return;
        }

        Activity activity = _context.getActivity();
        FCMUtil.initNotificationChannel(activity);

        _messageReceiver = new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context context, Intent intent)
            {
                // Delivered now, so init must not find it stored again.
                FCMStorage.clearMessage();
                dispatchNotification(FCMUtil.extractNotification(intent));
            }
        };
        _registrationReceiver = new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context context, Intent intent)
            {
                String token = FCMUtil.extractRegistrationToken(intent);
                _context.dispatchEvent("NotificationsManager.Registered", new DorderixEventData().put("token", token));
            }
        };

        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(activity);
        broadcastManager.registerReceiver(_messageReceiver, new IntentFilter(FCMUtil.FCM_MESSAGE_ACTION));
        broadcastManager.registerReceiver(_registrationReceiver, new IntentFilter(FCMUtil.FCM_REGISTRATION_ACTION));

        // The receivers are already registered, so later messages come through them. clearMessage
        // hands back and removes one stored before, so it is sent once.
        dispatchNotification(FCMStorage.clearMessage());
        // Gives null when the launch intent carries no notification, and then nothing is sent.
        dispatchNotification(FCMUtil.extractNotification(activity.getIntent()));
    }

    /**
     * The token comes back through the registration broadcast, so it reaches the app only after
     * init.
     */
    public void register()
    {
        final Activity activity = _context.getActivity();
        // The listener is bound to the activity, so it is removed when the activity stops. A
        // failed request sends no event.
        FirebaseMessaging.getInstance().getToken()
            .addOnSuccessListener(activity, new OnSuccessListener<String>()
            {
                @Override
                public void onSuccess(String token)
                {
                    FCMUtil.broadcastRegistrationToken(activity, token);
                }
            });
    }

    public void unregister()
    {
        // deleteToken returns a task that is not awaited, so this returns before the token is
        // gone.
        FirebaseMessaging.getInstance().deleteToken();
    }

    public void presentLocalNotification(String title, String message, boolean playSound)
    {
        FCMUtil.presentMessageNotification(_context.getActivity(), title, message, playSound);
    }

    public void clearLocalNotification()
    {
        FCMUtil.clearMessageNotification(_context.getActivity());
    }

    public void dispose()
    {
        // Does nothing before init or after an earlier dispose. A later init registers fresh
        // receivers.
        if (_messageReceiver != null)
        {
            LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(_context.getActivity());
            broadcastManager.unregisterReceiver(_messageReceiver);
            broadcastManager.unregisterReceiver(_registrationReceiver);
            _messageReceiver = null;
            _registrationReceiver = null;
        }
    }

    /**
     * A null message (none waiting, or an intent without one) sends nothing.
     */
    private void dispatchNotification(String message)
    {
        if (message == null)
        {
            return;
        }

        try
        {
            _context.dispatchEvent("NotificationsManager.NotificationReceived",
                    new DorderixEventData().put("message", new JSONObject(message)));
        }
        catch (JSONException e)
        {
            // A message that is not a JSON object is logged and dropped, so the app gets no event
            // for it.
            Log.e(TAG, "Not a JSON message: " + message, e);
        }
    }
}
