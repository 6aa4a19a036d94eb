/*
 * Names of sync task classes, plus checks that ask SyncConnection whether a given class name
 * matches the active track, navigation or map task.
 */
package im.xingzhe.devices.sync;

import im.xingzhe.lib.devices.core.sync.SyncConnection;

public final class SyncClassNames {

    public static final String HANDLER_CLASS_NAME = SprintSyncTask.class.getName();
    public static final String RECORD_CLASS_NAME = SortedDeleteFileSync.class.getName();

    /**
     * 轨迹记录
     */
    public static boolean isTrackSyncActive(String className) {
        // Passes the track task's class name and the caller's class name to
        // SyncConnection.isTaskActive.
        return SyncConnection.isTaskActive(WorkoutTrackRecord.class.getName(), className);
    }

    public static boolean isNavSyncActive(String className) {
        return SyncConnection.isTaskActive(SprintSession.class.getName(), className);
    }

    public static boolean isMapSyncActive(String className) {
        return SyncConnection.isTaskActive(MapListLoader.class.getName(), className);
    }

}
