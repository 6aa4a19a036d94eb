/*
 * Action names and extra keys for the intents that device code broadcasts and receives.
 * DeviceActionReceiver listens for the send-command, battery-request and
 * device-information-request actions, and DeviceUtils sends the two request actions with a device
 * type and address.
 */
package im.xingzhe.lib.devices.utils;

/**
 * 设备发送的广播Action
 */
public class DeviceActions {

    public static final String ACTION_BINDING = "ACTION_BINDING";

    public static final String ACTION_BICI_BIND_RESULT = "ACTION_BICI_BIND_RESULT";
    public static final String EXTRA_BICI_BIND_RESULT = "EXTRA_BICI_BIND_RESULT";
    /**
     * Action name: battery。
     */
    public static final String ACTION_BATTERY = "ACTION_BATTERY";

    /**
     * 当收到这个 Action，会启动指定设备的查询电量
     */
    public static final String ACTION_REQUEST_BATTERY = "ACTION_REQUEST_BATTERY";

    /**
     * Sent by DeviceUtils.sendDeviceInfoRequest as an ordered broadcast.
     */
    public static final String ACTION_REQUEST_DEVICE_INFORMATION = "ACTION_REQUEST_DEVICE_INFORMATION";

    public static final String ACTION_DEVICE_INFORMATION = "ACTION_DEVICE_INFORMATION";

    /**
     * Action to receive cadence data
     * @see #EXTRA_CADENCE_DATA
     */
    public static final String ACTION_CADENCE_DATAS = "ACTION_CADENCE_DATAS";

    /**
     * Action to receive HeartRate
     * @see #EXTRA_HEARTRATE
     */
    public static final String ACTION_HEARTRATE_DATAS = "ACTION_HEARTRATE_DATAS";

    public static final String ACTION_PRESSURE_DATAS = "ACTION_PRESSURE_DATAS";

    /**
     * Action to send command to device.
     *
     * @see #EXTRA_DEVICE
     */
    public static final String ACTION_SEND_CMD = "ACTION_ACTION_SEND_CMD";

    /**
     * ACTION_SEND_CMD and ACTION_SEND_CMD_LEGACY share the string "ACTION_ACTION_SEND_CMD", so a
     * filter on one also matches intents sent with the other.
     */
    public static final String EXTRA_DEVICE = "EXTRA_DEVICE";
    /**
     * EXTRA_DEVICE_TYPE and EXTRA_DEVICE_ADDRESS are the two extras DeviceUtils puts on battery
     * and device-information requests.
     */
    public static final String EXTRA_DEVICE_TYPE = "EXTRA_DEVICE_TYPE";
    public static final String EXTRA_DEVICE_ADDRESS = "EXTRA_DEVICE_ADDRESS";
    public static final String EXTRA_DEVICE_NAME = "EXTRA_DEVICE_NAME";

    public static final String EXTRA_BATTERY = "EXTRA_BATTERY";

    public static final String EXTRA_DEVICE_INFORMATION = "EXTRA_DEVICE_INFORMATION";

    // 其它
    public static final String ACTION_SEND_CMD_LEGACY = "ACTION_ACTION_SEND_CMD";
    public static final String EXTRA_CADENCE_DATA = "EXTRA_CADENCE_DATA";
    public static final String EXTRA_HEARTRATE = "EXTRA_HEARTRATE";
    public static final String EXTRA_PRESSURE = "EXTRA_PRESSURE";
    public static final String EXTRA_TEMPERATURE = "EXTRA_TEMPERATURE";
    public static final String EXTRA_ALTITUDE = "EXTRA_ALTITUDE";

    public static final String EXTRA_XINGZHEX1_WEIGHT = "EXTRA_XINGZHEX1_WEIGHT";
    public static final String EXTRA_XINGZHEX1_UNIT = "EXTRA_XINGZHEX1_UNIT";
    public static final String EXTRA_XINGZHEX1_PERIMETER = "EXTRA_XINGZHEX1_PERIMETER";
}
