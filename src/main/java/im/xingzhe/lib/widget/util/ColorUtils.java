package im.xingzhe.lib.widget.util;

/**
 * Colour arithmetic.
 */
public class ColorUtils {

    /**
     * The colour ratio of the way from "from" to "to", channel by channel (alpha too).
     */
    public static int blend(int from, int to, float ratio) {
        int color = 0;
        for (int shift = 0; shift < 32; shift += 8) {
            int a = (from >>> shift) & 0xff;
            int b = (to >>> shift) & 0xff;
            color |= (Math.round(a + (b - a) * ratio) & 0xff) << shift;
        }
        return color;
    }

    public static int blendColors(int from, int to, float ratio) {
        return blend(from, to, ratio);
    }
}
