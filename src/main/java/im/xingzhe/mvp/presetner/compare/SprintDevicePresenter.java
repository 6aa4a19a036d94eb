/*
 * Extends the Sprint file-sync listener with a callback for when the Sprint device is ready.
 */
package im.xingzhe.mvp.presetner.compare;

import im.xingzhe.lib.devices.sprint.callbacks.FileSyncListener;

public interface SprintDevicePresenter extends FileSyncListener{

    void onSprintReady();

}
