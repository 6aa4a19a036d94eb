/*
 * Turns a stream of integer sensor values into a repeating sound and vibration alert. Values
 * arrive through onValueChanged and are compared with the threshold set by setSoundResId. Each
 * comparison then starts or stops both the SoundPlayer and a looping vibration. Nothing sounds
 * until setEnabled(true) is called, and release ends the sound player for good while still
 * cancelling vibration.
 */
package im.xingzhe.calc.audio;

import android.content.Context;
import android.support.annotation.RawRes;

import im.xingzhe.lib.devices.ant.AntDeviceRegistry;
import im.xingzhe.lib.devices.notify.SecondaryIntNotifyHandler;
import im.xingzhe.lib.devices.utils.AlertController;

/**
 * 音频提示
 */
public class RunAlert extends SecondaryIntNotifyHandler implements AntDeviceRegistry.ValueListener, AlertController {

    private Context context;
    private SoundPlayer soundPlayer;
    private boolean enabled;
    /**
     * Inclusive trigger level. It stays 0 until setSoundResId is called, so until then any
     * non-negative value triggers the alert.
     */
    private int threshold;

    public RunAlert(Context context, @RawRes int soundResId) {
        this.context = context;
        this.soundPlayer = new SoundPlayer(context, soundResId);
    }

    /**
     *
     * @param enabled  enabled == true 表示开启提示，false 表示关闭
     */
    @Override
    public void setEnabled(boolean enabled) {
        // A call with the current state returns at once, so only a real change reaches the stop
        // below.
        if (this.enabled == enabled) {
            return;
        }

        this.enabled = enabled;
        if (!enabled) {
            if (soundPlayer != null && soundPlayer.isPlaying()) {
                soundPlayer.stop();
            }
            Vibration.cancel(context);
        }
    }

    /**
     * @param hertz 提示阈值，数值达到该值时开始提示
     */
    @Override
    public void setSoundResId(int hertz) {
        this.threshold = hertz;
    }

    @Override
    public void onValueChanged(int sensorId, int value) {
        if (!enabled) {
            return;
        }

        // The test is inclusive: with threshold 160, a value of 160 starts the alert and 159 stops
        // it.
        if (value >= threshold) {
            start();
        } else {
            stop();
        }
    }

    /**
     * 开启声音和震动提示
     */
    public void start() {
        if (enabled) {
            if (soundPlayer != null && !soundPlayer.isPlaying()) {
                soundPlayer.start();
            }
            // Repeat index 0 makes the pattern loop until cancel. This call runs again on every
            // value at or above the threshold, not only the first.
            Vibration.vibrate(context, Vibration.ALERT_PATTERN, 0);
        }
    }

    /**
     * 关闭声音和震动提示
     */
    public void stop() {
        if (soundPlayer != null && soundPlayer.isPlaying()) {
            soundPlayer.stop();
        }
        Vibration.cancel(context);
    }

    @Override
    public void release() {
        if (soundPlayer != null) {
            soundPlayer.release();
            // Nulling the player lets start and stop skip sound after release, while vibration
            // still works.
            soundPlayer = null;
        }

        Vibration.cancel(context);
    }
}
