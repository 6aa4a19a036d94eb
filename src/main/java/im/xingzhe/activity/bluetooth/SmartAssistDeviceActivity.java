/*
 * Shows one bound sensor device, looked up by the address in the intent: live speed, cadence,
 * pressure, temperature and elevation, battery level and firmware version. The user can also set
 * wheel circumference, unbind the device and run a DFU firmware upgrade. Sensor values arrive
 * through onDisplayPoint. Battery and version replies arrive through DeviceDataReceiver after
 * onCreate asks for them with ordered broadcasts; the receiver is registered in onCreate and
 * onStart and removed in onStop. The upgrader is created on the first upgrade, receives forwarded
 * activity results, reports back through the DfuCallback methods that drive the progress and
 * result dialogs, and is released in onDestroy.
 */
package im.xingzhe.activity.bluetooth;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;
import android.support.v7.app.AlertDialog;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.orm.query.Condition;
import com.orm.query.Select;

import im.xingzhe.App;
import im.xingzhe.R;
import im.xingzhe.activity.BaseDisplayActivity;
import im.xingzhe.calc.analysis.AltitudeCalc;
import im.xingzhe.calc.data.DisplayPoint;
import im.xingzhe.lib.devices.ble.dfu.DfuCallback;
import im.xingzhe.lib.devices.ble.dfu.DfuUpgrader;
import im.xingzhe.lib.devices.utils.DeviceVersionStore;
import im.xingzhe.model.database.Device;
import im.xingzhe.network.ApiClient2;
import im.xingzhe.network.BaseCallback;
import im.xingzhe.settings.BaseSharedPreference;
import im.xingzhe.settings.RemoteSharedPrefs;
import im.xingzhe.view.StyledAlertDialogBuilder;

