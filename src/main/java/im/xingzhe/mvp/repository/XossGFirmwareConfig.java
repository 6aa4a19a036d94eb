/*
 * Builds the firmware description JSON URL per device model by inserting the model string between
 * the XOSS_G folder and firmware_android.json. The firmware location it returns is the absolute
 * path of fw_xoss_g inside the directory that DeviceServiceLocator returns for argument 17.
 */
package im.xingzhe.mvp.repository;

import im.xingzhe.lib.devices.core.d.DeviceServiceLocator;

import java.io.File;

public class XossGFirmwareConfig extends SprintFirmwareLoader {

    /**
     * The model string is inserted unchanged into the description URL path.
     */
    private String deviceModel;
    public XossGFirmwareConfig(String deviceModel) {
        this.deviceModel = deviceModel;
    }

    @Override
    public String getFirmwareJsonUrl() {
        return buildFirmwareUrl();
    }

    private String buildFirmwareUrl() {
        return "https://files.example/XOSS_G/" + this.deviceModel + "/firmware_android.json";
    }

    @Override
    public String getFirmwareUrl() {
        //获取已经下载好的固件
        String backupPath = DeviceServiceLocator.getAddressOrNull(17,null);
        File file = new File(backupPath, "fw_xoss_g");
        String result = file.getAbsolutePath();

        return result;
    }
}
