/*
 * Keeps the app's saved preferences behind one shared instance. Each getter reads a key and
 * returns a fixed default when nothing is stored, and each setter writes that key through putValue
 * from BaseSharedPreference, on top of the default SharedPreferences of the App context. Several
 * values go through RemoteSharedPrefs instead: the sign-out flag, user id, current location, the
 * X1 and interval settings, and the zone sections. The auto-notify flag opens the package
 * preferences file directly. Red-dot counts and per-sport options first turn an int into a key
 * name, and the last time, last location and server time add small derivations on top of stored
 * values.
 */
package im.xingzhe.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.baidu.mapapi.model.LatLng;

import im.xingzhe.App;
import im.xingzhe.util.BikeLogger;

public class AppSettings extends BaseSharedPreference {

    /**
     * The shared instance. init() always replaces it, while getInstance() creates it only when it
     * is still null.
     */
    private static AppSettings INSTANCE = null;

    /**
     * The same values as the *_MODE constants below; getDisplayMode falls back to SECOND, which is
     * 2.
     */
    public final static int INVALID = -1;
    public final static int DEFAULT = 0;
    public final static int FIRST = 1;
    public final static int SECOND = 2;

    private static final String SHOW_PASSWORD_TIMESTAMP_KEY = "showPasswordTimestamp"; // 下次邮箱用户显示设置密码的toast时间
    private static final String SHOW_FOLLOW_PROMPT_KEY = "showFollowPrompt";

    private static final String POWER_SAVING_TOAST_KEY = "powerSavingModeToast";

    private static final String SHOW_GUIDE_SPORT_KEY = "showGuideSport";
    private static final String SHOW_GUIDE_SPORT_MAP_KEY = "showGuideSportMap";
    private static final String SHOW_GUIDE_CREATE_CLUB_KEY = "showGuideCreateClub";
    private static final String SHOW_GUIDE_JOIN_CLUB_KEY = "showGuideJoinClub";
    private static final String SHOW_GUIDE_WATERMARK_KEY = "showGuideWatermark";

    private static final String SHOW_SEGMENT_PROMPT_KEY = "showSegmentPrompt";

    private static final String SHOW_MEDAL_ADD_PROMPT_KEY = "showMadelAddPrompt";

    private final static String SHOW_NEW_MEDAL_KEY = "show_new_medal";

    private final static String HAS_NEW_SEGMENT_KEY = "has_new_segment";

    private final static String IS_ZTE_DEVICE_KEY = "is_zte_device";

    private final static String BIKE_PLACE_REFRESH_KEY = "bike_place_refresh";
    private final static String BIKE_PLACE_COLLECTION_REFRESH_KEY = "bike_place_collection_refresh";

    private final static String NEED_SHOW_TRAINING_TIPS_KEY = "need_show_training_tips"; // 第一次进入自由训练时显示
    private final static String NEED_SHOW_OTHER_SPORT_TIPS_KEY = "need_show_other_sport_tips"; // 第一次进入其他运动项目时显示

    // camera
    private static final String CAMERA_FLASH_STATUS_KEY = "camera_flash_status";
    private static final String CAMERA_FULL_SCREEN_KEY = "camera_full_screen";

    public static final String NIGHT_MODE_KEY = "key_night_mode";
    public static final String DISPLAY_MODE_KEY = "key_display_mode";
    public static final String DASHBOARD_STATE_KEY = "key_dashboard_state";
    public static final String SYNC_QQ_HEALTH_KEY = "sync_qq_health";
    public static final String AUTO_UPLOAD_MODE_KEY = "auto_upload_mode";
    public static final String MOBILE_BIND_TIPS_KEY = "showMobileBindTips";
    public static final String USER_INSURANCE_BADGE_KEY = "key_show_user_insurance_badge";
    public static final String FW_TEST_MODE_KEY = "key_fw_test_mode";
    public static final String ANT_PLUS_ENABLED_KEY = "key_ant_plus_is_enabled";
    public static final String SHOW_SPRINT_PROMPT_KEY = "key_show_sprint_prompt";
    public static final String SHOW_SPRINT_ABOUT_FLAG_KEY = "key_show_sprint_about_sprint_flag";
    public static final String DUMP_LOG_AFTER_STOP_KEY = "key_dump_log_after_stop_sport";
    public static final String TEAM_LOCATION_INTERVAL_KEY = "team_location_get_interval";
    public static final String UMENG_PUSH_ENABLE_KEY = "umeng_push_enable";
    public static final String HUANXIN_ENABLE_KEY = "huanxin_enable";
    public static final String COMPASS_ENABLE_KEY = "compass_enable";
    public static final String FIRST_TIME_WORKOUT_KEY = "first_time_workout";
    public static final String LAST_PROVINCE_ID_KEY = "last_province_id";
    public static final String SERVERS_SUB_SYSTEM_TIME_KEY = "servers_sub_system_time";
    public static final String MAIN_CLUB_AUTH_KEY = "key_main_club_auth";

