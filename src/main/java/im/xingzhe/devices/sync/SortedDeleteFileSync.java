/*
 * Sprint file sync that opens its directory with a WorkoutRecorder tied to the device address,
 * orders listed files oldest first, and can delete every listed file from the device.
 */
package im.xingzhe.devices.sync;

import im.xingzhe.lib.devices.core.d.DeviceServiceLocator;
import im.xingzhe.lib.devices.core.sync.DeviceFile;
import im.xingzhe.lib.devices.core.sync.FitDeviceFile;
import im.xingzhe.lib.devices.sprint.sync.SprintFileSync;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SortedDeleteFileSync extends SprintFileSync {

    public SortedDeleteFileSync(String address) {
        // The same lookup runs again below to get the directory passed to openFile.
        super(address, DeviceServiceLocator.getAddressOrNull(17, address));

        String dir = DeviceServiceLocator.getAddressOrNull(17, address);
        WorkoutRecorder workoutRecorder = new WorkoutRecorder(5);
        workoutRecorder.setDeviceAddress(address);
        openFile(dir, workoutRecorder);
    }

    @Override
    protected void setFiles(List<DeviceFile> files) {
        // Files are sorted ascending by creation time in whole seconds. For example, 5000 ms and
        // 3000 ms become 5 and 3, so the 3000 ms file comes first. Any entry that is not a
        // FitDeviceFile makes the cast throw.
        Collections.sort(files, new Comparator<DeviceFile>() {
            @Override
            public int compare(DeviceFile lhs, DeviceFile rhs) {
                int leftTime = (int) (((FitDeviceFile) lhs).getCreateTime() / 1000);
                int rightTime = (int) (((FitDeviceFile) rhs).getCreateTime() / 1000);
                return leftTime - rightTime;
            }
        });
        super.setFiles(files);
    }

    public void reset() {
        // Deletes each listed file by name on the device transport. The local list is not changed
        // here.
        for (DeviceFile file : getFiles()) {
            getTransport().delete(file.getName());
        }
    }

}
