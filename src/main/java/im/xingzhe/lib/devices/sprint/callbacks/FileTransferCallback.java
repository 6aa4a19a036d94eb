/*
 * Declares opening, seeking by length, a readiness check and closing of a transfer.
 */
package im.xingzhe.lib.devices.sprint.callbacks;

public interface FileTransferCallback {
    void open();
    void seek(final long length);
    boolean isReady();
    void close();
}
