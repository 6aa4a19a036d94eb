package im.xingzhe.util;

import im.xingzhe.calc.data.WorkoutSample;

/**
 * Differences of ms timestamps in seconds, and the distance between two samples.
 */
public class TimeMath {

    public static long diffSeconds(long later, long earlier) {
        return (later - earlier) / 1000;
    }

    public static long diff(long later, long earlier) {
        return diffSeconds(later, earlier);
    }

    public static long durationBetween(long end, long start) {
        return diffSeconds(end, start);
    }

    /** In metres; 0 when a sample has no location. */
    public static double distanceBetween(WorkoutSample a, WorkoutSample b) {
        if (a.getLocation() == null || b.getLocation() == null) {
            return 0;
        }
        return GeoUtils.distance(a, b);
    }
}
