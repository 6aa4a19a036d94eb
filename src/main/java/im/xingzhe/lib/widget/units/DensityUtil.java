package im.xingzhe.lib.widget.units;

/**
 * dp/px conversions both ways (those of im.xingzhe.lib.widget.util.DensityUtil).
 */
public class DensityUtil extends im.xingzhe.lib.widget.util.DensityUtil {
}
