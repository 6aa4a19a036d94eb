package im.xingzhe.lib.devices.core.sync;

import android.os.Bundle;

// as factory for SyncTask
public interface SyncProvider {

    /**
     * May return null, and SyncConnection then never notifies its listener.
     */
    SyncTask openSession(String taskName, String groupKey, Bundle args);
}
