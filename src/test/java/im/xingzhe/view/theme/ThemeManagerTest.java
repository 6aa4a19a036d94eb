package im.xingzhe.view.theme;

import android.content.res.Resources;

import im.xingzhe.R;
import im.xingzhe.settings.AppSettings;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
public class ThemeManagerTest {

    @After
    public void release() {
        ThemeManager.release();
    }

    /** Dashboard styles follow their type and the night mode, with their named colours and drawables. */
    @Test
    public void stylesFollowTypeAndNightMode() {
        Resources res = RuntimeEnvironment.getApplication().getResources();
        boolean night = AppSettings.getInstance().isNightMode();
        ThemeManager manager = ThemeManager.getInstance();
        DashboardStyle classic = manager.getTheme(1, night);
        assertEquals(1, classic.getType());
        assertEquals(night, classic.isDark());
        // an unknown type falls back to the classic style
        assertSame(classic, manager.getOrCreateTheme(42, night, true));
        try {
            manager.getTheme(1, !night);
            fail("a style of the other mode must be loaded first");
        } catch (IllegalStateException expected) {
        }

        manager.loadThemes(null, true);
        DashboardStyle running = manager.getTheme(3, true);
        assertTrue(running.isDark());
        assertEquals(res.getColor(R.color.theme_classic_dark_bg), running.getColor("sport_dashboard_bg", -1));
        assertEquals(res.getColor(R.color.theme_classic_dark_font_unit), running.getColor("sport_font_unit_color"));
        assertEquals(-1, running.getColorOrDefault("no_such_colour", -1));
        assertNull(running.getDrawable("dashboard_sport_item_edit_bg"));

        // the pro style keeps its own colours in either mode and has the edit background
        DashboardStyle pro = manager.getTheme(2, true);
        assertFalse(pro.isDark());
        assertEquals(res.getColor(R.color.color_2e373e), pro.getColor("sport_dashboard_bg", -1));
        assertNotNull(pro.getDrawable("dashboard_sport_item_edit_bg"));

        manager.loadThemes(null, false);
        assertEquals(res.getColor(R.color.theme_classic_bg), manager.getTheme(3, false).getColor("sport_dashboard_bg", -1));
    }
}
