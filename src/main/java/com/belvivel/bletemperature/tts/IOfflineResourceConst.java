/*
 * Holds the speech SDK's default synthesis mode, set to online.
 */
package com.belvivel.bletemperature.tts;

import com.baidu.tts.client.TtsMode;

public interface IOfflineResourceConst {
    TtsMode DEFAULT_SDK_TTS_MODE = TtsMode.ONLINE;
}
