// Stand-in for the Baidu TTS SDK (com.baidu.tts): the synthesizer. It produces no sound; each
// text is queued and reported to the listener (synthesis start/finish, speech start, progress,
// finish) on the main thread, one after another. The licence server is unreachable, so auth fails.
package com.baidu.tts.client;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.baidu.tts.aop.tts.TtsError;
import com.baidu.tts.auth.AuthInfo;

import java.util.ArrayDeque;

public class SpeechSynthesizer {
    public static final String PARAM_SPEAKER = "spd";
    public static final String PARAM_VOLUME = "vol";
    public static final String PARAM_MIX_MODE = "mix_mode";
    public static final String PARAM_TTS_TEXT_MODEL_FILE = "tts_text_model_file";
    public static final String PARAM_TTS_SPEECH_MODEL_FILE = "tts_speech_model_file";
    public static final String MIX_MODE_DEFAULT = "DEFAULT";

    private static SpeechSynthesizer instance;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final ArrayDeque<String[]> queue = new ArrayDeque<>();
    private SpeechSynthesizerListener listener;
    private boolean paused, speaking;
    private int nextId;

    public static synchronized SpeechSynthesizer getInstance() {
        if (instance == null) instance = new SpeechSynthesizer();
        return instance;
    }

    public void setContext(Context context) {
    }

    public void setSpeechSynthesizerListener(SpeechSynthesizerListener listener) {
        this.listener = listener;
    }

    public int setApiKey(String apiKey, String secretKey) {
        return 0;
    }

    public int setAppId(String appId) {
        return 0;
    }

    /**
     * This stub ignores the key and value and returns 0, where the Baidu SDK applies them, such as
     * speaker and volume.
     */
    public int setParam(String key, String value) {
        return 0;
    }

    public int setAudioStreamType(int streamType) {
        return 0;
    }

    public AuthInfo auth(TtsMode mode) {
        return new AuthInfo(new TtsError(-1, "auth server unreachable"));
    }

    public int initTts(TtsMode mode) {
        return 0;
    }

    public int loadEnglishModel(String textModelFile, String speechModelFile) {
        return 0;
    }

    public synchronized int speak(String text) {
        if (text == null) return -1;
        queue.add(new String[]{String.valueOf(nextId++), text});
        post();
        return 0;
    }

    private void post() {
        handler.post(new Runnable() {
            public void run() {
                next();
            }
        });
    }

    private synchronized void next() {
        if (paused || speaking || queue.isEmpty()) return;
        final String[] u = queue.poll();
        final SpeechSynthesizerListener l = listener;
        if (l == null) return;
        speaking = true;
        // No audio is made here, so onSynthesizeDataArrived is never called, unlike the Baidu SDK,
        // which passes the synthesized bytes through it.
        l.onSynthesizeStart(u[0]);
        l.onSynthesizeFinish(u[0]);
        l.onSpeechStart(u[0]);
        handler.post(new Runnable() {
            public void run() {
                synchronized (SpeechSynthesizer.this) {
                    if (!speaking) return;
                    speaking = false;
                }
                l.onSpeechProgressChanged(u[0], u[1].length());
                l.onSpeechFinish(u[0]);
                post();
            }
        });
    }

    /**
     * This stub only holds back queued texts, so the text in progress still finishes, where the
     * Baidu SDK pauses playback itself.
     */
    public synchronized int pause() {
        paused = true;
        return 0;
    }

    public synchronized int resume() {
        paused = false;
        post();
        return 0;
    }

    public synchronized int stop() {
        queue.clear();
        speaking = false;
        return 0;
    }

    public synchronized void release() {
        stop();
        listener = null;
        instance = null;
    }
}
