/*
 * Plays speech through the Baidu speech-synthesis SDK as a lazily created singleton. Construction
 * first copies the Chinese and English model files from assets into an external "tts" directory,
 * then configures and authenticates the engine with those paths. speak, pause, resume and stop
 * hand straight off to the engine. The engine calls back into this object: speech start requests
 * audio focus and marks the player as speaking, and speech finish gives focus back and completes
 * any release() that was deferred while speaking.
 */
package im.xingzhe.util.sound;

import android.content.Context;
import android.media.AudioManager;
import android.text.TextUtils;

import com.baidu.tts.auth.AuthInfo;
import com.baidu.tts.client.SpeechError;
import com.baidu.tts.client.SpeechSynthesizer;
import com.baidu.tts.client.SpeechSynthesizerListener;
import com.baidu.tts.client.TtsMode;

import im.xingzhe.App;
import im.xingzhe.util.BikeLogger;
import im.xingzhe.util.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class BaiduTtsPlayer implements SpeechSynthesizerListener {

    private static final String TAG = "BDTtsPlayer";

    private static final String APP_ID = "YOUR_BAIDU_APP_ID";
    private static final String API_KEY = "YOUR_BAIDU_API_KEY";
    private static final String SECRET_KEY = "YOUR_BAIDU_SECRET_KEY";
    private static final String TTS_DIR_NAME = "tts";
    private static final String CH_TEXT_MODEL_FILE = "bd_etts_ch_text.dat";
    private static final String CH_SPEECH_MODEL_FILE = "bd_etts_ch_speech_female.dat";
    private static final String EN_TEXT_MODEL_FILE = "bd_etts_text_en.dat";
    private static final String EN_SPEECH_MODEL_FILE = "bd_etts_speech_female_en.dat";


    /**
     * Set by copyModelFiles and read by initSynthesizer to build every model path, so the
     * constructor must copy before it initializes.
     */
    private String ttsDir;
    private SpeechSynthesizer synthesizer;
    private AudioManager audioManager;
    /**
     * True from onSpeechStart to onSpeechFinish, and read by release() to decide whether it can
     * free the engine now.
     */
    private boolean speaking = false;
    /**
     * Set only by release() while speech is playing; onSpeechFinish checks it and calls release()
     * again.
     */
    private boolean releasePending = false;

    private static BaiduTtsPlayer instance;

    private BaiduTtsPlayer() {
        // If this order were reversed, ttsDir would still be null and the model paths would become
        // "null/bd_etts_...".
        copyModelFiles();
        initSynthesizer();
    }

    /**
     * After release() clears instance, the next call builds a fresh player, which copies any
     * missing model files and sets up the engine again.
     */
    public static BaiduTtsPlayer getInstance() {
        if (instance == null) {
            instance = new BaiduTtsPlayer();
        }
        return instance;
    }

    /**
     * 初始化语音合成引擎
     */
    private void initSynthesizer() {
        synthesizer = SpeechSynthesizer.getInstance();
        synthesizer.setContext(App.getInstance());
        synthesizer.setSpeechSynthesizerListener(this);

        synthesizer.setParam(SpeechSynthesizer.PARAM_TTS_TEXT_MODEL_FILE,
                ttsDir + "/" + CH_TEXT_MODEL_FILE);
        synthesizer.setParam(SpeechSynthesizer.PARAM_TTS_SPEECH_MODEL_FILE,
                ttsDir + "/" + CH_SPEECH_MODEL_FILE);

        synthesizer.setApiKey(API_KEY, SECRET_KEY);
        synthesizer.setAppId(APP_ID);

        // The audio focus listener lowers the volume to "1" while ducking and later restores this
        // same "9", so the two values must stay in step.
        synthesizer.setParam(SpeechSynthesizer.PARAM_SPEAKER, "0");
        synthesizer.setParam(SpeechSynthesizer.PARAM_VOLUME, "9");

        synthesizer.setParam(SpeechSynthesizer.PARAM_MIX_MODE, SpeechSynthesizer.MIX_MODE_DEFAULT);
        synthesizer.setAudioStreamType(AudioManager.STREAM_MUSIC);

        // 鉴权
        AuthInfo authInfo = synthesizer.auth(TtsMode.MIX);
        // A failed auth is only logged, and initTts still runs below.
        if (authInfo.isSuccess()) {
            BikeLogger.logInfo(TAG, "auth success !");
        } else {
            String errorMsg = authInfo.getTtsError().getDetailMessage();
            BikeLogger.logWarn(TAG, "auth error ! msg=" + errorMsg);
        }
        synthesizer.initTts(TtsMode.MIX);

        // The English models are loaded after initTts; the result code is only logged and never
        // checked.
        int result = synthesizer.loadEnglishModel(ttsDir + "/" + EN_TEXT_MODEL_FILE,
                ttsDir + "/" + EN_SPEECH_MODEL_FILE);
        BikeLogger.logInfo(TAG, "load english model result=" + result);

        // Fetched last, but it is only used from the speech callbacks, which run after
        // initialization.
        audioManager = (AudioManager) App.getInstance().getSystemService(Context.AUDIO_SERVICE);
    }

    private void copyModelFiles() {
        ttsDir = FileUtils.buildExternalDirectoryPath(new String[]{TTS_DIR_NAME});
        // With overwrite false, a file that already exists is never replaced, so copying happens
        // on first run or after a failed copy deleted the file. The English assets sit under an
        // "en/" subfolder, but they are copied flat into ttsDir.
        copyAssetFile(false, CH_SPEECH_MODEL_FILE,
                ttsDir + "/" + CH_SPEECH_MODEL_FILE);
        copyAssetFile(false, CH_TEXT_MODEL_FILE,
                ttsDir + "/" + CH_TEXT_MODEL_FILE);
        copyAssetFile(false, "en/" + EN_SPEECH_MODEL_FILE,
                ttsDir + "/" + EN_SPEECH_MODEL_FILE);
        copyAssetFile(false, "en/" + EN_TEXT_MODEL_FILE,
                ttsDir + "/" + EN_TEXT_MODEL_FILE);
    }

    /**
     * Reads from assets at tts/<sourceFileName>. IO errors are printed and not thrown, so the
     * engine may still start with a missing model.
     */
    private void copyAssetFile(boolean overwrite, String sourceFileName, String targetFilePath) {
        File targetFile = new File(targetFilePath);
        if (overwrite || !targetFile.exists()) {
            InputStream is = null;
            FileOutputStream fos = null;
            try {
                is = App.getInstance().getResources().getAssets().open(TTS_DIR_NAME +
                        File.separator + sourceFileName);
                fos = new FileOutputStream(targetFilePath);
                byte[] buffer = new byte[1024];
                int size = 0;
                // read returns -1 at end of stream, which ends the loop. For example, a 2500-byte
                // asset is written in chunks of 1024, 1024 and 452 bytes.
                while ((size = is.read(buffer, 0, 1024)) >= 0) {
                    fos.write(buffer, 0, size);
                }
            } catch (IOException e) {
                e.printStackTrace();
                // Removing the partial file makes the exists() check on the next start try the
                // copy again.
                targetFile.delete();
            } finally {
                // Each stream is closed in its own try, so a failure closing one still lets the
                // other close.
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    public void speak(String text) {
        // Null and empty text are dropped without calling the engine.
        if (TextUtils.isEmpty(text)) {
            return;
        }
        int result = synthesizer.speak(text);
        // A negative return from the engine is only logged; the caller gets no error.
        if (result < 0) {
            BikeLogger.logWarn(TAG, "speak [" + text + "] failed! result=" + result);
        }
    }

    public void pause() {
        synthesizer.pause();
    }

    public void resume() {
        synthesizer.resume();
    }

    public void stop() {
        synthesizer.stop();
    }

    /**
     * While speech is playing, this only sets releasePending. onSpeechFinish clears speaking first
     * and then calls here again, so the second call takes the else branch, frees the engine and
     * clears instance.
     */
    public static void release() {
        if (instance != null) {
            if (instance.speaking) {
                instance.releasePending = true;
            } else {
                instance.synthesizer.release();
                instance = null;
            }
        }
    }

    @Override
    public void onSynthesizeStart(String s) {

    }

    @Override
    public void onSynthesizeDataArrived(String s, byte[] bytes, int i) {

    }

    @Override
    public void onSynthesizeFinish(String s) {

    }

    @Override
    public void onSpeechStart(String s) {
        // The request asks for transient focus and lets other apps duck. speaking is set whether
        // or not focus is granted.
        int result = audioManager.requestAudioFocus(audioFocusListener,
                AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK);
        if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            BikeLogger.logInfo(TAG, "request audio focus succeed! result=" + result);
        }
        speaking = true;
    }

    @Override
    public void onSpeechProgressChanged(String s, int i) {

    }

    @Override
    public void onSpeechFinish(String s) {
        audioManager.abandonAudioFocus(audioFocusListener);
        BikeLogger.logInfo(TAG, "onSpeechFinish abandon audio focus");
        // This must be cleared before the releasePending check, or the nested release() would only
        // defer again.
        speaking = false;
        if (releasePending) {
            release();
        }
    }

    @Override
    public void onError(String s, SpeechError speechError) {

    }

    /**
     * Remembers the last loss so a later gain can undo it: a transient loss resumes speech, and
     * ducking restores volume to "9". A permanent loss stops speech and nothing is resumed.
     */
    private AudioManager.OnAudioFocusChangeListener audioFocusListener =
            new AudioManager.OnAudioFocusChangeListener() {

                // This starts as a permanent loss, so a GAIN that arrives before any loss changes
                // nothing.
                private int lastFocusChange = AudioManager.AUDIOFOCUS_LOSS;

                @Override
                public void onAudioFocusChange(int focusChange) {
                    BikeLogger.logInfo(TAG, "onAudioFocusChange focusChange=" + focusChange);
                    if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
                        stop();
                        lastFocusChange = AudioManager.AUDIOFOCUS_LOSS;
                    } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
                        pause();
                        lastFocusChange = AudioManager.AUDIOFOCUS_LOSS_TRANSIENT;
                    } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK) {
                        // A duckable loss lowers the engine volume instead of pausing, and speech
                        // keeps going.
                        synthesizer.setParam(SpeechSynthesizer.PARAM_VOLUME, "1");
                        lastFocusChange = AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK;
                    } else if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
                        if (lastFocusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
                            resume();
                        } else if (lastFocusChange
                                == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK) {
                            synthesizer.setParam(SpeechSynthesizer.PARAM_VOLUME, "9");
                        }
                        // The state is reset after each gain, so a second GAIN in a row does not
                        // resume or restore volume again.
                        lastFocusChange = AudioManager.AUDIOFOCUS_LOSS;
                    }
                }
            };
}
