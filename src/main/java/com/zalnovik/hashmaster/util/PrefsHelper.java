/*
 * Thin wrappers that read and write strings, booleans and longs in the private SharedPreferences
 * file named "config". Writes use apply, which updates the in-memory values at once and saves to
 * disk in the background, so a get right after a put sees the new value. The language key comes
 * from resources instead, and LocaleHelper uses it with the default preferences.
 */
package com.zalnovik.hashmaster.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.zalnovik.hashmaster.R;

public class PrefsHelper {


    public static String requestWriteSdKey = "request_write_sd";
    /**
     * The stored key text is spelled remeber_last_location; values already saved on devices are
     * found only under this exact text.
     */
    public static String rememberLastLocationKey = "remeber_last_location" ;

    public static void putString(Context context , String key,String value){
        SharedPreferences sharedPreferences = context.getSharedPreferences("config", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(key,value);
        editor.apply();
    }

    public static String getString(Context context, String key, String defaultValue){
        SharedPreferences sharedPreferences = context.getSharedPreferences("config", Context.MODE_PRIVATE);
        return sharedPreferences.getString(key,defaultValue);
    }

    public static void putBoolean(Context context,String key,boolean value){
        SharedPreferences sharedPreferences = context.getSharedPreferences("config", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(key,value);
        editor.apply();
    }

    public static boolean getBoolean(Context context,String key,boolean defaultValue){
        SharedPreferences sharedPreferences = context.getSharedPreferences("config", Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean(key,defaultValue);
    }

    public static void putLong(Context context,String key, long value){
        SharedPreferences sharedPreferences = context.getSharedPreferences("config", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putLong(key,value);
        editor.apply();
    }

    public static long getLong(Context context,String key,long defaultValue){
        SharedPreferences sharedPreferences = context.getSharedPreferences("config", Context.MODE_PRIVATE);
        return sharedPreferences.getLong(key,defaultValue);
    }

    /**
     * Copies oldKey's value to newKey, writing defaultValue when oldKey is absent; oldKey itself
     * is kept. The read and the write each look up the "config" preferences separately.
     */
    public static void copyStringPref(Context context,String oldKey,String newKey,String defaultValue){
        putString(context,newKey,getString(context,oldKey,defaultValue));
    }

    /**
     * Returns a key name from string resources, not a stored value.
     */
    public static String getLanguageKey(Context context){
        return context.getString(R.string.ps_key_language);
    }
}
