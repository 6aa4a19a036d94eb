/*
 * Relays controller events to a lazily created set of listeners. Each notify method loops over the
 * set and calls the matching Listener callback, and does nothing while no listener has ever been
 * added. notifyDeviceEvent reaches listeners through onConnectionStateChanged, which they inherit
 * from DeviceStateListener. The set is a HashSet, so a listener added twice is called once per
 * event, and the order in which listeners are called is not fixed. No locking is done here, so
 * callers share the set without synchronization.
 */
package im.xingzhe.lib.devices.bici;

import im.xingzhe.lib.devices.api.SmartDevice;

import java.util.HashSet;
import java.util.Set;

public class BiciEventSourceImpl implements BiciEventSource {

    /**
     * Null until the first addListener call; every reader checks for null before iterating.
     */
    private Set<BiciController.Listener> listeners;

    @Override
    public final void notifyProgress(int deviceId, int progress) {
        if (listeners != null) {
            for (BiciController.Listener listener : listeners) {
                listener.onProgress(deviceId, progress);
            }
        }
    }

    @Override
    public final void notifyStateChanged(int deviceId, int state) {
        if (listeners != null) {
            for (BiciController.Listener listener : listeners) {
                listener.onStateChanged(deviceId, state);
            }
        }
    }

    @Override
    public void notifyDeviceEvent(SmartDevice device, int deviceEvent, int extra) {
        if (listeners == null) {
            return;
        }
        for (BiciController.Listener listener : listeners) {
            listener.onConnectionStateChanged(device, deviceEvent, extra);
        }
    }

    @Override
    public void notifyFileReady(String filePath) {
        if (listeners != null) {
            for (BiciController.Listener listener : listeners) {
                listener.onFileReady(filePath);
            }
        }
    }

    @Override
    public void notifyDataReceived(int deviceId, byte[] rawData) {
        if (listeners != null) {
            for (BiciController.Listener listener : listeners) {
                listener.onDataReceived(deviceId, rawData);
            }
        }
    }

    @Override
    public void addListener(BiciController.Listener listener) {
        // The set is created even when the listener is null, so hasListeners can still report
        // false after this call.
        if (listeners == null) {
            listeners = new HashSet<>();
        }
        if (listener != null) {
            listeners.add(listener);
        }
    }

    @Override
    public boolean hasListeners() {
        return listeners != null && !listeners.isEmpty();
    }

    @Override
    public void removeListener(BiciController.Listener listener) {
        if (listeners != null && listener != null) {
            listeners.remove(listener);
        }
    }
}
