package im.xingzhe.lib.widget.util;

/**
 * dp/px conversions of the widgets (those of im.xingzhe.util.DensityUtil2).
 */
public class WidgetDensityUtil extends im.xingzhe.util.DensityUtil2 {
}
