/*
 * Keeps the SharedPreferences file "multi_process_sp" matched between the main process and the
 * ":bg" process. Each write through putValue is saved locally and then broadcast to the other
 * process, whose receiver applies it without broadcasting it back. Local PreferenceListeners are
 * driven by the SharedPreferences change callback, so they hear both local writes and writes
 * applied from the other process. Typed getters add defaults and move values from old keys to the
 * current ones.
 */
package im.xingzhe.settings;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import im.xingzhe.App;
import im.xingzhe.util.BikeLogger;
import im.xingzhe.util.ProcessInfo;
import im.xingzhe.util.sound.TtsIntervalHelper;

import java.io.Serializable;
import java.util.HashSet;

/**
 * 跨进程SP数据(在主进程与后台进程间共享)
 */
public class RemoteSharedPrefs
        extends BaseSharedPreference
        implements ObservablePreferenceStore {

    public static final String PREFS_NAME = "multi_process_sp";
    private static final String TAG = "RemoteSharedPreference";
    /**
     * Compared with the current process name to decide which action to listen for and which to
     * send; any other process neither sends nor receives.
     */
    private static final String MAIN_PROCESS_NAME = App.getInstance().getPackageName();
    private static final String BG_PROCESS_NAME = App.getInstance().getPackageName() + ":bg";
    private static volatile RemoteSharedPrefs instance;

    /**
     * Each action is named for the process that receives it: the main process listens for MAIN,
     * and the bg process sends MAIN.
     */
    private String ACTION_MAIN_SP_CHANGED = "im.xingzhe.action.REMOTE_SP_CHANGED_MAIN";
    private String ACTION_BG_SP_CHANGED = "im.xingzhe.action.REMOTE_SP_CHANGED_BG";
    private String EXTRA_KEY = "EXTRA_REMOTE_SP_CHANGED_KEY";
    private String EXTRA_VALUE = "EXTRA_REMOTE_SP_CHANGED_VALUE";
    private String EXTRA_REMOVED = "EXTRA_REMOTE_SP_CHANGED_REMOVED";
    /**
     * A set, so a listener added twice is stored and notified once.
     */
    private HashSet<PreferenceListener> listeners = new HashSet<>();

    private String currentProcessName;

    private RemoteSharedPrefs() {
        super(App.getInstance().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE));

        // Paired with unregisterListener in release, so listeners stop receiving callbacks after
        // destroy.
        registerListener(preferenceListener);
        currentProcessName = ProcessInfo.getProcessName();

        BikeLogger.logVerbose(TAG, "RemoteSharedPreference"
                + ", PROCESS_NAME_BG = " + BG_PROCESS_NAME
                + ", curProcessName = " + currentProcessName);

        // Only senders holding the app's signature permission "im.xingzhe.sport.statues" (its own processes) reach receiver.
        if (BG_PROCESS_NAME.equals(currentProcessName)) {
            // The bg process listens only for ACTION_BG_SP_CHANGED, which is the action the main
            // process sends.
            App.getInstance().registerReceiver(receiver, new IntentFilter(ACTION_BG_SP_CHANGED), "im.xingzhe.sport.statues", null);
        } else if (MAIN_PROCESS_NAME.equals(currentProcessName)) {
            App.getInstance().registerReceiver(receiver, new IntentFilter(ACTION_MAIN_SP_CHANGED), "im.xingzhe.sport.statues", null);
        }
    }

    public static RemoteSharedPrefs getInstance() {
        if (instance == null) {
            synchronized (RemoteSharedPrefs.class) {
                if (instance == null) {
                    instance = new RemoteSharedPrefs();
                }
            }
        }
        return instance;
    }

    /**
     * After destroy, the next getInstance builds a fresh instance and registers everything again.
     */
    public static void destroy() {
        if (instance != null) {
            instance.release();
            instance = null;
        }
    }

    @Override
    public boolean addListener(PreferenceListener listener) {
        return listeners.add(listener);
    }

    @Override
    public boolean removeListener(PreferenceListener listener) {
        return listeners.remove(listener);
    }

    @Override
    protected void release() {

        unregisterListener(preferenceListener);

        super.release();

        // unregisterReceiver throws if no receiver was registered, as happens in a process that is
        // neither main nor bg; the catch covers that case.
        try {
            App.getInstance().unregisterReceiver(receiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setHeartRateWarningValue(int heartRateWarningValue) {
        putValue(PreferenceKeys.KEY_HEART_RATE_WARNING_VALUE, String.valueOf(heartRateWarningValue));
    }

    public int getHeartRateWarningValue() {

        // One-time move of the old int value from AppSettings into this store as a string; the old
        // key is removed, so later calls skip this branch.
        if (AppSettings.getInstance().contains(PreferenceKeys.HEART_RATE_WARNING_VALUE)) {
            int oldHearRateVal = AppSettings.getInstance().getInt(PreferenceKeys.HEART_RATE_WARNING_VALUE, 0);
            AppSettings.getInstance().remove(PreferenceKeys.HEART_RATE_WARNING_VALUE);
            putValue(PreferenceKeys.KEY_HEART_RATE_WARNING_VALUE, String.valueOf(oldHearRateVal));
        }

        // Stored as a string; for example, when nothing is stored, "190" gives 190.
        return Integer.valueOf(this.getString(PreferenceKeys.KEY_HEART_RATE_WARNING_VALUE, "190"));
    }

    public void setSpeedWarningValue(int speedWarningValue) {
        putValue(PreferenceKeys.KEY_SPEED_WARNING_VALUE, String.valueOf(speedWarningValue));
    }

    public void setPowerMax(int sectionMax) {
        // Stored as an int, unlike the warning values stored as strings.
        putValue(PreferenceKeys.POWER_SECTION_MAX, sectionMax);
    }

    public int getPowerMax() {
        return getInt(PreferenceKeys.POWER_SECTION_MAX, 160);
    }

    public int getSpeedWarningValue() {
        return Integer.valueOf(this.getString(PreferenceKeys.KEY_SPEED_WARNING_VALUE, "60"));
    }

    public boolean isSportMessageEnabled() {
        return this.getBoolean(PreferenceKeys.SPORT_MESSAGE_ENABLE, false);
    }

    /**
     * 是否启用TTS声音
     */
    public boolean isTtsSoundEnabled() {
        return this.getBoolean(PreferenceKeys.KEY_TTS_SOUND_ENABLED, false);
    }

    /**
     * Tts定时通知间隔
     */
    public int getTtsDuration() {
        // The stored interval token is turned into seconds by TtsIntervalHelper; "M5" is the
        // default token.
        String key = this.getString(PreferenceKeys.KEY_TTS_DURATION, "M5");
        return TtsIntervalHelper.getDurationSeconds(key);
    }

    /**
     * 是否启用GPS丢失声音提示
     */
    public boolean isGpsSoundEnabled() {
        return RemoteSharedPrefs.getInstance().getBoolean(PreferenceKeys.KEY_GPS_SOUND_ENABLED, false);
    }

    /**
     * Tts 距离通知间隔
     */
    public int getTtsDistance() {
        String key = getString(PreferenceKeys.KEY_TTS_DISTANCE, "KM1");
        return TtsIntervalHelper.getDistanceMeters(key);
    }

    @Nullable
    public int[] getSportDataTypes() {
        // Stored as comma-separated codes: "3,1,5" gives {3,1,5}. An absent or empty value gives
        // null, and any non-integer part makes the whole result null.
        String json = this.getString(PreferenceKeys.KEY_SPORT_DATA_TYPES, null);
        int[] codes = null;
        if (!TextUtils.isEmpty(json)) {
            String[] jsons = json.split(",");
            try {
                codes = new int[jsons.length];
                for (int i = 0; i < jsons.length; i++) {
                    codes[i] = Integer.valueOf(jsons[i]);
                }
            } catch (Exception e) {
                e.printStackTrace();
                codes = null;
            }
        }

        return codes;
    }

    public void setSportDataTypes(int[] types) {

        // A null array removes the key, and the removal is broadcast explicitly because remove
        // does not go through putValue.
        if (types == null) {
            this.remove(PreferenceKeys.KEY_SPORT_DATA_TYPES);
            broadcastChange(PreferenceKeys.KEY_SPORT_DATA_TYPES, null, true);
        } else {
            StringBuilder builder = new StringBuilder();
            // For example, {3,1,5} builds "3,1,5". An empty array stores "", which
            // getSportDataTypes reads back as null.
            for (int code : types) {
                builder.append(String.valueOf(code));
                builder.append(",");
            }
            // 去掉末尾的分隔符
            if (builder.length() > 0) {
                builder.deleteCharAt(builder.length() - 1);
            }
            BikeLogger.logInfo("RemoteSharedPreference", "setSportTypes: " + builder.toString());
            putValue(PreferenceKeys.KEY_SPORT_DATA_TYPES, builder.toString());
        }
    }

    public int getAltitudeSource() {

        // One-time move of the old int key: its value is written to the v2 key as a string, the
        // old key is removed, and the old value is returned directly.
        if (this.contains(PreferenceKeys.KEY_ALTITUDE_SOURCE)) {
            int oldAltitudeSource = this.getInt(PreferenceKeys.KEY_ALTITUDE_SOURCE, 0);
            // 保存新数据
            putValue(PreferenceKeys.KEY_ALTITUDE_SOURCE_V2, String.valueOf(oldAltitudeSource));
            // 删除旧数据
            this.remove(PreferenceKeys.KEY_ALTITUDE_SOURCE);
            return oldAltitudeSource;
        }

        int altitudeSource = 0;
        String defaultValue = String.valueOf(0);
        try {
            // If the v2 text is not a number, the stored value is reset to "0" and 0 is returned.
            altitudeSource = Integer.valueOf(this.getString(PreferenceKeys.KEY_ALTITUDE_SOURCE_V2, defaultValue));
        } catch (Exception e) {
            e.printStackTrace();
            // 保存数据
            putValue(PreferenceKeys.KEY_ALTITUDE_SOURCE_V2, defaultValue);
        }
        return altitudeSource;
    }

    public int getManualAltitudeAdjustValue() {

        // Same migration as getAltitudeSource: the old int value is copied to the v2 key as a
        // string and the old key is removed.
        if (this.contains(PreferenceKeys.KEY_MANUAL_ALTITUDE_ADJUST_VALUE)) {
            int oldValue = this.getInt(PreferenceKeys.KEY_MANUAL_ALTITUDE_ADJUST_VALUE, 0);
            // 保存旧数据
            putValue(PreferenceKeys.KEY_MANUAL_ALTITUDE_ADJUST_VALUE_V2, String.valueOf(oldValue));
            // 删除旧数据
            this.remove(PreferenceKeys.KEY_MANUAL_ALTITUDE_ADJUST_VALUE);
            return oldValue;
        }

        int adjustVal = 0;
        String defalutVal = "0";
        try {
            // If the v2 text is not a number, the stored value is reset to "0" and 0 is returned.
            adjustVal = Integer.valueOf(this.getString(PreferenceKeys.KEY_MANUAL_ALTITUDE_ADJUST_VALUE_V2, defalutVal));
        } catch (Exception e) {
            e.printStackTrace();
            // 保存新数据
            putValue(PreferenceKeys.KEY_MANUAL_ALTITUDE_ADJUST_VALUE_V2, defalutVal);
        }
        return adjustVal;
    }

    @Override
    public void putValue(String key, Object val) {
        // Every ordinary write is broadcast, so the other process applies it too.
        putValueAndNotify(key, val, true);
    }

    private void putValueAndNotify(String key, Object val, boolean notifyNow) {
        super.putValue(key, val);
        // The receiver passes false, so a change applied from the other process is not sent back
        // and cannot bounce between the two processes forever.
        if (notifyNow)
            broadcastChange(key, val, false);
    }

    /**
     * 广播SP变化；removed 为 true 时另一进程删除该键
     */
    private void broadcastChange(String key, Object val, boolean removed) {

        Intent intent = null;
        // The intent targets the other process: bg sends MAIN, and main sends BG; any other
        // process sends nothing.
        if (BG_PROCESS_NAME.equals(currentProcessName)) {
            intent = new Intent(ACTION_MAIN_SP_CHANGED);
        } else if (MAIN_PROCESS_NAME.equals(currentProcessName)) {
            intent = new Intent(ACTION_BG_SP_CHANGED);
        }

        if (intent != null) {
            // setPackage limits delivery to receivers inside this app.
            intent.setPackage(App.getInstance().getPackageName());
            intent.putExtra(EXTRA_KEY, key);
            // The value must be Serializable; stored values such as String, Integer, Long, Float
            // and Boolean are.
            intent.putExtra(EXTRA_VALUE, (Serializable) val);
            intent.putExtra(EXTRA_REMOVED, removed);
            App.getInstance().sendBroadcast(intent);
        }
    }

    private SharedPreferences.OnSharedPreferenceChangeListener preferenceListener
            = new SharedPreferences.OnSharedPreferenceChangeListener() {

        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {

            // Reads the value from getAll, which gives null when the key has just been removed.
            Object val = sharedPreferences.getAll().get(key);
            for (PreferenceListener listener : listeners) {
                listener.onValueChanged(key, val);
            }
        }
    };

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            String key = intent.getStringExtra(RemoteSharedPrefs.this.EXTRA_KEY);
            Object val = intent.getSerializableExtra(RemoteSharedPrefs.this.EXTRA_VALUE);

            BikeLogger.logVerbose(TAG
                    , TAG + "[" + currentProcessName + "]"
                            + ", onReceive, key = " + key
                            + ", val = " + val);

            // Removals are mirrored as local removes. Other changes are written locally without a
            // rebroadcast, and that local write still fires preferenceListener for this process's
            // listeners.
            if (intent.getBooleanExtra(RemoteSharedPrefs.this.EXTRA_REMOVED, false)) {
                remove(key);
            } else {
                putValueAndNotify(key, val, false);
            }
        }
    };
}
