package com.zalnovik.hashmaster.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

public class ClipboardHelper {

    public static void copyToClipboard(String text){
        ClipboardManager clipboardManager = (ClipboardManager) AppContextHolder.getAppContext().getSystemService(Context.CLIPBOARD_SERVICE);
        // The app's package name is used as the clip label.
        ClipData clipData = ClipData.newPlainText(AppContextHolder.getAppContext().getPackageName(),text);
        clipboardManager.setPrimaryClip(clipData);
    }

    /**
     * Returns null when there is no primary clip or its first item holds no text; otherwise
     * returns the text of the first item only.
     */
    public static String getClipboardText(){
        String text = null ;
        ClipboardManager clipboardManager = (ClipboardManager) AppContextHolder.getAppContext().getSystemService(Context.CLIPBOARD_SERVICE);
        if(clipboardManager.hasPrimaryClip()){
            ClipData clipData = clipboardManager.getPrimaryClip();
            ClipData.Item item = clipData.getItemAt(0);
            if (item.getText() != null) {
                text = item.getText().toString();
            }
        }
        return  text ;
    }
}
