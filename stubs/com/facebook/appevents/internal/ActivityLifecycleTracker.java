// Stand-in for the Facebook SDK's com.facebook.appevents.internal.ActivityLifecycleTracker, which
// follows the app's activities for session events: keeps the activities it was told of.
package com.facebook.appevents.internal;

import android.app.Activity;
import android.util.Log;

public class ActivityLifecycleTracker
{
	private static final String TAG = "ActivityLifecycleTracker";

	/** The activity last reported created, and the one last reported resumed (the current one). */
	public static volatile Activity createdActivity;
	public static volatile Activity resumedActivity;

	public static void onActivityCreated(Activity activity)
	{
		Log.i(TAG, "onActivityCreated: " + activity.getLocalClassName());
		createdActivity = activity;
	}

	public static void onActivityResumed(Activity activity)
	{
		Log.i(TAG, "onActivityResumed: " + activity.getLocalClassName());
		resumedActivity = activity;
	}
}
