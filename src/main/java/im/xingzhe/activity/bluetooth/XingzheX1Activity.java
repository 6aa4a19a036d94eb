/*
 * Shows the currently connected device of type 5 and lets the user open its settings or unbind it.
 * onCreate closes the screen when no such device exists, so the click handlers can rely on device
 * being non-null. Unbinding asks for confirmation first. It then removes the device remotely when
 * it has a server number, and locally for the current user.
 */
package im.xingzhe.activity.bluetooth;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import im.xingzhe.App;
import im.xingzhe.R;
import im.xingzhe.activity.BaseActivity;
import im.xingzhe.model.database.Device;
import im.xingzhe.network.ApiClient2;
import im.xingzhe.view.StyledAlertDialogBuilder;

public class XingzheX1Activity extends BaseActivity {
    private Device device;

    @InjectView(R.id.deviceNameView)
    TextView deviceNameView;

    @InjectView(R.id.deviceNameBtn)
    Button deviceNameBtn;

    @InjectView(R.id.connectStateBtn)
    Button connectStateBtn;

    @InjectView(R.id.deviceImageView)
    ImageButton deviceImageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_xingzhe_x1);
        ButterKnife.inject(this);
        initToolbar(true);
        device = Device.getConnectedDevice(5);
        if(device == null) {
            finish();
            return;
        }
        setTitle("X1码表");
        String deviceName = device.getName();
        deviceNameView.setText(deviceName);
        deviceNameBtn.setText(deviceName);
        deviceImageView.setImageResource(R.drawable.ble_rolfit_image);
        initViews();

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @OnClick(R.id.connectStateBtn)
    void disconnectBtnClick() {
        // The positive button runs unbindDevice; the negative one only dismisses the dialog.
        new StyledAlertDialogBuilder(this)
                .setTitle("断开蓝牙")
                .setMessage("断开蓝牙后将不会再记住此设备，确定要断开吗?")
                .setPositiveButton("断开", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        XingzheX1Activity.this.unbindDevice();
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .show();
    }

    @OnClick(R.id.deviceSettingBtn)
    void deviceSettingClick() {
        Intent deviceSetting = new Intent(this, XingzheX1SettingActivity.class);
        // The settings screen receives the device address under "EXTRA_DEVICE_ADDRESS".
        deviceSetting.putExtra("EXTRA_DEVICE_ADDRESS", device.getAddress());
        startActivity(deviceSetting);
    }

    private void unbindDevice() {
        // A device number of 0 or less is treated as not registered on the server, so only the
        // local rows are removed.
        if (device.getDeviceNumber() > 0) {
            ApiClient2.deleteDevice(device.getDeviceNumber());
        }
        // Deletes every type-5 device row of the current user, not only this one, before applying
        // the device mode for the removed device's type.
        Device.deleteAll(
                Device.class,
                "type = ? and user_id = ?",
                String.valueOf(5),
                String.valueOf(App.getInstance().getCurrentUserId()));
        App.getInstance().applyDeviceMode(device.getType());
        finish();
    }

    private void initViews() {

    }

}
