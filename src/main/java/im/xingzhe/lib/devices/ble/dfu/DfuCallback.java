/*
 * Receives status text, start, percentage progress, completion and failure or error reports from a
 * DFU upgrade run.
 */
package im.xingzhe.lib.devices.ble.dfu;

public interface DfuCallback {
    void showMessage(String message);
    void onFailed(String message);
    void onDfuStarted();
    void onProgress(int percent);
    void onError(int error, int errorType, String message);

    void onCompleted();
}
