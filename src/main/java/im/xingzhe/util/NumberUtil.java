package im.xingzhe.util;

public class NumberUtil {
}
