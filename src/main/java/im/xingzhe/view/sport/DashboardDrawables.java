package im.xingzhe.view.sport;

import android.graphics.drawable.Drawable;

import im.xingzhe.view.theme.ThemeFactory;

/**
 * Named drawables of the dashboards, as the pro dashboard style (type 2, the same in light and
 * dark mode) defines them.
 */
class DashboardDrawables {

    static Drawable getDrawable(String key) {
        return ThemeFactory.createTheme(2, false).getDrawable(key);
    }
}
