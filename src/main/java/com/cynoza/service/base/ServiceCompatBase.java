package com.cynoza.service.base;

import android.os.Build;
import android.util.Log;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Platform check, logging and the worker that runs service tasks one at a time, in the order
 * they were passed to execute.
 */
public abstract class ServiceCompatBase {
    private static final String TAG = "vz-ServiceCompatBase";
    private static final ExecutorService WORKER = Executors.newSingleThreadExecutor();

    public static boolean isApi26() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }

    public static void log(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void logError(String tag, String msg) {
        Log.e(tag, msg);
    }

    /**
     * Names the delegate in use, for the log.
     */
    protected void register(String name) {
        log(TAG, "register " + name);
    }

    public void execute(ServiceTask task) {
        WORKER.execute(task);
    }

    public static class ServiceTask implements Runnable {
        @Override
        public void run() {
            log(TAG, "run " + getClass().getName());
        }
    }
}
