/*
 * Plays short alert sounds through a SoundPool on the alarm stream. The constructor loads two raw
 * clips keyed by DI and DIDIDI. playSound looks a clip up by key and plays it at the alarm
 * stream's current volume fraction.
 */
package com.belvivel.bletemperature.ble;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.speech.tts.TextToSpeech;
import android.util.Log;

import com.belvivel.bletemperature.R;

import java.util.HashMap;

/**
 * use soundpool for playing di and dididi
 */
public class SoundPlayer {
    private SoundPool soundPool;
    private HashMap<Integer,Integer> soundMap;
    public static final int DI=1;
    public static final int DIDIDI=2;
    public int perID;
    public int curID;
    private TextToSpeech mTTS;

    private Context context;
    private static final String XUNFEI_SPEENCHCLOUD = "com.iflytek.speechcloud";
    private HashMap myHashAlarm;

    public SoundPlayer(Context context){
        this.context=context;
        if(soundPool==null) {
            // From API 21 the pool is built with alarm-usage attributes. Older versions use the
            // constructor on STREAM_ALARM. Either way, up to 16 streams can play at once.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                AudioAttributes attributes = new AudioAttributes.Builder()
                        .setUsage(AudioAttributes.USAGE_ALARM)
                        .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                        .build();
                soundPool = new SoundPool.Builder()
                        .setMaxStreams(16)//传入音频数量
                        .setAudioAttributes(attributes)//设置音频流的合适的属性
                        .build();
            } else {
                soundPool = new SoundPool(16, AudioManager.STREAM_ALARM, 0);
            }
            soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
                @Override
                public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                    Log.d("hello", "load success!");//加载成功
                }
            });
        }
            soundMap = new HashMap<Integer,Integer>();
        // Callers pass DI or DIDIDI as perID.
        soundMap.put(DI, soundPool.load(context, R.raw.di, 1));
        soundMap.put(DIDIDI, soundPool.load(context, R.raw.dididi, 1));
    }


    public void playSound(int perID, String content) {
        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);//实例化AudioManager对象
        float max = am.getStreamMaxVolume(AudioManager.STREAM_ALARM);//返回当前AudioManager对象的最大音量值
        float current = am.getStreamVolume(AudioManager.STREAM_ALARM);
        // Scales volume by the alarm stream's current level. For example, a level of 5 out of 7
        // plays at about 0.71 on both channels.
        float volumnCurrent = current / max;
        // Plays only when perID is not zero and content is null. The clip plays once (loop 0) at
        // normal rate 1 and is recorded in perID.
        if (perID != 0 && content == null) {
            soundPool.play(soundMap.get(perID), volumnCurrent, volumnCurrent, 1, 0, 1);
            this.perID = perID;
        }
    }
}
