package im.xingzhe.util;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Formats of device files: the date, and a duration in ms as H:mm:ss.
 */
public class DateUtil {

    public static final SimpleDateFormat DATE_FORMAT = TimeFormatter.DATE_TIME_FORMAT;
    public static final SimpleDateFormat TIME_FORMAT = new SimpleDateFormat("HH:mm:ss", Locale.US);

    static {
        TIME_FORMAT.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    public static String format(long time, int style) {
        return TimeFormatter.format(time, style);
    }
}
