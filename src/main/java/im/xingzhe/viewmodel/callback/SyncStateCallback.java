/*
 * Reports a sync as idle, busy, done or failed.
 */
package im.xingzhe.viewmodel.callback;

public interface SyncStateCallback {
    void onIdle();
    void onBusy();
    void onDone();
    void onFail();
}
