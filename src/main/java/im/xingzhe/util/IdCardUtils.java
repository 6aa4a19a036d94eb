package im.xingzhe.util;

public class IdCardUtils {
}
