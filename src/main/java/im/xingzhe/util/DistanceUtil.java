package im.xingzhe.util;

public class DistanceUtil {
}
