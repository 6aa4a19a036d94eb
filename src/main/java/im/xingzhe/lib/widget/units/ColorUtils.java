package im.xingzhe.lib.widget.units;

import android.graphics.Color;

/**
 * Colour tests.
 */
public class ColorUtils {

    /**
     * Whether dark text reads better on the colour (its perceived brightness is over half).
     */
    public static boolean isLight(int color) {
        double brightness = (0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color)) / 255;
        return brightness > 0.5;
    }
}
