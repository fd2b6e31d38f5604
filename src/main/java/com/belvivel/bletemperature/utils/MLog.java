/*
 * Logs debug and error messages under one fixed tag, so they can be filtered together.
 */
package com.belvivel.bletemperature.utils;

import android.util.Log;

public class MLog {
    private static final String TAG = "BleTemperature";

    public static void logD(String msg) {
        Log.d(TAG, msg);
    }

    public static void logE(String msg) {
        Log.e(TAG, msg);
    }
}
