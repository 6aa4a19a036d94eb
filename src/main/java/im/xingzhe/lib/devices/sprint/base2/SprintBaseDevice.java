/*
 * Adapts a sync controller to an activity view and a firmware-update callback. The constructor
 * hooks the callback's version listener so that each progress pair updates the view's current file
 * id. The sync engine is built from the view's page title, group key, service class and arguments.
 * Task start and finish go to the view, delete goes to the current sync task, and end resets the
 * callback. After stop the null-checked view calls are skipped and getContext returns null.
 */
package im.xingzhe.lib.devices.sprint.base2;

import android.content.ComponentName;
import android.content.Context;
import android.os.Bundle;
import android.util.Pair;

import im.xingzhe.lib.devices.core.sync.BaseSyncController;
import im.xingzhe.lib.devices.core.sync.SyncConnection;
import im.xingzhe.lib.devices.core.sync.SyncTask;
import im.xingzhe.lib.devices.sprint.callbacks.SprintSyncCallback;
import im.xingzhe.lib.devices.sprint.listener.FirmwareUpdateCallback;
import im.xingzhe.lib.devices.sprint.view.SprintActivityView;

import rx.functions.Action1;

public abstract class SprintBaseDevice extends BaseSyncController implements SyncConnection.Listener, SprintSyncCallback {
    FirmwareUpdateCallback updateCallback;
    SprintActivityView activityView;

    public SprintBaseDevice(FirmwareUpdateCallback callback, SprintActivityView view) {
        this.updateCallback = callback;
        this.activityView = view;

        // The view is dereferenced here and again in createEngine without a null check, so it must
        // be non-null at construction and when the engine is created.
        updateCallback.onFinish(view.getPageTitle());
        updateCallback.setOnVersionListener(new Action1<Pair<Long, Long>>() {
            @Override
            public void call(Pair<Long, Long> progress) {
                handleProgress(progress);
            }

            private void handleProgress(Pair<Long, Long> progress) {
                if (activityView != null) {
                    // Only the second value of the pair is used, as the file id; the first is
                    // ignored.
                    activityView.setCurrentFileId(progress.second);
                }
            }
        });
    }

    @Override
    public void end() {
        updateCallback.onReset();
    }

    @Override
    public void delete(long fileId) {
        SyncTask task = getTask();
        // With no active task the delete request is dropped.
        if (task != null) {
            task.delete(fileId);

        }
    }

    @Override
    public Context getContext() {
        return activityView != null ? activityView.getActivity() : null;
    }

    @Override
    protected SyncConnection createEngine() {
        // The page title fills the second slot of the connection, where SprintDevice passes the
        // device address instead.
        String title = activityView.getPageTitle();
        String groupKey = getGroupKey();
        Bundle args = getArguments();
        ComponentName m = new ComponentName(getContext(), getServiceClass());
        return new SyncConnection(m, title, groupKey, args, this);
    }

    @Override
    public void onTaskReady(SyncTask task) {
        if (activityView != null) {
            activityView.onSyncStarted(task);
        }
    }

    @Override
    public void onTaskDone(SyncTask task) {
        if (activityView != null) {
            activityView.onSyncStopped(task);
        }
    }


    /**
     * 可以返回一些初始化用的参数
     */
    @Override
    public Bundle getArguments() {
        // Returns null here, so createEngine passes null arguments to SyncConnection unless a
        // subclass overrides this.
        return null;
    }

    @Override
    public void stop() {
        super.stop();

        // Clearing the view makes the null-checked forwards above no-ops and makes getContext
        // return null; updateCallback is kept.
        activityView = null;
    }
}
