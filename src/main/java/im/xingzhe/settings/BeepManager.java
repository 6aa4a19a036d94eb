package im.xingzhe.settings;

import android.app.Activity;
import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;

import im.xingzhe.App;
import im.xingzhe.R;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * 声音提示管理器
 */
public class BeepManager {

    private static BeepManager instance;

    private static boolean playing;

    public static boolean isPlaying() {
        return playing;
    }

    public static BeepManager getInstance() {
        if (instance == null) {
            instance = new BeepManager();
        }

        return instance;
    }

    private SoundPool soundPool;

    private int beepSoundId;

    private int beatRate;

    private Runnable beepRunnable;

    private ScheduledExecutorService scheduler;

    private ScheduledFuture beepFuture;

    @SuppressWarnings("deprecation")
    private BeepManager() {
        Context context = App.getInstance();
        if (Build.VERSION.SDK_INT < 21) {
            soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
        } else {
            AudioAttributes audioAttributes = new AudioAttributes.Builder()
                    .setLegacyStreamType(AudioManager.STREAM_MUSIC)
                    .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                    .setUsage(AudioAttributes.USAGE_MEDIA)
                    .build();
            soundPool = new SoundPool.Builder()
                    .setMaxStreams(1)
                    .setAudioAttributes(audioAttributes)
                    .build();
        }
        beepSoundId = soundPool.load(context, R.raw.beep, 1);
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) == 0) {
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
        }
        beatRate = AppSettings.getInstance().getPersonalCadence();
        this.beepRunnable = new BeepTask();
        this.scheduler = Executors.newSingleThreadScheduledExecutor();
    }

    public void start(Activity activity, int beatRate) {
        if (!BeepManager.playing) {
            // 默认初始化
            this.beatRate = (beatRate == 0 ? 80 : beatRate);
            activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
            beepFuture = scheduler.scheduleAtFixedRate(beepRunnable, 1000, 60000 / this.beatRate, TimeUnit.MILLISECONDS);
            BeepManager.playing = true;
        } else {
            setBeatRate(beatRate);
        }
    }

    public void setBeatRate(int beatRate) {
        // 0 表示未设置，使用默认值
        this.beatRate = (beatRate == 0 ? 80 : beatRate);
        AppSettings.getInstance().setPersonalCadence(this.beatRate);
        if (BeepManager.playing) {
            beepFuture.cancel(true);
            beepFuture = scheduler.scheduleAtFixedRate(beepRunnable, 0, 60000 / this.beatRate, TimeUnit.MILLISECONDS);
        }
    }

    public void stop() {
        if (BeepManager.playing) {
            beepFuture.cancel(true);
            BeepManager.playing = false;
        }
    }

    private class BeepTask implements Runnable {
        @Override
        public void run() {
            try {
                soundPool.play(beepSoundId, 1, 1, 1, 0, 1);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void release() {
        try {
            this.scheduler.shutdown();
            this.soundPool.release();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void destroy() {
        if (BeepManager.instance != null) {
            BeepManager.instance.release();
            BeepManager.playing = false;
            BeepManager.instance = null;
        }
    }

}
