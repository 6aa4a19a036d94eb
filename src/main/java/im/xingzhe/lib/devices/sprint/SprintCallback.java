package im.xingzhe.lib.devices.sprint;

/**
 * Sprint 设备事件回调接口
 */

public interface SprintCallback {

    /**
     * 某一帧进度更新
     * @param frame 对应帧
     * @param progress 当前帧进度
     */
    void onProgress(SprintFrame frame, float progress);

    /**
     * 某一帧传输完成
     * @param frame 对应帧
     * @param status 帧响应状态
     * @param data 响应数据
     */
    void onResponse(SprintFrame frame, int status, byte[] data);

    /**
     * 需要上报的帧
     * @param message 上报信息
     */
    void onMessage(String message);
}
