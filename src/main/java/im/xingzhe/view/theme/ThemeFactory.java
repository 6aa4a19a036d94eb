/*
 * Builds a DashboardStyle for a numeric theme type and a dark-mode flag. Each known type chooses a
 * builder name, a dark flag and three color arguments, and the dark variants pass different colors
 * from the light ones. Type 2 has no dark variant and additionally registers an edit-state
 * drawable. After the builder is chosen, five named color resources are added before build. An
 * unknown type produces no builder and the method returns null.
 */
package im.xingzhe.view.theme;

import im.xingzhe.R;

public class ThemeFactory {
    /**
     * Returns null for any type other than 1, 2, 3, 4, 5 or 100, so callers must handle a missing
     * theme.
     */
    public static DashboardStyle createTheme(int type, boolean isDarkStyle) {
        ThemeSpec.ThemeBuilder builder;
        switch (type) {
            case 1:
                if (isDarkStyle) {
                    builder = new ThemeSpec.ThemeBuilder(1, "classic_dark", true,
                            0xffffffff, 0xff16aff9, 0xffffffff);
                } else {
                    builder = new ThemeSpec.ThemeBuilder(1, "classic", false,
                            0xff333333, 0xff16aff9, 0xff808080);
                }
                break;
            case 2:
                // isDarkStyle is ignored here, so type 2 is always built as the non-dark
                // classic_pro theme.
                builder = new ThemeSpec.ThemeBuilder(2, "classic_pro", false,
                        0xff333333, 0xff16aff9, 0xff808080);
                // Only type 2 adds this drawable key.
                builder.addDrawable("dashboard_sport_item_edit_bg", R.drawable.sport_item_edit_state);
                break;
            case 3:
                if (isDarkStyle) {
                    builder = new ThemeSpec.ThemeBuilder(3, "running_dark", true,
                            0xffffffff, 0xff16aff9, 0xffffffff);
                } else {
                    builder = new ThemeSpec.ThemeBuilder(3, "running", false,
                            0xff333333, 0xff16aff9, 0xff808080);
                }
                break;
            case 4:
                if (isDarkStyle) {
                    builder = new ThemeSpec.ThemeBuilder(4, "walking_dark", true,
                            0xffffffff, 0xff16aff9, 0xffffffff);
                } else {
                    builder = new ThemeSpec.ThemeBuilder(4, "walking", false,
                            0xff333333, 0xff16aff9, 0xff808080);
                }
                break;
            case 5:
                if (isDarkStyle) {
                    builder = new ThemeSpec.ThemeBuilder(5, "compass_dark", true,
                            0xffffffff, 0xff16aff9, 0xffffffff);
                } else {
                    builder = new ThemeSpec.ThemeBuilder(5, "compass", false,
                            0xff333333, 0xff16aff9, 0xff808080);
                }
                break;
            case 100:
                if (isDarkStyle) {
                    builder = new ThemeSpec.ThemeBuilder(100, "auto_classic_dark", true,
                            0xffffffff, 0xff16aff9, 0xffffffff);
                } else {
                    builder = new ThemeSpec.ThemeBuilder(100, "auto_classic", false,
                            0xff333333, 0xff16aff9, 0xff808080);
                }
                break;
            default:
                builder = null;
                break;
        }

        // Type 2 takes its colors from applySportProColors, and every other type picks dark or
        // light colors from the flag.
        if (builder != null) {
            if (type == 2) {
                applySportProColors(builder, type);
            } else {
                applyDarkModeColors(builder, isDarkStyle);
            }
            return builder.build();
        }
        return null;
    }

    /**
     * 应用专业版的颜色
     */
    private static void applySportProColors(ThemeSpec.ThemeBuilder builder, int type) {
        // createTheme calls this only with type 2, which takes the second branch. That branch uses
        // the dark font colors and a separate background even though the builder itself is marked
        // non-dark.
        if (type != 2) {
            builder.addColor("sport_dashboard_bg", R.color.theme_classic_bg);
            builder.addColor("sport_font_color", R.color.theme_classic_font);
            builder.addColor("sport_font_unit_color", R.color.theme_classic_font_unit);
            builder.addColor("sport_cadence_font_color", R.color.theme_classic_cadence);
            builder.addColor("sport_heart_rate_font_color", R.color.theme_classic_heart_rate);
        } else {
            builder.addColor("sport_dashboard_bg", R.color.color_2e373e);
            builder.addColor("sport_font_color", R.color.theme_classic_dark_font);
            builder.addColor("sport_font_unit_color", R.color.theme_classic_dark_font_unit);
            builder.addColor("sport_cadence_font_color", R.color.theme_classic_cadence);
            builder.addColor("sport_heart_rate_font_color", R.color.theme_classic_heart_rate);
        }
    }

    /**
     * 按深浅模式应用颜色
     */
    private static void applyDarkModeColors(ThemeSpec.ThemeBuilder builder, boolean isDarkStyle) {
        // Both branches add the same five keys. Only the background, font and unit colors differ,
        // while the cadence and heart rate colors are shared.
        if (isDarkStyle) {
            builder.addColor("sport_dashboard_bg", R.color.theme_classic_dark_bg);
            builder.addColor("sport_font_color", R.color.theme_classic_dark_font);
            builder.addColor("sport_font_unit_color", R.color.theme_classic_dark_font_unit);
            builder.addColor("sport_cadence_font_color", R.color.theme_classic_cadence);
            builder.addColor("sport_heart_rate_font_color", R.color.theme_classic_heart_rate);
        } else {
            builder.addColor("sport_dashboard_bg", R.color.theme_classic_bg);
            builder.addColor("sport_font_color", R.color.theme_classic_font);
            builder.addColor("sport_font_unit_color", R.color.theme_classic_font_unit);
            builder.addColor("sport_cadence_font_color", R.color.theme_classic_cadence);
            builder.addColor("sport_heart_rate_font_color", R.color.theme_classic_heart_rate);
        }
    }
}
