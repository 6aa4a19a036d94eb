/*
 * Builds display text for a route record from its creation time and its sport code. The time part
 * is a date plus a part-of-day word, and the sport part is a localized sport name. getLushuTitle
 * joins the two.
 */
package im.xingzhe.util;

import android.content.Context;

import im.xingzhe.R;
import im.xingzhe.model.database.Lushu;

import java.util.Calendar;

public class LushuTextFormatter {

    public static String formatLushuDateTime(Lushu lushu) {
        final long createTime = lushu.getCreateTime();
        String datePart = TimeFormatter.format(createTime, 1);

        Calendar creationCalendar = Calendar.getInstance();
        creationCalendar.setTimeInMillis(createTime);
        // HOUR_OF_DAY is taken in the device's default time zone and runs from 0 to 23, so the
        // chain below covers every hour. For example, hour 14 falls in 12–17 and gets the
        // afternoon word, while 18–23 fall to the else branch.
        final int hour = creationCalendar.get(Calendar.HOUR_OF_DAY);

        if (hour < 6 && hour >= 0) {
            datePart += " 凌晨 ";
        } else if (hour < 12 && hour >= 6) {
            datePart += " 上午 ";
        } else if (hour < 18 && hour >= 12) {
            datePart += " 下午 ";
        } else {
            datePart += " 晚上 ";
        }

        return datePart;
    }

    public static String getSportName(Context context, Lushu lushu) {
        String sportName;
        // Codes 1, 2 and 3 map to walking, running and cycling; any other value, including 0, gets
        // the other-sport string.
        switch (lushu.getSport()) {
            case 1:
                sportName = context.getResources().getString(R.string.walking);
                break;
            case 2:
                sportName = context.getResources().getString(R.string.running);
                break;
            case 3:
                sportName = context.getResources().getString(R.string.cycling);
                break;
            default:
                sportName = context.getResources().getString(R.string.other_sport);
                break;
        }
        return sportName;
    }

    public static String getLushuTitle(Context context, Lushu lushu) {
        String part1 = formatLushuDateTime(lushu);
        String part2 = getSportName(context, lushu);
        // No separator is added here; the trailing space of the part-of-day word is what sits
        // between the date and the sport name.
        return part1 + part2;
    }

}
