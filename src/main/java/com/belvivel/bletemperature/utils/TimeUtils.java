package com.belvivel.bletemperature.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeUtils {
    /**
     * Epoch milliseconds as "yyyy-MM-dd HH:mm:ss" in local time.
     */
    public static String switchTime(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date(millis));
    }
}
