/*
 * Contract for driving one device: lifecycle calls (start, release, disconnect), settings and
 * commands, file transfer and sync control, and registration of listeners for progress, raw data,
 * state and file-ready events.
 */
package im.xingzhe.lib.devices.bici;

import im.xingzhe.lib.devices.api.DeviceStateListener;
import im.xingzhe.lib.devices.api.SmartDevice;

public interface BiciController {

    /**
     * Connection states of a controller, moving from idle through connecting to connected.
     */
    int STATE_IDLE = 0;
    int STATE_CONNECTING = 1;
    int STATE_CONNECTED = 2;

    void start();

    void release();

    boolean isReady();

    SmartDevice getDevice();

    void setWorkMode(int workMode);

    void setConfig(int id, int p1, int p2);

    void setPin(String PIN);

    void calibrate();

    // 设置设备名字
    void setDeviceName(String deviceName);

    // 设置设备系统时间戳
    void setTime(long epoch);

    void clearData();

    void pause();

    void resume();

    void sendRaw(byte[] buffer);

    void requestFile(String fileName);

    void deleteFile(String fileName);

    void startTransfer();

    void stopTransfer();

    void startSync();

    void stopSync();

    void renameDevice(String newDeviceName);

    void addListener(Listener listener);

    void removeListener(Listener listener);

    void disconnect();

    /**
     * Adds progress, raw data, state and finished-file callbacks to the device-state callbacks it
     * inherits.
     */
    interface Listener extends DeviceStateListener {

        void onProgress(int deviceId, int progress);
        void onDataReceived(int deviceId, byte[] rawData);
        void onStateChanged(int deviceId, int state);
        void onFileReady(String filePath);
    }
}
