/*
 * Status screen for one bonded heart-rate belt, found by the address in the launching intent. It
 * shows the belt's name, the live heart rate from display points, the battery level and a warning
 * threshold. The user can change the threshold, open heart-rate section settings or unbind the
 * belt. Belt state arrives as broadcasts handled by statusReceiver, which is registered in
 * onCreate and unregistered in onDestroy. Threshold changes go to the HeartRateCallback from
 * DeviceConfig.getBleConnector, and the picked value is shown only after a set-status broadcast
 * arrives.
 */
package im.xingzhe.activity.bluetooth;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import im.xingzhe.App;
import im.xingzhe.R;
import im.xingzhe.activity.BaseDisplayActivity;
import im.xingzhe.activity.HeartrateSectionSettingActivity;
import im.xingzhe.calc.data.DisplayPoint;
import im.xingzhe.devices.config.DeviceConfig;
import im.xingzhe.lib.devices.ble.heartrate.HeartRateCallback;
import im.xingzhe.model.database.Device;
import im.xingzhe.network.ApiClient2;
import im.xingzhe.network.BaseCallback;
import im.xingzhe.util.shape.ShapeFactory;
import im.xingzhe.view.NumberPickerDialog2;

import org.json.JSONObject;

public class HeartRateBeltStatusActivity extends BaseDisplayActivity {
    private static final String TAG = HeartRateBeltStatusActivity.class.getSimpleName();

    @InjectView(R.id.tv_name)
    TextView mTvName;
    @InjectView(R.id.ftv_heart_rate)
    TextView mFtvHeartRate;
    @InjectView(R.id.ftv_battery)
    TextView mFtvBattery;
    @InjectView(R.id.tv_warn_heart_rate)
    TextView mTvWarnHeartRate;
    @InjectView(R.id.rl_warn_heart_rate)
    RelativeLayout mRlWarnHeartRate;
    @InjectView(R.id.rl_heart_rate_section)
    RelativeLayout mRlHeartRateSection;
    @InjectView(R.id.rl_status_heart_rate)
    RelativeLayout mRlStatusHeartRate;
    @InjectView(R.id.btn_unbind)
    Button mBtnUnbind;
    @InjectView(R.id.warningSwitch)
    Switch warningSwitch;
    @InjectView(R.id.view_line_warn)
    View mViewLineWarn;

    /**
     * Loaded in onCreate; when no device matches the address, the activity finishes before any
     * listener is installed.
     */
    private Device device;
    private HeartRateCallback heartRateDevice;
    /**
     * Last value confirmed in the picker, as a decimal string; it stays null until the first pick.
     */
    private String selectedWarnRate;

    @Override
    protected void onResume() {
        super.onResume();

        // When type 16 is not supported, the device is bound through DeviceConfig; otherwise a
        // battery reading is requested on every resume.
        if(!DeviceConfig.isTypeSupported(16)){
            DeviceConfig.bindDevice(device);
        }else{
            requestBattery();
        }
    }

