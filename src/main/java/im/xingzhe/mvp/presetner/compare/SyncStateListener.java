/*
 * Callback with the syncing flag and the counts not uploaded, uploading, failed and finished.
 */
package im.xingzhe.mvp.presetner.compare;

public interface SyncStateListener {

    void onSyncChanged(boolean isSyncing, int notUpload, int uploading, int failure, int finished);

}
