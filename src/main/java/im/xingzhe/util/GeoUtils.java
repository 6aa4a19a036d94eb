package im.xingzhe.util;

public class GeoUtils {
}
