/*
 * Collects the action names and extra keys that senders and receivers of device broadcasts must
 * agree on; each is a compile-time String constant, so callers inline the value and the class
 * holds no state. Within the shown code only the heart rate belt callback uses them: it sets one
 * of the three belt warning actions and puts a boolean or String extra under the matching key.
 */
package im.xingzhe.lib.devices.ble;

/**
 * @描述 蓝牙广播action和extra常量定义
 */
public class BleBroadcastActions {

    /*Intent中携带的蓝牙设备、数据信息*/
    public static final String EXTRA_DEVICE = "EXTRA_DEVICE"; // 设备
    public static final String EXTRA_DEVICE_TYPE = "EXTRA_DEVICE_TYPE"; // 设备类型
    public static final String EXTRA_DEVICE_ADDRESS = "EXTRA_DEVICE_ADDRESS"; // 设备address
    public static final String EXTRA_DEVICE_NAME = "EXTRA_DEVICE_NAME"; // 设备名称
    public static final String EXTRA_DEVICE_INFORMATION = "EXTRA_DEVICE_INFORMATION";


    /**
     * ACTION_SEND_CMD_LEGACY below holds this same string value, so an intent filter built from
     * either constant matches intents sent with the other.
     */
    public static final String ACTION_SEND_CMD = "ACTION_ACTION_SEND_CMD";
    public static final String ACTION_HEART_RATE_BELT_SEND_CMD = "ACTION_HEART_RATE_BELT_SEND_CMD";


    public static final String ACTION_CADENCE_DATAS = "ACTION_CADENCE_DATAS";
    public static final String EXTRA_CADENCE_DATA = "EXTRA_CADENCE_DATA";
    public static final String ACTION_HEARTRATE_DATAS = "ACTION_HEARTRATE_DATAS";
    public static final String EXTRA_HEARTRATE = "EXTRA_HEARTRATE";
    public static final String ACTION_PRESSURE_DATAS = "ACTION_PRESSURE_DATAS";
    public static final String EXTRA_PRESSURE = "EXTRA_PRESSURE";
    public static final String EXTRA_TEMPERATURE = "EXTRA_TEMPERATURE";
    public static final String EXTRA_ALTITUDE = "EXTRA_ALTITUDE";

    /**
     * The values in this group are spelled HERATRATE while the field names say HEARTRATE, so match
     * on these constants rather than on retyped strings. The belt callback sends this action for
     * reply id 0x0a.
     */
    public static final String ACTION_HEARTRATE_BELT_WARN = "ACTION_HERATRATE_BELT_WARN";
    public static final String ACTION_HEARTRATE_BELT_WARN_SET_STATUS = "ACTION_HERATRATE_BELT_WARN_SET_STATUS";

    public static final String ACTION_HEARTRATE_BELT_WARN_CLOSE_STATUS = "ACTION_HERATRATE_BELT_WARN_CLOSE_STATUS";


    /**
     * Under ACTION_HEARTRATE_BELT_WARN this carries the current rate as a decimal String, not an
     * int, so receivers must read it as a String. The next three keys carry booleans that are true
     * only when the reply's state byte is 1.
     */
    public static final String EXTRA_HEARTRATE_BELT_WARN = "EXTRA_HERATRATE_BELT_WARN";
    public static final String EXTRA_HEARTRATE_BELT_WARN_STATUS = "EXTRA_HERATRATE_BELT_WARN_STATUS";
    public static final String EXTRA_HEARTRATE_BELT_WARN_SET_STATUS = "EXTRA_HERATRATE_BELT_WARN_SET_STATUS";
    public static final String EXTRA_HEARTRATE_BELT_WARN_CLOSE_STATUS = "EXTRA_HERATRATE_BELT_WARN_CLOSE_STATUS";
    public static final String EXTRA_HEART_RATE_WARN = "EXTRA_HEART_RATE_WARN";
    public static final String EXTRA_HEART_RATE_STATUS = "EXTRA_HEART_RATE_STATUS";


    public static final String ACTION_BINDING = "ACTION_BINDING";

    public static final String ACTION_BICI_BIND_RESULT = "ACTION_BICI_BIND_RESULT";
    public static final String EXTRA_BICI_BIND_RESULT = "EXTRA_BICI_BIND_RESULT";

    /*蓝牙设备的电池电量信息*/
    public static final String ACTION_BATTERY = "ACTION_BATTERY";
    public static final String ACTION_REQUEST_BATTERY = "ACTION_REQUEST_BATTERY";

    /*更新蓝牙设备的信息信息*/
    public static final String ACTION_REQUEST_DEVICE_INFORMATION = "ACTION_REQUEST_DEVICE_INFORMATION";
    public static final String ACTION_DEVICE_INFORMATION = "ACTION_DEVICE_INFORMATION";
    public static final String EXTRA_BATTERY = "EXTRA_BATTERY";


    public static final String EXTRA_XINGZHEX1_WEIGHT = "EXTRA_XINGZHEX1_WEIGHT";
    public static final String EXTRA_XINGZHEX1_UNIT = "EXTRA_XINGZHEX1_UNIT";
    public static final String EXTRA_XINGZHEX1_PERIMETER = "EXTRA_XINGZHEX1_PERIMETER";
    public static final String ACTION_SEND_CMD_LEGACY = "ACTION_ACTION_SEND_CMD";

}
