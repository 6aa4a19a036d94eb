package im.xingzhe.util;

import android.text.TextUtils;

import org.json.JSONArray;

/**
 * Zone bounds (heart rate, cadence, power) as stored ("a;b;c") or sent (a json array). A text or
 * array that does not hold exactly count numbers gives null.
 */
public class SectionParser {

    public static int[] parse(String text, int count) {
        if (TextUtils.isEmpty(text)) {
            return null;
        }
        String[] parts = text.split(";");
        if (parts.length != count) {
            return null;
        }
        int[] values = new int[count];
        try {
            for (int i = 0; i < count; i++) {
                values[i] = Integer.parseInt(parts[i].trim());
            }
        } catch (NumberFormatException e) {
            return null;
        }
        return values;
    }

    public static int[] parse(JSONArray array, int count) {
        if (array == null || array.length() != count) {
            return null;
        }
        int[] values = new int[count];
        for (int i = 0; i < count; i++) {
            values[i] = array.optInt(i);
        }
        return values;
    }

    public static int[] parseSections(String text, int count) {
        return parse(text, count);
    }

    public static int[] parseSections(JSONArray array, int count) {
        return parse(array, count);
    }

    public static int[] fromJsonArray(JSONArray array, int count) {
        return parse(array, count);
    }
}
