/*
 * A bound Android service that hosts sync sessions. Clients bind, get a ServiceBinder, and call
 * openSession with two keys. The service maps the second key to a SyncTaskMap of tasks grouped by
 * the first key, and it asks the subclass's SyncProvider for a task only when that group is
 * missing. Every open returns a new SessionBinder that forwards each SyncTask call to the stored
 * task. Releasing a binder removes its task from the group and releases it, and onDestroy releases
 * all remaining tasks.
 */
package im.xingzhe.lib.devices.core.sync;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.Nullable;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public abstract class SyncService extends Service {

    /**
     * Set in onCreate and cleared in onDestroy; stopSession returns early while it is null.
     */
    static SyncService instance;

    final Map<String, SyncTaskMap> sessions = new HashMap<>();

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Each bind gets a new binder, but every binder works on the same sessions map of this
        // service.
        return new ServiceBinder();
    }

    private class ServiceBinder extends Binder implements SyncProvider{

        public ServiceBinder() {
        }

        @Override
        public SyncTask openSession(String key1, String key2, Bundle args) {
            return SyncService.this.openSession(key1, key2, args);
        }

    }

    protected abstract SyncProvider createSessionFactory();

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_NOT_STICKY: if the process is killed, the system does not recreate the service for
        // this start request.
        return Service.START_NOT_STICKY;
    }

    private static void stopSession(String key1, String key2) {
        if (null == instance) return;
        // Maps are looked up by key2 alone; key1 only selects the group inside the map.
        SyncTaskMap taskMap = instance.sessions.get(key2);
        if (taskMap.containsGroup(key1)) {
            taskMap.removeTask(key1);
        }
    }

    private SyncTask openSession(String key1, String key2, Bundle args) {
        // A new factory is created on every call, before it is known whether a task must be made.
        SyncProvider factory = createSessionFactory();
        SyncTaskMap taskMap = sessions.get(key2);
        SyncTask task;
        // A new key2 gets a new map, but the map is stored only after a task exists, so a null
        // task leaves no empty map behind. An existing group reuses its task without asking the
        // factory, and otherwise a new task is added to the existing map.
        if (null == taskMap) {
            taskMap = new SyncTaskMap();
            task = factory.openSession(key1, key2, args);
            if (null == task) return null;
            taskMap.addTask(task);
            sessions.put(key2, taskMap);
        } else if (taskMap.containsGroup(key1)) {
            task = taskMap.getTask(key1);
        } else {
            task = factory.openSession(key1, key2, args);
            if (null == task) return null;
            taskMap.addTask(task);
        }
        // Each call returns a fresh binder even for a reused task, so several binders can wrap the
        // same task.
        return new SessionBinder(key2, task);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        instance = null;
        // Releases every task in every map before clearing them.
        Collection<SyncTaskMap> values = sessions.values();
        for (SyncTaskMap taskMap : values) {
            Iterator<SyncTask> iterator = taskMap.taskIterator();
            while (iterator.hasNext()) {
                SyncTask next = iterator.next();
                next.release();
            }
        }
        sessions.clear();
    }

    private static class SessionBinder extends Binder implements SyncTask {

        /**
         * The key2 of the session, used by stopSession to find the task's map.
         */
        private String key;

        private SyncTask task;

        public SessionBinder(String key, SyncTask task) {
            this.key = key;
            this.task = task;
        }

        @Override
        public void start() {
            task.start();
        }

        @Override
        public void addListener(SyncListener callback) {
            task.addListener(callback);
        }

        @Override
        public void removeListener(SyncListener callback) {
            task.removeListener(callback);
        }

        @Override
        public int getProgress(long id) {
            return task.getProgress(id);
        }

        @Override
        public boolean isDeleted(long id) {
            return task.isDeleted(id);
        }

        @Override
        public String getFilePath(long id) {
            return task.getFilePath(id);
        }

        @Override
        public boolean isSynced(long id) {
            return task.isSynced(id);
        }

        @Override
        public boolean isCompleted() {
            return task.isCompleted();
        }

        @Override
        public boolean isFailed() {
            return task.isFailed();
        }

        @Override
        public boolean isSyncing() {
            return task.isSyncing();
        }

        @Override
        public boolean matchesFile(String path) {
            return task.matchesFile(path);
        }

        @Override
        public boolean attachManager(DeviceFile info) {
            return task.attachManager(info);
        }

        @Override
        public boolean detachManager(DeviceFile info) {
            return task.detachManager(info);
        }

        @Override
        public void release() {
            // The group is named by the wrapped task's class name and removed from its map before
            // the task is released; nulling the reference means this binder cannot be used
            // afterwards.
            stopSession(task.getClass().getName(), key);
            task.release();
            task = null;
        }

        @Override
        public void delete(long id) {
            task.delete(id);
        }

        @Override
        public void reset() {
            task.reset();
        }

        @Override
        public Object getData() {
            return task.getData();
        }

        @Override
        public void clear() {
            task.clear();
        }

        @Override
        public void finish() {
            task.finish();
        }

        @Override
        public void setData(Object data) {
            task.setData(data);
        }
    }

}
