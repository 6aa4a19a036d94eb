package im.xingzhe.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Reads an 18-digit resident id number: the birthday (digits 7-14, yyyyMMdd) and the gender
 * (digit 17: odd male "M", even female "F").
 */
public class IdCardUtils {

    /** The birthday in ms; 0 when it cannot be read. */
    public static long parseBirthday(String cardNo) {
        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.US);
            format.setLenient(false);
            return format.parse(cardNo.substring(6, 14)).getTime();
        } catch (ParseException | RuntimeException e) {
            return 0;
        }
    }

    public static String parseGender(String cardNo) {
        if (cardNo == null || cardNo.length() < 17 || !Character.isDigit(cardNo.charAt(16))) {
            return null;
        }
        return (cardNo.charAt(16) - '0') % 2 == 1 ? "M" : "F";
    }
}
