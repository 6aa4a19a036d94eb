package im.xingzhe.lib.devices.sprint.callbacks;

import im.xingzhe.lib.devices.api.SmartDevice;

/**
 * What a screen drives on one Sprint device: finding and binding it, its api and the firmware
 * update events.
 */
public interface SprintDeviceController {
    void startDevice();
    void stopDevice();
    void bindDevice(String address);
    void connect(SmartDevice device);
    String getDeviceAddress();
    boolean isDeviceConnected();
    void startApi();
    void stopApi();

    boolean isFirmwareOutdated();
    String getFirmwareVersion();
    String getCurrentMessage();
    boolean isRunning();
    boolean isPaused();

    void firmwareStart();
    void firmwarePause();
    void firmwareResume();
    void firmwareCancel();
    void firmwareComplete();
    void firmwareReset();
    void firmwareTimeout();
    void firmwareError();
    void firmwareDisconnect();
}
