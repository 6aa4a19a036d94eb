// Stand-in for the Easemob chat SDK 2.x (com.easemob), not served by any registry: dp to pixels.
package com.easemob.util;

import android.content.Context;

public class DensityUtil {
    public static int dip2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
