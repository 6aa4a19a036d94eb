/*
 * Event fan-out contract: notify calls are relayed to the BiciController.Listener instances
 * registered through addListener, and hasListeners reports whether any are registered.
 */
package im.xingzhe.lib.devices.bici;

import im.xingzhe.lib.devices.api.SmartDevice;

public interface BiciEventSource {

    void notifyProgress(int deviceId, int progress);
    void notifyDataReceived(int deviceId, byte[] rawData);
    void notifyStateChanged(int deviceId, int state);
    void notifyDeviceEvent(SmartDevice device, int eventType, int extra);
    void notifyFileReady(String filePath);

    void addListener(BiciController.Listener listener);
    boolean hasListeners();
    void removeListener(BiciController.Listener listener);
}
