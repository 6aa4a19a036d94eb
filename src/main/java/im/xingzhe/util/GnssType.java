package im.xingzhe.util;

/**
 * 常用GNSS卫星系统
 */
public enum GnssType {
    /**
     * GPS卫星系统
     */
    NAVSTAR,
    /**
     * 俄罗斯卫星系统
     */
    GLONASS,
    /**
     * 日本卫星系统
     */
    QZSS,
    /**
     * 中国北斗卫星系统
     */
    BEIDOU;
}
