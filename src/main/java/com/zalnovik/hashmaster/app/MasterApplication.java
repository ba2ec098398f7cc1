/*
 * Application entry point that publishes itself as the process-wide context and then applies the
 * saved language.
 */
package com.zalnovik.hashmaster.app;

import android.app.Application;

import com.zalnovik.hashmaster.util.AppContextHolder;
import com.zalnovik.hashmaster.util.LocaleHelper;

public class MasterApplication extends Application{

    @Override
    public void onCreate() {
        super.onCreate();
        // Must come before initLanguage, because getSavedLocaleName reads preferences through
        // AppContextHolder.
        AppContextHolder.setAppContext(this);
        initLanguage();
    }

    private void initLanguage() {
        String language = LocaleHelper.getSavedLocaleName();
        LocaleHelper.applyLocale(this,language);
    }
}
