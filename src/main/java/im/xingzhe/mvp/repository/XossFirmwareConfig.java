/*
 * Gives the firmware loader a fixed URL for the firmware description JSON, and returns as firmware
 * location the absolute path of fw_xoss inside the directory that DeviceServiceLocator returns for
 * argument 9.
 */
package im.xingzhe.mvp.repository;

import im.xingzhe.lib.devices.core.d.DeviceServiceLocator;

import java.io.File;

/**
 * XOSS 固件说明文件地址与本地固件路径
 */
public class XossFirmwareConfig extends SprintFirmwareLoader {

    /**
     * 固件说明文件地址
     */
    public static final String FIRMWARE_JSON_URL = "https://files.example/XOSS/firmware.json";

    @Override
    public String getFirmwareUrl() {
        //获取已经下载好的固件
        String backupPath = DeviceServiceLocator.getAddressOrNull(9,null);
        File file = new File(backupPath, "fw_xoss");
        String result = file.getAbsolutePath();

        return result;
    }

    @Override
    public String getFirmwareJsonUrl() {
        return FIRMWARE_JSON_URL;
    }
}
