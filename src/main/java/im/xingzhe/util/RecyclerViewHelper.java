package im.xingzhe.util;

public class RecyclerViewHelper {

    public static class DragListener {
    }

    public static class DragStartListener {
    }

    public static class OnItemHiddenListener {
    }

    public static class OnItemShownListener {
    }
}
