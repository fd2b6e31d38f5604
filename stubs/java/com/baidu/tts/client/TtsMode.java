// Stand-in for the Baidu speech synthesis SDK (served by no registry reachable here):
// the synthesis mode; this stand-in always speaks through the platform's own engine.
package com.baidu.tts.client;

public enum TtsMode {
    ONLINE
}
