/*
 * Starts SyncTaskService with a task id, 1 for sync and 5 for upload, plus a workout id, but only
 * when the intent resolves; any exception from startService is printed and swallowed.
 */
package im.xingzhe.devices.sync;

import android.content.Context;
import android.content.Intent;

import im.xingzhe.service.SyncTaskService;

public class SyncTaskLauncher {

    public static void startSyncService(Context context, long workoutId) {
        Intent intent = new Intent(context, SyncTaskService.class);
        intent.putExtra("sync_task_id", 1);
        intent.putExtra("workout_id", 1);
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            // Replaces the int extra put above under the same key, so the service receives the
            // long workout id.
            intent.putExtra("workout_id", workoutId);
            try {
                context.startService(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void startUploadService(Context context, long workoutId) {
        Intent intent = new Intent(context, SyncTaskService.class);
        intent.putExtra("sync_task_id", 5);
        intent.putExtra("workout_id", 5);
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            // Replaces the int extra put above under the same key, so the service receives the
            // long workout id.
            intent.putExtra("workout_id", workoutId);
            try {
                context.startService(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
