package im.xingzhe.lib.widget.util;

import android.content.Context;
import android.util.TypedValue;

/**
 * Sizes in pixels.
 */
public class DensityUtils {

    /**
     * Pixels of a text size given in sp.
     */
    public static int toPixels(Context context, float sp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, context.getResources().getDisplayMetrics());
    }
}
