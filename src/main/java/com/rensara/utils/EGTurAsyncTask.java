package com.rensara.utils;

import android.os.AsyncTask;

public class EGTurAsyncTask {
    /**
     * Runs the task on a background thread of the shared pool, several at once.
     */
    public static void runAsyncParallel(Runnable task) {
        AsyncTask.THREAD_POOL_EXECUTOR.execute(task);
    }
}
