/*
 * Converts times for the device. formatTimestamp renders milliseconds as yyyy-MM-dd HH:mm:ss text,
 * while encodeTime and decodeTime map epoch milliseconds to and from one 32-bit word read in UTC.
 */
package im.xingzhe.lib.devices.bici;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class BiciTimeCodec {

    /**
     * Formats in the JVM's default time zone, unlike the UTC-based codec below; this one instance
     * is shared by every call.
     */
    private static DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    public static String formatTimestamp(int timeRef, long timestamp) {
        if (timeRef == 1) {
            return dateFormat.format(new Date(timestamp));
        } else {
            return dateFormat.format(new Date(timestamp));
        }
    }

    // Packs the UTC date and time into bit fields, years counted from 2014
    public static int encodeTime(long datetime) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeZone(TimeZone.getTimeZone("UTC"));
        cal.setTimeInMillis(datetime);
        int year = cal.get(Calendar.YEAR);
        int month = cal.get(Calendar.MONTH);
        int day = cal.get(Calendar.DAY_OF_MONTH);
        int hour = cal.get(Calendar.HOUR_OF_DAY);
        int minute = cal.get(Calendar.MINUTE);
        int second = cal.get(Calendar.SECOND);
        // Field widths follow from the shifts: 6 bits year, 4 month, 5 day, 5 hour, 6 minute, 6
        // second. Calendar months start at 0, hence month + 1. Example: 2020-03-15 10:30:45 UTC
        // gives 6<<26 + 3<<22 + 15<<17 + 10<<12 + 30<<6 + 45 = 417245101.
        return (int) ((((year - 2014) << 26) & 0xFFFFFFFFL) + (month + 1 << 22) + (day << 17) + (hour << 12) + (minute << 6) + second);
    }

    // Unpacks the bit fields written by encodeTime
    public static long decodeTime(int datetime) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeZone(TimeZone.getTimeZone("UTC"));
        // The year is shifted unsigned, so words with the top bit set still decode to 2046 or
        // later. The month is turned back into Calendar's 0-based form.
        cal.set(
                (int)((datetime & 0xFFFFFFFFL) >> 26) + 2014,
                ((datetime >> 22) & 0x0F) - 1,
                (datetime >> 17) & 0x1F,
                (datetime >> 12) & 0x1F,
                (datetime >> 6) & 0x3F,
                datetime & 0x3F
        );
        // set leaves the milliseconds that getInstance took from the current time, so they are
        // cleared to make the result exact to the second.
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTimeInMillis();
    }

}
