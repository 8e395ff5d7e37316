/*
 * Runs TaskRunnable work on a shared pool of five threads and relays each task's progress,
 * completion and interruption back to the main thread. A task is queued with execute; while
 * running it reports through handleState, which packs the state code and the task, plus any
 * progress values, into a Message for a Handler bound to the main looper, so every callback from
 * handleMessage runs on the UI thread.
 */
package au.dorderix.mobile.ane.concurrent;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;

/**
 * A singleton class
 * Manages the publishing of progress events and other completes of worker threads
 * ASynchronous tasks
 */
public class TaskManager {

    /**
     * Built when the class loads, so the pool and the main-thread handler exist before any task is
     * queued.
     */
    private static final TaskManager _instance = new TaskManager(5);
    private ExecutorService _executor;

    protected static TaskManager getInstance() {
        return _instance;
    }

    private TaskManager(int poolSize)
    {
        _executor = Executors.newFixedThreadPool(poolSize);
    }

    protected void execute(TaskRunnable task)
    {
        try {
            _executor.execute(task);
        }
        catch (RejectedExecutionException e)
        {
            // A rejected task never runs; its rejection callback fires on the calling thread
            // rather than through the handler.
            task.onExecutionRejected();
        }
    }

    protected void handleState(int state, TaskRunnable task, Object ...results) {
        if(state==TaskRunnable.STATE_TASK_PROGRESS)
        {
            // Progress needs the values as well as the task, so both travel in one ProgressObject
            // as the message payload.
            _handler.obtainMessage(state,new ProgressObject(task,results)).sendToTarget();
        }
        else
        {
            _handler.obtainMessage(state,task).sendToTarget();
        }
    }

    private Handler _handler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message inputMessage) {
            TaskRunnable task;
            ProgressObject object;
            switch (inputMessage.what) {
                case TaskRunnable.STATE_TASK_COMPLETE:
                    task = (TaskRunnable)inputMessage.obj;
                    // The result is read here, after the worker stored it and then posted this
                    // message.
                    task.onPostExecute(task.getResult());
                    break;
                case TaskRunnable.STATE_TASK_PROGRESS:
                    object = (ProgressObject)inputMessage.obj;
                    object.task.onProgressUpdate(object.values);
                    break;
                case TaskRunnable.STATE_TASK_INTERRUPTED:
                    task = (TaskRunnable)inputMessage.obj;
                    task.onTaskInterrupted();
                    break;
                default:
                    super.handleMessage(inputMessage);
            }
        }

    };

    private class ProgressObject {
        private TaskRunnable task;
        private Object[] values;

        private ProgressObject(TaskRunnable task,Object ...values) {
            this.task = task;
            this.values = values;
        }
    }


}
