/*
 * Declares client-side GATT access and shared constants: the ready state 8, also named
 * STATE_SERVICES_DISCOVERED, RESULT_SUCCESS equal to GATT_SUCCESS, and custom error codes that
 * AbsBleDevice reports as the status of state changes.
 */
package im.xingzhe.lib.devices.core.ble;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;

import im.xingzhe.lib.devices.api.DeviceController;

/**
 * 定义Gatt主机的公共操作，Gatt作为客户端
 * 主要用于存放常量
 *
 * Gatt 必须已经discover service才能开始进行操作
 */
public interface GattHost extends DeviceController {

     BluetoothDevice getBluetoothDevice();

    int  STATE_READY = 8;

    int ERROR_NONE = 0;

    int STATE_SERVICES_DISCOVERED = 8;

    BluetoothGatt getBluetoothGatt();

    int ERROR_NOT_FOUND = 0x00001000;

    int ERROR_CONNECTION_LOST = 0x00000800;

    int RESULT_SUCCESS = BluetoothGatt.GATT_SUCCESS;

    int ERROR_GATT_FAILURE = 0x00001200;

    int ERROR_TIMEOUT = 0x00000200;

    int ERROR_UNAVAILABLE = 0x00000100;

    int ERROR_BUSY = 0x00001100;
}
