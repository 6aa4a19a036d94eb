package im.xingzhe.util.text;

public final class StringPadUtils {
    private StringPadUtils() {
    }

    /**
     * 向一个String的前面填充指定的内容，使字串满足最小长度
     * @param string
     *            需要填充的String
     * @param minLength
     *            填充之后的最小长度，
     * @param padChar
     *            填充内容
     * @return 填充完成之后的String
     */
    public static String padStart(String string, int minLength, char padChar) {
        if (string == null) {
            return null;
        }
        if (string.length() >= minLength) {
            return string;
        }
        StringBuilder builder = new StringBuilder(minLength);
        for (int i = string.length(); i < minLength; i++) {
            builder.append(padChar);
        }
        builder.append(string);
        return builder.toString();
    }

    /**
     * Produces a new string by appending padChar to the end of the string
     * argument, until the new string's char count is equal to minLength.
     */
    public static String padEnd(String string, int minLength, char padChar) {
        if (string == null) {
            return null;
        }
        if (string.length() >= minLength) {
            return string;
        }
        StringBuilder builder = new StringBuilder(minLength);
        builder.append(string);
        for (int i = string.length(); i < minLength; i++) {
            builder.append(padChar);
        }
        return builder.toString();
    }
}
