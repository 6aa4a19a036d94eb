/*
 * Extends the sync service host with nav sync control: stopping, cancelling, retrying, and syncing
 * either one nav with an untyped uri or several navs at once. isReady and getTask are redeclared
 * from the host contract.
 */
package im.xingzhe.lib.devices.sprint.callbacks;

import im.xingzhe.lib.devices.core.sync.SyncServiceHost;
import im.xingzhe.lib.devices.core.sync.SyncTask;
import im.xingzhe.lib.devices.sprint.entity.SprintNav;

public interface NavSyncCallback extends SyncServiceHost {
    void stop();
    void cancelSync();
    void syncNav(SprintNav nav, Object uri);
    void retrySync();
    @Override
    boolean isReady();
    /**
     * 同步多个Nav
     * @param navArray 要同步的nav
     */
    void syncNavs(SprintNav... navArray);

    /**
     * 获取同步任务
     */
    @Override
    SyncTask getTask();
}
