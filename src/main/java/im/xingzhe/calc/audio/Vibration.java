/*
 * Wraps the platform Vibrator so callers can play a waveform or cancel vibration with one call.
 * Below API 26 it uses the long-array API, and from 26 on it uses VibrationEffect.
 */
package im.xingzhe.calc.audio;

import android.content.Context;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;

public class Vibration {

    /**
     * Each pattern alternates off and on durations in milliseconds, starting with an initial
     * delay.
     */
    public static final long[] GPS_FOUND_PATTERN = new long[] { 0, 500, 100, 300 };
    public static final long[] GPS_LOST_PATTERN = new long[] { 0, 300, 200, 600 };
    public static final long[] ALERT_PATTERN = new long[] { 50, 100, 50, 100 };

    public static void vibrate(Context context, long[] pattern) {
        // Repeat -1 plays the pattern once.
        vibrate(context, pattern, -1);
    }

    public static void vibrate(Context context, long[] pattern, int repeat) {
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator == null) {
            return;
        }

        // Any repeat of 0 loops from the first element until cancel is called.
        if (Build.VERSION.SDK_INT < 26) {
            vibrator.vibrate(pattern, repeat);
        } else {
            vibrator.vibrate(VibrationEffect.createWaveform(pattern, repeat));
        }
    }

    public static void cancel(Context context) {
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator == null) {
            return;
        }
        vibrator.cancel();
    }
}
