/*
 * A cycling sensor device that can hand out a firmware update controller. While a controller is
 * held, the device asks for a GATT refresh and refuses to reconnect.
 */
package im.xingzhe.lib.devices.ble.x1;

import android.content.Context;

import im.xingzhe.lib.devices.api.SmartDevice;
import im.xingzhe.lib.devices.ble.dfu.DfuAdapter;
import im.xingzhe.lib.devices.core.dfu.DfuController;
import im.xingzhe.lib.devices.core.dfu.GattDfuController;

public class BleDfuDevice extends CyclingBleDevice implements GattDfuController {

    private DfuController dfuController;

    public BleDfuDevice(Context context, SmartDevice device) {
        super(context, device);
    }

    @Override
    protected void onServicesReady() {
        // CSC notifications are set up first, then any controller left from an earlier session is
        // released, which allows reconnection again.
        super.onServicesReady();
        // 释放已有的 dfuController
        if (dfuController != null) {
            dfuController.release();
            dfuController = null;
        }
    }

    @Override
    protected boolean shouldRefreshGatt() {
        return dfuController != null;
    }

    @Override
    public boolean canReconnect() {
        // 持有 dfuController 时不重连
        return dfuController == null;
    }

    @Override
    public DfuController reset() {
        // Created lazily and then reused, so repeated calls return the same adapter until
        // onServicesReady clears it.
        if (dfuController == null) {
            dfuController = new DfuAdapter(context, this);
        }
        return dfuController;
    }
}
