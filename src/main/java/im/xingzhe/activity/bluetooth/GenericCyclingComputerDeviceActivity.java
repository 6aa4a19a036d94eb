package im.xingzhe.activity.bluetooth;

import im.xingzhe.lib.devices.api.SmartDevice;

/**
 * Home screen of a generic BLE cycling computer, which speaks the Sprint protocol.
 */
public class GenericCyclingComputerDeviceActivity extends SprintActivity {

    @Override
    protected int getDeviceType() {
        return getIntent().getIntExtra("EXTRA_DEVICE_TYPE", SmartDevice.TYPE_BLE_COMPUTER);
    }
}
