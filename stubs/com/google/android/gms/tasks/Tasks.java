// Stand-in for Google Play services' com.google.android.gms.tasks.Tasks: tasks that are already
// complete, which is how the other stand-ins hand back their results.
package com.google.android.gms.tasks;

public final class Tasks
{
	public static <TResult> Task<TResult> forResult(TResult result)
	{
		return new Task<TResult>(result, null);
	}

	public static <TResult> Task<TResult> forException(Exception e)
	{
		return new Task<TResult>(null, e);
	}
}
