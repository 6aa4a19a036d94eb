/*
 * Takes one WorkoutSample at a time through addPoint and keeps a smoothed altitude that both
 * outputs share; getElevation gives only the change counted for the latest sample, and getGrade
 * the last grade computed. reset returns it to the unseeded state.
 */
package im.xingzhe.calc.analysis;

import im.xingzhe.calc.data.WorkoutSample;
import im.xingzhe.util.GeoUtils;

/**
 * 计算高程和坡度（气压海拔 + 码表轮圈距离）
 * - 高程： 平滑后的海拔相对参考点变化超过 MIN_ALTITUDE_OFFSET 时计入，并移动参考点
 * - 坡度： 最近至少 MIN_GRADE_DISTANCE 米内的海拔差 / 距离
 */
public class ElevationGradeCalc2 {

    private static final float MIN_ALTITUDE_OFFSET = 1f;
    private static final double MIN_GRADE_DISTANCE = 20;
    private static final float MAX_GRADE = 20;
    private static final float NEW_WEIGHT = 0.3f;

    private WorkoutSample lastPoint;
    private Double smoothAltitude;
    private float refAltitude;
    private double gradeDistance;
    private float gradeAltitude;

    private float elevation;
    private float grade;

    public void addPoint(WorkoutSample point) {
        elevation = 0;
        double altitude = point.getAltitude();
        // The first sample only seeds the smoothed, reference and grade altitudes and the last
        // point, so it yields no elevation and adds no distance.
        if (smoothAltitude == null) {
            smoothAltitude = altitude;
            refAltitude = (float) altitude;
            gradeAltitude = refAltitude;
            lastPoint = point;
            return;
        }
        // Low-pass step: a smoothed 100 m and a reading of 110 m give 100 + 0.3 * 10 = 103;
        // against a reference of 100 the offset of 3 reaches the 1 m threshold, so elevation is 3
        // and the reference moves to 103.
        smoothAltitude += NEW_WEIGHT * (altitude - smoothAltitude);
        float current = smoothAltitude.floatValue();

        float offset = current - refAltitude;
        if (Math.abs(offset) >= MIN_ALTITUDE_OFFSET) {
            elevation = offset;
            refAltitude = current;
        }

        // wheel distance of this sample, or the GPS distance when there is none
        double distance = point.hasCadenceSample() && point.getCadence().getScale() > 0
                ? point.getCadence().getScale()
                : (point.hasGps() && lastPoint.hasGps() ? GeoUtils.distance(lastPoint, point) : 0);
        lastPoint = point;
        gradeDistance += distance;
        // Grade is recomputed only once 20 m have built up, and otherwise keeps its old value: 1.5
        // m of rise over 25 m gives 6%, while 5 m over 20 m gives 25%, clamped to 20.
        if (gradeDistance >= MIN_GRADE_DISTANCE) {
            float g = (float) ((current - gradeAltitude) / gradeDistance * 100);
            grade = Math.max(-MAX_GRADE, Math.min(MAX_GRADE, g));
            gradeDistance = 0;
            gradeAltitude = current;
        }
    }

    public float getElevation() {
        return elevation;
    }

    public float getGrade() {
        return grade;
    }

    public void reset() {
        lastPoint = null;
        smoothAltitude = null;
        refAltitude = 0;
        gradeDistance = 0;
        gradeAltitude = 0;
        elevation = 0;
        grade = 0;
    }
}
