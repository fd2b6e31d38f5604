/*
 * Loads a properties asset once per process and serves four entries from it. Each entry reads as
 * an empty string when its key is absent.
 */
package com.belvivel.bletemperature.tts;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * The speech service's credentials, read from assets/auth.properties.
 */
public class Auth {
    private static Auth instance;
    private final Properties properties = new Properties();

    private Auth(Context context) {
        try (InputStream in = context.getAssets().open("auth.properties")) {
            properties.load(in);
        } catch (IOException e) {
            // On a read failure the properties stay empty, so every getter returns its default.
            e.printStackTrace();
        }
    }

    /**
     * Synchronized so that two threads cannot both build the instance. The first caller's context
     * does the loading.
     */
    public static synchronized Auth getInstance(Context context) {
        if (instance == null) {
            instance = new Auth(context);
        }
        return instance;
    }

    public String getAppId() {
        return properties.getProperty("appId", "");
    }

    public String getAppKey() {
        return properties.getProperty("appKey", "");
    }

    public String getSecretKey() {
        return properties.getProperty("secretKey", "");
    }

    public String getSn() {
        return properties.getProperty("sn", "");
    }
}
