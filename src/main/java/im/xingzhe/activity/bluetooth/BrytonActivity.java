/*
 * Shows a Bryton device held by the device hub, with its name and a picture chosen by model, and
 * offers disconnect and a sync file list. onCreate must find the device controller before it sets
 * up any view. Without one it finishes before a layout or injection exists. The brytonDevice field
 * is shared by the click handlers, releaseDevice and onDestroy. The device is stopped either
 * explicitly on disconnect or when the screen is destroyed while no sync group is active for its
 * address.
 */
package im.xingzhe.activity.bluetooth;

import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import im.xingzhe.R;
import im.xingzhe.activity.BaseActivity;
import im.xingzhe.devices.config.DeviceConfig;
import im.xingzhe.lib.devices.api.DeviceHub;
import im.xingzhe.lib.devices.bryton.BrytonDevice;
import im.xingzhe.lib.devices.core.sync.SyncConnection;
import im.xingzhe.view.StyledAlertDialogBuilder;

public class BrytonActivity extends BaseActivity {

    @InjectView(R.id.bindAccountBtn)
    Button bindAccountBtn;
    @InjectView(R.id.nameView)
    TextView nameView;
    @InjectView(R.id.imageView)
    ImageView imageView;

    private BrytonDevice brytonDevice;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        DeviceHub manager = DeviceConfig.getDeviceManager();
        // A null hub and a null controller both end the activity. The cast assumes the controller
        // returned for these arguments is a BrytonDevice.
        brytonDevice = manager != null
                ? (BrytonDevice) manager.getDeviceController(1, 12)
                : null;
        if(brytonDevice == null) {
            finish();
            return;
        }

        // The layout and ButterKnife injection happen only after the device check, so the injected
        // views exist only on this path.
        setContentView(R.layout.activity_bryton);
        ButterKnife.inject(this);
        initToolbar(true);
        nameView.setText(brytonDevice.getName());

        // The name is trimmed and matched by suffix, so "Rider 530 " becomes "Rider 530" and gets
        // the 530 picture. A null name becomes "" and falls through to the 310 picture, as does
        // any other model.
        String devName = brytonDevice.getName() != null ? brytonDevice.getName().trim() : "";
        if(devName.endsWith("530")) {
            imageView.setImageResource(R.drawable.bryton_rider_530);
        } else if(devName.endsWith("330")) {
            imageView.setImageResource(R.drawable.bryton_rider_330);
        } else {
            imageView.setImageResource(R.drawable.bryton_rider_310);
        }
    }

    @OnClick(R.id.disconnectBtn)
    void disconnectBtnClick() {
        new StyledAlertDialogBuilder(this)
                .setTitle(R.string.device_bryton_dialog_title_disconnect_ble)
                .setMessage(R.string.device_bryton_dialog_content_disconnect_ble)
                .setPositiveButton(R.string.device_bryton_dialog_btn_disconnect, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Confirming stops the device here whatever its sync state, then closes
                        // the screen.
                        releaseDevice();
                        finish();
                    }
                })
                .setNegativeButton(R.string.dialog_btn_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // do nothing
                    }
                })
                .show();
    }

    @OnClick(R.id.fileListBtn)
    void fileListBtnClick() {
        // The device's address is what GenericSyncActivity gets to find the device for its file
        // list.
        GenericSyncActivity.launch(this, brytonDevice.getAddress());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // the device is missing when onCreate finished early
        if (brytonDevice != null && !SyncConnection.isGroupActive(brytonDevice.getAddress())) {
            // The device is left running while SyncConnection reports an active group for its
            // address. A sync started from the file list is therefore not stopped by leaving this
            // screen.
            releaseDevice();
        }
    }

    /**
     * The null check covers the early finish in onCreate, when no controller was found.
     */
    private void releaseDevice() {
        if (brytonDevice != null) {
            brytonDevice.stop();
        }
    }
}
