package im.xingzhe.util;

public class AppUtils {
}
