/*
 * Declares the Sprint device contract implemented by both the local BLE device and the remote
 * proxy: file send, request and delete, command frames, listener registration, and the integer
 * codes used for command ids, device statuses, results and errors.
 */
package im.xingzhe.lib.devices.sprint;

import im.xingzhe.lib.devices.core.exception.TimeoutException;

/**
 * Sprint设备接口
 *
 */

public interface SprintApi {

    int RESULT_FAILED = 1;
    int RESULT_PENDING = 2;
    int RESULT_RESPONSE = 3;
    int CMD_SEND_FILE = 7;
    int CMD_GET_FILE = 5;
    int CMD_DELETE_FILE = 13;

    int RESULT_SUCCESS = 0;
    int CMD_REFRESH = 15;
    int STATUS_BUSY = 9;
    int STATUS_INVALID = -1;
    int STATUS_SUCCESS = 14;
    int STATUS_COMPLETE = 18;
    int STATUS_ERROR = 10;
    int STATUS_READY_TO_SEND = 6;

    /* Y Modem Control Code */
    byte YMODEM_EOT = 4;
    byte YMODEM_STOP = (byte)0xAC;

    /**
     * Negative error codes are passed as the result code of onResponse alongside the non-negative
     * RESULT_ values.
     */
    int ERROR_CONNECTION_LOST = -1;
    int ERROR_ABORTED = -2;
    int ERROR_TIMEOUT = -3;
    int ERROR_STATE = -4;
    int ERROR_FILE_NOT_FOUND = -5;

    void start();

    void addListener(SprintCallback listener);

    void sendFile(String file);

    boolean sendCommand(SprintFrame frame);

    void requestFile(String fileName);

    void stop();

    void removeListener(SprintCallback listener);

    boolean sendCommandAsync(SprintFrame cmd);

    /**
     * Sends cmd and returns the device's response frame, or throws when none arrives in time.
     */
    SprintResponse execute(SprintFrame cmd) throws TimeoutException;

    boolean isConnected();

    void delete(String saveFileTempName);

    void abortTransfer();

    void refreshGatt();

    SprintResponse receiveResponse() throws TimeoutException;

    String getAddress();

    int getStatus();

    void startTransfer();

    String getDeviceName();

    void resetSettings();

}
