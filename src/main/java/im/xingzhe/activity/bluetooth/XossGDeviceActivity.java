package im.xingzhe.activity.bluetooth;

import im.xingzhe.lib.devices.api.SmartDevice;

/**
 * Home screen of a XOSS G computer, which speaks the Sprint protocol.
 */
public class XossGDeviceActivity extends SprintActivity {

    @Override
    protected int getDeviceType() {
        return getIntent().getIntExtra("EXTRA_DEVICE_TYPE", SmartDevice.TYPE_X1_SPRINT);
    }
}
