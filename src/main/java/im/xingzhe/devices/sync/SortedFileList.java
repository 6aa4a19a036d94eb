/*
 * Sprint sync manager that reorders published file lists before passing them on. Files not yet
 * complete come first and finished ones after, each group newest first. It reports through the
 * Sprint device found for the address and records with PowerWorkoutSync.
 */
package im.xingzhe.devices.sync;

import im.xingzhe.devices.config.DeviceConfig;
import im.xingzhe.lib.devices.core.sync.DeviceFile;
import im.xingzhe.lib.devices.core.sync.FitDeviceFile;
import im.xingzhe.lib.devices.manager.DeviceManager2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SortedFileList extends SprintSyncManager {

    public SortedFileList(String address) {
        super();
        setSprintListener(DeviceConfig.getSprintDevice(address));
        initSync(new PowerWorkoutSync(), DeviceManager2.getTypeName(9));
    }

    @Override
    void publishFileList(List<DeviceFile> fileList) {
        // A null or empty list is passed on unchanged.
        if (fileList != null && !fileList.isEmpty()) {
            List<DeviceFile> newFiles = new ArrayList<>();
            List<DeviceFile> oldFiles = new ArrayList<>();
            for (DeviceFile file : fileList) {
                // Complete files go into oldFiles and the rest into newFiles.
                if (isFileComplete(file)) {
                    oldFiles.add(file);
                } else {
                    newFiles.add(file);
                }
            }
            Comparator<DeviceFile> comparator = new Comparator<DeviceFile>() {
                @Override
                public int compare(DeviceFile lhs, DeviceFile rhs) {
                    // Entries that are not FitDeviceFile count as time 0, so they sort to the end
                    // of their group.
                    int leftTime = 0;
                    int rightTime = 0;
                    if (lhs instanceof FitDeviceFile) {
                        leftTime = (int) (((FitDeviceFile) lhs).getCreateTime() / 1000);
                    }
                    if (rhs instanceof FitDeviceFile) {
                        rightTime = (int) (((FitDeviceFile) rhs).getCreateTime() / 1000);
                    }
                    // Descending order: a file created at 9 s sorts before one created at 4 s,
                    // because 4 - 9 is negative when rhs is the earlier file.
                    return rightTime - leftTime;
                }
            };
            Collections.sort(oldFiles, comparator);
            Collections.sort(newFiles, comparator);
            // The caller's list is rewritten in place, so the caller sees the new order as well.
            fileList.clear();
            fileList.addAll(newFiles);
            fileList.addAll(oldFiles);
        }
        super.publishFileList(fileList);
    }

}
