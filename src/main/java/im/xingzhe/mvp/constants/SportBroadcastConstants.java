/*
 * String keys for sport broadcasts: a status namespace, action names built on a shared prefix, and
 * a GPS state key.
 */
package im.xingzhe.mvp.constants;

public class SportBroadcastConstants {

    public static final String STATUES_NAMESPACE = "im.xingzhe.sport.statues";

    /**
     * Each action constant appends a suffix to this prefix, so ACTION_STOP_SPORT is
     * "im.xingzhe.action.COMMAND_STOP_SPORT".
     */
    public static final String ACTION_PREFIX = "im.xingzhe.action.";
    /** 开始运动命令 */
    public static final String ACTION_START_SPORT = ACTION_PREFIX + "COMMAND_START_SPORT";
    /** 停止运动命令 */
    public static final String ACTION_STOP_SPORT = ACTION_PREFIX + "COMMAND_STOP_SPORT";
    /** 运动状态 */
    public static final String ACTION_SPORT_STATUE = ACTION_PREFIX + "SPORT_STATUE";
    /** GPS定位状态 */
    public static final String GPS_LOCATE_STATE_KEY = "GPS_LOCATE_STATE";
}
