/*
 * Holds the GATT service and characteristic UUID strings for these devices: a main service with
 * notify, write and read characteristics, and an auxiliary service with two characteristics.
 */
package im.xingzhe.lib.devices.bici;

public class BiciGattUuids {

    //主服务
    public static String serviceUuid = "0000ffe0-0000-1000-8000-00805f9b34fb";
    //通知通道
    public static String notifyUuid = "0000ffe5-0000-1000-8000-00805f9b34fb";
    //直接写通道
    public static String writeUuid = "0000ffe4-0000-1000-8000-00805f9b34fb";
    //读通道
    public static String readUuid = "0000ffe9-0000-1000-8000-00805f9b34fb";
    //辅助服务
    public static String auxServiceUuid = "0000ffc0-0000-1000-8000-00805f9b34fb";
    //辅助服务特征1
    public static String auxCharUuidOne = "0000ffc1-0000-1000-8000-00805f9b34fb";
    //辅助服务特征2
    public static String auxCharUuidTwo = "0000ffc2-0000-1000-8000-00805f9b34fb";
}
