package im.xingzhe.view.theme;

import android.graphics.drawable.Drawable;
import android.support.v4.content.res.ResourcesCompat;

import im.xingzhe.App;

import java.util.Map;

/**
 * The look of one dashboard type: its id, name, light or dark variant, the main colours, and named
 * colour and drawable resources (see ThemeSpec.ThemeBuilder, ThemeFactory).
 */
public class DashboardStyle {

    private final int type;
    private final String name;
    private final boolean dark;
    private final int fontColor;
    private final int accentColor;
    private final int secondaryColor;
    private final Map<String, Integer> colors;
    private final Map<String, Integer> drawables;

    DashboardStyle(int type, String name, boolean dark, int fontColor, int accentColor, int secondaryColor,
                   Map<String, Integer> colors, Map<String, Integer> drawables) {
        this.type = type;
        this.name = name;
        this.dark = dark;
        this.fontColor = fontColor;
        this.accentColor = accentColor;
        this.secondaryColor = secondaryColor;
        this.colors = colors;
        this.drawables = drawables;
    }

    public int getType() {
        return type;
    }

    public int getThemeId() {
        return type;
    }

    public boolean isDark() {
        return dark;
    }

    public boolean isNightMode() {
        return dark;
    }

    /**
     * The colour of the dashboard's text and buttons.
     */
    public int getTextColor() {
        return fontColor;
    }

    /**
     * The named colour, or defaultColor when the style has none of that name.
     */
    public int getColor(String key, int defaultColor) {
        Integer res = colors.get(key);
        return res == null ? defaultColor : ResourcesCompat.getColor(App.getContext().getResources(), res, null);
    }

    public int getColorOrDefault(String key, int defaultColor) {
        return getColor(key, defaultColor);
    }

    /**
     * The named colour; a name the style lacks gives its secondary colour.
     */
    public int getColor(String key) {
        return getColor(key, secondaryColor);
    }

    /**
     * The named drawable, null when the style has none of that name.
     */
    public Drawable getDrawable(String key) {
        Integer res = drawables.get(key);
        return res == null ? null : ResourcesCompat.getDrawable(App.getContext().getResources(), res, null);
    }
}
