/*
 * Validates user-entered phone numbers, e-mail addresses, names and resident id numbers with
 * regular expressions, plus a weighted checksum for id numbers. Phone, e-mail and name input is
 * trimmed before matching, and each alias method just forwards.
 */
package im.xingzhe.util;

import android.text.TextUtils;

import java.util.regex.Pattern;

/**
 * Checks of account and card fields: mainland mobile numbers, e-mail addresses, resident id
 * numbers (18 digits with the ISO 7064 check character), names.
 */
public class PhoneUtil {

    /**
     * Exactly 11 digits, the first being 1.
     */
    private static final Pattern PHONE = Pattern.compile("^1\\d{10}$");
    private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");
    /**
     * Two to thirty characters, each a letter of any script, a space, a middle dot or a period.
     */
    private static final Pattern NAME = Pattern.compile("^[\\p{L} ·.]{2,30}$");

    public static boolean isPhoneNumber(String text) {
        return text != null && PHONE.matcher(text.trim()).matches();
    }

    public static boolean isValidPhone(String text) {
        return isPhoneNumber(text);
    }

    public static boolean isEmail(String text) {
        return text != null && EMAIL.matcher(text.trim()).matches();
    }

    public static boolean isValidEmail(String text) {
        return isEmail(text);
    }

    public static boolean isValidName(String text) {
        return !TextUtils.isEmpty(text) && NAME.matcher(text.trim()).matches();
    }

    public static boolean isValidIdCard(String id) {
        // Only 17 digits followed by a digit or an X in either case reach the checksum; a null id
        // is rejected.
        if (id == null || !id.matches("^\\d{17}[\\dXx]$")) {
            return false;
        }
        int[] weights = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        String checks = "10X98765432";
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (id.charAt(i) - '0') * weights[i];
        }
        // The sum of each digit times its weight, taken mod 11, indexes the check table. A sum of
        // 25 gives index 3, so the last character must be '9'.
        return Character.toUpperCase(id.charAt(17)) == checks.charAt(sum % 11);
    }
}
