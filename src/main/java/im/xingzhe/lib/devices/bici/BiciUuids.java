/*
 * Names the BleUuids constants the Bici uses, in three service groups: one with a notify
 * characteristic, one with a write characteristic, and one holding a write and a notify
 * characteristic for files.
 */
package im.xingzhe.lib.devices.bici;

import im.xingzhe.lib.devices.ble.BleUuids;

/**
 * The Bici's three services: notify (FFE0/FFE4), write (FFE5/FFE9) and file transfer (FFC0).
 */
interface BiciUuids {

    String SERVICE_ONE = BleUuids.VENDOR_SERVICE_FFE0;
    String NOTIFY_CHARACTERISTIC = BleUuids.VENDOR_CHARACTERISTIC_FFE4;
    String SERVICE_TWO = BleUuids.VENDOR_SERVICE_FFE5;
    String WRITE_CHARACTERISTIC = BleUuids.VENDOR_CHARACTERISTIC_FFE9;
    String SERVICE_THREE = BleUuids.VENDOR_SERVICE_FFC0;
    String FILE_WRITE_CHARACTERISTIC = BleUuids.VENDOR_CHARACTERISTIC_FFC1;
    String FILE_NOTIFY_CHARACTERISTIC = BleUuids.VENDOR_CHARACTERISTIC_FFC2;
}
