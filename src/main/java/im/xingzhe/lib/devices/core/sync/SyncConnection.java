/*
 * Binds to a sync service component, asks the service's binder, cast to SyncProvider, to open a
 * SyncTask for one task name and group key, and hands that task to a weakly held listener. The
 * call order is bind, then onServiceConnected stores the task, then unbind either restarts the
 * service or releases the task. A null group key turns binding off and makes isActive false.
 * Static helpers read the session map of the running SyncService, which maps a group key to a
 * SyncTaskMap, to report whether tasks report isCompleted and to fetch a task's data.
 */
package im.xingzhe.lib.devices.core.sync;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.lang.ref.WeakReference;
import java.util.Iterator;

public class SyncConnection implements ServiceConnection {

    public interface Listener {

        void onTaskReady(SyncTask task);

        void onTaskDone(SyncTask task);

    }

    private String groupKey;
    private String taskName;
    private Bundle args;
    private ComponentName component;
    /**
     * Held weakly so a pending connection does not keep the listener alive; if it has been
     * collected by the time the service connects, onTaskReady is skipped.
     */
    private WeakReference<Listener> listenerRef;
    private SyncTask task;
    /**
     * Records whether bindService succeeded, so an unbind with no task only calls unbindService
     * after a successful bind.
     */
    private boolean bound;


    public SyncConnection(ComponentName component, String
            groupKey, String taskName, Bundle args, Listener listener) {
        this.component =component;
        this.groupKey = groupKey;
        this.taskName = taskName;
        this.args = args;
        listenerRef = new WeakReference<>(listener);
    }

    public SyncConnection(ComponentName component, String
            groupKey, String taskName, Listener listener) {
        this(component, groupKey, taskName, null, listener);
    }

    public String getGroupKey() {
        return groupKey;
    }

    public String getTaskName() {
        return taskName;
    }

    public SyncTask getTask() {
        return task;
    }

    /**
     * True only when a group key is set and the running service holds a task of this name in that
     * group that reports isCompleted.
     */
    public boolean isActive() {
        return groupKey != null && isTaskActive(taskName, groupKey);
    }

    public void bind(Context context) {
        // Without a group key nothing is bound, bound stays false and onServiceConnected never
        // runs for this connection.
        if (groupKey == null) return;

        Intent intent = new Intent();
        intent.setComponent(component);
        // BIND_AUTO_CREATE creates the service if it is not running; a false result means the bind
        // failed and no callbacks follow.
        bound = context.bindService(intent, this, Context.BIND_AUTO_CREATE);
    }

    /**
     * Without an opened task, only the binding is released. With restart, the service is started so it outlives
     * the unbind. Otherwise the task is released, and the service is stopped only when no task in
     * any group still reports isCompleted.
     */
    public void unbind(Context context, boolean restart) {
        if (task == null) {
            if (bound) {
                bound = false;
                context.unbindService(this);
            }
            return;
        }

        Intent intent = new Intent();
        intent.setComponent(component);

        if (restart) {
            // 重新开始
            context.startService(intent);
        } else {
            // The task is released before the check, so isAnyTaskActive sees its state after
            // release.
            task.release();
            if (!isAnyTaskActive()) {
                // 完成（或被丢弃）
                context.stopService(intent);
            }
        }

        // Clearing task and bound first means a repeated unbind takes the no-task branch, sees
        // bound false and does nothing.
        task = null;
        bound = false;
        context.unbindService(this);
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        // The binder must implement SyncProvider or this cast throws; openSession may return null,
        // and then the listener is not told.
        task = ((SyncProvider) service).openSession(taskName, groupKey, args);

        Listener listener = listenerRef != null ? listenerRef.get() : null;
        if (listener != null && task != null) {
            listener.onTaskReady(task);
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // Only the task reference is dropped; a later unbind then takes the no-task branch.
        if (task != null) {
            task = null;
        }
    }


    /**
     * True when any task in the group reports isCompleted; false when no service instance exists
     * or the group has no map.
     */
    public static boolean isGroupActive(@NonNull String groupKey) {
        if (SyncService.instance == null) {
            return false;
        }

        SyncTaskMap map = SyncService.instance.sessions.get(groupKey);
        if (map == null) {
            return false;
        }

        for (Iterator<SyncTask> it = map.taskIterator(); it.hasNext(); ) {
            if (it.next().isCompleted()) {
                return true;
            }
        }

        return false;
    }

    /**
     * A null task name makes SyncTaskMap.getTask return the first task in the group's map.
     */
    public static boolean isTaskActive(String taskName, @Nullable String groupKey) {
        if (SyncService.instance == null || groupKey == null) {
            return false;
        }

        SyncTaskMap map = SyncService.instance.sessions.get(groupKey);
        SyncTask task = map != null ? map.getTask(taskName) : null;
        return task != null && task.isCompleted();
    }

    /**
     * Scans every group in the service, and stops at the first task that reports isCompleted.
     */
    public static boolean isAnyTaskActive() {
        if (SyncService.instance == null) {
            return false;
        }

        for (SyncTaskMap map : SyncService.instance.sessions.values()) {
            for (Iterator<SyncTask> it = map.taskIterator(); it.hasNext(); ) {
                if (it.next().isCompleted()) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Returns the data attached to the named task, or to the group's first task when taskName is
     * null; null when the service, group or task is absent.
     */
    public static Object getTaskData(@Nullable String taskName, @Nullable String groupKey) {
        if (SyncService.instance == null || groupKey == null) {
            return null;
        }

        SyncTaskMap map = SyncService.instance.sessions.get(groupKey);
        if (map == null) {
            return null;
        }

        SyncTask task = map.getTask(taskName);
        return task != null ? task.getData() : null;
    }
}
