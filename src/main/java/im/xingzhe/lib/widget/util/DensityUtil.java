/*
 * Adds a pixel-to-dp conversion to what DensityUtil2 provides: px divided by screen density, so 30
 * px at density 1.5 gives 20; px2dp is the same call.
 */
package im.xingzhe.lib.widget.util;

import android.content.Context;

/**
 * dp/px conversions both ways.
 */
public class DensityUtil extends im.xingzhe.util.DensityUtil2 {

    public static float px2dip(Context context, float px) {
        return px / context.getResources().getDisplayMetrics().density;
    }

    public static float px2dp(Context context, float px) {
        return px2dip(context, px);
    }
}
