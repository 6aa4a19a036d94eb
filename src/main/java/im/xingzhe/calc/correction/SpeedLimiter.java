/*
 * Clamps sample speeds in place against the last kept sample, with rules chosen by the
 * "key_sport_type" preference (default 3). Two entry points share lastPoint. filter rejects speeds
 * whose acceleration breaks a per-speed-band table, holding the previous speed for up to nine
 * rejections in a row. filterSpeedChange caps positive acceleration by a speed-dependent limit,
 * and after gaps of 5 s or more it mixes in the speed implied by distance over time. Both treat a
 * missing or zero-speed previous sample as a restart that only applies a fixed cap.
 */
package im.xingzhe.calc.correction;

import im.xingzhe.calc.data.WorkoutSample;
import im.xingzhe.settings.BaseSharedPreference;
import im.xingzhe.settings.RemoteSharedPrefs;
import im.xingzhe.util.BikeLogger;
import im.xingzhe.util.GeoUtils;

/**
 * 速度限制器
 * <p>
 * 原理：
 * 1. 加速度限制，按运动类型判断加速度是否在正常范围内，连续被限制 10 次后放行。
 * <p>
 * 2. 融合真实速度，在加速度被限制且距离上个点时间较长的情况下，使用两点间的真实速度与当前速度融合。
 */
public class SpeedLimiter {

    /**
     * The next sample's speed and time are compared with this reference.
     */
    private WorkoutSample lastPoint;

    /** 加速度被限制的次数 */
    private int rejectCount;

    public SpeedLimiter() {

    }

    /**
     * 速度限制
     */
    public void filter(WorkoutSample point) {

        // 第一点直接通过
        if (lastPoint == null || lastPoint.getSpeed() == 0 ) {

            // 14.4 km/h is 4 m/s. The capped sample becomes the new reference.
            double maxSpeed = toMetersPerSecond(14.4d);
            if (point.getSpeed() > maxSpeed) {
                point.setSpeed(maxSpeed);
            }

            lastPoint = point;
            return;
        }

        double timeChanged = (point.getTime() - lastPoint.getTime()) / 1000d; //秒
        double lastSpeed = lastPoint.getSpeed();
        double thisSpeed = point.getSpeed();

        // 单位： m/s^2
        double acceleration = 0;
        // Identical timestamps give acceleration 0, which always passes the check.
        if (timeChanged != 0) {
            acceleration = (thisSpeed - lastSpeed) / timeChanged;
        }

        if (!isAccelerationValid(lastSpeed, acceleration)) {
            rejectCount++;
            if (rejectCount < 10) {
                // The rejected sample takes the previous speed but is not stored as lastPoint, so
                // the next sample is measured against the same reference.
                point.setSpeed(lastPoint.getSpeed());
                return;
            }
        }

        // Reached on a valid sample or on the 10th rejection in a row: rejectCount goes 9 to 10,
        // the sample keeps its speed, and it becomes the reference.
        rejectCount = 0;
        lastPoint = point;
    }

