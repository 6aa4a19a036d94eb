/*
 * Shows a status screen for one bound bike device: name, color image, Bluetooth, GPS, battery,
 * lock, alarm, firmware-update and pending-sync indicators. State arrives by two routes. With
 * Bluetooth connected it comes from the device controller's listener callbacks; otherwise it comes
 * from server calls whose JSON answer is posted on the shared event bus. Both routes only write
 * fields and then send MSG_REFRESH_UI, and handleMessage redraws every widget from those fields in
 * one pass. A status packet from the device leads to the "con" file request, and reading that file
 * starts the file-list step, whose result sets the pending-sync count.
 */
package im.xingzhe.activity.bluetooth;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.squareup.otto.Subscribe;

import im.xingzhe.App;
import im.xingzhe.R;
import im.xingzhe.activity.BaseActivity;
import im.xingzhe.devices.config.DeviceConfig;
import im.xingzhe.lib.devices.api.SmartDevice;
import im.xingzhe.lib.devices.bici.BiciController;
import im.xingzhe.lib.devices.bici.BiciDevice;
import im.xingzhe.lib.devices.bici.BiciFileCache;
import im.xingzhe.lib.devices.bici.cmd.StatusCMD;
import im.xingzhe.lib.devices.bici.model.BiciDeviceInfo;
import im.xingzhe.lib.devices.bici.model.BiciFile;
import im.xingzhe.lib.devices.bici.model.BiciStatus;
import im.xingzhe.lib.devices.core.sync.SyncConnection;
import im.xingzhe.model.database.Device;
import im.xingzhe.model.event.DeviceInfoEvent;
import im.xingzhe.network.ApiClient2;
import im.xingzhe.settings.BiciDetailInfoManager;
import im.xingzhe.util.BikeLogger;
import im.xingzhe.util.SharedHolder;
import im.xingzhe.view.SyncButton;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * Implements BiciController.Listener so the controller can call back with connection, data and
 * file events; the listener is added in onCreate and removed in onDestroy.
 */
public class BiciStatusActivity extends BaseActivity implements BiciController.Listener {
    @InjectView(R.id.bici_status_layout)
    RelativeLayout mBiciStatusLayout;
    @InjectView(R.id.bici_nickname)
    TextView mBiciNickname;
    @InjectView(R.id.bici_image)
    ImageButton mBiciImage;
    @InjectView(R.id.ble_status_icon)
    ImageView mBleStatusIcon;
    @InjectView(R.id.gps_status_icon)
    ImageView mGpsStatusIcon;
    @InjectView(R.id.battery_icon)
    ImageView mBatteryIcon;
    @InjectView(R.id.battery_info)
    TextView mBatteryInfo;
    @InjectView(R.id.location_icon)
    ImageView mLocationIcon;
    @InjectView(R.id.location_text)
    TextView mLocationText;
    @InjectView(R.id.info_icon)
    ImageView mInfoIcon;
    @InjectView(R.id.info_text)
    TextView mInfoText;
    @InjectView(R.id.lock_status_icon)
    ImageView mLockStatusIcon;
    @InjectView(R.id.lock_status_text)
    TextView mLockStatusText;
    @InjectView(R.id.sync_layout)
    LinearLayout mSyncLayout;
    @InjectView(R.id.sync_icon)
    SyncButton mSyncIcon;
    @InjectView(R.id.sync_text)
    TextView mSyncText;

    /**
     * Message codes for statusHandler: one asks for a fresh status, the other redraws the widgets
     * from the fields.
     */
    private static final int MSG_REQUEST_STATUS = 1;
    private static final int MSG_REFRESH_UI     = 2;

    private static final int SYNC_TIMEOUT_MS = 300000; // 5 minutes
    /**
     * Delay before the status re-request that follows a Bluetooth lock change in controlLock.
     */
    private static final int POLL_INTERVAL_MS = 1000; // 1 seconds

