/*
 * Syncs a list of navigation entries to a device one by one through a sync task and shows each
 * result in a nav view. syncNavs stores a NavSyncState and hands it to the subclass's startSync.
 * The task's status events then mark the current entry as synced or failed, and the subclass's
 * advance decides whether startSync runs again. File lists from the device are turned into entries
 * through loadNav before they are shown, and progress is shown as the current position out of the
 * total.
 */
package im.xingzhe.lib.devices.sprint.base2;

import android.content.ComponentName;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.util.LongSparseArray;

import im.xingzhe.lib.devices.core.sync.BaseSyncController;
import im.xingzhe.lib.devices.core.sync.DeviceFile;
import im.xingzhe.lib.devices.core.sync.DeviceFileStatus;
import im.xingzhe.lib.devices.core.sync.SyncConnection;
import im.xingzhe.lib.devices.core.sync.SyncListener;
import im.xingzhe.lib.devices.core.sync.SyncTask;
import im.xingzhe.lib.devices.sprint.callbacks.NavSyncCallback;
import im.xingzhe.lib.devices.sprint.entity.SprintNav;
import im.xingzhe.lib.devices.sprint.view.SyncCallback;
import im.xingzhe.lib.devices.sprint.view.SprintNavView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public abstract class SprintNavDevice extends BaseSyncController implements SyncListener, SyncConnection.Listener, NavSyncCallback {
    /**
     * Filled lazily by findNav and keyed by each nav's server id.
     */
    private LongSparseArray<SprintNav> navCache;
    /**
     * Replaced on every non-empty syncNavs call; the status and progress handlers read it, so a
     * sync must have been started before they fire.
     */
    private NavSyncState syncState;
    SprintNavView navView;

    public SprintNavDevice(SprintNavView syncView) {
        this.navView = syncView;
    }

    @Override
    public void cancelSync() {
        SyncTask task = getTask();
        if (task != null) {
            task.clear();
        } else {
            // Without a task there is nothing to clear, so onStart is called instead.
            onStart();
        }
    }

    public SprintNavView getSyncContext() {
        return navView;
    }

    @Override
    public boolean isReady() {
        return engine != null && engine.isActive();
    }

    /**
     * 同步多个Nav
     * @param navArray 要同步的nav
     */
    @Override
    public void syncNavs(SprintNav... navArray) {
        // Null or empty input leaves any previous state in place.
        if (navArray == null || navArray.length == 0) {
            return;
        }

        syncState = new NavSyncState();
        syncState.index = 0;
        syncState.count = navArray.length;
        // The array is copied so later changes to the caller's array do not alter the running
        // sync; the nav objects themselves are shared.
        syncState.navs = Arrays.copyOf(navArray, navArray.length);

        scheduleSync(syncState);
    }

    private SprintNav findNav(long navId) {
        // The cache is checked first, then loadNav; a null result is not cached, so it is loaded
        // again on the next lookup.
        SprintNav nav = navCache != null ? navCache.get(navId) : null;
        if (nav != null) {
            return nav;
        }

        nav = loadNav(navId);
        if (nav == null) {
            return null;
        }

        if (navCache == null) {
            navCache = new LongSparseArray<>();
        }
        navCache.put(nav.getNavServerId(), nav);
        return nav;
    }

    private void scheduleSync(NavSyncState syncState) {
        startSync(syncState);
    }

    private void onNavSynced(long fileId, boolean ok) {
        if (navView != null) {
            navView.setNavChecked(syncState.getCurrentNav(), ok);
        }

        // advance sees the index of the nav just finished, because the increment comes after it.
        // With 3 navs, a success at index 0 calls advance at 0, then moves to 1 and reschedules if
        // advance returned true. A failure keeps index 0, so a true result sends the same nav
        // again.
        boolean scheduling = advance(syncState, ok);
        if (ok) {
            syncState.index++;
        }
        if (scheduling) {
            scheduleSync(syncState);
        }
    }

    public NavSyncState getNavSyncState() {
        return syncState;
    }

    @Override
    public Context getContext() {
        return navView != null ? navView.getNavActivity() : null;
    }

    @Override
    protected SyncConnection createEngine() {
        Context context = getContext();
        ComponentName m = new ComponentName(context, getServiceClass());
        String tag = navView != null ? navView.getNavTitle() : null;
        String group = getGroupKey();
        Bundle mExtra = getArguments();
        return new SyncConnection(m, tag, group, mExtra, this);
    }

    @Override
    public void onTaskReady(SyncTask task) {
        if (navView != null && navView instanceof SyncCallback) {
            ((SyncCallback) navView).onSyncStarted(task);
        }
        // After the view is notified the task is started and this instance subscribes to its
        // events; onTaskDone unsubscribes.
        task.start();
        task.addListener(this);
    }

    @Override
    public void onTaskDone(SyncTask task) {
        if (navView != null && navView instanceof SyncCallback) {
            ((SyncCallback) navView).onSyncStopped(task);
        }
        task.removeListener(this);
    }

    @Override
    public void notifyList(List<DeviceFile> files) {
        if (navView == null) {
            return;
        }

        if (files != null) {
            List<SprintNav> navs = new ArrayList<>();
            for (DeviceFile file:
                    files) {
                // Calls loadNav directly rather than going through the cache; files without a nav
                // are left out of the list.
                final SprintNav nav = loadNav(file.getId());
                if (nav != null) {
                    navs.add(nav);
                }
            }
            navView.showNavList(navs);
        } else {
            navView.showNavList(null);
        }
    }

    @Override
    public void notifyProgress(DeviceFile file, float progress) {
        if (navView != null) {
            // Shows a 1-based position, so index 0 of 3 navs reads as 1 of 3.
            navView.updateNavProgress(syncState.index + 1, syncState.count, progress, false);
        }
    }

    @Override
    public void notifyStatus(DeviceFile file, int status, String message) {
        DeviceFileStatus fileStatus = DeviceFileStatus.fromValue(status);
        // Only the synced and sync-fail statuses move the sequence on; other statuses are ignored.
        switch (fileStatus) {
            case STATUS_SYNCED:
                onNavSynced(file.getId(), true);
                break;
            case STATUS_SYNC_FAIL:
                onNavSynced(file.getId(), false);
                break;
            default:
                break;
        }
    }

    @Override
    public void retrySync() {
        SyncTask task = getTask();
        if (task != null) {
            // Retry only clears the current task, and does nothing when there is no task.
            task.clear();
        }
    }

    @Override
    public void stop() {
        super.stop();
        // After stop the view callbacks are skipped and getContext returns null.
        navView = null;
    }

    protected abstract SprintNav loadNav(long navId);

    @Override
    public void notifyByte(byte value) {
    }

    /**
     * 开始同步数据
     */
    protected abstract void startSync(NavSyncState syncStatus);

    /**
     * 根据同步结果决定是否继续同步以及如何同步
     * @param syncStatus 保存了该次同步的一些信息
     * @param checksumOK 文件是否同步成功
     * @return 是否需要继续同步文件
     */
    protected abstract boolean advance(NavSyncState syncStatus, boolean checksumOK);

    /**
     * 可以返回一些初始化用的参数
     */
    @Override
    public Bundle getArguments() {
        return null;
    }

    /**
     * Holds the sequence position: index counts entries confirmed synced, count is the total, and
     * navs is the copy made by syncNavs.
     */
    public static class NavSyncState {
        private int index;
        private int count;
        private SprintNav[] navs;

        protected NavSyncState() {
        }

        public int getIndex() {
            return index;
        }

        public int getCount() {
            return count;
        }

        public SprintNav[] getNavs() {
            return navs;
        }

        public SprintNav getCurrentNav() {
            // Valid only while index is below count; after the last success index equals count and
            // this lookup is out of range.
            return navs[index];
        }
    }
}
