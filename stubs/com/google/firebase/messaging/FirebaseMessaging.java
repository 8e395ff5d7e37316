// Stand-in for Firebase Cloud Messaging's com.google.firebase.messaging.FirebaseMessaging: the
// registration token of this install, made at random when first asked for and kept until
// deleteToken drops it, so that the next request makes a new one. With no push server the token is
// not sent anywhere; the answers come back as tasks that are already complete.
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.math.BigInteger;
import java.security.SecureRandom;

public class FirebaseMessaging
{
	private static final FirebaseMessaging instance = new FirebaseMessaging();

	private final SecureRandom random = new SecureRandom();
	private String token;

	public static FirebaseMessaging getInstance()
	{
		return instance;
	}

	public synchronized Task<String> getToken()
	{
		if (token == null)
		{
			token = new BigInteger(160, random).toString(36);
		}
		return Tasks.forResult(token);
	}

	public synchronized Task<Void> deleteToken()
	{
		token = null;
		return Tasks.forResult(null);
	}
}