    /**
     * Codes compared with device.getDeviceColor() in setColorIcon; any other value falls back to
     * the black image.
     */
    private static final int COLOR_BLACK = 0;
    private static final int COLOR_WHITE = 1;
    private static final int COLOR_GREEN = 2;
    private static final int COLOR_BLUE  = 3;
    private static final int COLOR_RED   = 4;
    /**
     * Icon steps produced by batteryLevelOf, 0 the lowest and 6 the highest.
     */
    private static final int BATTERY_LEVEL_0 = 0;
    private static final int BATTERY_LEVEL_1 = 1;
    private static final int BATTERY_LEVEL_2 = 2;
    private static final int BATTERY_LEVEL_3 = 3;
    private static final int BATTERY_LEVEL_4 = 4;
    private static final int BATTERY_LEVEL_5 = 5;
    private static final int BATTERY_LEVEL_6 = 6;
    /**
     * Codes matched by setGpsIcon; a value outside them leaves the icon unchanged.
     */
    private static final int GPS_OFF = 0;
    private static final int GPS_ON  = 1;
    private static final int GPS_EXCEPTION = 2;

    /**
     * Seeded in onCreate from DeviceConfig.isTypeSupported(1), then kept current by
     * onConnectionStateChanged; it decides whether requests go to the controller or to the server.
     */
    private boolean bleConnected = false;
    private int batteryPercent = 0;
    private int deviceColor = COLOR_BLACK;
    private boolean locked  = false;
    private boolean alarming = false;
    private String deviceName; // nick name
    /**
     * Set only from needUpgrade, cleared on disconnect, and passed on to the setting screen.
     */
    private boolean needFwUpgrade = false;
    private int gpsStatus = GPS_OFF;

    private double lastLatitude = 0.0;
    private double lastLongitude = 0.0;
    private double lastAltitude = 0.0;

    /**
     * Non-null once onCreate gets past its checks, because onCreate finishes otherwise;
     * onDeviceInfoEvent may replace it, but only with a non-null record, so later
     * device.getAddress() calls read it without a null check.
     */
    private Device device = null;

    /**
     * Entry count of the last file list read, reset to zero whenever a new list is requested.
     */
    private int fileCount = 0;

