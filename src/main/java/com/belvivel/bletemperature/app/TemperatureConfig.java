/*
 * Holds shared constants: string keys for stored settings and the mode codes that records carry,
 * with 0 for body and 1 for object. It also holds integer on/off flag values, two alarm thresholds
 * and the temperature unit codes.
 */
package com.belvivel.bletemperature.app;

public class TemperatureConfig {
    public static final String KEY_USER = "user";
    public static final String KEY_AUTO_SAVE = "auto_save";
    public static final String KEY_PLAYSOUND = "playsound";
    public static final String KEY_VOICE_TEMPERATURE = "voice_temperature";
    public static final String KEY_TEMPERATURE_HIGH = "high_alarm";
    public static final String KEY_TEMPERATURE_FEVER = "fever_alarm";
    public static final String KEY_TIME_INTERVAL = "time_interval";

    public static final int MODE_BODY = 0;//体温
    public static final int MODE_OBJECT = 1;//物温

    public static final int AUTO_SAVE_ENABLE = 1;
    public static final int AUTO_SAVE_DISABLE = 0;

    /**
     * Here 0 means enabled, the reverse of the auto-save and voice flags. Compare against these
     * names rather than assuming that 1 means on.
     */
    public static final int PLAYSOUND_ENABLE = 0;
    public static final int PLAYSOUND_DISABLE = 1;

    public static final int VOICE_TEMPERATURE_ENABLE = 1;
    public static final int VOICE_TEMPERATURE_DISABLE = 0;

    /**
     * Both thresholds are plain integers, with the high value below the fever value. Any reading
     * checked against them must be on the same scale.
     */
    public static final int TEMPERATURE_HIGH = 375;
    public static final int TEMPERATURE_FEVER = 385;

    public static final int UNIT_C = 0;//摄氏度
    public static final int UNIT_F = 1;//华氏度
}
