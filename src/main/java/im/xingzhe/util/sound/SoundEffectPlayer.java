/*
 * Plays short sound effects through one SoundPool on the music stream. The constructor loads three
 * raw resources and maps the public SOUND_* keys to the pool's sample ids. play scales the volume
 * to the current music level and returns a stream id that can be passed to stop.
 */
package im.xingzhe.util.sound;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import im.xingzhe.R;

import java.util.HashMap;
import java.util.Map;

/**
 * 音效播放器，包装了 Android 自带的 [SoundPool] 播放器
 */
public class SoundEffectPlayer {

    public static final int SOUND_RECEIVE = 1;
    public static final int SOUND_GONE = 2;
    public static final int SOUND_BEEP = 3;

    /**
     * Maps SOUND_* keys to the sample ids returned by soundPool.load.
     */
    private Map<Integer, Integer> soundIds = new HashMap<>();
    private Context context;
    private SoundPool soundPool;

    public SoundEffectPlayer(Context context) {
        this.context = context;
        // At most 3 effects play at the same time.
        soundPool = new SoundPool(3, AudioManager.STREAM_MUSIC, 100);
        soundIds.put(SOUND_RECEIVE, soundPool.load(context, R.raw.gps_receive, 1));
        soundIds.put(SOUND_GONE, soundPool.load(context, R.raw.gps_gone, 1));
        soundIds.put(SOUND_BEEP, soundPool.load(context, R.raw.beep, 1));
    }

    public void release() {
        if (soundPool != null) {
            soundPool.release();
        }
    }

    public int play(int sound, int loop, float speed) {
        AudioManager mgr = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        float audioMaxVolume = mgr.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // The volume is the current music level as a fraction of its maximum, for example 6 of 15
        // gives 0.4, and the same value is used for the left and right channels.
        float volume = mgr.getStreamVolume(AudioManager.STREAM_MUSIC) / audioMaxVolume;
        // Any key other than the three SOUND_* constants gets null from the map, and unboxing that
        // null throws NullPointerException.
        int soundId = soundIds.get(sound);
        return soundPool.play(soundId, volume, volume, 1, loop, speed);
    }

    public void stop(int streamId) {
        if (soundPool != null) {
            soundPool.stop(streamId);
        }
    }

    public int playOnce(int sound) {
        return play(sound, 0, 1.0f);
    }

}
