package im.xingzhe.settings;

public class GpsManager {

    public static class LocationCallback {
    }
}
