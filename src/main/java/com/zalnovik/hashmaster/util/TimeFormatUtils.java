package com.zalnovik.hashmaster.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeFormatUtils {

    /**
     * Milliseconds since the epoch as local date and time, e.g. "2018-05-01 13:45:10".
     */
    public static String formatTime(long millis){
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date(millis));
    }
}
