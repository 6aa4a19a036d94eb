/*
 * Helpers for ANT+ sensors: maps an ANT plugin DeviceType to a small numeric code and checks that
 * the ANT socket service and the ANT+ plugins app are both installed and enabled.
 */
package im.xingzhe.lib.devices.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.dsi.ant.plugins.antplus.pcc.defines.DeviceType;

/**
 * ANT 工具类
 */
public class AntUtils {


    public static final int CODE_HEARTRATE = 0x03 & 0xFF;
    public static final int CODE_CADENCE = 0x02 & 0xFF;

    public static int getAntDeviceCode(DeviceType deviceType) {
        int code = 0;
        // Only HEARTRATE and BIKE_CADENCE have codes; every other type returns 0.
        switch (deviceType) {
            case HEARTRATE:
                code = CODE_HEARTRATE;
                break;
            case BIKE_CADENCE:
                code = CODE_CADENCE;
                break;
        }
        return code;
    }

    /**
     * 蚂蚁服务是否启用
     */
    public static boolean isAntServiceEnabled(Context context) {
        boolean isAntCoreEnabled;
        boolean isAntPluginEnabled;

        PackageManager manager = context.getPackageManager();
        try {
            // A missing package makes getApplicationInfo throw NameNotFoundException, which is
            // reported as false below.
            ApplicationInfo antCore = manager.getApplicationInfo("com.dsi.ant.service.socket", 0);
            ApplicationInfo antPlugin = manager.getApplicationInfo("com.dsi.ant.plugins.antplus", 0);
            isAntCoreEnabled = antCore != null && antCore.enabled;
            isAntPluginEnabled = antPlugin != null && antPlugin.enabled;
            return isAntCoreEnabled && isAntPluginEnabled;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }


    /**
     * Gives the same result as isAntServiceEnabled.
     */
    public static boolean isAntReady(Context context) {
        return isAntServiceEnabled(context);
    }
}
