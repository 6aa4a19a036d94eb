// Stand-in for the Baidu TTS SDK (com.baidu.tts): an engine error.
package com.baidu.tts.aop.tts;

public class TtsError {
    private final int code;
    private final String message;

    public TtsError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public String getDetailMessage() {
        return "(" + code + ")" + message;
    }
}
