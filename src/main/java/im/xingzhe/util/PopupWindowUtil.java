package im.xingzhe.util;

public class PopupWindowUtil {

    public static class PopupHandle {
    }

    public static class PopupHolder {
    }
}
