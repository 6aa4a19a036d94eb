/*
 * Sets up a Sprint sync that uses the type-14 directory from DeviceManager2, or, when that is
 * null, an external directory named "." plus the address without colons, with a WorkoutRecorder of
 * sport type 0.
 */
package im.xingzhe.devices.sync;

import im.xingzhe.devices.config.DeviceConfig;
import im.xingzhe.lib.devices.manager.DeviceManager2;
import im.xingzhe.util.FileUtils;

public class DefaultSyncTask extends SprintSyncManager {

    public DefaultSyncTask(String address) {
        String externalDir = DeviceManager2.getTypeName(14);
        if (externalDir == null) {
            externalDir = FileUtils.buildExternalDirectoryPath(new String[]{"." + address.replaceAll(":", "")});
        }
        setSprintListener(DeviceConfig.getSprintDevice(address));
        initSync(new WorkoutRecorder(0), externalDir);
    }
}
