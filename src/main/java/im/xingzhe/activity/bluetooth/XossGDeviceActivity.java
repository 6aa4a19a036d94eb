package im.xingzhe.activity.bluetooth;

import android.os.Bundle;

import im.xingzhe.lib.devices.api.SmartDevice;
import im.xingzhe.model.database.DeviceInfo;

/**
 * Home screen of a XOSS G computer, which speaks the Sprint protocol. The device gets its info row
 * here (keyed by address), which the Mine tab needs to show the device and start its auto sync.
 */
public class XossGDeviceActivity extends SprintActivity {

    @Override
    protected int getDeviceType() {
        return getIntent().getIntExtra("EXTRA_DEVICE_TYPE", SmartDevice.TYPE_X1_SPRINT);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setAddress writes through: with no row for the address it saves a new one.
        if (deviceAddress != null && DeviceInfo.getDeviceInfoToAddress(deviceAddress) == null) {
            new DeviceInfo().setAddress(deviceAddress);
        }
    }
}
