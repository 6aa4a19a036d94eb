/*
 * Sounds and vibrates while a speed reading is at or above a target speed, and silences both once
 * it drops below. The target is given in km/h and stored in m/s, so onSpeedUpdate must receive
 * m/s. Nothing happens until setEnabled(true) is called.
 */
package im.xingzhe.calc.audio;

import android.content.Context;

public class SpeedAlert {

    private Context context;
    private SoundPlayer soundPlayer;

    private double targetSpeed; // 目标速度
    private boolean enabled;    // 是否开启提示

    public SpeedAlert(Context context, int soundResId) {
        this.context = context;
        this.soundPlayer = new SoundPlayer(context, soundResId);
    }

    public void onSpeedUpdate(double currentSpeed) {
        if (!enabled) {
            return;
        }

        // Example: a 36 km/h target is stored as 10.0 m/s, so 10.0 starts the alert and 9.9 stops
        // it.
        if (currentSpeed >= targetSpeed) {
            startAlert();
        } else {
            stopAlert();
        }
    }

    /**
     * 当前速度达到目标速度，开始提示。
     */
    private void startAlert() {
        if (soundPlayer != null && !soundPlayer.isPlaying()) {
            soundPlayer.start();
        }
        Vibration.vibrate(context, Vibration.ALERT_PATTERN, 0);
    }

    /**
     * 当前速度未达到目标速度，停止提示。
     */
    private void stopAlert() {
        if (soundPlayer != null && soundPlayer.isPlaying()) {
            soundPlayer.stop();
        }
        Vibration.cancel(context);
    }

    public void release() {
        if (soundPlayer != null) {
            soundPlayer.release();
            soundPlayer = null;
        }

        Vibration.cancel(context);
    }

    /**
     *
     * @param enabled  enabled == true 表示开启提示，false 表示关闭
     */
    public void setEnabled(boolean enabled) {
        // Disabling must silence a running alert here, because onSpeedUpdate stops handling
        // updates and would never reach stopAlert.
        this.enabled = enabled;
        if (!enabled) {
            if (soundPlayer != null && soundPlayer.isPlaying()) {
                soundPlayer.stop();
            }
            Vibration.cancel(context);
        }
    }

    /**
     *
     * @param targetSpeed  目标速度, 注意，单位是 千米/小时。传入后转换成 m/s
     */
    public void setTargetSpeedKmh(int targetSpeed) {
        this.targetSpeed = ((double) targetSpeed) / 3.6D;
    }
}
