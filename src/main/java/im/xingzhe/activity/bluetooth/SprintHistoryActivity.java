/*
 * Turns GenericSyncActivity2 into a workout-record sync screen by keying it on WorkoutTrackRecord
 * and always asking to keep syncing.
 */
package im.xingzhe.activity.bluetooth;

import im.xingzhe.devices.sync.WorkoutTrackRecord;

public class SprintHistoryActivity extends GenericSyncActivity2 {

    @Override
    protected String getSyncKey() {
        return WorkoutTrackRecord.class.getName();
    }

    @Override
    protected boolean shouldKeepSyncing() {
        return true;
    }
}
