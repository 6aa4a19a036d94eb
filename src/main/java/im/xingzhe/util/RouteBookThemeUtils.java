/*
 * Switches route-book activities between themes by restarting them with the chosen style in the
 * intent extras. applyRouteBookStyle stores the style and an is-from-apply flag, then restarts the
 * activity. On the new instance, getRouteBookStyleFromIntent reads the style back, applies the
 * matching theme and sets the status bar from the theme's light flag.
 */
package im.xingzhe.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.annotation.Nullable;

import im.xingzhe.R;
import im.xingzhe.util.ui.StatusBarUtil;

public class RouteBookThemeUtils {

    public static int getRouteBookStyleFromContext(Context context) {
        Resources.Theme theme = context.getTheme();
        if (theme == null) {
            return 0;
        }

        // Reads the integer at index 15 of the RouteBookStyle attribute array, defaulting to 0.
        // The array is recycled because TypedArray instances are pooled.
        TypedArray typedArray = theme.obtainStyledAttributes(R.styleable.RouteBookStyle);
        int style = typedArray.getInt(15, 0);
        typedArray.recycle();
        return style;
    }

    public static int getRouteBookStyleFromIntent(Activity activity) {
        // Returns the theme resource id chosen by setRouteBookTheme, not the raw style number. A
        // missing extra gives 0 and therefore the default theme.
        return setRouteBookTheme(activity, activity.getIntent().getIntExtra("route_book_style", 0));
    }

    public static boolean isFromApplyTheme(Activity activity) {
        return activity.getIntent().getBooleanExtra("is_from_apply_theme", false);
    }

    public static boolean isRouteBookStyleChanged(Activity activity, int newStyle) {
        // Compares newStyle with the style attribute read from the activity's current theme.
        return getRouteBookStyleFromContext(activity) != newStyle;
    }

    public static void applyIntentStyle(Intent intent, int style) {
    }

    public static void applyRouteBookStyle(Activity activity, int style, @Nullable Bundle data) {
        if (data == null) {
            // Creating a fresh Bundle lets callers pass null and still have both extras written.
            data = new Bundle();
        }
        data.putInt("route_book_style", style);
        data.putBoolean("is_from_apply_theme", true);
        restartActivity(activity, data);
    }

    public static void restartActivity(Activity activity, @Nullable Bundle data) {
        Intent intent = new Intent(activity, activity.getClass());
        if (null != data) {
            intent.putExtras(data);
        }
        activity.startActivity(intent);
        activity.finish();
        // Called after startActivity and finish so the fade pair replaces the default transition
        // for this restart.
        activity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    public static int setRouteBookTheme(Activity activity, int style) {
        int styleRes;
        switch (style) {
            // Only style 1 has its own theme; every other value falls back to the default
            // route-book theme.
            case 1:
                styleRes = R.style.AppTheme_LightToolBar_RouteBook_Immersive_TourDeFrance;
                break;
            default:
                styleRes = R.style.AppTheme_LightToolBar_RouteBook_Default;
                break;
        }
        activity.setTheme(styleRes);

        TypedArray typedArray = activity.getTheme().obtainStyledAttributes(R.styleable.RouteBookStyle);
        // Index 9 of the same attribute array is read as the light flag. A theme that does not set
        // it counts as dark, which turns on dark status-bar mode.
        boolean isLight = typedArray.getBoolean(9, false);
        typedArray.recycle();

        // 状态栏设置
        boolean isDarkMode = !isLight;
        StatusBarUtil.setStatusBarDarkMode(activity, isDarkMode);

        return styleRes;
    }

}
