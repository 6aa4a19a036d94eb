// Stand-in for the Baidu TTS SDK (com.baidu.tts): online, offline or mixed synthesis.
package com.baidu.tts.client;

public enum TtsMode {
    ONLINE, OFFLINE, MIX
}
