/*
 * Hands a task to AsyncTask's shared thread pool and returns at once, with no result or callback
 * on the calling thread.
 */
package com.obsavel.videoeditor.util;

import android.os.AsyncTask;

public class AsyncTaskUtil {

    public interface Task {
        void run(Object arg);
    }

    /** Runs the task on the shared background pool. */
    public static void execute(final Task task) {
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                // The task always receives null.
                task.run(null);
            }
        });
    }
}
