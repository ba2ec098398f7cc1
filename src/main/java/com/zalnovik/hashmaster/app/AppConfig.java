/*
 * Holds app-wide static settings: the external storage root, a start folder read once from the
 * "config" preferences, a channel tag, a tips flag, and the package names of several email client
 * apps.
 */
package com.zalnovik.hashmaster.app;

import android.os.Environment;

import com.zalnovik.hashmaster.util.AppContextHolder;
import com.zalnovik.hashmaster.util.PrefsHelper;

public class AppConfig {

    public static final String externalStoragePath = Environment.getExternalStorageDirectory().getAbsolutePath();
    /**
     * Evaluated when the class is first used, so AppContextHolder must already hold a context by
     * then; later changes to the start_path preference are not reflected here.
     */
    public static String startPath = PrefsHelper.getString(AppContextHolder.getAppContext(),"start_path",externalStoragePath);
    public static String donateUrl = "https://qr.alipay.com/YOUR_PAYMENT_CODE";
    public static String channel = "googleplay" ;
    public static boolean showTips = true ;

    //email clients package
    public static String androidMailPackage = "com.android.email";
    public static String qqMailPackage = "com.tencent.androidqqmail";
    public static String neteaseMobiMailPackage = "com.netease.mobimail";
    public static String kingsoftMailPackage = "com.kingsoft.email";
    public static String neteaseMailPackage = "com.netease.mail";
}
