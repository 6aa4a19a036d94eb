/*
 * Plays one raw sound resource once per second for as long as it is started. The SoundPool is
 * created and the sound loaded lazily, on the first play attempt. Loading is asynchronous, so
 * start only records the wish to play, and tryPlay runs again from onLoadComplete. Playback also
 * needs transient audio focus. The repeat loop runs on a main-looper Handler, and stop, focus loss
 * and release all end it by clearing playing and removing the posted runnable.
 */
package im.xingzhe.calc.audio;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.RawRes;

class SoundPlayer implements AudioManager.OnAudioFocusChangeListener, SoundPool.OnLoadCompleteListener {

    private static final int PRIORITY = 0;

    private Context context;

    private SoundPool soundPool;
    private AudioManager audioManager;
    /**
     * Id of the last stream played. 0 means nothing has played since the last stop, which
     * isPlaying relies on.
     */
    private int streamId = 0;

    @RawRes
    private int resId;      // 声音资源
    private int soundId;
    private boolean loaded;
    private boolean playing;
    private Handler handler;
    /**
     * Plays the sound once (no loop, rate 1, full volume on both sides) and reposts itself 1000 ms
     * later. The playing check ends the chain once stop has run.
     */
    private Runnable loopRunnable = new Runnable() {
        @Override
        public void run() {
            if (!playing) {
                return;
            }
            streamId = soundPool.play(soundId, 1, 1, PRIORITY, 0, 1f);
            handler.postDelayed(this, 1000);
        }
    };

    SoundPlayer(Context context, int resId) {
        this.context = context;
        this.resId = resId;
        this.handler = new Handler(Looper.getMainLooper());
    }

    @SuppressWarnings("deprecation")
    private void initSoundPool() {
        synchronized (this) {
            if (this.soundPool != null) {
                return;
            }
        }
        if (Build.VERSION.SDK_INT >= 21) {
            AudioAttributes attributes = new AudioAttributes.Builder()
                    .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                    .setLegacyStreamType(AudioManager.STREAM_MUSIC)
                    .setUsage(AudioAttributes.USAGE_MEDIA)
                    .build();
            this.soundPool = new SoundPool.Builder()
                    .setAudioAttributes(attributes)
                    .build();
        } else {
            this.soundPool = new SoundPool(3, AudioManager.STREAM_MUSIC, 100);
        }
        // 加载声音成功后的回调
        soundPool.setOnLoadCompleteListener(this);

        audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
        this.soundId = soundPool.load(context, resId, 1);
        // 注意：需要等到声音资源加载完毕后才开始播放
    }

    void start() {
        playing = true;

        tryPlay();
    }

    private void tryPlay() {
        initSoundPool();

        // Before loading completes this returns quietly. onLoadComplete calls back in, so a start
        // made early still plays.
        if (!loaded) {
            return;
        }

        if (!playing) {
            return;
        }

        int result = audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK);
        // Without focus the loop is not posted, but playing stays true, so a later start or load
        // completion tries again.
        if (result != AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            return;
        }

        // Removing the runnable first keeps a second start from running two loops at once.
        handler.removeCallbacks(loopRunnable);
        handler.post(loopRunnable);
    }

    void stop() {
        playing = false;

        handler.removeCallbacks(loopRunnable);
        streamId = 0;

        if (audioManager != null) {
            audioManager.abandonAudioFocus(this);
        }
    }

    void release() {
        stop();

        if (soundPool != null) {
            soundPool.release();
        }
        handler = null;
        audioManager = null;
        loaded = false;
        soundPool = null;
    }

    boolean isPlaying() {
        // This is false between start and the first loop run, because streamId is set only when
        // the runnable actually plays.
        return soundPool != null && streamId != 0;
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_GAIN:          // 重新获得焦点
            case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT:    // 暂时获得焦点
            case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK:
            case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_EXCLUSIVE:
                break;
            // Every change that is not a gain, including transient and can-duck losses, stops
            // playback. Nothing here restarts it when focus returns.
            default:
            case AudioManager.AUDIOFOCUS_LOSS:              // 失去焦点
                stop();
                break;
        }
    }

    @Override
    public void onLoadComplete(SoundPool soundPool, int soundId, int status) {
        // Status 0 means a successful load. A callback for a different soundId clears loaded.
        this.loaded = this.soundId == soundId && status == 0;

        if (loaded) {
            tryPlay();
        }
    }
}
