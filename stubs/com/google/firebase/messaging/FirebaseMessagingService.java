// Stand-in for Firebase Cloud Messaging's com.google.firebase.messaging.FirebaseMessagingService:
// the app's service that the push server hands each message to. With no server here, the host (the
// example, tests) creates the service and calls onMessageReceived with a RemoteMessage it builds.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class FirebaseMessagingService extends Service
{
	/**
	 * This is abstract here; Firebase's own method is not.
	 */
	public abstract void onMessageReceived(RemoteMessage remoteMessage);

	@Override
	public IBinder onBind(Intent intent)
	{
		// Messages arrive through onMessageReceived; the service offers no binding.
		return null;
	}
}
