/*
 * Numeric status codes for device files; they are stored in BaseDeviceFileSync's status cache and
 * passed to listeners, and fromValue maps a code back to its constant.
 */
package im.xingzhe.lib.devices.core.sync;

/**
 * 设备文件同步状态
 */
public enum  DeviceFileStatus{

    /** none */
    STATUS_NONE(0),

    /** 文件同步完毕 */
    STATUS_SYNCED(1),

    /** 该项目正在同步 */
    STATUS_SYNCING(2),

    /** 该项目同步失败 */
    STATUS_SYNC_FAIL(3),

    /** 排队等待同步中 */
    STATUS_SYNC_PENDING(4),

    /** 下载中 */
    STATUS_DOWNLOADING(5),

    /** 下载失败 */
    STATUS_DOWNLOAD_FAIL(6),

    /** 下载完毕 */
    STATUS_DOWNLOADED(7),

    /** 需要升级 */
    STATUS_NEED_UPGRADE(8),

    /** 该项目已经被删除了 */
    STATUS_DELETED(9),
    /** 删除失败 */
    STATUS_DELETE_FAIL(10),

    STATUS_DELETED_ALL(12),
    STATUS_DELETE_ALL_FAIL(13),

    /**
     * Code 11 is declared after 12 and 13, so ordinal order differs from value order; compare or
     * store getValue(), not ordinal().
     */
    STATUS_GET_FILE_LIST_FAIL(11);

    private int value;
    DeviceFileStatus(int value){
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * Uses a linear scan and returns null for any code no constant carries, such as 14 or -1.
     */
    public static DeviceFileStatus fromValue(int value) {
        for (DeviceFileStatus status : values()) {
            if (status.value == value) {
                return status;
            }
        }
        return null;
    }
}
