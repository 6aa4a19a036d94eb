/*
 * Sync screen that starts syncing as soon as it is created, with BrytonSyncTask named as the
 * device task for GenericSyncActivity.
 */
package im.xingzhe.activity;

import android.os.Bundle;

import im.xingzhe.activity.bluetooth.GenericSyncActivity;
import im.xingzhe.devices.sync.BrytonSyncTask;

public class BrytonRecordActivity extends GenericSyncActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startSync();
    }

    @Override
    protected String getDeviceClassName() {
        return BrytonSyncTask.class.getName();
    }
}
