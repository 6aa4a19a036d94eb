/*
 * Declares a busy check, file loading with exclusive and ordered flags, and clear, cancel and
 * finish.
 */
package im.xingzhe.lib.devices.sprint.callbacks;

public interface FileSyncListener {
    void clear();
    boolean isBusy();
    void loadFile(String file, boolean exclusive, boolean ordered);
    void cancel();
    void finish();
}