    /**
     * 根据最大加速度限制速度变化
     */
    public void filterSpeedChange(WorkoutSample point) {

        // 第一点直接通过
        if (lastPoint == null || lastPoint.getSpeed() == 0) {

            // 10 km/h is about 2.78 m/s. Because a zero previous speed also lands here,
            // maxAcceleration never divides by zero.
            double maxSpeed = toMetersPerSecond(10d);
            if (point.getSpeed() > maxSpeed) {
                point.setSpeed(maxSpeed);
            }

            lastPoint = point;
            return;
        }

        double timeDiff = (point.getTime() - lastPoint.getTime()) / 1000d; //秒
        double lastSpeed = lastPoint.getSpeed();
        double thisSpeed = point.getSpeed();

        // 单位： m/s^2
        double accSpeed = timeDiff == 0 ? 0 : (thisSpeed - lastSpeed) / timeDiff;

        BikeLogger.logVerbose("zdf", "lastSpeed = " + lastSpeed + ", thisSpeed = " + thisSpeed + ", seconds = " + timeDiff + ", accSpeed = " + accSpeed);

        // Only speed-ups are limited; slowing down passes unchanged.
        if (accSpeed > 0) {
            double maxAccSpeed = maxAcceleration(lastSpeed);
            // A limit of zero or below switches limiting off. This happens for unlisted sport
            // types, or at low speeds where d outweighs index*lastSpeed.
            if (maxAccSpeed > 0 && accSpeed > maxAccSpeed) {
                if (timeDiff < 5) {
                    // Raises speed by at most the limit over the gap. Example: 5 m/s with a 2.23
                    // m/s² limit over 2 s gives 9.46 m/s.
                    double tempSpeed = lastSpeed + timeDiff * maxAccSpeed;
                    BikeLogger.logVerbose("zdf", "maxAccSpeed = " + maxAccSpeed + " fixedSpeed = " + tempSpeed);
                    point.setSpeed(tempSpeed);
                } else {// 距离上个点时间较长(>=5s)，进行多维度修正。
                    double realSpeed = blendSpeed(lastPoint, point);
                    if (realSpeed > 0) {
                        // A 0 from blendSpeed keeps the measured speed.
                        point.setSpeed(realSpeed);
                    }
                }
            }
        }

        // Unlike filter, the sample always becomes the reference here.
        lastPoint = point;
    }

    private double maxAcceleration(double lastSpeed) {

        // 按照运动类型生成加速度限制的参数
        int sportType = ((BaseSharedPreference) RemoteSharedPrefs.getInstance()).getInt("key_sport_type", 3);
        double index = 0;
        double d;
        switch (sportType) {
            case 1: {
                index = 3.086419753;
                d = 1.071673525;
                break;
            }
            case 2: {
                index = 3.703703704;
                d = 1.714677641;
                break;
            }
            case 3: {
                index = 15.43209877;
                d = 21.43347051;
                break;
            }
            default: {
                d = 0;
                break;
            }
        }

        // The limit is (index*v - d)/v². Example for type 3 at v = 5: (77.16 - 21.43)/25 ≈ 2.23.
        // At v = 1 the result is negative. Unlisted types have index and d of 0, giving 0.
        return (index * lastSpeed - d) / Math.pow(lastSpeed, 2);
    }

    /**
     * 速度限制
     *
     * @return 速度上限 单位：m/s
     */
    private double speedLimit() {

        int sportType = ((BaseSharedPreference)RemoteSharedPrefs.getInstance()).getInt("key_sport_type", 3);
        double maxSpeed; // km/h
        switch (sportType) {
            case 1: {
                maxSpeed = 15;
                break;
            }
            case 2: {
                maxSpeed = 35;
                break;
            }
            case 3: {
                maxSpeed = 80;
                break;
            }
            default: {
                maxSpeed = 1000;
                break;
            }
        }


        // Unlisted types get 1000 km/h, about 277.8 m/s.
        return toMetersPerSecond(maxSpeed);
    }

    /**
     * 融合真实速度与限制后的速度
     *
     * @return 真实速度 单位：m/s，返回 0 表示无效速度
     */
    private double blendSpeed(WorkoutSample lastPoint, WorkoutSample thisPoint) {

        // 计算真实速度 gapSpeed
        double gapSecond = (thisPoint.getTime() - lastPoint.getTime()) / 1000d; //秒
        if (gapSecond <= 0) return 0;
        // The GeoUtils result is multiplied by 1000 before dividing by seconds, and the quotient
        // is then compared with the m/s limit.
        double gapDistance = GeoUtils.distance(lastPoint, thisPoint) * 1000;
        double gapSpeed = gapDistance / gapSecond;

        //最大速度
        double maxSpeed = speedLimit();
        // A gap speed above the sport-type limit is discarded, and the previous speed is returned
        // instead.
        if (gapSpeed > maxSpeed) {// 异常速度，直接取上一点的速度
            return lastPoint.getSpeed();
        }

        double thisPointCubic = Math.pow(thisPoint.getSpeed(), 3);
        double gapSpeedCubic = Math.pow(gapSpeed, 3);
        double diff = Math.abs(thisPointCubic - gapSpeedCubic);
        double mix = thisPointCubic + gapSpeedCubic;
        // The weights come from cubes: the bigger the relative gap between the cubes, the more the
        // gap speed counts. Example: measured 2 and gap 4 give cubes of 8 and 64, so k2 = 56/72 ≈
        // 0.78 and the result ≈ 0.22*2 + 0.78*4 ≈ 3.56. This is only reached when the measured
        // speed exceeds a positive previous speed, so mix is above zero.
        double k2 = diff / mix;

        double k1 = 1 - k2;
        double resultSpeed = thisPoint.getSpeed() * k1 + gapSpeed * k2;

        return resultSpeed;
    }

