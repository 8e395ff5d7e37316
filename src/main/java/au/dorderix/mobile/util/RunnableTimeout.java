package au.dorderix.mobile.util;

import android.os.Handler;
import android.os.Looper;

/**
 * Handles execution of a runnable with timeout. 
 * Intended for use when the execution of a Runnable
 * needs to be delayed or canceled. The Runnable can
 * be executed with a new delay at anytime
 */
public class RunnableTimeout {
	/**
	 * Shared main-thread handler, so tasks always run on the UI thread.
	 */
	private static Handler _handler = new Handler(Looper.getMainLooper());
	private Runnable _task;
	
	/**
	 * Replaces any pending task; only one task is scheduled per instance.
	 */
	public void schedule(Runnable task, long delay) {
		stop();
		_task = task;
		_handler.postDelayed(_task, delay);
	}
	
	/**
	 * Restarts the delay for the current task; does nothing after stop.
	 */
	public void reset(long delay) {
		if (_task == null) return;
		_handler.removeCallbacks(_task);
		_handler.postDelayed(_task, delay);
	}
	
	public void stop() {
		if (_task == null) return;
		
		_handler.removeCallbacks(_task);
		_task = null;
	}
}
