package im.xingzhe.util;

public class AppInitializer {

    public static class LifecycleCallbacks {
    }
}
