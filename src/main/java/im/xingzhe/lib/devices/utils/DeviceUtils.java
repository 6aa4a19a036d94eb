/*
 * Static helpers around Bluetooth devices: sending ordered battery and device-information request
 * broadcasts, classifying a scanned device from its name and advertising record, converting MAC
 * strings to and from 48-bit numbers, extracting one record from advertising data and checking
 * whether Bluetooth is on. The request senders pair with DeviceActionReceiver, which can abort
 * these ordered broadcasts.
 */
package im.xingzhe.lib.devices.utils;

import android.Manifest;
import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.content.ContextCompat;

import im.xingzhe.lib.devices.api.SmartDevice;

/**
 * 硬件相关工具类
 */
public class DeviceUtils {

    public static final int PACKET_TYPE_BROADCAST = 0xFF;

    /**
     * 发送请求查询电量广播
     * @param context 上下文
     */
    public static void sendBatteryRequest(Context context, int deviceType, String address) {
        Intent intent = new Intent(DeviceActions.ACTION_REQUEST_BATTERY);
        intent.putExtra(DeviceActions.EXTRA_DEVICE_TYPE, deviceType);
        intent.putExtra(DeviceActions.EXTRA_DEVICE_ADDRESS, address);
        // Ordered so a receiver that handles the request can stop it from going further.
        context.sendOrderedBroadcast(intent, null);
    }

    /**
     * 发送查询设备信息广播
     * @param context 上下文
     */
    public static void sendDeviceInfoRequest(Context context, int deviceType, String address) {
        Intent intent = new Intent(DeviceActions.ACTION_REQUEST_DEVICE_INFORMATION);
        intent.putExtra(DeviceActions.EXTRA_DEVICE_TYPE, deviceType);
        intent.putExtra(DeviceActions.EXTRA_DEVICE_ADDRESS, address);
        context.sendOrderedBroadcast(intent, null);
    }

    public static int detectDeviceType(SmartDevice device, byte[] scanRecord) {
        if (scanRecord == null) {
            return 0;
        }

        // Tests run in order and the first match wins, so a name containing both "igs" and "rider"
        // that fails the first two tests gets 11, not 12.
        String name = device.getName().toLowerCase().trim();
        int type;
        if (DeviceMatcher.isXingzheQi(name)) {
            type = 6;
        } else if (name.startsWith("xingzhe") && name.contains("x1")) {
            type = 5;
        } else if (name.contains("igs")) {
            type = 11;
        } else if (name.contains("rider")) {
            type = 12;
        } else if (DeviceMatcher.isSprintPacket(name, scanRecord)) {
            type = 9;
        } else if (DeviceMatcher.isDiscoveryPacket(scanRecord)) {
            type = 14;
        } else if (DeviceMatcher.isXossGName(name)) {
            type = 17;
        } else if (DeviceMatcher.hasMatchingHeader(scanRecord)) {
            type = 1;
        } else {
            type = 0;
        }
        return type;
    }

    /**
     * 把表示 Mac 地址的字符串转换为 {@code long} 值
     */
    public static long macToLong(String macStr) {
        if (macStr == null) {
            return -1;
        }
        macStr = macStr.replaceAll(":", "");
        // Example: "AA:BB:CC:DD:EE:FF" becomes 0xAABBCCDDEEFF; a string that is not hex makes
        // parseLong throw NumberFormatException.
        return Long.parseLong(macStr, 16);
    }

    /**
     * Returns a MAC string from 1(0001) to 281474976710655 (FFFFFFFFFFFF)
     */
    public static String longToMac(long l) {
        StringBuffer mac = new StringBuffer();
        for (int i = 5; i >= 0; i--) {
            // Takes the six low bytes from most to least significant and ignores bits above 48;
            // e.g. 1 gives "00:00:00:00:00:01" and -1 gives "FF:FF:FF:FF:FF:FF".
            long powered = l >> (i * 8);
            int b = (int)(powered & 0xFF);

            String s = Long.toHexString(b);
            if (s.length() == 1) {
                mac.append("0");
            }
            mac.append(s);
            if (i > 0) {
                mac.append(":");
            }
        }
        return mac.toString().toUpperCase();
    }

    /**
     * 计算下一个硬件地址
     */
    public static String nextMac(String currentMac) {
        long macValue = macToLong(currentMac);
        // Carries across bytes and wraps: "00:00:00:00:00:FF" gives "00:00:00:00:01:00", and
        // "FF:FF:FF:FF:FF:FF" gives all zeros; a null input starts from -1 and also gives all
        // zeros.
        return longToMac(macValue + 1);
    }

    public static String previousMac(String currentMac) {
        long macValue = macToLong(currentMac);
        return longToMac(macValue - 1);
    }

    public static byte[] findPayload(byte[] scanRecord, int packetType) {
        byte[] payload = null;
        if (scanRecord == null || scanRecord.length == 0) {
            return null;
        }

        int i = 0;
        while (i < scanRecord.length) {
            // Each record is a length byte counting the type byte plus data, then the type, then
            // the data; a zero length ends the walk.
            int length = scanRecord[i] & 0xFF;
            if (length == 0) {
                break;
            }
            length--;
            // -1 to take the type byte out.
            int type = scanRecord[++i] & 0xFF;

            if (type == packetType) {
                // A later record of the same type replaces an earlier one, so the last match is
                // returned.
                payload = copyBytes(scanRecord, i + 1, length);
            }
            // Example: 03 FF 01 02 00 with type 0xFF copies 01 02, moves i to 4 and stops at the
            // zero length byte.
            i += length + 1;
        }
        return payload;
    }

    private static byte[] copyBytes(byte[] src, int srcPos, int length) {
        byte[] dest = new byte[length];
        System.arraycopy(src, srcPos, dest, 0, length);
        return dest;
    }

    /**
     * 检测蓝牙是否打开
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    public static boolean isBluetoothEnabled(Context context) {
        boolean isReady;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            return false;
        } else {
            isReady = true;
        }
        // PERMISSION_GRANTED is 0 and a denial is negative, so the OR equals PERMISSION_GRANTED
        // only when both permissions are granted.
        if ((ContextCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH)
                | ContextCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_ADMIN))
                == PackageManager.PERMISSION_GRANTED) {
            BluetoothManager manager = (BluetoothManager)context.getSystemService(Context.BLUETOOTH_SERVICE);
            if (manager != null) {
                BluetoothAdapter adapter = manager.getAdapter();
                isReady = adapter != null && adapter.isEnabled();
            }
        }
        return isReady;
    }
}
