/*
 * Shows short or long toasts from a string or a string resource id, using the application context
 * from AppContextHolder, which must be set before any call.
 */
package com.zalnovik.hashmaster.util;

import android.widget.Toast;

public class ToastHelper {

    public static void showShort(String message){
        // Toast.makeText needs a thread with a Looper, normally the main thread;
        // ThreadHelper.postToMain can move a call there.
        Toast.makeText(AppContextHolder.getAppContext(),message,Toast.LENGTH_SHORT).show();
    }

    public static void showShortRes(int resId){
        Toast.makeText(AppContextHolder.getAppContext(),resId,Toast.LENGTH_SHORT).show();
    }

    public static void showLong(String message){
        Toast.makeText(AppContextHolder.getAppContext(),message,Toast.LENGTH_LONG).show();
    }

    public static void showLongRes(int resId){
        Toast.makeText(AppContextHolder.getAppContext(),resId,Toast.LENGTH_LONG).show();
    }
}
