/*
 * Tells an implementer when a sync begins and when it ends.
 */
package im.xingzhe.databinding.sync;

/**
 * 同步回调
 */
public interface SyncCallback {
    void onSyncStart();

    void onSyncEnd();
}
