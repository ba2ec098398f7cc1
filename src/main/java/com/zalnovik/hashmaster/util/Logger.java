package com.zalnovik.hashmaster.util;

/**
 * Calls can stay where they are; they do nothing beyond building the message string.
 */
public class Logger {

    // Logging is disabled; messages are discarded.
    public static void log(String TAG,String content){
    }

}
