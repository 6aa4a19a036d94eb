/*
 * Sprint file sync that also opens the directory looked up with code 9 for the address, recording
 * through WorkoutRecorder(3).
 */
package im.xingzhe.devices.sync;

import im.xingzhe.lib.devices.core.d.DeviceServiceLocator;
import im.xingzhe.lib.devices.sprint.sync.SprintFileSync;

public class WorkoutTrackRecord extends SprintFileSync {

    public WorkoutTrackRecord(String address, String dir) {
        super(address, dir);
        openFile(DeviceServiceLocator.getAddressOrNull(9, address),
                new WorkoutRecorder(3));
    }

}
