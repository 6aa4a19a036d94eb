package im.xingzhe.util;

public class TimeUtil {
}
