/*
 * Loops a bundled silent raw audio clip on the music stream through MediaPlayer, holding a partial
 * wake lock. stop and release both free the player, and a later start creates a new one. All entry
 * points synchronize on the instance.
 */
package im.xingzhe.common.keepalive;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.PowerManager;

import im.xingzhe.R;

/**
 * 循环播放静音音频来保活
 */
public class SilentAudioKeeper implements KeepAlive {

    private MediaPlayer player;

    @Override
    public void start(Context context) {
        startPlayback(context);
    }

    private synchronized void startPlayback(Context context) {
        if (player == null) {
            // An existing player is reused if start is called again without a stop in between.
            player = MediaPlayer.create(context.getApplicationContext(), R.raw.silent);
        }

        try {
            player.setWakeMode(context.getApplicationContext(), PowerManager.PARTIAL_WAKE_LOCK);
            player.setAudioStreamType(AudioManager.STREAM_MUSIC);
            player.setLooping(true);
            player.start();
        } catch (IllegalStateException e) {
            // release takes the same instance lock, which the current thread already holds, so
            // this re-entrant call is fine; the player is freed so the next start recreates it.
            release();
            e.printStackTrace();
        }
    }

    @Override
    public synchronized void stop() {
        release();
    }

    @Override
    public synchronized void release() {
        if (player != null) {
            player.release();
        }
        player = null;
    }
}