    public static final int DEFAULT_MODE = 0;
    public static final int FIRST_MODE = 1;
    public static final int SECOND_MODE = 2;
    private final static String OTHER_OPTION_KEY = "key_other_option_index";
    private final static String WALKING_OPTION_KEY = "key_walking_option_index";
    private final static String RUNNING_OPTION_KEY = "key_running_option_index";
    private final static String CYCLING_OPTION_KEY = "key_cycling_option_index";
    private final static String TRAINING_OPTION_KEY = "key_training_option_index";
    private final static String SWIMMING_OPTION_KEY = "key_swimming_option_index";
    private final static String SKIING_OPTION_KEY = "key_skiing_option_index";

    //个人单元格配踏频
    private static final String PERSONAL_CADENCE_KEY = "personal_cadence";

    private static final String VERSION_CLICK_KEY = "version_click";

    private static final String VERSION_CODE_KEY ="version_code"; // 当前安装程序的版本号

    private static final String DISPLAY_WIDTH_KEY = "display_width";

    //我的项目，这个默认3
    private static final String MINE_SPORT_TYPE_KEY = "mine_sport_type";

    //排行榜项目，这个默认3
    private static final String RANK_SPORT_TYPE_KEY = "rank_sport_type";

    private static final String RANK_TIME_TYPE_KEY = "rank_time_type";
    private static final String RANK_TEAM_TYPE_INDEX_KEY = "rank_team_type_index";

    private static final String DASHBOARD_UPDATE_TIME_KEY = "key_dashboard_update_time";

    private static final String GOOGLE_HOST_KEY = "googleHost";

    private static final String PASSWORD_KEY = "password";

    private static final String EVENT_ID_KEY = "eventId";
    private static final String EVENT_TYPE_KEY = "eventType";

    private static String LOGIN_STYLE_KEY = "login_style";
    private static final String EMAIL_KEY ="email";

    private static final String USERNAME_KEY = "username";

    private static final String LAST_LATITUDE_KEY = "lastLatitude";

    private static final String LAST_LONGITUDE_KEY = "lastLongitude";

    private static final String USER_STATUS_KEY = "userStatus";

    private static final String USER_PHONE_KEY = "userPhone";

    private static final String PROFILE_BG_INDEX_KEY = "profileBgIndex";

    private static final String BICI_AUTO_NOTIFY_KEY = "bici_auto_notify";

    private final static String NEED_SETUP_CLUB_KEY = "key_need_setup_club";

    /**
     * In-memory copy of "lastBiciTime". Only getLastTime and setLastTime touch it, and a value of
     * zero or below means it has not been loaded yet.
     */
    private long cachedTime;

    /**
     * The preferences come from App.getInstance(), so the application object must exist before the
     * first init() or getInstance() call.
     */
    private AppSettings() {
        super(PreferenceManager.getDefaultSharedPreferences(App.getInstance()));
        initialize();
    }

    /**
     * Builds a fresh instance even if one already exists, which also drops the cachedTime of the
     * old one.
     */
    public static void init() {
        INSTANCE = new AppSettings();
    }

