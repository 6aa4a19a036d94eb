/*
 * Estimates road grade as a whole-number percent from GPS fixes carried by workout samples,
 * keeping a short list of recent fixes between calls. When the device reports a barometer it
 * compares the new fix with the latest stored fix lying 30–150 m away and clamps the result to
 * ±20. Otherwise it waits for 10 stored fixes and averages the grades to every fix 30–100 m away,
 * dropping grades beyond ±20. If no stored fix lies in that range, it falls back to the grade
 * between the last two entries when they are at most 60 s apart. reset clears both stored
 * collections.
 */
package im.xingzhe.calc.analysis;

import im.xingzhe.settings.SystemSensorManager;
import im.xingzhe.util.GeoUtils;
import im.xingzhe.util.LimitedLinkedList;
import im.xingzhe.util.SlidingWindow;
import im.xingzhe.calc.data.LocationPoint;
import im.xingzhe.calc.data.WorkoutSample;

/**
 * 坡度计算器
 */
public class GradeCalculator {

    private SlidingWindow gradeWindow;
    private LimitedLinkedList<LocationPoint> recentPoints;

    public GradeCalculator() {
        gradeWindow = new SlidingWindow(10);
        // Shared by both branches; the non-barometer branch returns 0 until this list holds 10
        // fixes.
        recentPoints = new LimitedLinkedList<>(10);
    }

    public int calcGrade(WorkoutSample sample) {
        if (sample == null || sample.getGps() == null) return 0;
        LocationPoint point = sample.getGps();
        try {
            // The current fix is stored before searching, so it takes part in the scans below,
            // where its zero distance to itself keeps it out of every 30 m-minimum range.
            recentPoints.add(point);
            if (SystemSensorManager.getInstance().hasBarometer()) {
                LocationPoint lastPoint = findPointBetween(point, 30, 150);
                if (lastPoint == null) return 0;
                double distance = GeoUtils.distance(point, lastPoint);
                float deltaAltitude = (float) (point.getAltitude() - lastPoint.getAltitude());
                // Rise over run times 100, truncated toward zero: a 3.4 m rise over 50 m gives
                // 6.8, stored as 6; a zero distance yields 0 instead of dividing.
                int grade = distance > 0 ? (int) (deltaAltitude / distance * 100) : 0;
                if (grade > 20) grade = 20;
                if (grade < -20) grade = -20;
                return grade;
            } else {
                if (recentPoints.size() < 10) return 0;
                gradeWindow.clear();
                boolean hasAdd = false;
                for (LocationPoint lastPoint : recentPoints) {
                    double distance = GeoUtils.distance(point.getLocation(), lastPoint.getLocation());
                    float deltaAltitude = (float) (point.getAltitude() - lastPoint.getAltitude());
                    // hasAdd is set before the ±20 filter, so a fix in range with an out-of-bounds
                    // grade still blocks the fallback below.
                    if (!(distance >= 30 && distance <= 100)) continue;
                    hasAdd = true;
                    int grade = distance > 0 ? (int) (deltaAltitude / distance * 100) : 0;
                    if (grade > 20 || grade < -20) continue;
                    gradeWindow.add(grade);
                }
                if (!hasAdd && recentPoints.size() >= 2) {
                    LocationPoint lastPoint = recentPoints.get(recentPoints.size() - 2);
                    LocationPoint currentPoint = recentPoints.get(recentPoints.size() - 1);
                    // 上次保存坐标与当前位置时差
                    double timeDiff = (currentPoint.getTime() - lastPoint.getTime()) / 1000d;
                    // getTime is in milliseconds, hence the division by 1000; equal or reversed
                    // timestamps skip the fallback and return the window average.
                    if (timeDiff <= 60 && timeDiff > 0) {
                        double distance = GeoUtils.distance(currentPoint.getLocation(), lastPoint.getLocation());
                        float deltaAltitude = (float) (currentPoint.getAltitude() - lastPoint.getAltitude());
                        int grade = distance > 0 ? (int) (deltaAltitude / distance * 100) : 0;
                        if (grade > 20) return 20;
                        if (grade < -20) return -20;
                        return grade;
                    }
                }
                // The cast truncates the averaged grade, e.g. 4.7 becomes 4.
                return (int) gradeWindow.average();
            }
        } catch (Exception e) {
            // Any exception from the geometry or sensor calls makes this sample report a flat
            // grade of 0.
            e.printStackTrace();
            return 0;
        }
    }

    public void reset() {
        gradeWindow.clear();
        recentPoints.clear();
    }

    /**
     * Scans from the newest entry backward and returns the first fix whose distance to point lies
     * strictly between min and max, or null if none does.
     */
    private LocationPoint findPointBetween(LocationPoint point, int min, int max) {
        for (int i = recentPoints.size() - 1; i >= 0; i--) {
            LocationPoint lastPoint = recentPoints.get(i);
            double distance = GeoUtils.distance(point.getLocation(), lastPoint.getLocation());
            if (distance > (min) && distance < (max)) {
                return lastPoint;
            }
        }
        return null;
    }
}
