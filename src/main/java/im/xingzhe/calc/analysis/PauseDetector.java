/*
 * Decides, sample by sample, whether the workout is paused, using the sport type stored under the
 * remote preference "key_sport_type" (default 3). For type 8 a sample counts as paused only when
 * its cadence, wheel and heart-rate readings are all zero. For other types, a gap longer than 20
 * units from the previous sample is judged by the average speed over that gap. Otherwise a pause
 * is reported only after more consecutive slow samples than the type's count threshold.
 */
package im.xingzhe.calc.analysis;

import im.xingzhe.settings.BaseSharedPreference;
import im.xingzhe.settings.RemoteSharedPrefs;
import im.xingzhe.util.BikeLogger;
import im.xingzhe.util.GeoUtils;
import im.xingzhe.util.TimeMath;
import im.xingzhe.calc.data.WorkoutSample;

/**
 * 暂停检测类
 */
public class PauseDetector {

    private WorkoutSample lastSample;
    /**
     * Consecutive samples below the speed threshold; any faster sample sets it back to zero.
     */
    private int pauseCounter = 0;

    private final static int TYPE1_COUNT = 10;
    private final static int TYPE2_COUNT = 7;
    private final static int TYPE3_COUNT = 3;
    private final static int TYPE8_COUNT = 2;
    private final static int DEFAULT_COUNT = 3;

    /**
     * The factor 5/18 turns km/h into m/s, so 2 km/h becomes about 0.56 and 1 km/h about 0.28.
     */
    private final static float TYPE3_SPEED = 2f * 5f / 18f;
    private final static float DEFAULT_SPEED = 1f * 5f / 18f;
    private final static float TYPE1_SPEED = 1f * 5f / 18f;
    private final static float TYPE2_SPEED = 1f * 5f / 18f;

    public boolean isPause(WorkoutSample sample) {
        // The first sample is compared with itself, giving a zero gap and so the counting path.
        if (lastSample == null) lastSample = sample;
        int type = ((BaseSharedPreference) RemoteSharedPrefs.getInstance()).getInt("key_sport_type", 3);
        boolean isPause = true;
        // This branch returns before lastSample is updated.
        if (type == 8) {
            int cadence = sample.hasCadenceSample() ? sample.getCadence().getThreshold() : 0;
            int wheel = sample.hasSumWheel() ? sample.getCadence().getHeight() : 0;
            int heartrate = sample.hasHeartRate() ? sample.getHeartRate().getStatus() : 0;
            BikeLogger.logVerbose("calc", "isPause, cadence = " + cadence + ", wheel = " + wheel + ", heartrate = " + heartrate);
            // 踏频、轮圈和心率都为 0 时视为暂停
            return cadence == 0 && wheel == 0 && heartrate == 0;
        } else {
            long deltaTime = TimeMath.diff(sample.getTime(), lastSample.getTime());
            if (deltaTime > 20) {
                // Average speed over the gap is distance divided by elapsed time, taken in place
                // of the sample's own speed reading.
                double speed = GeoUtils.distance(sample, lastSample) / deltaTime;
                isPause = speed < getSpeedThreshold(type);
            } else {
                double speed = sample.getSpeed();
                if (speed < getSpeedThreshold(type)) {
                    pauseCounter++;
                    // For type 3 the threshold is 3, so the fourth consecutive slow sample is the
                    // first to report a pause.
                    isPause = pauseCounter > getPauseCountThreshold(type);
                } else {
                    // 只要有正常速度则重置计数
                    pauseCounter = 0;
                    isPause = false;
                }
            }
        }
        lastSample = sample;
        return isPause;
    }

    public void reset() {
        lastSample = null;
        pauseCounter = 0;
    }

    /**
     * Unlisted types use the default count of 3.
     */
    private int getPauseCountThreshold(int type) {
        switch (type) {
            case 1:
                return TYPE1_COUNT;
            case 2:
                return TYPE2_COUNT;
            case 3:
                return TYPE3_COUNT;
            case 8:
                return TYPE8_COUNT;
            default:
                return DEFAULT_COUNT;
        }
    }

    /**
     * Type 3 uses a 2 km/h threshold, and every other type uses 1 km/h.
     */
    private float getSpeedThreshold(int type) {
        switch (type) {
            case 1:
                return TYPE1_SPEED;
            case 2:
                return TYPE2_SPEED;
            case 3:
                return TYPE3_SPEED;
            default:
                return DEFAULT_SPEED;
        }
    }
}
