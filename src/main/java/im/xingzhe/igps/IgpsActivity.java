/*
 * Shows the device returned by the device hub and picks its picture from its name. It lets the
 * user bind or unbind a web account, disconnect, or open the file sync screen. Binding starts
 * IgpsAuthActivity for a result, and onActivityResult stores the returned JSON through
 * IgpsUserInfo; updateBindButtons then reads that stored state to show exactly one of the bind and
 * unbind buttons. The device field is set in onCreate and shared by the click handlers and
 * onDestroy.
 */
package im.xingzhe.igps;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import im.xingzhe.App;
import im.xingzhe.R;
import im.xingzhe.activity.BaseActivity;
import im.xingzhe.activity.bluetooth.GenericSyncActivity;
import im.xingzhe.devices.config.DeviceConfig;
import im.xingzhe.lib.devices.api.DeviceHub;
import im.xingzhe.lib.devices.core.sync.SyncConnection;
import im.xingzhe.lib.devices.igpsport.IgpsportDevice;
import im.xingzhe.view.StyledAlertDialogBuilder;

public class IgpsActivity extends BaseActivity{

    /**
     * Request code that onActivityResult matches to recognise the result coming back from the
     * account binding screen.
     */
    private static final int bindRequestCode = 0x22;
    private IgpsportDevice device;

    @InjectView(R.id.bindAccountBtn)
    Button bindAccountBtn;
    @InjectView(R.id.nameView)
    TextView nameView;
    @InjectView(R.id.imageView)
    ImageView imageView;
    @InjectView(R.id.unbindAccountBtn)
    Button unBindAccountBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        DeviceHub deviceHub = DeviceConfig.getDeviceManager();
        // A missing hub is treated the same as a missing controller: device stays null.
        device = deviceHub != null ? (IgpsportDevice) deviceHub.getDeviceController(1, 11) : null;

        // Finishing before setContentView means no views are injected, so nothing below may run
        // for a null device.
        if (device == null) {
            finish();
            return;
        }

        setContentView(R.layout.activity_igps);

        ButterKnife.inject(this);
        initToolbar(true);

        // Starts empty so that a device without a name shows a blank label and falls through to
        // the default picture.
        String fileName = "";
        if (device.getName() != null) {
            fileName = device.getName().toLowerCase().trim();
        }

        nameView.setText(fileName);

        // The name is already lowercased and trimmed, and prefixes are tested in the order igs20p,
        // igs60, igs50, igs216. Any other name, including plain igs20, gets the default image. For
        // example, "igs216 abc" fails the first three tests and picks igps216.
        if (fileName.toLowerCase().startsWith(IgpsConstants.MODEL_IGS20P)) {
            imageView.setImageResource(R.drawable.igps20p);
        } else if (fileName.toLowerCase().startsWith(IgpsConstants.MODEL_IGS60)) {
            imageView.setImageResource(R.drawable.igps60);
        } else if (fileName.startsWith(IgpsConstants.MODEL_IGS50)) {
            imageView.setImageResource(R.drawable.igps50);
        } else if (fileName.startsWith(IgpsConstants.MODEL_IGS216)) {
            imageView.setImageResource(R.drawable.igps216);
        } else {
            imageView.setImageResource(R.drawable.igps20);
        }

        updateBindButtons();
    }

    /**
     * Login state means only that a non-empty JSON string is stored, so exactly one of the two
     * buttons is visible.
     */
    private void updateBindButtons() {
        if (IgpsUserInfo.isLoggedIn()) {
            // 已经绑定用户
            bindAccountBtn.setVisibility(View.GONE);
            unBindAccountBtn.setVisibility(View.VISIBLE);
        } else {
            // 未绑定用户
            bindAccountBtn.setVisibility(View.VISIBLE);
            unBindAccountBtn.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The GATT connection is left open while a sync group for this address is active, so
        // leaving the screen does not break a running transfer.
        if (device != null && ! SyncConnection.isGroupActive(device.getAddress())) {
            device.closeGatt();
        }
    }

    /**
     * 绑定登录帐号
     */
    @OnClick(R.id.bindAccountBtn)
    void bindAccountBtnClick() {
        Intent intent = new Intent(IgpsActivity.this, IgpsAuthActivity.class);
        startActivityForResult(intent, bindRequestCode);
    }

    @OnClick(R.id.unbindAccountBtn)
    void unbindAccountBtnClick() {
        // Clearing stores an empty string, which isLoggedIn reads as logged out, so the button
        // swap below takes effect at once.
        IgpsUserInfo.clearInfo();
        showToastRes(R.string.device_igps_btn_unbind_success);
        updateBindButtons();
    }

    @OnClick(R.id.disconnectBtn)
    void disconnectBtnClick() {
        new StyledAlertDialogBuilder(this)
                .setTitle(R.string.device_bryton_dialog_title_disconnect_ble)
                .setMessage(R.string.device_bryton_dialog_content_disconnect_ble)
                .setPositiveButton(R.string.device_bryton_dialog_btn_disconnect, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        disconnectDevice();
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .show();
    }

    /**
     * Runs only after the user confirms the dialog; the negative button does nothing beyond
     * dismissing it.
     */
    private void disconnectDevice() {
        device.closeGatt();
        finish();
    }

    @OnClick(R.id.fileListBtn)
    void fileListBtnClick() {
        // File listing needs discovered GATT services. Otherwise the device connection is
        // restarted and the user must tap again once it reconnects.
        if (device.isServicesDiscovered()) {
            GenericSyncActivity.launch(this, device.getAddress());
        } else {
            App.getInstance().showToastRes(R.string.dialog_reconnecting);
            device.start();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Other request codes and cancelled results go only to super. A null intent or an empty
        // "data" extra is ignored, and the stored login is left untouched.
        if (requestCode == bindRequestCode && resultCode == RESULT_OK) {

            if (intent == null) {
                return;
            }

            String data = intent.getStringExtra("data");

            if (TextUtils.isEmpty(data)) {
                return;
            }
            showToastRes(R.string.toast_device_igps_bind_success);
            // The raw JSON from the web page is stored as is and parsed later by IgpsUserInfo.
            IgpsUserInfo.saveInfo(data);
            updateBindButtons();
        }
    }
}
