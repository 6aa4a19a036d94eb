/*
 * Status screen for a speed and cadence sensor whose Device record is looked up by the address in
 * the launching intent. Live speed and cadence come from onDisplayPoint, and battery and barometer
 * readings come from the broadcast receiver registered in onCreate and unregistered in onDestroy.
 * On each resume it shows the stored wheel length, then either binds the device or asks for a
 * battery level. Unbinding deletes the server copy when a server id is known, removes the local
 * records and closes the screen. A record without a server id triggers an upload that stores the
 * returned id.
 */
package im.xingzhe.activity.bluetooth;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import im.xingzhe.App;
import im.xingzhe.R;
import im.xingzhe.activity.BaseDisplayActivity;
import im.xingzhe.calc.data.DisplayPoint;
import im.xingzhe.devices.config.DeviceConfig;
import im.xingzhe.model.database.Device;
import im.xingzhe.network.ApiClient2;
import im.xingzhe.network.BaseCallback;
import im.xingzhe.settings.BaseSharedPreference;
import im.xingzhe.settings.RemoteSharedPrefs;
import im.xingzhe.util.BikeLogger;
import im.xingzhe.view.StyledAlertDialogBuilder;

import java.text.DecimalFormat;

import org.json.JSONObject;

/***
 * 速度和踏频器
 */
public class CadenceStatusActivity extends BaseDisplayActivity {

    @InjectView(R.id.speedView)
    TextView speedView;
    @InjectView(R.id.cadenceView)
    TextView cadenceView;
    @InjectView(R.id.nameView)
    TextView nameView;
    @InjectView(R.id.batteryView)
    TextView batteryView;
    @InjectView(R.id.wheelSettingView)
    RelativeLayout wheelSettingView;
    @InjectView(R.id.wheelLengthView)
    TextView wheelLengthView;
    @InjectView(R.id.unbindBtn)
    Button unbindBtn;
    @InjectView(R.id.pressureLayout)
    LinearLayout pressureLayout;
    @InjectView(R.id.pressureView)
    TextView pressureView;
    @InjectView(R.id.temperatureView)
    TextView temperatureView;
    @InjectView(R.id.altitudeView)
    TextView altitudeView;

    private Device device;
    /**
     * The pattern gives two decimals, so 18 becomes "18.00".
     */
    private DecimalFormat decimalFormat = new DecimalFormat("0.00");

    /**
     * This handler is created on the main thread, so the delayed wheel-length update in onResume
     * runs there.
     */
    private Handler handler = new Handler();
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            BikeLogger.logBike(getClass() + " onReceive action = " + action);
            switch (action) {
                case "ACTION_BATTERY":
                    int type = intent.getIntExtra("EXTRA_DEVICE_TYPE", 0);
                    // Only battery reports tagged with device type 2 update the label, the same
                    // type sent in sendBatteryRequest. A missing type reads as 0 and is ignored.
                    if (type == 2) {
                        int battery = intent.getIntExtra("EXTRA_BATTERY", 0);
                        batteryView.setText(battery + "%");
                    }
                    break;
                case "ACTION_PRESSURE_DATAS":
                    // The barometer block is made visible by the first pressure broadcast. Later
                    // broadcasts only refresh the text.
                    if (!pressureLayout.isShown()) {
                        pressureLayout.setVisibility(View.VISIBLE);
                    }
                    float pressure = intent.getFloatExtra("EXTRA_PRESSURE", 0F);
                    float temperature = intent.getFloatExtra("EXTRA_TEMPERATURE", 0F);
                    float altitude = intent.getFloatExtra("EXTRA_ALTITUDE", 0F);

                    // Each value is formatted to two decimals in the default locale, so 1013.257
                    // hPa shows as 1013.26.
                    pressureView.setText(String.format("气压：%.2f hPa", pressure));
                    temperatureView.setText(String.format("温度：%.2f ℃", temperature));
                    altitudeView.setText(String.format("海拔：%.2f m", altitude));
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cadence_status);
        ButterKnife.inject(this);
        initToolbar(true);

        // The receiver is registered before the device lookup. It is therefore registered even
        // when onCreate finishes early, and onDestroy unregisters it in both cases.
        registerReceivers();

