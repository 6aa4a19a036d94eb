/*
 * Builds a SprintFileSync for one address, using the type-14 address lookup both for the
 * superclass and for openFile, with a WorkoutRecorder of sport type 4 receiving the data.
 */
package im.xingzhe.devices.sync;

import im.xingzhe.lib.devices.core.d.DeviceServiceLocator;
import im.xingzhe.lib.devices.sprint.sync.SprintFileSync;

public class SprintSyncTask extends SprintFileSync {

    public SprintSyncTask(String address) {
        super(address, DeviceServiceLocator.getAddressOrNull(14, address));
        WorkoutRecorder recorder = new WorkoutRecorder(4);
        openFile(
                DeviceServiceLocator.getAddressOrNull(14, address),
                recorder);
    }
}
