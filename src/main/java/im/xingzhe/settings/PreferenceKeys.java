/*
 * Collects the string keys used to store values in SharedPreferences, plus two integer on/off
 * values and a nested set of sport type codes. RemoteSharedPrefs shows how several keys are used:
 * heart-rate and speed warning values and the v2 altitude keys hold numbers as strings,
 * KEY_SPORT_DATA_TYPES holds a comma-separated list, and the deprecated keys are kept so that
 * migration code can read them and remove them. Stored data is found only through these exact
 * strings, so changing a key's value leaves earlier saved values unreachable.
 */
package im.xingzhe.settings;

/**
 * 存储key
 */

public class PreferenceKeys {

    /**
     * 运动首页运动列表红点蓝点数量
     */
    public static final String KEY_SPORT_REDDOT_COUNT = "key_sport_reddot_count";
    /**
     * 我的页面蓝凑列表红点数量
     */
    public static final String KEY_MINE_REDDOT_COUNT = "key_mine_reddot_count";
    /**
     * 发现页面蓝凑列表红点数量
     */
    public static final String KEY_DISCOVERY_REDDOT_COUNT = "key_discovery_reddot_count";
    /**
     * 路书页面蓝凑列表红点数量
     */
    public static final String KEY_LUSHU_REDDOT_COUNT = "key_lushu_reddot_count";

    /**
     * Follows the same "_reddot_count" pattern as the count keys above.
     */
    public static final String KEY_CLUB_REDDOT_COUNT = "key_club_reddot_count";
    /**
     * 是否有心率新数据
     */
    public static final String KEY_HISTORY_HEARTRATE_REDDOT = "key_history_heartrate_reddot";
    /**
     * 是否有踏频新数据
     */
    public static final String KEY_HISTORY_CADENCE_REDDOT = "key_history_cadence_reddot";

    /**
     * 是否有功率新数据
     */
    public static final String KEY_HISTORY_POWER_REDDOT = "key_history_power_reddot";

    /**
     * 运动类型
     */
    public static final String KEY_SPORT_TYPE = "key_sport_type";

    /**
     * 运动数据类型
     */
    public static final String KEY_SPORT_DATA_TYPES = "key_sport_data_types";

    /**
     * 是否上传位置
     */
    public static final String KEY_UPLOAD_LOCATION = "key_upload_location";

    /**
     * 小屏设备是否常亮
     */
    public static final String KEY_DASHBOARD_LIGHT_ALWAYS = "key_dashboard_light_always";

    /**
     * 省电模式开关
     */
    public static final String KEY_BATTERY_SAVING_MODE = "key_battery_saving_mode";

    /**
     * GPS丢失时语音提示开关 (V2)
     */
    public static final String KEY_GPS_SOUND_ENABLED = "key_gps_sound_enabled_v2";

    /**
     * 高度来源 (已过期)
     */
    @Deprecated
    public static final String KEY_ALTITUDE_SOURCE = "key_altitude_source";

    /**
     * 高度来源V2
     */
    public static final String KEY_ALTITUDE_SOURCE_V2 = "key_altitude_source_v2";

    /**
     * 手动校正高度，校正值 (已过期)
     */
    @Deprecated
    public static final String KEY_MANUAL_ALTITUDE_ADJUST_VALUE = "key_manual_altitude_adjust_value";

    /**
     * 新版手动校正高度，校正值
     */
    public static final String KEY_MANUAL_ALTITUDE_ADJUST_VALUE_V2 = "key_manual_altitude_adjust_value_v2";

    /**
     * 是否启用TTS声音 (V2)
     */
    public static final String KEY_TTS_SOUND_ENABLED = "key_tts_sound_enabled_v2";

    /**
     * TTS按距离播报间隔
     */
    public static final String KEY_TTS_DISTANCE = "key_tts_distance";

    /**
     * TTS定时播报间隔
     */
    public static final String KEY_TTS_DURATION = "key_tts_duration";

    /**
     * 运动播报
     */
    public static final String SPORT_MESSAGE_ENABLE = "sport_message_enable";

    /**
     * 是否开启心率报警
     */
    public static final String KEY_HEART_RATE_WARNING_ENABLE = "key_heart_rate_warning_enable_v2";

    /**
     * 是否开启速度报警
     */
    public static final String KEY_SPEED_WARNING_ENABLE = "key_speed_warning_enable_v2";

    /**
     * 废弃 => 心率值
     */
    @Deprecated
    public static final String HEART_RATE_WARNING_VALUE = "heartrate_warning_value";

    /**
     * 心率值
     */
    public static final String KEY_HEART_RATE_WARNING_VALUE = "key_heart_rate_warning_value";

    /**
     * 速度值
     */
    public static final String KEY_SPEED_WARNING_VALUE = "key_speed_warning_value";

    /**
     * The stored value is looked up by this exact string, so it must keep the same text across
     * releases.
     */
    public static final String KEY_USER_ID = "key_user_id";

    public static final String KEY_IS_SIGN_OUT = "key_is_sign_out";

    public static final String KEY_APP_AUTO_FRONT = "key_app_auto_front";

    /**
     * 心率区间
     */
    public static final String HEART_RATE_SECTION = "heartrate_section";
    /**
     * 踏频区间
     */
    public static final String CADENCE_SECTION = "cadence_section";
    /**
     * 功率区间
     */
    public static final String POWER_SECTION = "power_section";

