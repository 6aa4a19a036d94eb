/*
 * Holds one FitDeviceFile together with two flags, whether the file is selected and whether it has
 * been synced; both flags start false.
 */
package im.xingzhe.model;

import im.xingzhe.lib.devices.core.sync.FitDeviceFile;

public class XossGMemoryBean {

    FitDeviceFile deviceFile;
    boolean isSelected;

    public FitDeviceFile getDeviceFile() {
        return deviceFile;
    }

    public void setDeviceFile(FitDeviceFile deviceFile) {
        this.deviceFile = deviceFile;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    boolean isSynced;

    public boolean isSynced() {
        return isSynced;
    }

    public void setSynced(boolean synced) {
        isSynced = synced;
    }
}
