/*
 * Decides for each workout sample whether to keep it, comparing it with the last accepted point. A
 * sample passes when its implied speed from that point is within the sport-type limit, its timing
 * and reported speed agree, and its GPS accuracy is at most 200. Independently, any sample with a
 * cadence sample passes when sport type is 8. lastPoint, lastTime and rejectCount carry over
 * between calls, so reset is needed before a new stream.
 */
package im.xingzhe.calc;

import im.xingzhe.calc.data.WorkoutSample;
import im.xingzhe.settings.PreferenceStore;
import im.xingzhe.settings.RemoteSharedPrefs;
import im.xingzhe.util.GeoUtils;

/**
 * 根据位置与速度信息，过滤无效的采样点
 */
public class SpeedSampleFilter {

    private static final int ALTITUDE_JUMP_LIMIT = 10;
    private static final int MAX_ACCURACY = 200;
    private static final int MAX_TIME_GAP_MS = 10000;
    /**
     * Limits work out to 30 for sport type 3, 25 for type 2 and 20 for type 1.
     */
    private static final int MAX_JUMP_SPORT3 = (int) (ALTITUDE_JUMP_LIMIT * 3D);
    private static final int MAX_JUMP_SPORT2 = (int) (ALTITUDE_JUMP_LIMIT * 2.5D);
    private static final int MAX_JUMP_SPORT1 = ALTITUDE_JUMP_LIMIT * 2;
    private static final int MAX_JUMP_DEFAULT = 500;

    private WorkoutSample lastPoint;
    private long lastTime = 0;
    private int rejectCount = 0;

    public boolean accept(WorkoutSample p) {
        // isSpeedValid runs first and can move the reference point even if the accuracy check then
        // fails. The stationary rule is only evaluated when the left side is false.
        return (isSpeedValid(p) && isAccuracyGood(p))
                || isStationaryAccepted(p);
    }

    private boolean isSpeedValid(WorkoutSample p) {
        // The first sample with positive speed becomes the reference but is itself rejected;
        // earlier zero-speed samples are rejected and set nothing.
        if (lastPoint == null) {
            if (p.getSpeed() > 0) {
                lastPoint = p;
                lastTime = p.getTime();
            }
            return false;
        }

        long curTime = p.getTime();
        long timeGap = curTime - lastTime;

        // Distance times 1000 over the time gap. Example: distance 50 over a gap of 2000 gives 25,
        // under the type 3 limit of 30 but over the type 1 limit of 20.
        double speed = GeoUtils.distance(lastPoint, p) * 1000 / timeGap;
        // 速度为NaN时不视为超速
        boolean isValid = !(speed > getMaxJump());
        // Timeout needs both a gap over 10000 and a reported speed of exactly 0.
        boolean isTimeOut = timeGap > MAX_TIME_GAP_MS && p.getSpeed() == 0;
        // A computed speed of 0 never counts as a change; otherwise a difference above 10 from the
        // reported speed rejects.
        boolean isSpeedChanged = speed > 0 && Math.abs(speed - p.getSpeed()) > 10;

        if (isValid && !isTimeOut && !isSpeedChanged) {
            lastPoint = p;
            lastTime = curTime;
            rejectCount = 0;
            return true;
        }

        // Rejections are counted in a row. On the 31st consecutive one the sample is accepted and
        // becomes the new reference, so the filter cannot stay locked after a jump.
        rejectCount++;
        if (rejectCount > 30) {
            lastPoint = p;
            lastTime = curTime;
            rejectCount = 0;
            return true;
        }
        return false;
    }

    private int getMaxJump() {
        // The sport type is read from preferences on every call, defaulting to 3.
        int type = ((PreferenceStore) RemoteSharedPrefs.getInstance()).getInt("key_sport_type", 3);
        switch (type) {
            case 3:
                return MAX_JUMP_SPORT3;
            case 2:
                return MAX_JUMP_SPORT2;
            case 1:
                return MAX_JUMP_SPORT1;
            default:
                return MAX_JUMP_DEFAULT;
        }
    }

    private boolean isAccuracyGood(WorkoutSample p) {
        return p.hasGps()
                && p.getGps().getAccuracy() <= MAX_ACCURACY;
    }

    private boolean isStationaryAccepted(WorkoutSample p) {
        return ((PreferenceStore) RemoteSharedPrefs.getInstance())
                .getInt("key_sport_type", 3) == 8
                && p.hasCadenceSample();
    }

    public void reset() {
        lastPoint = null;
        lastTime = 0;
        rejectCount = 0;
    }
}
