package im.xingzhe.lib.widget.units;

/**
 * dp/px conversions of the widgets (those of im.xingzhe.util.DensityUtil2).
 */
public class DensityUtil2 extends im.xingzhe.util.DensityUtil2 {
}
