package im.xingzhe.calc.gps;

/**
 * GPS 心跳
 */
public interface GpsHeartbeat {

    /**
     * 当 GPS 点刷新的时候调用
     */
    void onLocated(boolean located);

    /**
     * 心跳激活或关闭
     */
    void setActive(boolean isActive);

}
