/*
 * Declares starting and cancelling a sync and receiving labeled progress with a count, offset and
 * state.
 */
package im.xingzhe.mvp.presetner.compare;

public interface SyncPresenter extends BasePresenter {

    void startSync();

    void onSyncProgress(String label, long count, long offset, int state);

    void cancelSync(long id);

}
