// Stand-in for the Facebook SDK's com.facebook.FacebookSdk (an ad and analytics service that cannot
// be had here): keeps the settings it is given, so the host can read what reached the SDK.
package com.facebook;

import android.util.Log;

import java.util.EnumSet;
import java.util.Set;

public final class FacebookSdk
{
	private static final String TAG = "FacebookSdk";

	/** Automatic logging of app events (installs, launches); on until the app turns it off. */
	public static volatile boolean autoLogAppEventsEnabled = true;

	public static volatile boolean debugEnabled;

	public static final Set<LoggingBehavior> loggingBehaviors = EnumSet.noneOf(LoggingBehavior.class);

	public static void setAutoLogAppEventsEnabled(boolean flag)
	{
		Log.i(TAG, "autoLogAppEventsEnabled: " + flag);
		autoLogAppEventsEnabled = flag;
	}

	public static void setIsDebugEnabled(boolean enabled)
	{
		Log.i(TAG, "debugEnabled: " + enabled);
		debugEnabled = enabled;
	}

	public static void addLoggingBehavior(LoggingBehavior behavior)
	{
		Log.i(TAG, "addLoggingBehavior: " + behavior);
		synchronized (loggingBehaviors)
		{
			loggingBehaviors.add(behavior);
		}
	}

	/** Whether the SDK writes what the behavior covers to the log: debugging on and the behavior added. */
	public static boolean isLoggingBehaviorEnabled(LoggingBehavior behavior)
	{
		synchronized (loggingBehaviors)
		{
			return debugEnabled && loggingBehaviors.contains(behavior);
		}
	}
}
