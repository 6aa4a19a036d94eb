package im.xingzhe.lib.devices.ble.dfu;

import android.app.Activity;

import im.xingzhe.activity.bluetooth.FirmwareUpgradeActivity;
import no.nordicsemi.android.dfu.DfuBaseService;

/**
 * Runs Nordic DFU firmware uploads; its notification opens the firmware upgrade screen.
 */
public class DfuService extends DfuBaseService {

    @Override
    protected Class<? extends Activity> getNotificationTarget() {
        return FirmwareUpgradeActivity.class;
    }
}
