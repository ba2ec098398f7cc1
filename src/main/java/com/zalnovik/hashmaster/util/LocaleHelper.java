/*
 * Maps the language name saved in the default preferences to a Locale and applies it to a
 * context's resources. Names in the two-entry supportedLocales map resolve directly. Any other
 * name falls back to the system locale if its language matches a supported one, and to English
 * otherwise. MasterApplication calls getSavedLocaleName and then applyLocale at startup.
 */
package com.zalnovik.hashmaster.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.LocaleList;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.zalnovik.hashmaster.R;

import java.util.HashMap;
import java.util.Locale;

public class LocaleHelper {

    /**
     * Keys are the display names stored as the language preference; 7 is only the initial
     * capacity.
     */
    private static HashMap<String,Locale> supportedLocales = new HashMap<String,Locale>(7){
        {
            this.put("English",Locale.ENGLISH);
            this.put("Simplified Chinese",Locale.SIMPLIFIED_CHINESE);
        }
    };

    @SuppressWarnings("deprecation")
    public static void applyLocale(Context context,String localeName){
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        Locale locale = resolveLocale(localeName);
        configuration.setLocale(locale);
        if(Build.VERSION.SDK_INT >= 24){
            configuration.setLocales(new LocaleList(locale));
        }
        resources.updateConfiguration(configuration,resources.getDisplayMetrics());
    }

    private static boolean isSupportedLocale(String localeName){
        return supportedLocales.containsKey(localeName);
    }

    /**
     * Reads the default shared preferences, not the "config" file PrefsHelper uses; both the key
     * and the fallback value come from string resources.
     */
    public static String getSavedLocaleName(){
        Context context = AppContextHolder.getAppContext();
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getString(PrefsHelper.getLanguageKey(context),context.getString(R.string.normal_language));
    }

    @SuppressWarnings("deprecation")
    public static Locale resolveLocale(String localeName){
        if(!isSupportedLocale(localeName)){
            Locale defaultLocale = Locale.getDefault();
            if(Build.VERSION.SDK_INT >= 24){
                defaultLocale = Resources.getSystem().getConfiguration().getLocales().get(0);
            }
            for(String fixedLocaleName : supportedLocales.keySet()){
                Locale fixedLocale = supportedLocales.get(fixedLocaleName);
                if(TextUtils.equals(fixedLocale.getLanguage(),defaultLocale.getLanguage()))
                    return defaultLocale;
            }
            return Locale.ENGLISH;
        }
        return supportedLocales.get(localeName);
    }
}
