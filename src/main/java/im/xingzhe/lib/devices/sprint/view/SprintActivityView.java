/*
 * Adds a page title, a setter for the current file id and the host Activity to the sync start and
 * stop callbacks.
 */
package im.xingzhe.lib.devices.sprint.view;

import android.app.Activity;

public interface SprintActivityView extends SyncCallback {
    
    String getPageTitle();
    void setCurrentFileId(long id);
    
    Activity getActivity();
}
