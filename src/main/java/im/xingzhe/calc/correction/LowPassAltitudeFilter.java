/*
 * Filters sample altitudes in place, one sample at a time, against the last accepted sample. The
 * first sample with an altitude strictly between -300 and 6000 seeds the filter, and earlier
 * samples pass unchanged. After that, out-of-range samples take the last accepted altitude.
 * In-range samples go through spike rejection and then a 0.8/0.2 blend with the previous value.
 */
package im.xingzhe.calc.correction;

import im.xingzhe.calc.data.WorkoutSample;
import im.xingzhe.util.TimeMath;

/**
 * 海拔低通滤波器
 */
public class LowPassAltitudeFilter {

    /** 新值融合权重 **/
    private final float newWeight = 0.2f;
    /** 旧值融合权重 **/
    private final float oldWeight = 0.8f;

    /**
     * 错误记录次数
     */
    private int outlierCount;

    /**
     * 上一次的值
     */
    private WorkoutSample lastPoint;

    public LowPassAltitudeFilter() {

    }

    public void filter(WorkoutSample point) {
        if (lastPoint == null) {
            if (isValid(point)) {
                lastPoint = point;
            }
        } else {
            // 判断海拔是否在正常范围内
            if (!isValid(point)) {
                point.setAltitude(lastPoint.getAltitude());
                // The out-of-range sample is not stored as lastPoint, so the next sample is still
                // compared with the last good one.
                return;
            }
            // 判断是否是粗大误差
            rejectOutlier(point);
            // 海拔低通滤波处理
            smooth(point);
            // lastPoint holds the already smoothed sample, so each blend builds on filtered
            // values.
            lastPoint = point;
        }

    }

    /**
     * 粗大误差剔除
     */
    private void rejectOutlier(WorkoutSample point) {
        double distance = TimeMath.distanceBetween(point, lastPoint);
        // 剔除坡度突变的点
        // 如果是连续 15 次异常就不再剔除
        double slope = distance == 0 ? 0 : (point.getAltitude() - lastPoint.getAltitude()) / distance;

        if (Math.abs(slope) > 200) {
            outlierCount ++;
            // A rejected sample takes the previous altitude, which the blend then leaves
            // unchanged. Example: at the 15th spike in a row the count goes 14 to 15, fails this
            // check, and the spike is kept and the count reset.
            if (outlierCount < 15) {
                point.setAltitude(lastPoint.getAltitude());
                return;
            }
        }

        outlierCount = 0;
    }

    /**
     * 判断海拔是否在有效范围内
     */
    private boolean isValid(WorkoutSample point) {
        return point != null && point.getAltitude() > -300 && point.getAltitude() < 6000;
    }

    private void smooth(WorkoutSample point) {
        double resultAltitude = blend(lastPoint.getAltitude(), point.getAltitude());
        point.setAltitude(resultAltitude);
    }

    public void reset() {
        outlierCount = 0;
        lastPoint = null;
    }

    private double blend(double last, double now) {
        // Example: last 100 and new 110 give 0.8*100 + 0.2*110 = 102.
        return oldWeight * last + newWeight * now;
    }

}
