package im.xingzhe.lib.widget.util;

/**
 * Display metrics and dp/px conversions (those of im.xingzhe.util.DensityUtil2).
 */
public class DisplayUtils extends im.xingzhe.util.DensityUtil2 {
}
