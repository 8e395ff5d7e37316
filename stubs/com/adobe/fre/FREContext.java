// Stand-in for the Adobe AIR runtime's com.adobe.fre.FREContext. The host (the example, tests)
// sets the activity that every context reports and may listen to each context's status events,
// which arrive asynchronously on the main looper as the runtime delivers them.
package com.adobe.fre;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.Map;

public abstract class FREContext
{
	/** Receives a context's status events, as the ActionScript side would. */
	public interface StatusEventListener
	{
		void onStatusEvent(String code, String level);
	}

	private static Activity hostActivity;

	private static final Handler mainHandler = new Handler(Looper.getMainLooper());

	private StatusEventListener statusEventListener;

	/** Set by the host: the activity the AIR application runs in. */
	public static void setHostActivity(Activity activity)
	{
		hostActivity = activity;
	}

	public void setStatusEventListener(StatusEventListener listener)
	{
		statusEventListener = listener;
	}

	public Activity getActivity()
	{
		return hostActivity;
	}

	public void dispatchStatusEventAsync(final String code, final String level)
	{
		mainHandler.post(new Runnable()
		{
			@Override
			public void run()
			{
				StatusEventListener listener = statusEventListener;
				if (listener != null)
				{
					listener.onStatusEvent(code, level);
				}
			}
		});
	}

	public abstract Map<String, FREFunction> getFunctions();

	public abstract void dispose();
}
