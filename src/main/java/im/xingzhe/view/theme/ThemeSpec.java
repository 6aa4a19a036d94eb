/*
 * Gathers a style's type, name, dark flag and three main colours, plus named colour and drawable
 * resource ids, and turns them into a DashboardStyle. addColor and addDrawable chain and can be
 * called in any order before build.
 */
package im.xingzhe.view.theme;

import java.util.HashMap;
import java.util.Map;

/**
 * How a DashboardStyle is put together.
 */
public class ThemeSpec {

    public static class ThemeBuilder {
        private final int type;
        private final String name;
        private final boolean dark;
        private final int fontColor;
        private final int accentColor;
        private final int secondaryColor;
        private final Map<String, Integer> colors = new HashMap<>();
        private final Map<String, Integer> drawables = new HashMap<>();

        public ThemeBuilder(int type, String name, boolean dark, int fontColor, int accentColor, int secondaryColor) {
            this.type = type;
            this.name = name;
            this.dark = dark;
            this.fontColor = fontColor;
            this.accentColor = accentColor;
            this.secondaryColor = secondaryColor;
        }

        public ThemeBuilder addColor(String key, int colorRes) {
            // A repeated key keeps the last resource id given.
            colors.put(key, colorRes);
            return this;
        }

        public ThemeBuilder addDrawable(String key, int drawableRes) {
            drawables.put(key, drawableRes);
            return this;
        }

        public DashboardStyle build() {
            // The maps are copied, so later add calls on this builder do not change a style
            // already built, and one builder can build several styles.
            return new DashboardStyle(type, name, dark, fontColor, accentColor, secondaryColor,
                    new HashMap<>(colors), new HashMap<>(drawables));
        }
    }
}
