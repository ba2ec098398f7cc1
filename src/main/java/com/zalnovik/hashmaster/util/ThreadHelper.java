/*
 * Offers three shared ways to run work. One background thread runs tasks one at a time in
 * submission order, a pool of three threads runs tasks that may overlap, and a handler posts to
 * the main thread's looper.
 */
package com.zalnovik.hashmaster.util;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class ThreadHelper {
    /**
     * Created when the class loads; Looper.getMainLooper works from any thread.
     */
    private static Handler mainHandler = new Handler(Looper.getMainLooper());
    private static Executor serialExecutor = Executors.newSingleThreadExecutor();
    private static Executor poolExecutor = Executors.newFixedThreadPool(3);

    public static void executeSerial(Runnable target){
        serialExecutor.execute(target);
    }

    public static void executePooled(Runnable target){
        poolExecutor.execute(target);
    }

    public static void postToMain(Runnable target){
        mainHandler.post(target);
    }
}
