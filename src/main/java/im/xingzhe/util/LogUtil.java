package im.xingzhe.util;

public class LogUtil {
}
