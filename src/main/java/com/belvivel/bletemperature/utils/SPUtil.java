package com.belvivel.bletemperature.utils;

import android.content.Context;

/**
 * The app's settings, kept as ints in SharedPreferences. An unset key reads 0.
 */
public class SPUtil {
    private static final String NAME = "config";

    public static int getInt(Context context, String key) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE).getInt(key, 0);
    }

    public static void putInt(Context context, String key, int value) {
        context.getSharedPreferences(NAME, Context.MODE_PRIVATE).edit().putInt(key, value).apply();
    }
}