    /**
     * 加速度校验
     */
    private boolean isAccelerationValid(double lastSpeed, double acceleration) {

        boolean isValid = true;

        int sportType = ((BaseSharedPreference)RemoteSharedPrefs.getInstance()).getInt("key_sport_type", 3);

        // 超出正常加速度范围
        switch (sportType) {
            case 1: {

                // Thresholds are km/h figures divided by 3.6, so 5 here means an acceleration
                // above about 1.39. Only rises are checked, and any negative acceleration is
                // valid. Previous speeds outside every band stay valid.
                if (lastSpeed > 0 && lastSpeed <= toMetersPerSecond(4) && acceleration > toMetersPerSecond(5)) {
                    isValid = false;
                } else if (lastSpeed > toMetersPerSecond(4) && lastSpeed <= toMetersPerSecond(8) && acceleration > toMetersPerSecond(3)) {
                    isValid = false;
                } else if (lastSpeed > toMetersPerSecond(8) && lastSpeed <= toMetersPerSecond(10) && acceleration > toMetersPerSecond(2)) {
                    isValid = false;
                } else if (lastSpeed > toMetersPerSecond(10) && acceleration > toMetersPerSecond(1)) {
                    isValid = false;
                }

                break;
            }
            case 2: {

                if (lastSpeed > 0 && lastSpeed <= toMetersPerSecond(6) && acceleration > toMetersPerSecond(8)) {
                    isValid = false;
                } else if (lastSpeed > toMetersPerSecond(6) && lastSpeed <= toMetersPerSecond(12) && acceleration > toMetersPerSecond(5)) {
                    isValid = false;
                } else if (lastSpeed > toMetersPerSecond(12) && lastSpeed <= toMetersPerSecond(16) && acceleration > toMetersPerSecond(3)) {
                    isValid = false;
                } else if (lastSpeed > toMetersPerSecond(16) && acceleration > toMetersPerSecond(2)) {
                    isValid = false;
                }

                break;
            }
            // Sport type 3 and any other value use this table.
            default: {

                if (lastSpeed > 0 && lastSpeed <= toMetersPerSecond(10) && acceleration > toMetersPerSecond(15)) {
                    isValid = false;
                } else if (lastSpeed > toMetersPerSecond(10) && lastSpeed <= toMetersPerSecond(20) && acceleration > toMetersPerSecond(11)) {
                    isValid = false;
                } else if (lastSpeed > toMetersPerSecond(20) && lastSpeed <= toMetersPerSecond(30) && acceleration > toMetersPerSecond(8)) {
                    isValid = false;
                } else if (lastSpeed > toMetersPerSecond(30) && lastSpeed <= toMetersPerSecond(40) && acceleration > toMetersPerSecond(6)) {
                    isValid = false;
                } else if (lastSpeed > toMetersPerSecond(40) && lastSpeed <= toMetersPerSecond(50) && acceleration > toMetersPerSecond(4)) {
                    isValid = false;
                } else if (lastSpeed > toMetersPerSecond(50) && acceleration > toMetersPerSecond(3)) {
                    isValid = false;
                }

            }
        }

        return isValid;
    }

    /**
     * 错误计数还原
     */
    public void reset() {
        this.lastPoint = null;
        this.rejectCount = 0;
    }

    private double toMetersPerSecond(double kph) {
        return kph / 3.6f;
    }

    private double toKmPerHour(double mps) {
        return mps * 3.6f;
    }

}
