package im.xingzhe.util;

public class DateUtil {
}
