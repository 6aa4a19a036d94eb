/*
 * Converts between dp and px using the display density and rounds to whole pixels. Every dp-to-px
 * overload ends in dp2px(Context, float). It also reads an activity's display metrics.
 */
package im.xingzhe.util;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;

import im.xingzhe.App;

/**
 * dp/px conversions, rounded to whole pixels; without a context the app's display is used.
 */
public class DensityUtil2 {

    private static float density(Context context) {
        // The density comes from the given context's resources, or from App.getInstance() when the
        // context is null, so the no-context overloads need the application to exist.
        return (context != null ? context : App.getInstance()).getResources().getDisplayMetrics().density;
    }

    public static int dp2px(Context context, float dp) {
        // Adding 0.5 before the int cast rounds positive results: 10 dp at density 2.625 is 26.25
        // + 0.5 = 26.75, giving 26. Negative results are truncated toward zero after the shift.
        return (int) (dp * density(context) + 0.5f);
    }

    public static int dp2px(float dp) {
        return dp2px(null, dp);
    }

    public static int dip2px(Context context, float dp) {
        return dp2px(context, dp);
    }

    public static int dip2px(float dp) {
        return dp2px(null, dp);
    }

    public static int dipToPx(Context context, float dp) {
        return dp2px(context, dp);
    }

    public static int dipToPx(float dp) {
        return dp2px(null, dp);
    }

    public static int dipToPxInt(int dp) {
        return dp2px(null, dp);
    }

    public static int dpToPx(Context context, float dp) {
        return dp2px(context, dp);
    }

    public static int dpToPx(float dp) {
        return dp2px(null, dp);
    }

    public static int dp2pxNoContext(float dp) {
        return dp2px(null, dp);
    }

    public static int dp2pxWithContext(Context context, float dp) {
        return dp2px(context, dp);
    }

    public static int px2dp(int px) {
        // This always uses the application's density: 31 px at density 2.0 is 15.5 + 0.5, giving
        // 16.
        return (int) (px / density(null) + 0.5f);
    }

    public static DisplayMetrics getDisplayMetrics(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return metrics;
    }
}
