package im.xingzhe.lib.devices.core.sync;

import java.util.List;

/**
 * status carries DeviceFileStatus.getValue() numbers. reason is null when the status was sent
 * without a detail.
 */
public interface SyncListener {

    /**
     * 设备的一个字节
     * @param cmd 字节
     */
    void notifyByte(byte cmd);

    /**
     * 文件传输的进度回调
     * @param file 文件
     * @param progress 进度
     */
    void notifyProgress(DeviceFile file, float progress);

    /**
     * 文件传输状态回调
     * @param file 文件
     * @param status 状态
     * @param reason 说明
     */
    void notifyStatus(DeviceFile file, int status, String reason);

    /**
     * 设备文件列表
     * @param fileList 文件列表
     */
    void notifyList(List<DeviceFile> fileList);

}
