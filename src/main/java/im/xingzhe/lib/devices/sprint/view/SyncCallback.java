/*
 * Notifies the view when a SyncTask starts and when it stops.
 */
package im.xingzhe.lib.devices.sprint.view;

import im.xingzhe.lib.devices.core.sync.SyncTask;

public interface SyncCallback {
    
    void onSyncStarted(SyncTask task);
    void onSyncStopped(SyncTask task);

}
