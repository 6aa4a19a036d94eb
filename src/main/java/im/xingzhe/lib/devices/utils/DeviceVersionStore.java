package im.xingzhe.lib.devices.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the versions and model that each device (by address) last reported.
 */
public final class DeviceVersionStore {

    private static final String PREFS = "device_versions";

    private DeviceVersionStore() {
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private static String get(Context context, String key, String address) {
        return prefs(context).getString(key + "_" + address, null);
    }

    private static void set(Context context, String key, String address, String value) {
        prefs(context).edit().putString(key + "_" + address, value).apply();
    }

    public static String getFirmwareVersion(Context context, String address) {
        return get(context, "firmware", address);
    }

    public static void setFirmwareVersion(Context context, String address, String version) {
        set(context, "firmware", address, version);
    }

    public static String getSoftwareVersion(Context context, String address) {
        return get(context, "software", address);
    }

    public static void setSoftwareVersion(Context context, String address, String version) {
        set(context, "software", address, version);
    }

    public static String getModel(Context context, String address) {
        return get(context, "model", address);
    }

    public static void setModel(Context context, String address, String model) {
        set(context, "model", address, model);
    }

    /**
     * After a failed upgrade the device still runs the firmware it had: the known firmware version
     * of the device type stands again as its software version.
     */
    public static void carryOverFirmwareVersion(Context context, String address, int deviceType) {
        String firmware = getFirmwareVersion(context, address);
        if (firmware != null) {
            set(context, "software", address, firmware);
        }
    }

    /**
     * Compares dotted versions number by number ("1.2.9" is older than "1.10"); any non-digit
     * prefix such as "v" is ignored. False when either is missing.
     */
    public static boolean isVersionOlder(String version, String newest) {
        if (version == null || newest == null) {
            return false;
        }
        String[] a = version.replaceAll("[^0-9.]", "").split("\\.");
        String[] b = newest.replaceAll("[^0-9.]", "").split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            long x = i < a.length && !a[i].isEmpty() ? Long.parseLong(a[i]) : 0;
            long y = i < b.length && !b[i].isEmpty() ? Long.parseLong(b[i]) : 0;
            if (x != y) {
                return x < y;
            }
        }
        return false;
    }
}
