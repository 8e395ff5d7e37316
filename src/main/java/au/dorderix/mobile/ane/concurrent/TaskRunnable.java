package au.dorderix.mobile.ane.concurrent;

/**
 * This class is an abstact runnable for handling asynchronous tasks. It adds functionality for cancelling
 * tasks as well as notifications for progress update and task completion via callbacks.
 * Methods may be shared between ui thread and worker thread so appropriate care needs to be taken
 * (Synchronising variables shared between threads).
 */
public abstract class TaskRunnable implements Runnable {

    private final TaskManager _manager = TaskManager.getInstance();

    private Thread _thread;

    private Object[] _params;

    private Object _result;

    protected final Object getResult() {
        return _result;
    }

    /**
     * This method invokes call backs onPostExecute and onTaskInterrupted ensuring that the proper callback
     * is sent to the UI thread based on the status of the task.
     */
    public final void run() {
        // Locks on the shared manager, the same lock used by cancel and isCancelled, so thread
        // assignment and interruption do not interleave.
        synchronized (_manager)
        {
            _thread = Thread.currentThread();
        }
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
        _result = doInBackground(_params);
        // Drops the parameters once used so they are not held after the work ends.
        _params = null;
        // A task cancelled during doInBackground still keeps its result, but only
        // onTaskInterrupted is called. The thread is forgotten once the work ends, so a later
        // cancel can't interrupt whatever task the pool thread runs next.
        boolean cancelled;
        synchronized (_manager) {
            cancelled = isCancelled();
            _thread = null;
        }
        if (cancelled) {
            _manager.handleState(STATE_TASK_INTERRUPTED, this);
        } else {
            _manager.handleState(STATE_TASK_COMPLETE, this);
        }
    }

    protected final void publishProgress(Object... values)
    {
        _manager.handleState(STATE_TASK_PROGRESS,this,values);
    }

    public final void execute(Object ...params)
    {
        // Clearing the thread means isCancelled reports true until run starts on a worker.
        _thread = null;
        _params = params;
        // Reusing one instance for a second execute before the first run finishes shares its
        // thread, params and result fields.
        _manager.execute(this);
    }

    public final boolean isCancelled()
    {
        synchronized (_manager) {
            // No recorded thread counts as cancelled, covering not-yet-started, finished and
            // already-cancelled tasks.
            return _thread!=null ? _thread.isInterrupted() : true;
        }
    }

    /**
     * Cancel the task if it is currently executing; once it finishes, the onTaskInterrupted callback is invoked.
     */
    public final void cancel(){
        synchronized (_manager) {
            if (_thread != null) {
                _thread.interrupt();
                // Clearing the thread makes isCancelled stay true even after the interrupt flag is
                // consumed.
                _thread = null;
            }
        }
    }

    protected abstract void onExecutionRejected();

    /**
     * Function to override in implementing class
     */
    protected abstract Object doInBackground(Object ...params);

    /**
     * Function to override in implementing class
     */
    protected abstract void onPostExecute(Object result);


    /**
     * Optional; does nothing unless overridden.
     */
    protected void onTaskInterrupted(){}

    /**
     * Function to override in implementing class
     */
    protected abstract void onProgressUpdate(Object ...values);

    /**
     *  Progress messages coming from the background thread
     */
    protected static final int STATE_TASK_PROGRESS = 1;

    /**
     *  A task complete message that is sent to the UI thread.
     */
    protected static final int STATE_TASK_COMPLETE = 2;

    protected static final int STATE_TASK_INTERRUPTED = 3;

}