import java.text.DecimalFormat;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class SmartAssistDeviceActivity extends BaseDisplayActivity implements DfuCallback {

    @InjectView(R.id.tv_rpm)
    TextView rpmView;
    @InjectView(R.id.tv_distance)
    TextView distanceView;
    @InjectView(R.id.tv_pressure)
    TextView pressureView;
    @InjectView(R.id.cadenceWheelView)
    TextView cadenceWheelDiameter;
    @InjectView(R.id.tv_elevation)
    TextView elevationView;
    @InjectView(R.id.tv_temperature)
    TextView temperatureView;
    @InjectView(R.id.tv_battery)
    ImageView batteryView;
    @InjectView(R.id.iv_qi_logo)
    ImageView qiLogo;
    @InjectView(R.id.titleView)
    TextView titleView;
    @InjectView(R.id.nextBtn)
    TextView nextText;
    @InjectView(R.id.firmware_version)
    TextView firmwareVersionView;
    @InjectView(R.id.ib_upgrade_firmware)
    ImageButton upgradeFirmware;
    @InjectView(R.id.tv_device_name)
    TextView deviceName;

    private BroadcastReceiver receiver;
    private Device device;
    /**
     * Shown in every sensor field until the first DisplayPoint arrives.
     */
    private final String placeholder = "--";
    /**
     * One decimal for speed; preciseFormat keeps up to two for pressure, temperature and
     * elevation. Both drop trailing zeros, so 12.50 prints as "12.5".
     */
    private DecimalFormat shortFormat;
    private DecimalFormat preciseFormat;
    private DfuUpgrader firmwareUpdater;
    private ProgressDialog progressDialog;
    private AltitudeCalc calcHelper;
    /**
     * Seven icons, from index 0 for empty to 6 for full; updateBattery picks one in steps of 15
     * percent.
     */
    @DrawableRes
    private int[] batteryIcons = new int[]{
            R.drawable.bici_status_battery_0,
            R.drawable.bici_status_battery_1,
            R.drawable.bici_status_battery_2,
            R.drawable.bici_status_battery_3,
            R.drawable.bici_status_battery_4,
            R.drawable.bici_status_battery_5,
            R.drawable.bici_status_battery_6
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String address = getIntent().getStringExtra("EXTRA_DEVICE_ADDRESS");
        // Without a stored device for this address the screen closes before any layout is set, so
        // all later code can rely on device being non-null.
        device = Device.getByAddress(address);
        if (device == null) {
            finish();
            return;
        }
        setContentView(R.layout.activity_smart_assist_device);
        ButterKnife.inject(this);
        titleView.setText(R.string.device_qi_title);

        nextText.setVisibility(View.GONE);

        preciseFormat = new DecimalFormat("#.##");
        shortFormat = new DecimalFormat("#.#");

        BaseSharedPreference baseSharedPreference = (BaseSharedPreference) RemoteSharedPrefs
                .getInstance();
        float wheelCircum = baseSharedPreference.getFloat("key_wheel_length",
                2.133F);
        // The stored circumference is in metres and shown as whole millimetres: the default 2.133
        // becomes "2133 mm", and the int cast truncates, so 2.0996 shows as 2099.
        cadenceWheelDiameter.setText((int) (wheelCircum * 1000) + " mm");

        //注册广播
        registerDataReceiver();

        //初始化状态
        updateBattery((Intent) null);
        // With null, like the updateBattery call just above, this draws the start state: full
        // battery icon and "--" in every sensor field.
        showSensorData((DisplayPoint) null);

        //请求电量
        requestBattery();
        //请求版本信息
        requestDeviceInfo();

        // A device number of 0 triggers syncDeviceNumber, which stores the server id as the device
        // number.
        if (device.getDeviceNumber() == 0) {
            syncDeviceNumber();
        }

        // Null makes updateQiLogo use the version cached by DeviceVersionStore, so the right logo
        // can appear before the device replies.
        updateQiLogo(null);
    }

    /**
     * Chooses between the pro logo and the default one. handleDeviceInfo passes a freshly reported
     * version, and onCreate passes null to use the cached one.
     */
    private void updateQiLogo(String version) {
        if (version == null) {
            version = DeviceVersionStore.getFirmwareVersion(getApplicationContext(), device.getAddress());
        }

        if (isQiProFirmware(version)) {
            qiLogo.setImageResource(R.drawable.ic_qi_pro_logo);
        } else {
            qiLogo.setImageResource(R.drawable.fengxingzhe_pointer);
        }
    }

    /**
     * Reloads the row for this address, sets its type to 2 and uploads it. On success,
     * "deviceServerId" from the response becomes the device number on this activity's device
     * object, which is then saved; parse errors are only printed.
     */
    private void syncDeviceNumber() {
        BaseCallback callback = new BaseCallback() {
            @Override
            public void onSuccess(String json) {
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    int deviceId = jsonObject.getInt("deviceServerId");
                    device.setDeviceNumber(deviceId);
                    device.save();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        Device localDevice = Select.from(Device.class).where(Condition.prop("address").eq(device.getAddress())).first();
        if (localDevice != null) {
            localDevice.setType(2);
            ApiClient2.uploadDevice(callback, localDevice);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // onCreate has already registered the receiver; the guard in registerDataReceiver stops
        // the first onStart from registering it twice.
        registerDataReceiver();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // While stopped no receiver is registered, so battery and version broadcasts sent then are
        // missed until onStart registers again.
        unregisterDataReceiver();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The upgrader exists only after a first upgrade attempt, so it may be null here.
        if (firmwareUpdater != null) {
            firmwareUpdater.release();
            firmwareUpdater = null;
        }
    }

    private void registerDataReceiver() {
        // Keeps at most one registered receiver, since both onCreate and onStart call this.
        if (receiver != null) {
            return;
        }
        receiver = new DeviceDataReceiver();
        IntentFilter filter = new IntentFilter();
        // Of these four actions DeviceDataReceiver handles ACTION_BATTERY and
        // ACTION_DEVICE_INFORMATION; sensor readings reach the screen through onDisplayPoint.
        filter.addAction("ACTION_CADENCE_DATAS");
        filter.addAction("ACTION_BATTERY");
        filter.addAction("ACTION_PRESSURE_DATAS");// 气压
        filter.addAction("ACTION_DEVICE_INFORMATION");// 设备信息（包括固件版本等）
        registerReceiver(receiver, filter);
    }

    private void unregisterDataReceiver() {
        if (receiver != null) {
            unregisterReceiver(receiver);
            receiver = null;
        }
    }


    @OnClick(R.id.cadenceWheelLayout)
    void cadenceWheelSetting() {
        showWheelSettingDialog();
    }

    @OnClick(R.id.tv_unbind_device)
    void unbindDevice() {
        // The server record is deleted only when a server number was obtained earlier.
        if (device.getDeviceNumber() > 0) {
            ApiClient2.deleteDevice(device.getDeviceNumber());
        }

        // The local delete matches type 6 and the current user, so it removes every such row of
        // this user, not just this address.
        Device.deleteAll(Device.class, "type = ? and user_id = ?",
                String.valueOf(6),
                String.valueOf(App.getInstance().getCurrentUserId()));

        App.getInstance().applyDeviceMode(6);

        finish();
    }

    @OnClick(R.id.ib_upgrade_firmware)
    public void upgradeFirmware() {
        // Only the positive button starts the upgrade; Cancel just closes the dialog.
        new AlertDialog.Builder(this)
                .setMessage(getString(R.string.message_upgrade_fw_confirm, device.getName()))
                .setPositiveButton(R.string.str_sync_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startFirmwareUpgrade();
                    }
                }).setNegativeButton(R.string.cancel, null)
                .show();
    }

    private void startFirmwareUpgrade() {
        // Created once and reused, so a retry from onFailed goes through the same upgrader with
        // the device's local firmware file; this activity is its callback.
        if (firmwareUpdater == null) {
            firmwareUpdater = new DfuUpgrader(this, device,
                    device.getLocalFwFilePath(), this);
        }
        firmwareUpdater.startUpgrade();
    }

    /**
     * 显示其他传感器数据
     */
    private void showSensorData(DisplayPoint displayPoint) {
        CharSequence rpmText, speedText, elevationText, temperatureText, pressureText;
        if (displayPoint != null) {
            // Missing values fall back to 0, except pressure, which is read without a fallback.
            int rpm = displayPoint.getStepsOr(0);
            // Multiplied by 3.6 to match the km/h label: 5.55 becomes 19.98, which shortFormat
            // prints as "20".
            double speed = 3.6d * displayPoint.getSpeedOr(0);
            float pressure = displayPoint.getPressure();
            float temperature = displayPoint.getTemperatureOr(0);
            double elevation = displayPoint.getAltitudeOr(0);

            // rpm and speed get a 30 dip number span; the other three get 18.
            rpmText = formatWithUnit(rpm, R.string.str_fm_unit_rpm, 30);
            speedText = formatWithUnit(shortFormat.format(speed), R.string.str_fm_unit_km_h, 30);
            String pressureStr = preciseFormat.format(pressure);
            String temperatureStr = preciseFormat.format(temperature);
            String elevationStr = preciseFormat.format(elevation);
            pressureText = formatWithUnit(pressureStr, R.string.str_fm_unit_hPa_with_space, 18);
            temperatureText = formatWithUnit(temperatureStr, R.string.str_fm_unit_c_with_space, 18);
            elevationText = formatWithUnit(elevationStr, R.string.str_fm_unit_m_with_space, 18);
        } else {
            rpmText = placeholder;
            speedText = placeholder;
            pressureText = placeholder;
            temperatureText = placeholder;
            elevationText = placeholder;
        }
        rpmView.setText(rpmText);
        distanceView.setText(speedText);
        pressureView.setText(pressureText);
        temperatureView.setText(temperatureText);
        elevationView.setText(elevationText);
    }

    private void updateBattery(Intent intent) {
        if (intent != null) {
            int battery = intent.getIntExtra("EXTRA_BATTERY", 0);
            // len is 6, the last index, which is also the value kept when no branch lowers it.
            int len = batteryIcons.length - 1;
            int index = len;
            // Each step is 15 percent: 50 is below 60 and gives index 3, 90 or more gives 6, and a
            // missing extra reads as 0 and gives the empty icon.
            if (battery < 15) {
                // 0格
                index = 0;
            } else if (battery < 30) {
                // 1格
                index = 1;
            } else if (battery < 45) {
                // 2格
                index = 2;
            } else if (battery < 60) {
                // 3格
                index = 3;
            } else if (battery < 75) {
                // 4格
                index = 4;
            } else if (battery < 90) {
                // 5格
                index = 5;
            } else {
                // 6格
                index = len;
            }
            batteryView.setImageResource(batteryIcons[index]);
        } else {
            // A null intent, used for the initial state, shows the full icon.
            batteryView.setImageResource(batteryIcons[batteryIcons.length - 1]);
        }
    }

    private void handleDeviceInfo(Intent intent) {
        String firmwareVersion = intent.getStringExtra("EXTRA_DEVICE_INFORMATION");
        // An empty or missing version is ignored, which keeps the earlier display and cache.
        if (TextUtils.isEmpty(firmwareVersion)) {
            return;
        }

        updateQiLogo(firmwareVersion);

        // 本地存储
        DeviceVersionStore.setFirmwareVersion(getApplicationContext(),
                device.getAddress(), firmwareVersion);

        // The version is also cached per address just above, for updateQiLogo(null) on a later
        // launch, and stored on the Device row.
        device.setDeviceFwName(firmwareVersion);
        device.save();

        firmwareVersionView.setVisibility(View.VISIBLE);
        firmwareVersionView.setText(getString(R.string.device_qi_label_fw_ver, firmwareVersion));
        // The upgrade button is shown for non-pro firmware only when device.isNeedUpgrade(); for
        // pro firmware its visibility is left as it was.
        if (!isQiProFirmware(firmwareVersion)) {
            upgradeFirmware.setVisibility(device.isNeedUpgrade() ? View.VISIBLE : View.GONE);
        }
    }

    private boolean isQiProFirmware(String versionName) {
        if (versionName == null) {
            return false;
        }
        // Whole-string match of "2." followed by at least one more dot: "2.1.0" is true, while
        // "2.1" and "1.9.3" are false.
        Pattern pattern = Pattern.compile("2\\..*\\..*");
        Matcher matcher = pattern.matcher(versionName);
        return matcher.matches();
    }


    // 请求数据（电量）
    private void requestBattery() {
        // Asks for the level of this type-6 device; a reply arriving as ACTION_BATTERY is handled
        // by DeviceDataReceiver.
        Intent intent = new Intent("ACTION_REQUEST_BATTERY");
        intent.putExtra("EXTRA_DEVICE_TYPE", 6);
        intent.putExtra("EXTRA_DEVICE_ADDRESS", device.getAddress());
        sendOrderedBroadcast(intent, null);
    }

    // 请求数据 (版本信息)
    private void requestDeviceInfo() {
        // A reply arriving as ACTION_DEVICE_INFORMATION carries the version in
        // EXTRA_DEVICE_INFORMATION and goes to handleDeviceInfo.
        Intent intent = new Intent("ACTION_REQUEST_DEVICE_INFORMATION");
        intent.putExtra("EXTRA_DEVICE_TYPE", 6);
        intent.putExtra("EXTRA_DEVICE_ADDRESS", device.getAddress());
        sendOrderedBroadcast(intent, null);
    }

    /**
     * 格式化带单位的文本
     */
    private CharSequence formatWithUnit(Object text, @StringRes int unit, int textSize) {
        // Formats the unit string with the value, then enlarges the first place the value's text
        // appears to textSize dip. With a unit string like "%s km/h" and "20", the result is "20
        // km/h" with "20" drawn larger.
        String unitText = getString(unit);
        String content = String.valueOf(text);
        unitText = String.format(unitText, text);
        int start = unitText.indexOf(content);
        int end = start + content.length();
        AbsoluteSizeSpan sizeSpan = new AbsoluteSizeSpan(textSize, true);
        SpannableStringBuilder builder = new SpannableStringBuilder(unitText);
        builder.setSpan(sizeSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return builder;
    }

    private void showWheelSettingDialog() {
        String[] items = new String[]{getString(R.string.mine_wheel_setting_dialog_item_custom), getString(R.string.mine_wheel_setting_dialog_item_check_table)};
        new StyledAlertDialogBuilder(this).setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // Item 0 opens WheelLengthSetting with auto false and item 1 with auto true; the
                // request-76 result updates the label.
                Intent intent = new Intent(SmartAssistDeviceActivity.this, WheelLengthSetting.class);
                if (which == 0) {
                    //自定义
                    intent.putExtra("auto", false);
                } else {
                    intent.putExtra("auto", true);
                }
                startActivityForResult(intent, 76);

            }
        }).show();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Once the upgrader exists it sees every result, whatever the request code, before the
        // wheel handling.
        if (firmwareUpdater != null) {
            firmwareUpdater.onActivityResult(requestCode, resultCode, data);
        }
        if (resultCode == RESULT_OK && requestCode == 76) {
            if (data != null) {
                // If the extra is missing, the stored preference is used, and it in turn defaults
                // to 2.133.
                float wheelCircum = data.getFloatExtra("wheelDiameterLength", ((BaseSharedPreference) RemoteSharedPrefs.getInstance()).getFloat("key_wheel_length", 2.133F));
                cadenceWheelDiameter.setText(((int) (wheelCircum * 1000)) + " mm");
            }
        }
    }

    public void showProgress(CharSequence message) {
        if (progressDialog == null) {
            // Created once; later calls only replace the message and show the same dialog again,
            // which is how progress updates reuse it after dismissProgress. Its cancel listener
            // aborts the upgrade.
            progressDialog = ProgressDialog.show(this, null, message, true, true, new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    firmwareUpdater.abort();
                }
            });
            // Back and outside touches do not dismiss it, so it stays until onCompleted or
            // onFailed.
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setCancelable(false);
        } else {
            progressDialog.setMessage(message);
            progressDialog.show();
        }
    }

    public void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void showMessage(String message) {
        // Status text from the upgrader goes into the same progress dialog.
        showProgress(message);
    }

    @Override
    public void onProgress(int progress) {
        // The percentage is put into the in-progress message on each update.
        showProgress(getString(R.string.message_upgrade_fw_in_progress, progress));
    }

    @Override
    public void onCompleted() {
        // The success dialog can only be left through OK, which closes this screen.
        dismissProgress();

        new AlertDialog.Builder(this)
                .setMessage(R.string.message_upgrade_fw_on_success)
                .setPositiveButton(R.string.str_sync_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                }).setCancelable(false).show().setCanceledOnTouchOutside(false);
    }

    @Override
    public void onFailed(String errorMessage) {
        dismissProgress();

        // OK retries with the same upgrader. Cancel shows an exit notice that closes the screen
        // however it is dismissed.
        new AlertDialog.Builder(this)
                .setMessage(R.string.message_upgrade_fw_fail)
                .setPositiveButton(R.string.str_sync_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startFirmwareUpgrade();
                    }
                }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                new AlertDialog.Builder(SmartAssistDeviceActivity.this)
                        .setMessage(R.string.message_upgrade_fw_exit)
                        .setPositiveButton(R.string.str_sync_confirm, null)
                        .setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                finish();
                            }
                        }).show();
            }
        }).setCancelable(false).show().setCanceledOnTouchOutside(false);
    }

    @Override
    public void onError(int code, int subCode, String message) {

    }

    @Override
    protected void onDisplayPoint(DisplayPoint displayPoint) {
        showSensorData(displayPoint);
    }


    @Override
    public void onDfuStarted() {

    }

    /**
     * Acts only on battery and device-information broadcasts whose EXTRA_DEVICE_TYPE is 6.
     */
    class DeviceDataReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("ACTION_BATTERY")) {
                int deviceType = intent.getIntExtra("EXTRA_DEVICE_TYPE",
                        0);
                // A missing type reads as 0 and is ignored.
                if (deviceType == 6) {
                    updateBattery(intent);
                }
            } else if (action.equals("ACTION_DEVICE_INFORMATION")) {
                int deviceType = intent.getIntExtra("EXTRA_DEVICE_TYPE",
                        0);
                if (deviceType == 6) {
                    handleDeviceInfo(intent);
                }
            }

        }
    }


}
