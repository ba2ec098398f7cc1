/*
 * Provides extension checks for files on disk and manages the stored start folder for browsing.
 * The start folder lives under two keys in the "config" preferences: start_path, and
 * start_path_temple. start_path_temple is used whenever remember-last-location is on, which is the
 * default when unset.
 */
package com.zalnovik.hashmaster.util;

import android.text.TextUtils;

import com.zalnovik.hashmaster.app.AppConfig;

import java.io.File;

public class FileUtils {

    /**
     * Returns null for a missing file, a directory or a name with no dot. For "Photo.JPG" it
     * returns "jpg", and for "archive." it returns an empty string.
     */
    public static String getFileExtension(File file) {
        String fileExtension = null ;
        if(file.exists() && file.isFile()) {
            String fileName = file.getName();
            int index = fileName.lastIndexOf(".");
            if (index != -1) {
                fileExtension = fileName.substring(index + 1, fileName.length()).toLowerCase();
            }
        }
        return fileExtension ;
    }

    /**
     * Compares against the lowercased extension case-sensitively, so the argument must be lower
     * case: "JPG" never matches. Returns false when the file has no extension.
     */
    public static boolean hasExtension(File file, String extension){
        String fileExtension = getFileExtension(file);
        return !TextUtils.isEmpty(fileExtension) && fileExtension.equals(extension);
    }

    public static String getStartPath(){
        if(PrefsHelper.getBoolean(AppContextHolder.getAppContext(),PrefsHelper.rememberLastLocationKey,true))
            return PrefsHelper.getString(AppContextHolder.getAppContext(),"start_path_temple",AppConfig.externalStoragePath);
        return PrefsHelper.getString(AppContextHolder.getAppContext(),"start_path",AppConfig.externalStoragePath);
    }

    /**
     * Saves only when remember-last-location is on and the path is an existing directory;
     * otherwise the call does nothing.
     */
    public static void setStartPath(String startPath){
        if(PrefsHelper.getBoolean(AppContextHolder.getAppContext(),PrefsHelper.rememberLastLocationKey,true)){
            File startPathFile = new File(startPath);
            if(startPathFile.exists() && startPathFile.isDirectory()){
                PrefsHelper.putString(AppContextHolder.getAppContext(),"start_path_temple",startPath);
            }
        }
    }
}