    private void requestBattery(){
        // Sent as an ordered broadcast with no required permission. statusReceiver accepts the
        // answer as an ACTION_BATTERY broadcast whose EXTRA_DEVICE_TYPE is 16.
        Intent batteryIntent = new Intent("ACTION_REQUEST_BATTERY");
        batteryIntent.putExtra("EXTRA_DEVICE_TYPE",16);
        sendOrderedBroadcast(batteryIntent, null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_heart_rate_belt_status);
        ButterKnife.inject(this);
        initToolbar(true);

        // The receiver is registered before the device lookup. onDestroy always unregisters it, so
        // the early finish below still leaves the two calls balanced.
        registerStatusReceiver();

        String deviceAddress = getIntent().getStringExtra("EXTRA_DEVICE_ADDRESS");
        device = Device.getByAddress(deviceAddress);
        if(device == null){
            finish();
            return;
        }

        mTvName.setText(device.getName());

        // A device number of 0 triggers an upload that stores the server id.
        if (device.getDeviceNumber() == 0) {
            registerDevice();
        }

        heartRateDevice = DeviceConfig.getBleConnector();

        heartRateDevice.onStop();

        ShapeFactory.create(this).setStroke(2,R.color.color_fe4545).setCornerRadius(4.0F).apply(mBtnUnbind);

        // The switch toggles itself before calling this listener, so isChecked is the new state:
        // turning it off calls onStart on the connector, and turning it on opens the picker.
        warningSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!warningSwitch.isChecked()){
                    heartRateDevice.onStart();
                }else{
                    showWarnPicker();
                }
            }
        });

        // Every checked change, whether from a tap or from statusReceiver, shows or hides the warn
        // row and its divider line.
        warningSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mRlWarnHeartRate.setVisibility(isChecked ? View.VISIBLE : View.GONE);
                mViewLineWarn.setVisibility(isChecked ? View.VISIBLE : View.GONE);
            }
        });
    }

    @OnClick({R.id.rl_warn_heart_rate,R.id.rl_heart_rate_section,R.id.btn_unbind})
    public void onClick(View v){
        switch (v.getId()){
            case R.id.rl_warn_heart_rate:
                showWarnPicker();
                break;
            case R.id.rl_heart_rate_section:
                startActivity(new Intent(HeartRateBeltStatusActivity.this, HeartrateSectionSettingActivity.class));
                break;
            case R.id.btn_unbind:
                // The server record is deleted only when the device has a positive number. Local
                // rows are then removed for this address and the current user, device mode 16 is
                // applied and the screen closes.
                if (device.getDeviceNumber() > 0) {
                    ApiClient2.deleteDevice(device.getDeviceNumber());
                }
                Device.deleteAll(Device.class, "address = ? and user_id = ?",
                        device.getAddress(), String.valueOf(App.getInstance().getCurrentUserId()));
                App.getInstance().applyDeviceMode(16);
                finish();
                break;
        }
    }

    private void showWarnPicker(){
        // Offers 181 values, "60" through "240".
        final String[] arr = new String[181];

        int position = 50;
        for (int i = 0; i < arr.length; i++) {
            arr[i] = "" + (i + 60);
            // The label text, with "bpm" removed, is compared with each entry. For example,
            // "120bpm" matches i = 60, so the selected index becomes 61; with no match the index
            // stays at 50.
            String str = mTvWarnHeartRate.getText().toString().replace("bpm","");

            if(str.equals(arr[i])){
                position = i+1;
            }
        }

        final NumberPickerDialog2 alert = new NumberPickerDialog2(HeartRateBeltStatusActivity.this, arr);

        alert.setCanceledOnTouchOutside(false);
        alert.setSelectedIndex(position);
        alert.show();

        // The confirm button is looked up after show(), once the dialog's content exists. A
        // confirm sends the value to the connector as an int and keeps it as a string for the
        // label.
        alert.findViewById(R.id.tv_sprint_watchface_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                heartRateDevice.onHeartRate(Integer.parseInt(alert.getSelectedValue()));
                selectedWarnRate = alert.getSelectedValue();

                alert.dismiss();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // statusReceiver is assigned at declaration, so this check always passes.
        if (statusReceiver != null) {
            unregisterReceiver(statusReceiver);
        }
        super.onDestroy();
    }

    private BroadcastReceiver statusReceiver= new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // ACTION_HEARTRATE_DATAS is registered but has no case here, so it is ignored, as is
            // any other action.
            switch (intent.getAction()) {
                case "ACTION_BATTERY":
                    int type = intent.getIntExtra("EXTRA_DEVICE_TYPE", 0);
                    if (type == 16) {
                        int value = intent.getIntExtra("EXTRA_BATTERY", 0);
                        mFtvBattery.setText(value + "%");
                    }
                    break;
                case "ACTION_HERATRATE_BELT_WARN":
                    String heartRate = intent.getStringExtra("EXTRA_HERATRATE_BELT_WARN");
                    boolean status = intent.getBooleanExtra("EXTRA_HERATRATE_BELT_WARN_STATUS", false);
                    // Setting the switch also fires the checked-change listener, which updates the
                    // warn row's visibility.
                    warningSwitch.setChecked(status);
                    mTvWarnHeartRate.setText(heartRate + "bpm");
                    break;
                case "ACTION_HERATRATE_BELT_WARN_SET_STATUS":
                    boolean statusChecked = intent.getBooleanExtra("EXTRA_HERATRATE_BELT_WARN_SET_STATUS", false);
                    warningSwitch.setChecked(statusChecked);

                    // The label changes only if a value was picked in this screen; the switch
                    // follows the reported result either way.
                    if(selectedWarnRate != null){
                        mTvWarnHeartRate.setText(selectedWarnRate + "bpm");
                    }
                    break;
                case "ACTION_HERATRATE_BELT_WARN_CLOSE_STATUS":
                    boolean isSuccess = intent.getBooleanExtra("EXTRA_HERATRATE_BELT_WARN_CLOSE_STATUS",false);

                    // Only a successful close turns the switch off; a failure leaves it as it is.
                    if(isSuccess){
                        warningSwitch.setChecked(false);
                    }

                    break;
            }
        }
    };

    private void registerStatusReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("ACTION_BATTERY");
        filter.addAction("ACTION_HEARTRATE_DATAS");
        filter.addAction("ACTION_HERATRATE_BELT_WARN");
        filter.addAction("ACTION_HERATRATE_BELT_WARN_SET_STATUS");
        filter.addAction("ACTION_HERATRATE_BELT_WARN_CLOSE_STATUS");

        registerReceiver(statusReceiver, filter);
    }

    private void registerDevice() {
        ApiClient2.uploadDevice(new BaseCallback() {
            @Override
            public void onSuccess(String string) {
                try {
                    // The server reply is read as JSON and its deviceServerId is saved. On any
                    // parse error the number stays 0, so registration is tried again on the next
                    // onCreate.
                    JSONObject obj = new JSONObject(string);
                    int deviceNumber = obj.getInt("deviceServerId");
                    device.setDeviceNumber(deviceNumber);
                    device.save();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, device);
    }

    @Override
    protected void onDisplayPoint(DisplayPoint point) {
        // Shows the point's heart rate, or 0 when it has none.
        mFtvHeartRate.setText(String.valueOf(point.getHeartrateOr(0)));
    }
}
