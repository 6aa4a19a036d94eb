/*
 * Extends the sync service host with stop, delete by file id, and end.
 */
package im.xingzhe.lib.devices.sprint.callbacks;

import im.xingzhe.lib.devices.core.sync.SyncServiceHost;

public interface SprintSyncCallback extends SyncServiceHost {
    void stop();
    void delete(long fileId);

    void end();
}