        // 获取Device信息
        String address = getIntent().getStringExtra("EXTRA_DEVICE_ADDRESS");
        // A missing address extra or an unknown address leaves device null and closes the screen
        // before any listener is set.
        device = Device.getByAddress(address);
        if (device == null) {
            finish();
            return;
        }
        nameView.setText(device.getName());

        wheelSettingView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showWheelSettingDialog();
            }
        });

        unbindBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A device number above 0 means the server id is known. Only then is the server
                // asked to delete its copy.
                if (device.getDeviceNumber() > 0) {
                    ApiClient2.deleteDevice(device.getDeviceNumber());
                }
                // Every row matching both the address and the current user id is deleted, so
                // duplicate records for this user go too.
                Device.deleteAll(Device.class, "address = ? and user_id = ?",
                        device.getAddress(), String.valueOf(App.getInstance().getCurrentUserId()));
                DeviceConfig.connectAddress(device.getAddress());
                finish();
            }
        });

        // A device number of 0 means the server has not assigned an id yet, so the device is
        // uploaded to get one.
        if (device.getDeviceNumber() == 0) {
            fetchDeviceNumber();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The wheel length is read 200 ms later on the main thread. The default 2.133 m shows as
        // "2133 mm", and the int cast drops any fraction of a millimetre.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                BaseSharedPreference preference = (BaseSharedPreference) RemoteSharedPrefs.getInstance();
                float length = preference.getFloat("key_wheel_length", 2.133F);
                wheelLengthView.setText(((int) (length * 1000)) + " mm");
            }
        }, 200);
        // When type 2 is not supported, the device is bound. Otherwise a battery level is
        // requested.
        if (!DeviceConfig.isTypeSupported(2)) {
            DeviceConfig.bindDevice(device);
        } else {
            sendBatteryRequest();
        }
    }

    private void sendBatteryRequest() {
        Intent intent = new Intent("ACTION_REQUEST_BATTERY");
        intent.putExtra("EXTRA_DEVICE_TYPE", 2);
        intent.putExtra("EXTRA_DEVICE_ADDRESS", device.getAddress());
        // The ordered broadcast has no required permission. The receiver here handles
        // ACTION_BATTERY broadcasts carrying type 2.
        sendOrderedBroadcast(intent, null);
    }

    @Override
    protected void onDestroy() {
        // The receiver field is set at construction, so this check always passes. It is
        // unregistered before super.onDestroy runs.
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
        super.onDestroy();
    }

    private void registerReceivers() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("ACTION_BATTERY");
        filter.addAction("ACTION_CADENCE_DATAS");
        filter.addAction("ACTION_PRESSURE_DATAS");
        registerReceiver(receiver, filter);
    }

    @Override
    protected void onDisplayPoint(DisplayPoint point) {
        cadenceView.setText(String.valueOf(point.getStepsOr(0)));
        // Speed is multiplied by 3.6 to turn m/s into km/h, so 5.0 shows as "18.00". Missing
        // values show as 0.
        speedView.setText(decimalFormat.format(point.getSpeedOr(0.0) * 3.6d));
    }

    private void showWheelSettingDialog() {
        String[] items = {
                getString(R.string.mine_wheel_setting_dialog_item_custom),
                getString(R.string.mine_wheel_setting_dialog_item_check_table)};
        new StyledAlertDialogBuilder(this).setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(CadenceStatusActivity.this, WheelLengthSetting.class);
                // The first item (custom) opens WheelLengthSetting with auto set to false. The
                // second item (table) sets it to true.
                if (which == 0) {
                    intent.putExtra("auto", false);
                } else {
                    intent.putExtra("auto", true);
                }
                CadenceStatusActivity.this.startActivity(intent);
            }
        }).show();
    }

    /**
     * The device is uploaded, and the id from the response is saved into the local record.
     */
    private void fetchDeviceNumber() {
        BaseCallback responseHandler = new BaseCallback() {
            @Override
            public void onSuccess(String data) {
                try {
                    JSONObject object = new JSONObject(data);
                    // If parsing fails, the error is only printed. The device number then stays 0,
                    // so the next onCreate uploads again.
                    int deviceNumber = object.getInt("deviceServerId");
                    device.setDeviceNumber(deviceNumber);
                    device.save();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        ApiClient2.uploadDevice(responseHandler, device);
    }
}