    /**
     * Answers the status request made while Bluetooth is off. Only an HTTP 200 body is parsed into
     * a BiciStatus and posted on the bus, where onBiciStatus receives it if the screen is started;
     * other codes and parse errors are only logged.
     */
    private final Callback statusCallback = new Callback() {
        @Override
        public void onResponse(Call call, Response response) throws IOException {
            try {
                // The body is read before the code check so the log line shows it for non-200
                // answers too.
                String body = response.body().string();
                BikeLogger.logDebug("response", " response : " + response + " body : " + body);
                if (response.code() == 200) {
                    SharedHolder.getInstance().post(new BiciStatus(new JSONObject(body)));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFailure(Call call, IOException e) {
            e.printStackTrace();
        }
    };

    /**
     * Answers a server lock change. Any response, whatever its code, is followed by a status
     * request so the lock icon reflects the server state. A network failure instead closes the
     * loading dialog and shows a toast.
     */
    private final Callback lockCallback = new Callback() {
        @Override
        public void onResponse(Call call, Response response) throws IOException {
            try {
                String body = response.body().string();
                BikeLogger.logDebug("response", " response : " + response + " body : " + body);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Sent through the handler instead of calling requestStatus directly, so the request
            // runs on the handler's thread.
            statusHandler.sendEmptyMessage(MSG_REQUEST_STATUS);
        }

        @Override
        public void onFailure(Call call, IOException e) {
            e.printStackTrace();
            dismissDialog();
            App.getInstance().showToastRes(R.string.network_err);
        }
    };

    /**
     * Created with the field, so it is bound to the looper of the thread that constructs the
     * activity.
     */
    private Handler statusHandler = new StatusHandler(this);

    /**
     * Holds the activity only weakly, so queued messages do not keep a finished activity in
     * memory; a message arriving after the activity is collected is dropped.
     */
    static class StatusHandler extends Handler {
        private WeakReference<BiciStatusActivity> activityRef;
        StatusHandler(BiciStatusActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            BiciStatusActivity activity = activityRef.get();
            if (activity != null) {
                activity.handleMessage(msg);
            }
        }
    }

    private BiciController biciDevice;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without a controller there is nothing to show, so the screen closes at once.
        biciDevice = DeviceConfig.getBiciManager();

        if (null == biciDevice) {
            finish();
            return;
        }

        setContentView(R.layout.activity_bici_status);
        ButterKnife.inject(this);
        initToolbar(true);
        device = Device.getByType(1);

        if (null != device && null != biciDevice) {
            deviceName = device.getName();
            bleConnected = DeviceConfig.isTypeSupported(1);
            // Draws the name and Bluetooth icon right away, before any status has come in.
            refreshView();

            // Start sub task
            statusHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    requestStatus();
                }
            }, 200);

            // From here the controller's callbacks feed onDataReceived, onFileReady and
            // onConnectionStateChanged until onDestroy removes the listener.
            biciDevice.addListener(this);

            // If a sync for this device's address is already running, the syncing bar is shown;
            // requestStatus also skips its request in that case.
            if (SyncConnection.isGroupActive(device.getAddress())) {
                showSyncStatus(new StatusMessage(StatusMessage.TYPE_SYNCING, "正在同步"));
            }
        } else {
            finish();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        // 注册EventBus监听
        SharedHolder.getInstance().register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();

        // 取消EventBus监听
        SharedHolder.getInstance().unregister(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Leaves the screen whenever it returns to the front and the device is no longer bound.
        if (!Device.isDeviceBound(1)) {
            finish();
            return;
        }
    }

    @Override
    protected void onDestroy() {
        // The listener is removed first, so no controller callback reaches a destroyed activity.
        if (null != biciDevice) {
            biciDevice.removeListener(this);
        }
        super.onDestroy();

        // Drops queued status requests and redraws so none of them runs after the activity is
        // gone.
        if (null != statusHandler) {
            statusHandler.removeMessages(MSG_REQUEST_STATUS);
            statusHandler.removeMessages(MSG_REFRESH_UI);
        }
    }

    /**
     * Partial redraw used during onCreate, when only the name and connection state are known.
     */
    private void refreshView() {
        setNickname(deviceName);
        setBleStatus(bleConnected);
    }

    /**
     * Acts on a ready file by its name only. "con" is read from BiciFileCache as device info,
     * handed to BiciDetailInfoManager, and then the file-list step starts. "filelist" sets
     * fileCount and shows, for three entries, "3条待同步", or hides the bar when the list cannot be
     * read. Other names and empty paths are ignored.
     */
    private void handleFileEvent(String path) {
        if (TextUtils.isEmpty(path)) {
            return;
        }

        String filename = new File(path).getName();
        if (filename.equals("con")) {
            BiciDeviceInfo deviceInfo = BiciFileCache.getInstance().readDeviceInfo();
            BiciDetailInfoManager.getInstance().onBiciInfo(deviceInfo);
            requestFileList();
        } else if (filename.equals("filelist")) {
            List<BiciFile> files = BiciFileCache.getInstance().readFileEntries();
            if (files != null) {
                fileCount = files.size();
                showSyncStatus(new StatusMessage(StatusMessage.TYPE_PENDING, fileCount + "条待同步"));
            } else {
                showSyncStatus(new StatusMessage(StatusMessage.TYPE_NONE, ""));
            }
        }
    }

    private void setNickname(String nickname) {
        if (!TextUtils.isEmpty(nickname)) {
            mBiciNickname.setText(nickname);
        }
    }

    private void setColorIcon(int color) {
        switch (color) {
            case COLOR_BLACK:
                mBiciImage.setImageResource(R.drawable.bici_status_image_black);
                break;
            case COLOR_WHITE:
                mBiciImage.setImageResource(R.drawable.bici_status_image_white);
                break;
            case COLOR_GREEN:
                mBiciImage.setImageResource(R.drawable.bici_status_image_green);
                break;
            case COLOR_BLUE:
                mBiciImage.setImageResource(R.drawable.bici_status_image_blue);
                break;
            case COLOR_RED:
                mBiciImage.setImageResource(R.drawable.bici_status_image_red);
                break;
            default:
                mBiciImage.setImageResource(R.drawable.bici_status_image_black);
                break;
        }
    }

    /**
     * Maps a raw battery value to an icon step by fixed bounds: up to 10 gives 0, 11–20 gives 1,
     * 21–30 gives 2, 31–37 gives 3, 38–41 gives 4, 42–48 gives 5, and above 48 gives 6. For
     * example 35 falls in the 31–37 band and gives 3; negative values give 0.
     */
    private int batteryLevelOf(int batteryVal) {
        int level = BATTERY_LEVEL_0;
        if (batteryVal <= 10) {
            // default
        } else if (batteryVal > 10 && batteryVal <= 20) {
            return BATTERY_LEVEL_1;
        } else if (batteryVal > 20 && batteryVal <= 30) {
            return BATTERY_LEVEL_2;
        } else if (batteryVal > 30 && batteryVal <= 37) {
            return BATTERY_LEVEL_3;
        } else if (batteryVal > 37 && batteryVal <= 41) {
            return BATTERY_LEVEL_4;
        } else if (batteryVal > 41 && batteryVal <= 48) {
            return BATTERY_LEVEL_5;
        } else if (batteryVal > 48) {
            return BATTERY_LEVEL_6;
        }
        return level;
    }

    private void setBatteryLevel(int battery) {
        int level = batteryLevelOf(battery);
        switch (level) {
            case BATTERY_LEVEL_0:
                mBatteryIcon.setImageResource(R.drawable.bici_status_battery_0);
                break;
            case BATTERY_LEVEL_1:
                mBatteryIcon.setImageResource(R.drawable.bici_status_battery_1);
                break;
            case BATTERY_LEVEL_2:
                mBatteryIcon.setImageResource(R.drawable.bici_status_battery_2);
                break;
            case BATTERY_LEVEL_3:
                mBatteryIcon.setImageResource(R.drawable.bici_status_battery_3);
                break;
            case BATTERY_LEVEL_4:
                mBatteryIcon.setImageResource(R.drawable.bici_status_battery_4);
                break;
            case BATTERY_LEVEL_5:
                mBatteryIcon.setImageResource(R.drawable.bici_status_battery_5);
                break;
            case BATTERY_LEVEL_6:
                mBatteryIcon.setImageResource(R.drawable.bici_status_battery_6);
                break;
            default:
                mBatteryIcon.setImageResource(R.drawable.bici_status_battery_0);
                break;
        }

        // In the super version the raw value and a derived figure are also shown. For battery 48,
        // (48+200)*16.5/1024 = 3.996, printed as "48, 4.00". Otherwise the text is never made
        // visible, and once shown it is not hidden again.
        if (App.getInstance().isSuperVersion()) {
            float voltage = (float) ((battery+200)*16.5/1024);
            mBatteryInfo.setText(String.format("%d, %.2f", battery, voltage));
            mBatteryInfo.setVisibility(View.VISIBLE);
        }
    }

    private void setBleStatus(boolean status) {
        if (status) {
            mBleStatusIcon.setImageResource(R.drawable.bici_status_bt_on);
        } else {
            mBleStatusIcon.setImageResource(R.drawable.bici_status_bt_off);
        }
    }

    /**
     * Takes one of the GPS_ codes; an unknown value keeps the current image.
     */
    private void setGpsIcon(int percent) {
        switch (percent) {
            case GPS_OFF:
                mGpsStatusIcon.setImageResource(R.drawable.bici_status_gps_off);
                break;
            case GPS_ON:
                mGpsStatusIcon.setImageResource(R.drawable.bici_status_gps_on);
                break;
            case GPS_EXCEPTION:
                mGpsStatusIcon.setImageResource(R.drawable.bici_status_gps_exception);
                break;
            default:
                break;
        }
    }

    /**
     * The alarm state switches icon, label and text color together: orange for a warning, black
     * otherwise.
     */
    private void setLocationWarning(boolean warning) {
        mLocationIcon.setImageResource(warning ? R.drawable.bici_status_warning : R.drawable.bici_status_location);
        mLocationText.setText(warning ? R.string.device_bici_status_label_location_warning : R.string.device_bici_status_label_location);
        mLocationText.setTextColor(warning ? getResources().getColor(R.color.md_orange_900) : getResources().getColor(R.color.black));
    }

    /**
     * A pending upgrade switches icon, label and text color together: blue when an upgrade is
     * flagged, black otherwise.
     */
    private void setInfoWarning(boolean hasNewUpdate) {
        mInfoIcon.setImageResource(hasNewUpdate ? R.drawable.bici_status_fw_update : R.drawable.bici_status_info);
        mInfoText.setText(hasNewUpdate ? R.string.device_bici_status_label_fw_upgrade : R.string.device_bici_status_label_info);
        mInfoText.setTextColor(hasNewUpdate ? getResources().getColor(R.color.global_blue_color) : getResources().getColor(R.color.black));
    }

    private void setLockIcon(boolean lock) {
        mLockStatusIcon.setImageResource(lock ? R.drawable.bici_status_locked : R.drawable.bici_status_unlocked);
        mLockStatusText.setText(lock ? R.string.device_bici_status_label_status_lock : R.string.device_bici_status_label_status_unlock);
    }

    /**
     * Every type resets the sync button. NONE and DONE hide the bar, PENDING and SYNCING show it,
     * and an unknown type is treated like DONE. The text is set in all cases, so an empty string
     * clears it.
     */
    private void showSyncStatus(StatusMessage statusMessage) {
        switch (statusMessage.type) {
            case StatusMessage.TYPE_NONE:
                mSyncLayout.setVisibility(View.GONE);
                mSyncIcon.reset();
                break;
            case StatusMessage.TYPE_PENDING:
                mSyncLayout.setVisibility(View.VISIBLE);
                mSyncIcon.reset();
                break;
            case StatusMessage.TYPE_SYNCING:
                mSyncLayout.setVisibility(View.VISIBLE);
                mSyncIcon.reset();
                break;
            case StatusMessage.TYPE_DONE:
            default:
                mSyncLayout.setVisibility(View.GONE);
                mSyncIcon.reset();
                break;
        }
        mSyncText.setText(statusMessage.text);
    }

    /**
     * Pairs a type code with the label text for showSyncStatus.
     */
    private class StatusMessage {
        private static final int TYPE_NONE = 0;
        private static final int TYPE_PENDING = 1;
        private static final int TYPE_SYNCING = 2;
        private static final int TYPE_DONE = 3 ;

        private boolean flag = false;
        private int type;
        private String text;

        public StatusMessage(int type, String text) {
            this.type = type;
            this.text = text;
        }

        public StatusMessage(int type, String text, boolean flag) {
            this.type = type;
            this.text = text;
            this.flag = flag;
        }
    }

    /**
     * Bici firmware version 比较
     */
    private boolean needUpgrade(int currentVersion, int serverVersion) {
        // Any difference counts, not only a higher server version. With device 5, server 6,
        // Bluetooth connected and a local file present, the result is true; with equal numbers it
        // is false whatever else holds. It is also false while disconnected or when no firmware
        // file is on disk.
        boolean bNeed = serverVersion != currentVersion
                && bleConnected;

        bNeed = bNeed && hasLocalFirmware();

        BikeLogger.logDebug(BiciDevice.logTag, "[BiciStatusActivity] needUpgrade, serverFwVersion = " + serverVersion
                            + ", biciFwVersion = " + currentVersion
                            + ", bNeed = " + bNeed);
        return bNeed;
    }

    /**
     * True only when the device record names a local firmware path and a file exists there.
     */
    private boolean hasLocalFirmware(){
        if (device == null) {
            return false;
        }

        String filePath = device.getLocalFwFilePath();

        if (filePath == null) {
            return false;
        }

        File fwFile = new File(filePath);
        return fwFile.exists();
    }

    /**
     * Single entry point for status refreshes: the delayed start in onCreate, MSG_REQUEST_STATUS,
     * the connected callback and a tap on the bike image all go through here.
     */
    private void requestStatus() {
        // 暂停恢复的时候不做
        if (paused) {
            return;
        }

        // 设备在同步则不请求状态
        if (SyncConnection.isGroupActive(device.getAddress())) {
            return;
        }

        BikeLogger.logDebug(BiciDevice.logTag, "[BiciStatusActivity] requestBiciStatus, mIsBleConnected = " + bleConnected);

        // With BLE the request goes to the device. Otherwise it goes to the server, and
        // statusCallback posts its answer to onBiciStatus.
        if (bleConnected) {
            biciDevice.resume();
        } else {
            ApiClient2.controlBicProtect(statusCallback, 4);
        }
    }

    /**
     * Starts the detail step by asking the controller for the "con" file; when that file is
     * reported ready, handleFileEvent reads it. Without Bluetooth nothing is requested.
     */
    private void requestDetailInfo() {
        // 暂停恢复的时候不做
        if (paused) {
            return;
        }

        BikeLogger.logDebug(BiciDevice.logTag, "[BiciStatusActivity] requestBiciDetailInfo, mIsBleConnected = " + bleConnected);
        if (bleConnected) {
            biciDevice.requestFile("con");
        }
    }

    /**
     * Clears the sync bar and count before asking the controller, so a stale count is not shown
     * while waiting.
     */
    private void requestFileList() {
        showSyncStatus(new StatusMessage(StatusMessage.TYPE_NONE, ""));
        fileCount = 0;
        biciDevice.release();
    }

    /**
     * Shows a loading dialog. The next status, device-info or connection event closes it, and so
     * does a failed server lock request. With Bluetooth it calls start() to lock or disconnect()
     * to unlock, then schedules one status re-request after POLL_INTERVAL_MS. Any queued request
     * is removed first, so repeated taps leave only one pending. Without Bluetooth the server call
     * is made and lockCallback follows up.
     */
    private void controlLock(boolean lock) {
        BikeLogger.logDebug(BiciDevice.logTag, "[BiciStatusActivity] controlLock, bLock = " + lock);
        showLoadingDialog(R.string.dialog_setting);
        if (bleConnected) {
            if (lock) {
                biciDevice.start();
            } else {
                biciDevice.disconnect();
            }
            statusHandler.removeMessages(MSG_REQUEST_STATUS);
            statusHandler.sendEmptyMessageDelayed(MSG_REQUEST_STATUS, POLL_INTERVAL_MS);
        } else {
            ApiClient2.controlBicLock(lockCallback, lock);
        }
    }

    /**
     * Bus handler for server status posted by statusCallback, delivered only while registered
     * between onStart and onStop. It copies the values into the fields, queues a redraw and closes
     * any loading dialog.
     */
    @Subscribe
    public void onBiciStatus(BiciStatus ev) {
        BikeLogger.logDebug(BiciDevice.logTag, "[BiciStatusActivity] onBiciStatus, status = " + ev);
        batteryPercent = ev.getGpsStatus();
        alarming       = ev.getAlarmStatus() == 1;
        locked         = ev.getLockStatus() == 1;
        gpsStatus      = ev.getBatteryStatus();
        statusHandler.sendEmptyMessage(MSG_REFRESH_UI);
        dismissDialog();
    }

    /**
     * Handles a decoded status packet from onDataReceived. It updates the fields and queues a
     * redraw even while paused; only the follow-up detail request is skipped then.
     */
    private void onStatusCmd(StatusCMD cmd) {
        BikeLogger.logDebug(BiciDevice.logTag, "[BiciStatusActivity] onStatusCmdEvent");
        batteryPercent = cmd.getGps();
        locked         = cmd.getLock() == 1;
        alarming       = cmd.getAlarm() == 1;
        gpsStatus      = cmd.getBattery();
        statusHandler.sendEmptyMessage(MSG_REFRESH_UI);

        // 暂停恢复的时候不再自动更新
        if (paused) {
            return;
        }
        requestDetailInfo();
    }

    /**
     * Bus handler for a device-record update that replaces device and recomputes name, color and
     * the upgrade flag. Events without a device, or arriving while paused, are ignored.
     */
    @Subscribe
    public void onDeviceInfoEvent(DeviceInfoEvent ev) {
        BikeLogger.logDebug(BiciDevice.logTag, "[BiciStatusActivity] onDeviceInfoEvent, event = " + ev);

        // 暂停恢复的时候不再自动更新
        if (paused) {
            return;
        }

        Device deviceInfo = ev.getDevice();
        if (deviceInfo == null) {
            return;
        }
        device = deviceInfo;

        deviceName = device.getName();
        deviceColor = device.getDeviceColor();
        needFwUpgrade = needUpgrade(device.getDeviceFwVersion(), device.getServerFwVersion());
        statusHandler.sendEmptyMessage(MSG_REFRESH_UI);
        dismissDialog();
    }

    /**
     * One handler for all tappable views, dispatched by view id.
     */
    @OnClick({R.id.bici_image, R.id.info_icon, R.id.location_icon, R.id.sync_icon, R.id.lock_status_icon})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.lock_status_icon:
                // Toggles from the last known lock state. Before any status arrives, locked is
                // false, so a tap asks to lock.
                controlLock(!locked);
                break;
            case R.id.location_icon:
                startActivity(new Intent(BiciStatusActivity.this, BiciLocationActivity.class)
                        .putExtra("bluetooth_name", deviceName)
                        .putExtra("is_bici_alarming", alarming)
                        .putExtra("is_bici_locked", locked));
                break;
            case R.id.bici_image:
                // When the device type is supported the tap refreshes status. Otherwise it binds
                // the device and shows a connecting dialog, which the connected or disconnected
                // callback closes.
                if (DeviceConfig.isTypeSupported(1)) {
                    requestStatus();
                } else {
                    DeviceConfig.bindDevice(device);
                    showLoadingDialog(R.string.dialog_connecting);
                }
                break;
            case R.id.info_icon:
                startActivity(new Intent(BiciStatusActivity.this, BiciSettingActivity.class)
                        .putExtra("bluetooth_name", deviceName)
                        .putExtra("need_fw_upgrade", needFwUpgrade)
                        .putExtra("bici_battery", gpsStatus));
                break;
            case R.id.sync_icon:
                // Opens the sync screen for this device's address.
                GenericSyncActivity.launch(BiciStatusActivity.this, device.getAddress());
                break;
            default:
                break;
        }
    }