    /**
     * RemoteSharedPrefs stores this as an int with a default of 160, while the heart-rate and
     * speed warning values are stored as strings.
     */
    public static final String POWER_SECTION_MAX = "power_max";

    /**
     * 纬度
     */
    public static final String KEY_CUR_LATITUDE = "key_cur_latitude";
    /**
     * 经度
     */
    public static final String KEY_CUR_LONGITUDE = "key_cur_longitude";

    /**
     * 当前城市
     */
    public static final String KEY_CUR_CITY = "key_cur_city";
    /**
     * 当前省份
     */
    public static final String KEY_CUR_PROVINCE = "key_cur_province";

    /**
     * Its value has the same spelling as its constant name, as most keys in this class do.
     */
    public static final String KEY_WHEEL_LENGTH = "key_wheel_length";
    /**
     * Pebble手表
     */
    public static final String KEY_PEBBLE_WATCH = "key_pebble_watch";
    /**
     * Android Wear
     */
    public static final String KEY_ANDROID_WEAR = "key_android_wear";
    /**
     * 腾讯手表
     */
    public static final String KEY_TENCENT_WATCH = "key_tencent_watch";

    /**
     * Sits with the other watch keys above.
     */
    public static final String KEY_MAIBU_WATCH = "key_maibu_watch";

    /**
     * These three keys share the "key_x1_" prefix in their stored names.
     */
    public static final String KEY_X1_PERIMETERS = "key_x1_perimeters";
    public static final String KEY_X1_UNIT = "key_x1_unit";
    public static final String KEY_X1_WEIGHT = "key_x1_weight";

    /**
     * Its stored string matches the constant name in lower case.
     */
    public static final String KEY_BICI_AUTO_CONNECT = "key_bici_auto_connect";

    /**
     * Three interval keys; their units are not defined in this class.
     */
    public static final String KEY_SELF_LOCATION_UPLOAD_INTERVAL = "key_self_location_upload_interval";
    public static final String KEY_BAIDU_LOCATION_INTERVAL = "key_baidu_location_interval";
    public static final String KEY_GPS_LOCATION_INTERVAL = "key_gps_location_interval";

    /**
     * Its stored string matches the constant name in lower case.
     */
    public static final String KEY_BLE_AUTO_CONNECT_ENABLE = "key_ble_auto_connect_enable";

    /**
     * KEY_WEATHER_WIND_SPEED and KEY_WEATHER_WIND_DEG below are two separate keys, each with its
     * own entry.
     */
    public static final String KEY_WEATHER_WIND_SPEED = "key_weather_wind_speed";

    public static final String KEY_WEATHER_WIND_DEG = "key_weather_wind_deg";

    /**
     * Integer values for switch-style settings: 0 means off and 1 means on.
     */
    public static final int STATE_OFF = 0;
    public static final int STATE_ON = 1;

    /**
     * 微信支付成功
     */
    public static final String WECHAT_PAY_SUCCESS = "wechat_pay_success";
    /**
     *  合并运动红点
     */
    public static final String MERGE_WORKOUT_RED_HOT = "merge_workout_red_hot";
    /**
     *  运动设置新功能红点
     */
    public static final String SPORT_SETTING_NEW_RED_HOT = "sport_setting_new_red_hot";
    /**
     *  隐藏活动红点
     */
    public static final String HIDDEN_WORKOUT_RED_HOT = "hidden_workout_red_hot";
    /**
     *  地图切换红点
     */
    public static final String SPORT_SWITCH_MAP_RED_HOT = "sport_switch_map_red_hot";
    /**
     *  广告缓存
     */
    public static final String DISCOVERY_AD_ARRAY_JSON = "discovery_ad_array_json";
    /**
     *  第三方广告服务器偏差时间
     */
    public static final String THIRD_AD_SERVER_OFFSET_TIME = "third_ad_server_offset_time";

    /**
     * 商城Tab小红点类型
     */
    public static final String MAIN_TAB_SHOP_BADGE_TYPE = "main_tab_shop_badge_type";
    /**
     * 商城Tab小红点名字
     */
    public static final String MAIN_TAB_SHOP_BADGE_NAME = "main_tab_shop_badge_name";
    /**
     * 商城Tab小红点时间
     */
    public static final String MAIN_TAB_SHOP_BADGE_TIME = "main_tab_shop_badge_time";
    /**
     * 商城Tab小红点点击
     */
    public static final String MAIN_TAB_SHOP_BADGE_CLICK = "main_tab_shop_badge_click";
    /**
     * X-Guide引导页
     */
    public static final String XOSS_G_GUIDE = "xoss_g_guide";

    /**
     * A non-static inner class, but it holds only compile-time constants, so the codes can be read
     * as PreferenceKeys.SportTypeCodes.CODE_1 without any instance.
     */
    public class SportTypeCodes {

        /**
         * Plain codes 1 to 5; nothing in this class maps them to names.
         */
        public static final int CODE_1 = 1;
        public static final int CODE_2 = 2;
        public static final int CODE_3 = 3;
        public static final int CODE_4 = 4;
        public static final int CODE_5 = 5;
    }
}
