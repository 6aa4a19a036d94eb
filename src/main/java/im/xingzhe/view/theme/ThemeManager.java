/*
 * Lazily created singleton that caches DashboardStyle objects by id for a single night-mode flag.
 * Theme 1 is always cached and serves as the fallback for ids with no entry. loadThemes rebuilds
 * the cache, reusing existing instances when the mode is unchanged and recreating everything when
 * it flips. getTheme and getOrCreateTheme throw if the caller's flag does not match the loaded
 * mode, so loadThemes must run after any mode change. release drops the singleton so the next
 * getInstance starts fresh.
 */
package im.xingzhe.view.theme;

import android.util.SparseArray;

import im.xingzhe.settings.AppSettings;

import java.util.List;

public class ThemeManager {
    private static ThemeManager instance;

    private SparseArray<DashboardStyle> themeCache = new SparseArray<>();
    private DashboardStyle defaultTheme;
    /**
     * Ids loaded when loadThemes receives a null list. The order only affects the order in which
     * themes are created.
     */
    private final static int[] THEME_IDS = new int[] {
        1,
        2,
        3,
        100,
        4,
        5
    };

    private boolean nightMode;

    /**
     * The cache starts with only the default theme 1. Other themes appear only through loadThemes
     * or getOrCreateTheme.
     */
    private ThemeManager(boolean isDartStyle) {
        nightMode = isDartStyle;
        defaultTheme = ThemeFactory.createTheme(1, isDartStyle);
        themeCache.put(1, defaultTheme);
    }

    public static ThemeManager getInstance() {
        if (instance == null) {
            // The night-mode flag is read from AppSettings only at creation time. Later changes
            // reach the manager only through loadThemes.
            instance = new ThemeManager(AppSettings.getInstance().isNightMode());
        }

        return instance;
    }

    public void loadThemes(List<Integer> themeIds, boolean isDarkStyle) {
        SparseArray<DashboardStyle> oldThemes = null;
        // When the mode changes, the old themes are not kept, so every theme is rebuilt for the
        // new mode. When it is unchanged, the cache is cloned first so existing instances can be
        // reused below.
        if (this.nightMode != isDarkStyle) {
            this.defaultTheme = ThemeFactory.createTheme(1, isDarkStyle);
            this.nightMode = isDarkStyle;
        } else {
            if (themeCache.size() > 0) {
                oldThemes = themeCache.clone();
            }
        }

        if (themeCache.size() > 0) {
            themeCache.clear();
        }

        // The default is put back first, so id 1 in the list is never rebuilt.
        themeCache.put(1, defaultTheme);
        // The null branch passes nightMode and the other branch passes isDarkStyle. These are
        // equal by this point, because the block above has already synced nightMode.
        if (themeIds == null) {
            for (int id : THEME_IDS) {
                if (themeCache.get(id) == null) {
                    DashboardStyle theme = oldThemes == null ? null : oldThemes.get(id);
                    if (theme == null) {
                        theme = ThemeFactory.createTheme(id, nightMode);
                    }
                    themeCache.put(id, theme);
                }
            }
        } else {
            for (Integer id : themeIds) {
                if (themeCache.get(id) == null) {
                    DashboardStyle theme = oldThemes == null ? null : oldThemes.get(id);
                    if (theme == null) {
                        theme = ThemeFactory.createTheme(id, isDarkStyle);
                    }
                    themeCache.put(id, theme);
                }
            }
        }
    }

    /**
     * Throws when the requested flag differs from the loaded mode. An id with no cache entry
     * returns the default theme instead of null.
     */
    public DashboardStyle getTheme(int id, boolean isDarkStyle) {
        if (this.nightMode != isDarkStyle) {
            throw new IllegalStateException(
                    "Cannot found theme with current " + (nightMode? "dark" : "light")
                          + " style (expected " + (isDarkStyle ? "dark" : "light") + " style)."
                          + " Did you call loadThemes after change night mode ?");
        }

        return themeCache.get(id, defaultTheme);
    }

    /**
     * With create false, a missing id falls back to the default. With create true, the theme is
     * built and cached. For an unknown id the factory result is null, that null is stored, and the
     * default is returned.
     */
    public DashboardStyle getOrCreateTheme(int id, boolean isDarkStyle, boolean create) {
        DashboardStyle theme;
        if (this.nightMode != isDarkStyle) {
            throw new IllegalStateException(
                    "Cannot found theme with current " + (nightMode? "dark" : "light")
                            + " style (expected " + (isDarkStyle ? "dark" : "light") + " style)."
                            + " Did you call loadThemes after change night mode ?");
        }

        theme = themeCache.get(id);
        if (create && theme == null) {
            theme = ThemeFactory.createTheme(id, isDarkStyle);
            themeCache.put(id, theme);
        }

        return theme == null ? defaultTheme : theme;
    }

    /**
     * The cache is cleared before the singleton is dropped. A caller still holding the old
     * instance therefore sees an empty cache.
     */
    public static void release() {
        if (instance != null) {
            instance.themeCache.clear();
            instance = null;
        }
    }
}
