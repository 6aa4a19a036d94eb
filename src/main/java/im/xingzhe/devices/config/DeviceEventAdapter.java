/*
 * Relays each connection-state change unchanged to every listener held in the inherited
 * WeakListenerSet, through notifyListeners.
 */
package im.xingzhe.devices.config;

import im.xingzhe.lib.devices.api.DeviceStateListener;
import im.xingzhe.lib.devices.api.SmartDevice;
import im.xingzhe.lib.devices.core.d.WeakListenerSet;

class DeviceEventAdapter extends WeakListenerSet implements DeviceStateListener {

    @Override
    public void onConnectionStateChanged(SmartDevice device, int fromState, int toState) {
        notifyListeners(device, fromState, toState);
    }

}