    /**
     * Runs on the handler's thread. MSG_REFRESH_UI repaints every widget from the fields, so any
     * change only needs to set fields and send that message.
     */
    private void handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_REQUEST_STATUS:
                requestStatus();
                break;
            case MSG_REFRESH_UI:
                setNickname(deviceName);
                setColorIcon(deviceColor);
                setBleStatus(bleConnected);
                setGpsIcon(batteryPercent);
                setBatteryLevel(gpsStatus);
                setLockIcon(locked);
                setLocationWarning(alarming);
                setInfoWarning(needFwUpgrade);
                break;
            default:
                break;
        }
    }

    private static final int REQUEST_CODE_ACTIVITY = 111;

    /**
     * Runs when any screen started for a result returns, whatever the request code. It shows
     * syncing if a sync for this address is still running, otherwise it re-reads the pending list.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (SyncConnection.isGroupActive(device.getAddress())) {
            showSyncStatus(new StatusMessage(StatusMessage.TYPE_SYNCING, "正在同步"));
        } else {
            requestFileList();
        }
    }

    // ============= Listeners =======================================
    @Override
    public void onStateChanged(int deviceId, int state) {

    }

    /**
     * Passes every ready file to handleFileEvent, which acts only on "con" and "filelist".
     */
    @Override
    public void onFileReady(String path) {
        handleFileEvent(path);
    }

    /**
     * Only command 6 is decoded into a StatusCMD; every other command is ignored.
     */
    @Override
    public void onDataReceived(int command, byte[] payload) {
        // device status
        if (command == 6) {
            onStatusCmd(new StatusCMD(payload));
        }
    }

    /**
     * Only bike-type devices and only states 2 and 4 are handled; others are ignored. On connect
     * it redraws, requests status and closes the dialog. On disconnect it clears the upgrade flag,
     * resets gpsStatus and hides the sync bar. It also shows a failure toast when reason is
     * non-zero.
     */
    @Override
    public void onConnectionStateChanged(SmartDevice device, int state, int reason) {
        if (device.getType() != SmartDevice.TYPE_BICI) {
            return;
        }

        switch (state) {
            case 2: // connected
                bleConnected = true;
                statusHandler.sendEmptyMessage(MSG_REFRESH_UI);
                requestStatus();
                dismissDialog();
                break;
            case 4: // disconnected
                bleConnected = false;
                needFwUpgrade = false;
                gpsStatus = GPS_OFF;
                statusHandler.sendEmptyMessage(MSG_REFRESH_UI);
                showSyncStatus(new StatusMessage(StatusMessage.TYPE_NONE, ""));
                if (reason != 0) {
                    App.getInstance().showToastRes(R.string.device_bici_status_toast_connect_failed);
                }
                dismissDialog();
                break;
        }
    }

    @Override
    public void onProgress(int processed, int total) {
    }
}
