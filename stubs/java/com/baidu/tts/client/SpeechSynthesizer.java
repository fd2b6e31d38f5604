// Stand-in for the Baidu speech synthesis SDK (served by no registry reachable here):
// hands the text to speak to android.speech.tts.TextToSpeech, with the volume, speed and pitch
// parameters (0-9, 5 normal) it was given. The app id and keys are kept and not checked here.
package com.baidu.tts.client;

import android.content.Context;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;

import java.util.HashMap;
import java.util.Map;

public class SpeechSynthesizer {
    public static final String PARAM_SPEAKER = "spd_speaker";
    public static final String PARAM_VOLUME = "spd_volume";
    public static final String PARAM_SPEED = "spd_speed";
    public static final String PARAM_PITCH = "spd_pitch";

    private static SpeechSynthesizer instance;
    private final Map<String, String> params = new HashMap<>();
    private Context context;
    private String appId, apiKey, secretKey;
    private TextToSpeech textToSpeech;
    private int utterance;

    public static synchronized SpeechSynthesizer getInstance() {
        if (instance == null) {
            instance = new SpeechSynthesizer();
        }
        return instance;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public int setAppId(String appId) {
        this.appId = appId;
        return 0;
    }

    public int setApiKey(String apiKey, String secretKey) {
        this.apiKey = apiKey;
        this.secretKey = secretKey;
        return 0;
    }

    public int setParam(String key, String value) {
        params.put(key, value);
        return 0;
    }

    /** A 0-9 parameter as a share of its normal value 5. */
    private float level(String key) {
        return params.containsKey(key) ? Integer.parseInt(params.get(key)) / 5f : 1f;
    }

    public int initTts(TtsMode mode) {
        textToSpeech = new TextToSpeech(context, null);
        textToSpeech.setSpeechRate(level(PARAM_SPEED));
        textToSpeech.setPitch(level(PARAM_PITCH));
        return 0;
    }

    public int speak(String text) {
        if (textToSpeech == null) {
            return -1;
        }
        Bundle bundle = new Bundle();
        // volume 9 is the loudest
        bundle.putFloat(TextToSpeech.Engine.KEY_PARAM_VOLUME, params.containsKey(PARAM_VOLUME) ? Integer.parseInt(params.get(PARAM_VOLUME)) / 9f : 1f);
        return textToSpeech.speak(text, TextToSpeech.QUEUE_ADD, bundle, "utterance" + utterance++);
    }

    public int release() {
        textToSpeech.shutdown();
        textToSpeech = null;
        return 0;
    }
}
