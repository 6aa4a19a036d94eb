/*
 * Relays connection-state broadcasts to one DeviceStateListener: senders put the device, new state
 * and error code in the extras, and onReceive forwards them to the listener set by register.
 * unregister drops the listener, after which broadcasts are ignored.
 */
package im.xingzhe.lib.devices.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import im.xingzhe.lib.devices.api.DeviceStateListener;
import im.xingzhe.lib.devices.api.SmartDevice;

/**
 * 连接状态变化广播接收器
 */
public class ConnectionStateReceiver extends BroadcastReceiver {

    /**
     * Action 定义，提供给外部来广播状态
     */
    public static final String ACTION_CONNECTION_STATE_CHANGE = "action_connection_state_change";

    public static final String EXTRA_CONNECTION_STATE = "action_connection_state";

    // 状态变化后，DeviceStateListener.onConnectionStateChanged() 的第三个参数
    public static final String EXTRA_CONNECTION_ERROR = "extra_connection_error";

    public static final String EXTRA_SMART_DEVICE = "extra_smart_device";


    private DeviceStateListener listener;

    private boolean isRegistered;

    @Override
    public final void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (ACTION_CONNECTION_STATE_CHANGE.equals(action)) {
            SmartDevice device = intent.getParcelableExtra(EXTRA_SMART_DEVICE);
            // Missing extras come through as state -1 and error 0.
            int newState = intent.getIntExtra(EXTRA_CONNECTION_STATE, -1);
            int error = intent.getIntExtra(EXTRA_CONNECTION_ERROR, 0);

            if (listener != null) {
                listener.onConnectionStateChanged(device, newState, error);
            }
        }
    }

    public boolean register(Context context, DeviceStateListener listener) {
        if (context == null) {
            return false;
        }
        // A second register call is refused and keeps the first listener, since the listener is
        // only replaced after these checks.
        if (isRegistered) {
            return false;
        }
        this.listener = listener;
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_CONNECTION_STATE_CHANGE);
        context.registerReceiver(this, filter);
        isRegistered = true;
        return isRegistered;
    }

    public void unregister(Context context) {
        // The flag and listener are cleared whether or not unregisterReceiver ran, so register can
        // be called again afterwards.
        if (context != null && isRegistered) {
            context.unregisterReceiver(this);
        }
        isRegistered = false;
        listener = null;
    }
}
