// Stand-in for Google Play services' com.google.android.gms.tasks.Task: the result (or exception) of
// a finished call. Listeners run later on the main looper, as the real ones do, and are dropped when
// the activity they were scoped to has been destroyed by then.
package com.google.android.gms.tasks;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class Task<TResult>
{
	private static final Handler mainHandler = new Handler(Looper.getMainLooper());

	private final TResult result;
	private final Exception exception;

	Task(TResult result, Exception exception)
	{
		this.result = result;
		this.exception = exception;
	}

	public Task<TResult> addOnSuccessListener(Activity activity, final OnSuccessListener<? super TResult> listener)
	{
		if (exception == null)
		{
			post(activity, new Runnable()
			{
				@Override
				public void run()
				{
					listener.onSuccess(result);
				}
			});
		}
		return this;
	}

	public Task<TResult> addOnFailureListener(Activity activity, final OnFailureListener listener)
	{
		if (exception != null)
		{
			post(activity, new Runnable()
			{
				@Override
				public void run()
				{
					listener.onFailure(exception);
				}
			});
		}
		return this;
	}

	private static void post(final Activity activity, final Runnable delivery)
	{
		mainHandler.post(new Runnable()
		{
			@Override
			public void run()
			{
				// Listeners are dropped only after destruction. Play services removes
				// activity-scoped listeners at onStop.
				if (!activity.isDestroyed())
				{
					delivery.run();
				}
			}
		});
	}
}