    /**
     * Lazy creation on first use; later calls return the same object until init() replaces it.
     */
    public static AppSettings getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new AppSettings();
        }
        return INSTANCE;
    }

    private void initialize() {
    }

    /**
     * Turns the tab type into its key through redDotKeyFor and returns 0 when no count is stored.
     */
    public int getRedDotCount(int type) {
        String key = this.redDotKeyFor(type);
        return this.getInt(key, 0);
    }

    /**
     * Uses the same type-to-key mapping as getRedDotCount, so a count written for type 3 is read
     * back by getRedDotCount(3).
     */
    public void setRedDotCount(int type, int count) {
        String key = this.redDotKeyFor(type);
        this.putValue(key, count);
    }

    public boolean isShowFollowPrompt() {
        return getBoolean(SHOW_FOLLOW_PROMPT_KEY, false);
    }

    public void setShowFollowPrompt(boolean show) {
        putValue(SHOW_FOLLOW_PROMPT_KEY, show);
    }

    public boolean isShowMedalAddPrompt() {
        return getBoolean(SHOW_MEDAL_ADD_PROMPT_KEY, false);
    }

    public void setShowMedalAddPrompt(boolean show) {
        putValue(SHOW_MEDAL_ADD_PROMPT_KEY, show);
    }

    /**
     * Defaults to SECOND (2) when no mode has been stored.
     */
    public int getDisplayMode() {
        return getInt(DISPLAY_MODE_KEY, SECOND);
    }

    public void setDisplayMode(int mode) {
        putValue(DISPLAY_MODE_KEY, mode);
    }

    /**
     * The key depends on the sport type through optionKeyFor; for example, type 3 reads
     * "key_cycling_option_index" and returns 0 if it is unset.
     */
    public int getOptionIndex(int sportType) {
        String key = this.optionKeyFor(sportType);
        return this.getInt(key, 0);
    }

    /**
     * Writes under the key optionKeyFor picks; a type with no case there hands a null key to
     * putValue.
     */
    public void setOptionIndex(int sportType, int option) {
        String key = this.optionKeyFor(sportType);
        this.putValue(key, option);
    }

    /**
     * Returns 0 when no timestamp has been stored.
     */
    public long getShowPasswordTimestamp() {
        return getLong(SHOW_PASSWORD_TIMESTAMP_KEY, 0);
    }

    public void setShowPasswordTimestamp(long timestamp) {
        putValue(SHOW_PASSWORD_TIMESTAMP_KEY, timestamp);
    }

    /**
     * This flag and the other guide, prompt and power-saving toast flags below all read as false
     * until they are first written.
     */
    public boolean isShowGuideSport() {
        return getBoolean(SHOW_GUIDE_SPORT_KEY, false);
    }

    public void setShowGuideSport(boolean show) {
        putValue(SHOW_GUIDE_SPORT_KEY, show);
    }

    public boolean isShowGuideSportMap() {
        return getBoolean(SHOW_GUIDE_SPORT_MAP_KEY, false);
    }

    public void setShowGuideSportMap(boolean show) {
        putValue(SHOW_GUIDE_SPORT_MAP_KEY, show);
    }

    public boolean isShowGuideCreateClub() {
        return getBoolean(SHOW_GUIDE_CREATE_CLUB_KEY, false);
    }

    public void setShowGuideCreateClub(boolean show) {
        putValue(SHOW_GUIDE_CREATE_CLUB_KEY, show);
    }

    public boolean isShowGuideJoinClub() {
        return getBoolean(SHOW_GUIDE_JOIN_CLUB_KEY, false);
    }

    public void setShowGuideJoinClub(boolean show) {
        putValue(SHOW_GUIDE_JOIN_CLUB_KEY, show);
    }

    public boolean isShowGuideWatermark() {
        return getBoolean(SHOW_GUIDE_WATERMARK_KEY, false);
    }

    public void setShowGuideWatermark(boolean show) {
        putValue(SHOW_GUIDE_WATERMARK_KEY, show);
    }

    public boolean isShowSegmentPrompt() {
        return getBoolean(SHOW_SEGMENT_PROMPT_KEY, false);
    }

    public void setShowSegmentPrompt(boolean show) {
        putValue(SHOW_SEGMENT_PROMPT_KEY, show);
    }

    public boolean isPowerSavingModeToast() {
        return getBoolean(POWER_SAVING_TOAST_KEY, false);
    }

    public void setPowerSavingModeToast(boolean toast) {
        putValue(POWER_SAVING_TOAST_KEY, toast);
    }

    public boolean isSyncQqHealth() {
        return getBoolean(SYNC_QQ_HEALTH_KEY, false);
    }
    public void setSyncQqHealth(boolean isSync) {
        putValue(SYNC_QQ_HEALTH_KEY, isSync);
    }

    /**
     * Returns 0 when no upload mode has been stored.
     */
    public int getAutoUploadMode() {
        return getInt(AUTO_UPLOAD_MODE_KEY, 0);
    }

    public void setAutoUploadMode(int mode) {
        putValue(AUTO_UPLOAD_MODE_KEY, mode);
    }

    /**
     * Falls back to a built-in host literal when no host has been saved.
     */
    public String getGoogleHost() {
        return getString(GOOGLE_HOST_KEY, "173.194.79.85");
    }

    public void setGoogleHost(String host) {
        putValue(GOOGLE_HOST_KEY, host);
    }
    /**
     * Maps the tab types 1 to 5 to their own count keys. Any other value leaves the key null, and
     * callers pass it on unchanged.
     */
    private String redDotKeyFor(int type) {
        String redDotKey = null;
        switch (type) {
            case 1:
                redDotKey = "key_sport_reddot_count";
                break;
            case 2:
                redDotKey = "key_mine_reddot_count";
                break;
            case 3:
                redDotKey = "key_discovery_reddot_count";
                break;
            case 4:
                redDotKey = "key_lushu_reddot_count";
                break;
            case 5:
                redDotKey = "key_club_reddot_count";
                break;
        }
        return redDotKey;
    }


    /** Whether the map's event and club list ends with its footer entry: on partner (ZTE) phones, whose list draws it. */
    public boolean isEventFooterEnabled() {
        // Reads the same stored flag as isZteDevice, so only setZteDevice changes this result; it
        // is false until that flag is written.
        return isZteDevice();
    }

    public boolean isNightMode() {
        return getBoolean(NIGHT_MODE_KEY, false);
    }

    public void setNightMode(boolean nightMode) {
        putValue(NIGHT_MODE_KEY, nightMode);
    }

    /**
     * Returns 3 when nothing is stored, one of the three values the setter accepts.
     */
    public int getDashboardState() {
        return getInt(DASHBOARD_STATE_KEY, 3);
    }

    // only states 3, 4 and 5 are stored
    public void setDashboardState(int dashboardState) {
        // Any other value is dropped without a write; for example, after setDashboardState(4) a
        // call to setDashboardState(2) leaves 4 in place.
        if (dashboardState == 5
                || dashboardState == 4
                || dashboardState == 3) {
            putValue(DASHBOARD_STATE_KEY, dashboardState);
        }
    }

    public void setDashboardUpdateTime(long time) {
        putValue(DASHBOARD_UPDATE_TIME_KEY, time);
    }

    /**
     * Returns 0 when no update time has been stored.
     */
    public long getDashboardUpdateTime() {
        return getLong(DASHBOARD_UPDATE_TIME_KEY, 0);
    }

    /**
     * Returns null when no name has been stored.
     */
    public String getUsername() {
        return getString(USERNAME_KEY, null);
    }

    public void setUsername(String username) {
        putValue(USERNAME_KEY, username);
    }

    /**
     * Kept in RemoteSharedPrefs rather than this store, and reads true until a value is written,
     * so a fresh install counts as signed out.
     */
    public boolean isSignedOut() {
        return RemoteSharedPrefs.getInstance().getBoolean("key_is_sign_out", true);
    }

    public void setSignedOut(boolean value) {
        RemoteSharedPrefs.getInstance().putValue("key_is_sign_out", value);
    }

    /**
     * Returns 80 when no value has been stored.
     */
    public int getPersonalCadence() { // 个人单元格配踏频
        return getInt(PERSONAL_CADENCE_KEY, 80);
    }

    public void setPersonalCadence(int step) {
        putValue(PERSONAL_CADENCE_KEY, step);
    }

    public int getVersionClick() {
        return getInt(VERSION_CLICK_KEY, 0);
    }

    public void setVersionClick(int click) {
        putValue(VERSION_CLICK_KEY, click);
    }

    /**
     * Returns 0 when no version code has been stored.
     */
    public int getVersionCode() {
        return getInt(VERSION_CODE_KEY, 0);
    }

    public void setVersionCode(int code) {
        putValue(VERSION_CODE_KEY, code);
    }

    public int getDisplayWidth() {
        return getInt(DISPLAY_WIDTH_KEY, 0);
    }

    public void setDisplayWidth(int width) {
        putValue(DISPLAY_WIDTH_KEY, width);
    }

    /**
     * The default 3 is the sport type that optionKeyFor maps to the cycling option key;
     * getRankSportType uses the same default.
     */
    public int getMineSportType() { // 我的项目，默认3
        return getInt(MINE_SPORT_TYPE_KEY, 3);
    }

    public void setMineSportType(int type) {
        putValue(MINE_SPORT_TYPE_KEY, type);
    }

    public int getRankSportType() { // 排行榜项目，默认3
        return getInt(RANK_SPORT_TYPE_KEY, 3);
    }

    public void setRankSportType(int type) {
        putValue(RANK_SPORT_TYPE_KEY, type);
    }

    /**
     * The rank time type and the team type index both return 0 until they are set.
     */
    public int getRankTimeType() {
        return getInt(RANK_TIME_TYPE_KEY, 0);
    }

    public void setRankTimeType(int type) {
        putValue(RANK_TIME_TYPE_KEY, type);
    }

    public int getRankTeamTypeIndex() {
        return getInt(RANK_TEAM_TYPE_INDEX_KEY, 0);
    }

    public void setRankTeamTypeIndex(int index) {
        putValue(RANK_TEAM_TYPE_INDEX_KEY, index);
    }

    /**
     * The event id and event type both return 0 until they are set.
     */
    public int getEventId() {
        return getInt(EVENT_ID_KEY, 0);
    }

    public void setEventId(int id) {
        putValue(EVENT_ID_KEY, id);
    }

    public int getEventType() {
        return getInt(EVENT_TYPE_KEY, 0);
    }

    public void setEventType(int type) {
        putValue(EVENT_TYPE_KEY, type);
    }

    /**
     * Only a getter exists in this class; it returns false when the flag is unset.
     */
    public boolean isFwTestMode() {
        return getBoolean(FW_TEST_MODE_KEY, false);
    }

    /**
     * The coordinates are stored as floats, so the doubles handed to setCurLocationInfo come back
     * with float precision. Both default to 0.0 when unset.
     */
    public LatLng getCurLocation() {
        double latitude = RemoteSharedPrefs.getInstance().getFloat("key_cur_latitude", (float) 0.0);
        double longitude = RemoteSharedPrefs.getInstance().getFloat("key_cur_longitude", (float) 0.0);

        return new LatLng(latitude, longitude);
    }

    /**
     * The city and the province each return null until setCurLocationInfo has stored them.
     */
    public String getCurCity() {
        return RemoteSharedPrefs.getInstance().getString("key_cur_city", null);
    }

    public String getCurProvince() {
        return RemoteSharedPrefs.getInstance().getString("key_cur_province", null);
    }

    /**
     * Logs the values first, then writes the four fields one by one to RemoteSharedPrefs, so the
     * reads above see them under the same keys.
     */
    public void setCurLocationInfo(double lat, double longtitude, String city, String province) {
        BikeLogger.logDebug("location", "setCurLocationInfoWithMP: " + lat + ", " + longtitude + ", " + city + ", " + province);

        // The casts to float match the getFloat reads in getCurLocation.
        RemoteSharedPrefs.getInstance().putValue("key_cur_latitude", (float) lat);
        RemoteSharedPrefs.getInstance().putValue("key_cur_longitude", (float) longtitude);
        RemoteSharedPrefs.getInstance().putValue("key_cur_city", city);
        RemoteSharedPrefs.getInstance().putValue("key_cur_province", province);
    }

    /**
     * Stores null as the province.
     */
    public void setCurLocationInfo(double lat, double longitude, String city) {
        this.setCurLocationInfo(lat, longitude, city, null);
    }

    /**
     * Stored in RemoteSharedPrefs under the same key as the int overload below.
     */
    public void setX1Perimeters(float x1Perimeters) {
        RemoteSharedPrefs.getInstance().putValue("key_x1_perimeters", x1Perimeters);
    }

    /**
     * Read as a float, with 2.133 returned when nothing is stored.
     */
    public float getX1Perimeters() {
        return RemoteSharedPrefs.getInstance().getFloat("key_x1_perimeters", 2.133f);
    }

    /**
     * Writes an int under the key that the float overload also uses.
     */
    public void setX1Perimeters(int x1Perimeters) {
        RemoteSharedPrefs.getInstance().putValue("key_x1_perimeters", x1Perimeters);
    }

    /**
     * Returns 1 when no unit has been stored; setX1Unit writes the same key.
     */
    public int getX1Unit() {
        return RemoteSharedPrefs.getInstance().getInt("key_x1_unit", 1);
    }

    public void setX1Weight(int weight) {
        RemoteSharedPrefs.getInstance().putValue("key_x1_weight", weight);
    }

    /**
     * Returns 120 when no weight has been stored.
     */
    public int getX1Weight() {
        return RemoteSharedPrefs.getInstance().getInt("key_x1_weight", 120);
    }

    public void setSelfLocationUploadInterval(int interval) {
        RemoteSharedPrefs.getInstance().putValue("key_self_location_upload_interval", interval);
    }

    /**
     * Returns -1 when unset, and so does getBaiduLocationInterval.
     */
    public int getSelfLocationUploadInterval() {
        return RemoteSharedPrefs.getInstance().getInt("key_self_location_upload_interval", -1);
    }

    public void setBaiduLocationInterval(int interval) {
        RemoteSharedPrefs.getInstance().putValue("key_baidu_location_interval", interval);
    }

    public int getBaiduLocationInterval() {
        return RemoteSharedPrefs.getInstance().getInt("key_baidu_location_interval", -1);
    }

    public void setGpsLocationInterval(int interval) {
        RemoteSharedPrefs.getInstance().putValue("key_gps_location_interval", interval);
    }

    /**
     * Unlike the two intervals above, this one falls back to 1000 rather than -1.
     */
    public int getGpsLocationInterval() {
        return RemoteSharedPrefs.getInstance().getInt("key_gps_location_interval", 1000);
    }

    public void setBleAutoConnectEnabled(boolean enable) {
        RemoteSharedPrefs.getInstance().putValue("key_ble_auto_connect_enable", enable);
    }

    /**
     * Returns false when the flag is unset.
     */
    public boolean isBleAutoConnectEnabled() {
        return RemoteSharedPrefs.getInstance().getBoolean("key_ble_auto_connect_enable", false);
    }

    /**
     * Goes through RemoteSharedPrefs, while the auto-notify flag next to it is stored another way.
     */
    public void setBiciAutoConnect(boolean auto) {
        RemoteSharedPrefs.getInstance().putValue("key_bici_auto_connect", auto);
    }

    public void setBiciAutoNotify(boolean auto) {
        // Opens the "<package>_preferences" file, the name the default preferences use, in
        // MODE_MULTI_PROCESS, which makes Android reload the file on open if another process has
        // changed it.
        SharedPreferences prefs = App.getInstance().getSharedPreferences(
                App.getInstance().getPackageName() + "_preferences", Context.MODE_MULTI_PROCESS);

        // apply() updates memory right away and writes to disk in the background.
        prefs.edit().putBoolean(BICI_AUTO_NOTIFY_KEY, auto).apply();
    }

    public boolean isBiciAutoNotify() {
        SharedPreferences prefs = App.getInstance().getSharedPreferences(
                App.getInstance().getPackageName() + "_preferences", Context.MODE_MULTI_PROCESS);
        // Reads true when the flag has never been written.
        return prefs.getBoolean(BICI_AUTO_NOTIFY_KEY, true);
    }

    /**
     * Also returns true when unset.
     */
    public boolean isBiciAutoConnect() {
        return RemoteSharedPrefs.getInstance().getBoolean("key_bici_auto_connect", true);
    }

    /**
     * Each zone section (heart rate, power, cadence) is kept as one string and reads as null until
     * it is set.
     */
    public void setHeartrateSection(String value) {
        RemoteSharedPrefs.getInstance().putValue("heartrate_section", value);
    }

    public String getHeartrateSection() {
        return RemoteSharedPrefs.getInstance().getString("heartrate_section", null);
    }

    public void setPowerSection(String value) {
        RemoteSharedPrefs.getInstance().putValue("power_section", value);
    }

    public String getPowerSection() {
        return RemoteSharedPrefs.getInstance().getString("power_section", null);
    }

    public void setCadenceSection(String value) {
        RemoteSharedPrefs.getInstance().putValue("cadence_section", value);
    }

    public String getCadenceSection() {
        return RemoteSharedPrefs.getInstance().getString("cadence_section", null);
    }

    /**
     * Returns -1 when no login style has been stored.
     */
    public int getLoginStyle() {
        return getInt(LOGIN_STYLE_KEY, -1);
    }

    public void setLoginStyle(int loginStyle) {
        putValue(LOGIN_STYLE_KEY, loginStyle);
    }

    public String getEmail() {
        return getString(EMAIL_KEY, null);
    }

    public void setEmail(String email) {
        putValue(EMAIL_KEY, email);
    }

    public String getPassword() {
        return this.getString(PASSWORD_KEY, null);
    }
    public void setPassword(String password) {
        putValue(PASSWORD_KEY, password);
    }

    /**
     * Kept in RemoteSharedPrefs and returns 0 when unset.
     */
    public int getUserId() {
        return RemoteSharedPrefs.getInstance().getInt("key_user_id", 0);
    }

    public void setUserId(int userId) {
        RemoteSharedPrefs.getInstance().putValue("key_user_id", userId);
    }

    /**
     * Loads the stored value once and then serves it from cachedTime.
     */
    public long getLastTime() {
        // When nothing is stored, the current clock is returned and cached; for example, a first
        // call at time T returns T, and later calls keep returning T until setLastTime. A stored
        // value of zero or below is read again on every call.
        if (cachedTime <= 0) {
            cachedTime = this.getLong("lastBiciTime", System.currentTimeMillis());
        }
        return cachedTime;
    }

    /**
     * Updates the cache and the stored value together, so getLastTime returns this value without
     * reading the store.
     */
    public void setLastTime(long time) {
        this.cachedTime = time;
        putValue("lastBiciTime", this.cachedTime);
    }

    /**
     * The stored last position is kept as floats and returns 0 for each coordinate when unset.
     */
    public LatLng getLastLocation() {
        float latitude = getFloat(LAST_LATITUDE_KEY, 0);
        float longitude = getFloat(LAST_LONGITUDE_KEY, 0);

        // If both coordinates are zero, the current location from RemoteSharedPrefs is returned
        // instead, so a stored (0, 0) is treated as no stored position.
        if (latitude == 0 && longitude == 0) {
            return getCurLocation();
        }

        return new LatLng(latitude, longitude);
    }

    /**
     * location must not be null; each coordinate is cast to float before it is stored.
     */
    public void setLastLocation(LatLng location) {
        putValue(LAST_LATITUDE_KEY, (float) location.latitude);
        putValue(LAST_LONGITUDE_KEY, (float) location.longitude);
    }

    /**
     * Returns an empty string rather than null when no phone number is stored.
     */
    public String getUserPhone() {
        return getString(USER_PHONE_KEY, "");
    }

    public void setUserPhone(String phone) {
        putValue(USER_PHONE_KEY, phone);
    }

    public int getUserStatus() {
        return getInt(USER_STATUS_KEY, 0);
    }

    public void setUserStatus(int status) {
        putValue(USER_STATUS_KEY, status);
    }

    /**
     * Returns -1 when no background index has been stored.
     */
    public int getProfileBgIndex() {
        return getInt(PROFILE_BG_INDEX_KEY, -1);
    }

    public void setProfileBgIndex(int index) {
        putValue(PROFILE_BG_INDEX_KEY, index);
    }

    public boolean isZteDevice() {
        return getBoolean(IS_ZTE_DEVICE_KEY, false);
    }

    public void setZteDevice(boolean isZteDevice) {
        putValue(IS_ZTE_DEVICE_KEY, isZteDevice);
    }

    public boolean hasNewSegment() {
        return getBoolean(HAS_NEW_SEGMENT_KEY, false);
    }

    public void setHasNewSegment(boolean hasNewSegment) {
        putValue(HAS_NEW_SEGMENT_KEY, hasNewSegment);
    }

    /**
     * The training and other-sport tip flags both read true until they are turned off.
     */
    public boolean isNeedShowTrainingTips() {
        return getBoolean(NEED_SHOW_TRAINING_TIPS_KEY, true);
    }

    public void setNeedShowTrainingTips(boolean isNeedShow) {
        putValue(NEED_SHOW_TRAINING_TIPS_KEY, isNeedShow);
    }

    public boolean isNeedShowOtherSportTips() {
        return getBoolean(NEED_SHOW_OTHER_SPORT_TIPS_KEY, true);
    }

    public void setNeedShowOtherSportTips(boolean isNeedShow) {
        putValue(NEED_SHOW_OTHER_SPORT_TIPS_KEY, isNeedShow);
    }

    /**
     * Both refresh flags read false until they are set.
     */
    public boolean isBikePlaceRefresh() {
        return getBoolean(BIKE_PLACE_REFRESH_KEY, false);
    }

    public void setBikePlaceRefresh(boolean refresh) {
        putValue(BIKE_PLACE_REFRESH_KEY, refresh);
    }

    public boolean isBikePlaceCollectionRefresh() {
        return getBoolean(BIKE_PLACE_COLLECTION_REFRESH_KEY, false);
    }

    public void setBikePlaceCollectionRefresh(boolean refresh) {
        putValue(BIKE_PLACE_COLLECTION_REFRESH_KEY, refresh);
    }

    public void setShowNewMedal(boolean isNeedShow) {
        putValue(SHOW_NEW_MEDAL_KEY, isNeedShow);
    }

    public boolean isShowNewMedal() {
        return getBoolean(SHOW_NEW_MEDAL_KEY, false);
    }

    public int getCameraFlashStatus() {
        return this.getInt(CAMERA_FLASH_STATUS_KEY, 0);
    }

    public void setCameraFlashStatus(int status) {
        putValue(CAMERA_FLASH_STATUS_KEY, status);
    }

    public boolean isCameraFullScreen() {
        return getBoolean(CAMERA_FULL_SCREEN_KEY, false);
    }

    public void setCameraFullScreen(boolean fullScreen) {
        putValue(CAMERA_FULL_SCREEN_KEY, fullScreen);
    }

    /**
     * Reads true until it is set to false.
     */
    public boolean isNeedSetupClub() {
        return getBoolean(NEED_SETUP_CLUB_KEY, true);
    }

    public void setNeedSetupClub(boolean needSetup) {
        putValue(NEED_SETUP_CLUB_KEY, needSetup);
    }

    /**
     * time must be the server clock minus the local clock in milliseconds, because getServerTime
     * adds it to the local clock.
     */
    public void setServersSubSystemTime(long time) {
        // 这里存的是: server_system_time - local_system_time
        putValue(SERVERS_SUB_SYSTEM_TIME_KEY, time);
    }

    public long getServersSubSystemTime() {
        return getLong(SERVERS_SUB_SYSTEM_TIME_KEY, 0);
    }

    /**
     * Adds the stored offset to the local clock; for example, an offset of 500 with a local time
     * of 2000 gives 2500. With no offset stored, the result is the local time.
     */
    public long getServerTime() {
        return System.currentTimeMillis() + getLong(SERVERS_SUB_SYSTEM_TIME_KEY, 0);
    }

    /**
     * Returns true when the flag is unset.
     */
    public boolean isShowUserInsuranceBadge() {
        return getBoolean(USER_INSURANCE_BADGE_KEY, true);
    }

    public void setShowUserInsuranceBadge(Boolean showStatus) {
        putValue(USER_INSURANCE_BADGE_KEY, showStatus);
    }

    public static final String SHOW_OTHER_SLOPE_KEY = "key_show_other_slope";

    /**
     * Covers only the sport types 0, 1, 2, 3, 5, 6 and 8; any other value, such as 4 or 7, returns
     * null.
     */
    private String optionKeyFor(int sportType) {
        String key = null;
        switch (sportType) {
            case 3:
                key = CYCLING_OPTION_KEY;
                break;
            case 1:
                key = WALKING_OPTION_KEY;
                break;
            case 2:
                key = RUNNING_OPTION_KEY;
                break;
            case 0:
                key = OTHER_OPTION_KEY;
                break;
            case 6:
                key = SKIING_OPTION_KEY;
                break;
            case 5:
                key = SWIMMING_OPTION_KEY;
                break;
            case 8:
                key = TRAINING_OPTION_KEY;
                break;
        }
        return key;
    }

    /**
     * Writes the same key that getX1Unit reads.
     */
    public void setX1Unit(int unit) {
        RemoteSharedPrefs.getInstance().putValue("key_x1_unit", unit);
    }

    /** The account of the last sign-in or registration. */
    public void setLastLoginAccount(String account) {
        putValue("key_last_login_account", account);
    }

    /**
     * This flag and the last login account are written here but never read back in this class.
     */
    public void setNewUser(boolean newUser) {
        putValue("key_new_user", newUser);
    }

    /**
     * Returns 0 when no tip time has been stored.
     */
    public long getLastAccountTipTime() {
        return getLong("key_last_account_tip_time", 0);
    }

    public void setLastAccountTipTime(long time) {
        putValue("key_last_account_tip_time", time);
    }

    /** 1: the map shows the user's own position. */
    public int getShowMyLocation() {
        // Returns 1 when nothing is stored.
        return getInt("key_show_my_location", 1);
    }
}
