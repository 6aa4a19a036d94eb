/*
 * Turns stored interval setting strings for spoken reports into numbers and display labels.
 * Duration values become seconds, distance values become meters, and each one also maps to an
 * index in a string-array resource. "No" means off for both kinds.
 */
package im.xingzhe.util.sound;

import android.content.Context;
import android.text.TextUtils;

import im.xingzhe.R;

public class TtsIntervalHelper {

    // 骑行时长播报间隔，默认 5min
    public static final String OFF = "No";
    public static final String MIN_1 = "M1";
    public static final String MIN_2 = "M2";
    public static final String MIN_5 = "M5";
    public static final String MIN_10 = "M10";
    public static final String MIN_20 = "M20";
    public static final String MIN_30 = "M30";
    public static final String MIN_60 = "M60";
    /**
     * Five minutes is the default for duration reports.
     */
    public static final String DEFAULT_DURATION = MIN_5;

    // 骑行距离播报间隔，默认 1000m
    public static final String DISTANCE_OFF = "No";
    public static final String KM_0_5 = "KM05";
    public static final String KM_1 = "KM1";
    public static final String KM_2 = "KM2";
    public static final String KM_5 = "KM5";
    public static final String KM_10 = "KM10";
    /**
     * 1 km is the default for distance reports.
     */
    public static final String DEFAULT_DISTANCE = KM_1;


    /**
     * For example, "M20" gives 20 * 60 = 1200 seconds. "No" and any unknown string both give 0. A
     * null value throws NullPointerException at the switch.
     */
    public static int getDurationSeconds(String value) {
        switch (value) {
            case MIN_1:
                return 60;
            case MIN_2:
                return 2 * 60;
            case MIN_5:
                return 5 * 60;
            case MIN_10:
                return 10 * 60;
            case MIN_20:
                return 20 * 60;
            case MIN_30:
                return 30 * 60;
            case MIN_60:
                return 60 * 60;
            case OFF:
                return 0;
        }
        return 0;
    }

    /**
     * Index 0 is returned for off, empty, null or unknown values, and indexes 1 to 7 follow the
     * minute values in ascending order. The array must therefore hold at least 8 entries in that
     * order.
     */
    public static String getDurationEntry(Context context, String value) {
        String[] entries = context.getResources().getStringArray(R.array.tts_duration_list_entries);
        // This check runs before the switch, so a null value reaches entries[0] instead of
        // throwing.
        if (TextUtils.isEmpty(value)) {
            return entries[0];
        }
        switch (value) {
            case MIN_1:
                return entries[1];
            case MIN_2:
                return entries[2];
            case MIN_5:
                return entries[3];
            case MIN_10:
                return entries[4];
            case MIN_20:
                return entries[5];
            case MIN_30:
                return entries[6];
            case MIN_60:
                return entries[7];
            case OFF:
            default:
                return entries[0];
        }
    }

    /**
     * For example, "KM2" gives 2000 meters. "No" and unknown strings give 0, and null throws
     * NullPointerException at the switch.
     */
    public static int getDistanceMeters(String value) {
        switch (value) {
            case KM_0_5:
                return 500;
            case KM_1:
                return 1000;
            case KM_2:
                return 2000;
            case KM_5:
                return 5000;
            case KM_10:
                return 10000;
            case DISTANCE_OFF:
                return 0;
        }
        return 0;
    }

    /**
     * The array needs at least 6 entries: off at index 0, then 0.5, 1, 2, 5 and 10 km. Unlike
     * getDurationEntry there is no empty check, so a null value throws at the switch.
     */
    public static String getDistanceEntry(Context context, String value) {
        String[] entries = context.getResources().getStringArray(R.array.tts_distance_list_entries);
        switch (value) {
            case KM_0_5:
                return entries[1];
            case KM_1:
                return entries[2];
            case KM_2:
                return entries[3];
            case KM_5:
                return entries[4];
            case KM_10:
                return entries[5];
            case DISTANCE_OFF:
            default:
                return entries[0];
        }
    }
}
