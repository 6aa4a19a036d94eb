/*
 * Wraps the Android TextToSpeech engine as a lazily created, process-wide singleton built on the
 * application context. Construction starts asynchronous engine setup. Until onInit succeeds, speak
 * buffers texts in pendingTexts and replays them in order afterwards, while stop discards that
 * buffer. A failed setup disables speaking until release drops the instance, while an unsupported
 * locale shuts the engine down without marking failure.
 */
package im.xingzhe.nav.voice;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.speech.tts.TextToSpeech;
import android.text.TextUtils;

import im.xingzhe.App;
import im.xingzhe.util.BikeLogger;

import java.util.LinkedList;
import java.util.Locale;

public class TtsPlayer {

    public static final String SPEECH_CLOUD_PACKAGE = "com.iflytek.speechcloud";
    /**
     * Passed to setSpeechRate, where 1.0 is normal speed.
     */
    private static final float SPEECH_RATE = 1.2f;
    private static final String TAG = "TtsPlayer";

    private TextToSpeech tts;
    private boolean initializing;
    private LinkedList<String> pendingTexts;
    private boolean enabled = true;
    private boolean failed;

    private TtsPlayer(InitCallback callback) {
        init(App.getInstance(), callback);

        pendingTexts = new LinkedList<>();
    }

    private static TtsPlayer instance;

    public static TtsPlayer getInstance() {
        return getInstanceWithCallback(null);
    }

    /**
     * The callback reaches the constructor only when this call creates the instance; later calls
     * return the existing player and ignore it.
     */
    public static TtsPlayer getInstanceWithCallback(InitCallback callback) {
        if (instance == null) {
            instance = new TtsPlayer(callback);
        }
        return instance;
    }

    public static void release() {
        if (instance != null) {
            instance.shutdownEngine();
            instance = null;
        }
    }

    private void markInitFailed() {
        failed = true;
        setEnabled(false);
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void init(final Context context, final InitCallback callback) {
        // Skips when an engine exists, is still starting, or has failed, so repeated calls do not
        // create a second engine.
        if (tts == null && !initializing && !failed) {
            initializing = true;
            tts = new TextToSpeech(context, new TextToSpeech.OnInitListener() {
                @Override
                public void onInit(int status) {
                    initializing = false;

                    if (status == TextToSpeech.ERROR) {
                        BikeLogger.logError(TAG, "Failed to initialize TextToSpeech");
                        markInitFailed();

                        if (callback != null) {
                            callback.onInitResult(false);
                        }

                        return;
                    }

                    // Uses the device configuration locale, and setLanguage inside the check also
                    // switches the engine to it. On rejection, shutdownEngine clears tts and
                    // resets failed, so texts buffered so far stay in pendingTexts and a later
                    // init may retry.
                    if (!isLanguageSupported(context.getResources().getConfiguration().locale)) {
                        BikeLogger.logError(TAG, "language not support !");
                        shutdownEngine();

                        if (callback != null) {
                            callback.onInitResult(false);
                        }

                        return;
                    }

                    tts.setSpeechRate(SPEECH_RATE);

                    if (callback != null) {
                        callback.onInitResult(true);
                    }

                    // 处理尚未播放的文字
                    for (String text : pendingTexts) {
                        // initializing is already false and tts is set, so speak plays each text
                        // directly instead of buffering it again.
                        speak(text);
                    }
                    pendingTexts.clear();
                }
            }, null);
        }
    }

    private void shutdownEngine() {
        if (tts != null) {
            tts.shutdown();
            tts = null;
        }
        failed = false;
    }

    public static void openSpeechCloudDownloadPage() {
        Uri uri = Uri.parse("market://details?id=" + SPEECH_CLOUD_PACKAGE);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // Starting an activity from the application context requires FLAG_ACTIVITY_NEW_TASK.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        App.getInstance().startActivity(intent);
    }

    public void speak(String text) {
        if (TextUtils.isEmpty(text)) {
            return;
        }

        if (isReady()) {
            try {
                // QUEUE_ADD appends behind speech already playing. An IllegalArgumentException
                // from the engine is treated like a failed setup, which disables later speech.
                tts.speak(text, TextToSpeech.QUEUE_ADD, null);
            } catch (IllegalArgumentException e) {
                BikeLogger.logException(TAG, "speak()", e);
                markInitFailed();
            }
        } else if (!failed) {
            pendingTexts.add(text);
        }
    }

    public void stop() {
        if (isReady()) {
            try {
                tts.stop();
            } catch (IllegalArgumentException e) {
                BikeLogger.logException(TAG, "stop()", e);
                markInitFailed();
            }
        } else if (!pendingTexts.isEmpty()) {
            pendingTexts.clear();
        }
    }

    public boolean isReady() {
        return tts != null && !failed && !initializing;
    }

    private boolean isLanguageSupported(Locale locale) {
        if (tts != null) {
            int result = tts.setLanguage(locale);
            // Any other result, such as the language being available, counts as supported; with no
            // engine the answer is false.
            if (result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                BikeLogger.logWarn(TAG, "language " + locale + " is miss data or not supported !");
                return false;
            }
            return true;
        }
        return false;
    }


    public interface InitCallback {
        void onInitResult(boolean success);
    }
}
