/*
 * Static slot for the application context, filled by MasterApplication.onCreate; getAppContext
 * returns null before that.
 */
package com.zalnovik.hashmaster.util;

import android.content.Context;

public class AppContextHolder {

    private static Context appContext;

    public static void setAppContext(Context context){
        appContext = context;
    }

    public static Context getAppContext(){
        return appContext;
    }

}
