package im.xingzhe.util;

import java.text.SimpleDateFormat;

/**
 * The older name of {@link TimeFormatter2}'s formats.
 */
public class TimeFormatter {

    public static final SimpleDateFormat DATE_TIME_FORMAT = TimeFormatter2.DATE_TIME_FORMAT;

    /** A duration in ms. */
    public static String format(long millis) {
        return TimeFormatter2.formatDuration(millis, 0);
    }

    public static String formatDuration(long millis) {
        return TimeFormatter2.formatDuration(millis, 2);
    }
}
