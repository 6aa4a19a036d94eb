package im.xingzhe.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Date, time and duration texts. Times are in milliseconds (an int is a count of seconds), and
 * the style picks the pattern: see {@link #pattern(int)}; style 2 is a duration, style 13 a
 * relative time.
 */
public class TimeFormatter {

    public static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
    public static final SimpleDateFormat DATE_TIME_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
    public static final SimpleDateFormat DURATION_FORMAT = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
    public static final SimpleDateFormat activityTimeFormat = new SimpleDateFormat("MM.dd", Locale.getDefault());
    public static final SimpleDateFormat matchTimeFormat = new SimpleDateFormat("yyyy.MM.dd HH:mm", Locale.getDefault());

    private static final long DAY = 24 * 3600 * 1000L;

    /** A duration in ms. */
    public static String format(long millis) {
        return formatDuration(millis, 0);
    }

    public static String formatDuration(long millis) {
        return formatDuration(millis, 2);
    }

    private static String pattern(int style) {
        switch (style) {
            case 0: return "HH:mm:ss";
            case 1: return "yyyy-MM-dd";
            case 3: return "yyyy-MM-dd'T'HH:mm:ss";
            case 6: return "yyyy-MM-dd HH:mm";
            case 8: return "MM-dd HH:mm";
            case 14: return "yyyy.MM.dd";
            case 15: return "HH:mm";
            case 16: return "MM-dd";
            default: return "yyyy-MM-dd HH:mm";
        }
    }

    public static String format(long time, int style) {
        if (style == 2) {
            return formatDuration(time, style);
        }
        if (style == 13) {
            return formatRelative(time);
        }
        return new SimpleDateFormat(pattern(style), Locale.getDefault()).format(new Date(time));
    }

    public static String format(int seconds, int style) {
        return format(seconds * 1000L, style);
    }

    public static String formatTime(long time, int style) {
        return format(time, style);
    }

    public static String formatWithStyle(long time, int style) {
        return format(time, style);
    }

    public static String formatTime(Date date) {
        return format(date.getTime(), 15);
    }

    public static String formatDate(Date date) {
        return format(date.getTime(), 1);
    }

    public static String formatDate(long time, int style) {
        return format(time, style);
    }

    public static String formatDateTime(long time) {
        return format(time, 6);
    }

    /** A duration in ms as H:mm:ss (style 2) or mm:ss. */
    public static String formatDuration(long millis, int style) {
        long s = Math.max(0, millis / 1000);
        if (style == 2 || s >= 3600) {
            return String.format(Locale.US, "%d:%02d:%02d", s / 3600, s / 60 % 60, s % 60);
        }
        return String.format(Locale.US, "%02d:%02d", s / 60, s % 60);
    }

    public static String formatDuration(int seconds, int style) {
        return formatDuration(seconds * 1000L, style);
    }

    /** A duration in seconds as "1h 20min" or "20min". */
    public static String formatDuration(int seconds) {
        int m = (seconds + 59) / 60;
        int h = m / 60;
        m %= 60;
        return h > 0 ? h + "h " + m + "min" : m + "min";
    }

    private static String formatRelative(long time) {
        long diff = System.currentTimeMillis() - time;
        if (diff < 60 * 1000L) {
            return "just now";
        } else if (diff < 3600 * 1000L) {
            return diff / 60000 + " min ago";
        } else if (diff < DAY) {
            return diff / 3600000 + " h ago";
        }
        return format(time, isSameYear(time) ? 8 : 6);
    }

    private static boolean isSameYear(long time) {
        Calendar a = Calendar.getInstance();
        Calendar b = Calendar.getInstance();
        b.setTimeInMillis(time);
        return a.get(Calendar.YEAR) == b.get(Calendar.YEAR);
    }

    public static boolean isSameDay(long t1, long t2) {
        Calendar a = Calendar.getInstance();
        a.setTimeInMillis(t1);
        Calendar b = Calendar.getInstance();
        b.setTimeInMillis(t2);
        return a.get(Calendar.YEAR) == b.get(Calendar.YEAR) && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
    }

    /** Within the last seven days. */
    public static boolean isRecent(long time) {
        return System.currentTimeMillis() - time < 7 * DAY;
    }

    public static int daysBetween(long from, long to) {
        TimeZone zone = TimeZone.getDefault();
        return (int) ((to + zone.getOffset(to)) / DAY - (from + zone.getOffset(from)) / DAY);
    }

    /** 0-based, as Calendar.MONTH. */
    public static int getCurrentMonth() {
        return Calendar.getInstance().get(Calendar.MONTH);
    }

    /** "yyyy.MM.dd" to ms; 0 when it does not parse. */
    public static long parseDate(String text) {
        try {
            return new SimpleDateFormat("yyyy.MM.dd", Locale.getDefault()).parse(text).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }

    public static long parseTime(String text) {
        return parseDate(text);
    }

    public static long parseTime(String text, int style) {
        try {
            return new SimpleDateFormat(pattern(style), Locale.getDefault()).parse(text).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }
}
