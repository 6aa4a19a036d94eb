// Stand-in for the Baidu TTS SDK (com.baidu.tts): the result of the licence check.
package com.baidu.tts.auth;

import com.baidu.tts.aop.tts.TtsError;

public class AuthInfo {
    private final TtsError error;

    public AuthInfo(TtsError error) {
        this.error = error;
    }

    public boolean isSuccess() {
        return error == null;
    }

    public TtsError getTtsError() {
        return error;
    }
}
