/*
 * Base receiver for device command broadcasts: register subscribes it to a fixed set of actions at
 * high priority, and each broadcast goes to the subclass's handleAction, whose true result stops
 * an ordered broadcast from reaching lower-priority receivers.
 */
package im.xingzhe.lib.devices.utils;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

/**
 *
 * 此类可以接收设备操作相关的Action
 */
public abstract class DeviceActionReceiver extends BroadcastReceiver {

    private boolean isRegistered;

    @Override
    public void onReceive(Context context, Intent intent) {
        boolean abort = false;
        try {
            // An exception from handleAction is logged and counts as not aborting.
            abort = handleAction(intent);
        } catch (Exception e) {
            Log.w("DeviceActionReceiver", "handleAction failed", e);
        }

        // abortBroadcast only applies to ordered broadcasts, such as the battery and
        // device-information requests sent by DeviceUtils.
        if (abort && isOrderedBroadcast()) {
            abortBroadcast();
        }
    }

    public void register(Context context) {
        if (isRegistered || context == null) {
            return;
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction(DeviceActions.ACTION_SEND_CMD);
        filter.addAction(DeviceActions.ACTION_REQUEST_BATTERY);
        filter.addAction(DeviceActions.ACTION_REQUEST_DEVICE_INFORMATION);
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        filter.addAction("im.xingzhe.action_dfu_modu_setup");
        filter.addAction("action_read_characteristic");
        // Priority 998 lets this receiver see ordered broadcasts before receivers with lower
        // priority.
        filter.setPriority(998);
        context.registerReceiver(this, filter);
        isRegistered = true;
    }

    public void unregister(Context context) {
        if (!isRegistered || context == null) {
            return;
        }
        context.unregisterReceiver(this);
        isRegistered = false;
    }

    /**
     * 在子类实现这个方法
     * @return true，这个{@link Intent}不再传递给其它的广播接收器，否则继续传递下去。
     */
    protected abstract boolean handleAction(Intent intent);

}
