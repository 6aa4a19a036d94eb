/*
 * Status screen for a heart-rate device of type 3, found by the address in the launching intent.
 * It shows the device's name, the live heart rate from display points and the battery level, and
 * offers an unbind button. Battery is requested by ordered broadcast on each resume when type 3 is
 * supported; otherwise the device is bound through DeviceConfig. Answers arrive through
 * statusReceiver, which is registered in onCreate before the device lookup and unregistered in
 * onDestroy, so the pair stays balanced even when the activity finishes early.
 */
package im.xingzhe.activity.bluetooth;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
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

import org.json.JSONObject;

public class HeartRateStatusActivity extends BaseDisplayActivity {
    @InjectView(R.id.heartrateView)
    TextView heartrateView;
    @InjectView(R.id.nameView)
    TextView nameView;
    @InjectView(R.id.batteryView)
    TextView batteryView;

    @InjectView(R.id.unbindBtn)
    Button unbindBtn;
    private Device device;
    private long updatedAt;
    private Handler handler = new Handler();

    @Override
    protected void onResume() {
        super.onResume();

        if(!DeviceConfig.isTypeSupported(3)){
            // When type 3 is not supported, the device is bound; otherwise a battery reading is
            // requested.
            DeviceConfig.bindDevice(device);
        }else{
            requestBattery();
        }
    }

    private void requestBattery(){
        Intent batteryIntent = new Intent("ACTION_REQUEST_BATTERY");
        batteryIntent.putExtra("EXTRA_DEVICE_TYPE",3);
        sendOrderedBroadcast(batteryIntent, null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_heart_rate_status);
        ButterKnife.inject(this);
        initToolbar(true);
        registerStatusReceiver();

        String deviceAddress = getIntent().getStringExtra("EXTRA_DEVICE_ADDRESS");
        device = Device.getByAddress(deviceAddress);
        if(device == null){
            finish();
            return;
        }

        nameView.setText(device.getName());

        unbindBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The server record is deleted only for a positive device number. Local rows for
                // this address and the current user are then removed, device mode 3 is applied and
                // the screen closes.
                if (device.getDeviceNumber() > 0) {
                    ApiClient2.deleteDevice(device.getDeviceNumber());
                }
                Device.deleteAll(Device.class, "address = ? and user_id = ?",
                        device.getAddress(), String.valueOf(App.getInstance().getCurrentUserId()));
                App.getInstance().applyDeviceMode(3);
                finish();
            }
        });

        // A device number of 0 triggers an upload that stores the server id returned in the reply.
        if (device.getDeviceNumber() == 0) {
            registerDevice();
        }
    }

    @Override
    protected void onDestroy() {
        if (statusReceiver != null) {
            unregisterReceiver(statusReceiver);
        }
        super.onDestroy();
    }

    private BroadcastReceiver statusReceiver= new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only battery broadcasts for type 3 update the view; ACTION_HEARTRATE_DATAS is
            // registered but falls through unhandled.
            switch (intent.getAction()) {
                case "ACTION_BATTERY":
                    int type = intent.getIntExtra("EXTRA_DEVICE_TYPE", 0);
                    if (type == 3) {
                        int value = intent.getIntExtra("EXTRA_BATTERY", 0);
                        batteryView.setText(value + "%");
                    }
                    break;
            }
        }
    };

    private void registerStatusReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("ACTION_BATTERY");
        filter.addAction("ACTION_HEARTRATE_DATAS");

        registerReceiver(statusReceiver, filter);
    }

    private void registerDevice() {
        ApiClient2.uploadDevice(new BaseCallback() {
            @Override
            public void onSuccess(String string) {
                try {
                    // On any parse error the number stays 0, so the upload is retried the next
                    // time the screen is created.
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
        heartrateView.setText(String.valueOf(point.getHeartrateOr(0)));
    }
}
