package im.xingzhe.lib.devices.ble.xingzhex1;

/**
 * 数据更新回调.
 */
public interface DisplayCallback {
    /**
     * 更新指定数据.
     * @param index
     * @param value
     * @param extra
     */
    void updateValues(int index, float value, int extra);

    /**
     * 更新全部数据.
     * @param displayData
     */
    void setDisplayData(X1DisplayData displayData);

    /**
     * 发送全部数据.
     * @param displayData
     */
    void sendDisplayData(X1DisplayData displayData);

    /**
     * 是否已连接.
     * @return
     */
    boolean isConnected();

    /**
     * 重置.
     */
    void reset();
}
