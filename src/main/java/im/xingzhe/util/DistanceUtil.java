/*
 * Formats metres as kilometres and measures the ground distance and altitude change between two
 * workout samples.
 */
package im.xingzhe.util;

import im.xingzhe.calc.data.WorkoutSample;

import java.util.Locale;

public class DistanceUtil {

    /** Metres as kilometres with one decimal. */
    public static String formatDistanceShort(double meters) {
        // 1250 m becomes "1.3" (half-up), always with a dot decimal whatever the device locale.
        return String.format(Locale.US, "%.1f", meters / 1000d);
    }

    public static double getDistance(WorkoutSample later, WorkoutSample earlier) {
        return TimeMath.distanceBetween(later, earlier);
    }

    public static double getElevationChange(WorkoutSample later, WorkoutSample earlier) {
        return later.getAltitude() - earlier.getAltitude();
    }
}
