package im.xingzhe.util;

public class NumberUtil {

    public static double round(double value, int places) {
        return AppUtils.roundToPlaces(value, places);
    }
}
