/*
 * Passes rounding to a number of places, and decimal formatting, straight through to AppUtils.
 */
package im.xingzhe.util;

public class NumberUtil {

    public static double round(double value, int places) {
        return AppUtils.roundToPlaces(value, places);
    }

    public static String formatDecimal(double value) {
        return AppUtils.formatMeters(value);
    }
}
