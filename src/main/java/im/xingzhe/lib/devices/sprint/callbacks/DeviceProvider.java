/*
 * Declares indexed device access, connection state, and start, stop, pause and resume controls.
 */
package im.xingzhe.lib.devices.sprint.callbacks;

import im.xingzhe.lib.devices.api.SmartDevice;

public interface DeviceProvider {
    SmartDevice getDeviceAt(int index);
    boolean isConnected();
    int getState();
    void start();
    void stop();
    void pause();
    void resume();
}
