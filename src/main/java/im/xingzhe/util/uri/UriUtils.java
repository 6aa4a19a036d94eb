package im.xingzhe.util.uri;

public class UriUtils {
}
