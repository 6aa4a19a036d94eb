package im.xingzhe.view.sport;

import android.graphics.drawable.Drawable;

import im.xingzhe.settings.AppSettings;
import im.xingzhe.view.theme.ThemeManager;

/**
 * Named drawables of the dashboards, as the pro dashboard style (type 2) defines them.
 */
class DashboardDrawables {

    static Drawable getDrawable(String key) {
        return ThemeManager.getInstance().getOrCreateTheme(2, AppSettings.getInstance().isNightMode(), true).getDrawable(key);
    }
}
