/*
 * Adds only a constructor that passes the device address and directory to SprintFileSync.
 */
package im.xingzhe.lib.devices.sprint.sync;

import im.xingzhe.lib.devices.sprint.SprintCallback;

public abstract class SprintFileSyncImpl extends SprintFileSync implements SprintCallback {

    public SprintFileSyncImpl(String deviceAddr, String path) {
        super(deviceAddr, path);
    }
}
