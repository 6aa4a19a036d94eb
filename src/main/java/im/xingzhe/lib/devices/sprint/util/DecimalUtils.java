/*
 * Cuts a decimal string to at most decimalSize digits after the point without rounding; null or
 * point-free input is returned unchanged.
 */
package im.xingzhe.lib.devices.sprint.util;

public final class DecimalUtils {
    
    public static String truncateDecimal(String value, int decimalSize) {
        int index = value != null ? value.indexOf(".") : -1;
        if (index != -1) {
            int length = value.length();
            // length - index + index equals length. For example, "72.456" with 1 gives index 2 and
            // end min(6, 4) = 4, so the result is "72.4".
            int end = Math.min(length - index + index, index + decimalSize + 1);
            value = value.substring(0, end);
        }
        return value;
    }
}
