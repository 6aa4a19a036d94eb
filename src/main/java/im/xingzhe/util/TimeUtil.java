package im.xingzhe.util;

public class TimeUtil {

    /** Seconds between two ms timestamps. */
    public static long getInterval(long later, long earlier) {
        return TimeMath.diffSeconds(later, earlier);
    }
}
