/*
 * Wraps one lazily created text-to-speech engine bound to the application context. release shuts
 * the engine down, so the next getInstance builds a fresh one.
 */
package im.xingzhe.util.sound;

import android.speech.tts.TextToSpeech;

import im.xingzhe.App;

import java.util.Locale;

/**
 * The voice of the ride announcements: Android's text-to-speech engine, one shared instance;
 * texts queue up until the engine is ready and are spoken in order.
 */
public class TtsSpeaker implements TextToSpeech.OnInitListener {

    private static TtsSpeaker instance;

    private final TextToSpeech tts;
    private boolean ready;
    private boolean initDone;
    private final java.util.List<String> pending = new java.util.ArrayList<>();

    private TtsSpeaker() {
        tts = new TextToSpeech(App.getInstance(), this);
    }

    public static synchronized TtsSpeaker getInstance() {
        if (instance == null) {
            instance = new TtsSpeaker();
        }
        return instance;
    }

    public static synchronized void release() {
        if (instance != null) {
            instance.tts.shutdown();
            instance = null;
        }
    }

    @Override
    public synchronized void onInit(int status) {
        // initDone tells "still starting" apart from "failed": after a failure ready stays false,
        // but speak stops queueing.
        ready = status == TextToSpeech.SUCCESS;
        initDone = true;
        if (ready) {
            tts.setLanguage(Locale.getDefault());
            for (String text : pending) {
                tts.speak(text, TextToSpeech.QUEUE_ADD, null, null);
            }
        }
        // The list is cleared in both outcomes, so texts queued before a failed init are dropped.
        pending.clear();
    }

    public synchronized void speak(String text) {
        if (ready) {
            tts.speak(text, TextToSpeech.QUEUE_ADD, null, null);
        } else if (!initDone) {
            pending.add(text);
        }
    }
}
