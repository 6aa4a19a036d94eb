package im.xingzhe.util;

public class UriUtils {
}
