package im.xingzhe.activity.map;

/**
 * The route creator offered for the Baidu map; it picks its points on the map type chosen in the
 * settings.
 */
public class BaiduLushuCreateMultiMapActivity extends LushuCreateMultiMapActivity {
}
