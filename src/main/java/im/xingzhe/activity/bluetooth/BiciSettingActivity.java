/*
 * Shows and edits the settings of the stored Bici device: name, model, color, ride totals,
 * firmware, storage, auto connect, auto notify, auto power and width light mode. onCreate reads
 * the controller and the stored Device, and refreshUi fills the views from that Device; each
 * change both sends a command through the BiciController and writes the new value back to the
 * Device record or app settings. Device updates arrive as DeviceInfoEvent posts and as controller
 * callbacks, and both feed the same fields before the views are refreshed. The connected flag, set
 * at start and on connection state changes, decides which rows are enabled or shown.
 */
package im.xingzhe.activity.bluetooth;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Switch;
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
import im.xingzhe.lib.devices.bici.cmd.SettingCMD;
import im.xingzhe.model.database.Device;
import im.xingzhe.model.event.DeviceInfoEvent;
import im.xingzhe.network.ApiClient2;
import im.xingzhe.settings.AppSettings;
import im.xingzhe.util.BikeLogger;
import im.xingzhe.util.ui.KeyboardUtils;
import im.xingzhe.view.PopupMenuHelper;
import im.xingzhe.view.StyledAlertDialogBuilder;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class BiciSettingActivity extends BaseActivity implements BiciController.Listener{

    public static final int BIC_BASIC = 0;
    public static final int BIC_EXPERT = 1;
    public static final int BIC_PRO = 2;

    /**
     * Display names indexed by the stored model, color and light mode codes; the get*Name helpers
     * return an empty string for codes outside these arrays.
     */
    private static final String[] modelNames = {"基本版", "专家版", "Pro版"};
    private static final String[] colorNames = {"黑色", "白色", "绿色", "蓝色", "红色"};

    private static final String[] lightModeNames = {"常亮", "闪烁", "呼吸"};

    @InjectView(R.id.device_name_layout) LinearLayout deviceNameLayout;
    @InjectView(R.id.device_name_value) TextView deviceNameValue;

    @InjectView(R.id.bike_id_value) TextView bikeIdValue;
    @InjectView(R.id.bike_model_value) TextView bikeModelValue;
    @InjectView(R.id.bike_color_value) TextView bikeColorValue;

    @InjectView(R.id.total_distance_value) TextView totalDistanceValue;
    @InjectView(R.id.total_cranks_value) TextView totalCranksValue;

    @InjectView(R.id.firmware_version_layout) LinearLayout fwVersionLayout;
    @InjectView(R.id.firmware_version_flag) TextView fwVersionFlag;
    @InjectView(R.id.firmware_version_value) TextView fwVersionValue;

    @InjectView(R.id.remain_space_value) TextView remainSpaceValue;
    @InjectView(R.id.auto_connect_switch) Switch autoConnectSwitch;
    @InjectView(R.id.auto_nofify_switch) Switch autoNotifySwitch;
    @InjectView(R.id.auto_finish_switch) Switch autoFinishSwitch;
    @InjectView(R.id.width_light_value) TextView widthLightValue;

    @InjectView(R.id.setting_sub_layout) LinearLayout settingSubLayout;
    @InjectView(R.id.unbindBtn) Button unbindBtn;

    /**
     * Controller taken from DeviceConfig; every device command in this class goes through it, and
     * this activity is added as its listener in onStart and removed in onDestroy.
     */
    private BiciController bici;

    /**
     * Created on the main thread with the activity, so runnables posted to it run where the views
     * may be touched.
     */
    private Handler uiHandler = new Handler();

    private Device device = null;
    /**
     * Starts from DeviceConfig.isTypeSupported(1) and then follows onConnectionStateChanged; it
     * gates the name row, the firmware row and the settings sub layout.
     */
    private boolean connected = false;
    private String bluetoothName = null;
    private boolean needFwUpgrade = false;
    /**
     * Set by unbindBtnClick and cleared on state 4, so the disconnect toast is shown only for a
     * disconnect this screen asked for.
     */
    private boolean unbinding;

    //电量
    private int batteryLevel = 0;

    /**
     * Without a controller or a stored device the activity finishes before setContentView, so the
     * view fields stay unset; a finish() inside onCreate sends Android straight to onDestroy, so
     * refreshUi is not reached.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.bici = DeviceConfig.getBiciManager();
        this.device = Device.getByType(1);

        if(null == bici || null == device){
            this.finish();
            return;
        }

        setContentView(R.layout.activity_bici_setting);
        ButterKnife.inject(this);
        initToolbar(true);

        connected = DeviceConfig.isTypeSupported(1);

        // Extras from the caller: a missing need_fw_upgrade reads as false and a missing
        // bici_battery as 0, which is later passed on to FirmwareUpgradeActivity.
        bluetoothName = getIntent().getStringExtra("bluetooth_name");
        needFwUpgrade = getIntent().getBooleanExtra("need_fw_upgrade", false);

        batteryLevel = getIntent().getIntExtra("bici_battery", 0);
    }

    @Override
    protected void onResume() {
        super.onResume();

        refreshUi();
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (null != bici) {
            bici.addListener(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (bici != null) {
            bici.removeListener(this);
        }
    }

    /**
     * Writes every value from the current Device into the views and re-attaches the switch
     * listeners, then applies the connection rules in updateControls; when device is null only the
     * name and the controls are updated.
     */
    private void refreshUi() {
        BikeLogger.logDebug(BiciDevice.logTag, "[BiciSettingActivity] initUI");

        deviceNameValue.setText(bluetoothName);

        if(null != device){
            bikeIdValue.setText(device.getBikeId());
            bikeModelValue.setText(getModelName(device.getDeviceMode()));
            bikeColorValue.setText(getColorName(device.getDeviceColor()));
            //总轮数 * 一轮对应1.593m
            totalDistanceValue.setText(String.format("%.2f km", device.getDeviceTotalWheels() * 1.593f / 1000f));
            totalCranksValue.setText(device.getDeviceTotalCranks() + " 次");

            fwVersionValue.setText(device.getDeviceFwDisplayVersion());
            // Example: 512 available of a capacity of 2048 gives 25.00%; the division is done in
            // float, so a zero capacity yields Infinity or NaN text instead of throwing.
            remainSpaceValue.setText(String.format("%.2f%%", device.getAvailable() * 100f / device.getCapacity()));
            widthLightValue.setText(getLightModeName(device.getDeviceWidthLight()));

            // Only the app-side flag is stored for auto connect; no device command is sent.
            autoConnectSwitch.setChecked(AppSettings.getInstance().isBiciAutoConnect());
            autoConnectSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    AppSettings.getInstance().setBiciAutoConnect(isChecked);
                }
            });

            autoNotifySwitch.setChecked(AppSettings.getInstance().isBiciAutoNotify());
            autoNotifySwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    AppSettings.getInstance().setBiciAutoNotify(isChecked);
                    // Turning notify on sends the current user's phone as the pin, but only when
                    // it is non-empty; turning it off sends a fixed digit string instead.
                    if (isChecked) {
                        String phone = App.getInstance().getCurrentUser().getPhone();
                        if (!TextUtils.isEmpty(phone)) {
                            bici.setPin(phone);
                        }
                    } else {
                        bici.setPin("00000000000");
                    }
                }
            });

            // Auto power is stored as 1 or 0 (see setAutoPower). Any other value shows as off. The
            // listener of an earlier refresh is taken off first, so showing the stored state sends
            // the device no command.
            autoFinishSwitch.setOnCheckedChangeListener(null);
            autoFinishSwitch.setChecked(device.getDeviceAutoPower() == 1);
            autoFinishSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    setAutoPower(isChecked);
                }
            });
        }

        updateControls();
    }

    private void updateControls(){

        // A super version build forces the firmware row on whenever connected, whatever version
        // the device reported.
        if(App.getInstance().isSuperVersion()){
            needFwUpgrade = true;
        }

        deviceNameLayout.setEnabled(connected);
        // The firmware row is clickable and its flag visible only when connected and an upgrade is
        // wanted; the settings sub layout is hidden while disconnected.
        fwVersionLayout.setEnabled(connected && needFwUpgrade);
        fwVersionFlag.setVisibility(connected && needFwUpgrade? View.VISIBLE : View.GONE);
        settingSubLayout.setVisibility(connected ? View.VISIBLE : View.GONE);
    }

    /**
     * Returns the name at index model, or an empty string for a negative code or one past the
     * table, e.g. 3 gives an empty string.
     */
    private String getModelName(int model){
        if(model >= 0 && model < modelNames.length){
            return modelNames[model];
        }
        return "";
    }

    private String getColorName(int color){
        if(color >= 0 && color < colorNames.length){
            return colorNames[color];
        }
        return "";
    }

    private String getLightModeName(int mode){
        if(mode >= 0 && mode < lightModeNames.length){
            return lightModeNames[mode];
        }
        return "";
    }

    /**
     * Handles the four rows wired by the injector, told apart by view ID; the firmware row passes
     * the battery level from the intent on to the upgrade screen.
     */
    @OnClick({R.id.device_name_layout, R.id.width_light_layout,
            R.id.firmware_version_layout, R.id.format_layout})
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.device_name_layout:
                showBleNameDialog(bluetoothName);
                break;
            case R.id.firmware_version_layout:
                startActivity(new Intent(this, FirmwareUpgradeActivity.class).putExtra("bici_battery", batteryLevel));
                break;
            case R.id.format_layout:
                showFormatDialog();
                break;
            case R.id.width_light_layout:
                showWidthLightMenu();
                break;
        }
    }

    /**
     * The device address is read before the Device record is deleted, and unbinding is set first
     * so the state 4 callback can show the success toast; the loading dialog stays until a state 2
     * or state 4 callback dismisses it.
     */
    @OnClick(R.id.unbindBtn)
    void unbindBtnClick(){
        //解绑
        unbinding = true;

        DeviceConfig.connectAddress(device.getAddress());
        device.delete();
        showLoadingDialog(R.string.device_bici_setting_message_disconnecting);
    }

    // --------------------- ble name setting -------------------------
    private void showBleNameDialog(final String name){
        View contentView = LayoutInflater.from(this).inflate(R.layout.edittext_view, null);

        final EditText nameEdit = (EditText) contentView.findViewById(R.id.editText);
        nameEdit.setMaxLines(1);

        if(TextUtils.isEmpty(name)){
            nameEdit.setHint(R.string.dialog_hint_input);
        } else{
            nameEdit.setText(name);
        }

        new StyledAlertDialogBuilder(BiciSettingActivity.this)
                .setTitle(R.string.device_bici_setting_dialog_ble_name_title)
                .setView(contentView)
                .setPositiveButton(R.string.dialog_btn_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String input = nameEdit.getText().toString();
                        // Empty or unchanged input cancels the dialog without sending anything to
                        // the device; the keyboard is hidden on either button.
                        if(TextUtils.isEmpty(input) || input.equals(name)){
                            //未更新
                            dialog.cancel();
                        } else{
                            applyBleName(input);
                        }
                        KeyboardUtils.hideKeyboard(nameEdit);
                    }
                })
                .setNegativeButton(R.string.dialog_btn_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        KeyboardUtils.hideKeyboard(nameEdit);
                    }
                }).show();

        //弹出键盘
        KeyboardUtils.showKeyboard(nameEdit);

    }

    /**
     * Sends the name to the device, keeps it for the name row and the next dialog, then stores it
     * locally and on the server.
     */
    private void applyBleName(String newName){
        bici.setDeviceName(newName);
        this.bluetoothName = newName;
        uploadDeviceName(bluetoothName);
    }

    /**
     * Saves the name into the Device record fetched again from the database, then sends that
     * record to the server; failures and responses are only logged, so nothing reverts on error.
     */
    private void uploadDeviceName(String name){
        //存入数据库
        Device storedDevice = Device.getByType(1);
        storedDevice.setName(name);
        storedDevice.save();

        ApiClient2.updateDevice(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    String jsonString = response.body().string();
                    BikeLogger.logDebug("response", " response : " + response + " body : " + jsonString);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }, storedDevice);
    }

    // --------------------- width light setting -------------------------
    private void showWidthLightMenu(){
        PopupMenuHelper popupMenuHelper = new PopupMenuHelper(this, widthLightValue);
        popupMenuHelper.getMenuInflater().inflate(R.menu.menu_width_light, popupMenuHelper.getMenu());
        popupMenuHelper.show();

        // The blinking item sets mode 1 and any other item sets mode 0, so mode 2 is never chosen
        // from this menu.
        popupMenuHelper.setOnMenuItemClickListener(new PopupMenuHelper.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()){
                    case R.id.blinking:
                        setWidthLight(1);
                        break;
                    default:
                        setWidthLight(0);
                        break;
                }
                return true;
            }
        });

    }

    /**
     * Sends the mode to the device, shows its name at once and saves it in the Device record when
     * one is held.
     */
    private void setWidthLight(int mode){

        bici.setWorkMode(mode);

        widthLightValue.setText(getLightModeName(mode));

        if(null != device){
            device.setDeviceWidthLight(mode);
            device.save();
        }
    }

    // --------------------- auto finish setting -------------------------
    private void setAutoPower(boolean enabled){
        if(enabled){
            bici.clearData();
        } else{
            bici.startSync();
        }

        if(null != device){
            device.setDeviceAutoPower(enabled ? 1 : 0);
            device.save();
        }
    }

    // --------------------- format -------------------------
    private void showFormatDialog(){
        new StyledAlertDialogBuilder(this)
                .setTitle(R.string.device_bici_setting_dialog_format_title)
                .setMessage(R.string.device_bici_setting_dialog_format_content)
                .setPositiveButton(R.string.device_bici_setting_dialog_format_btn, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Confirming the dialog calls stopSync on the controller; cancel does
                        // nothing.
                        bici.stopSync();
                    }
                })
                .setNegativeButton(R.string.dialog_btn_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // nothing
                    }
                })
                .show();
    }

    /**
     * Runs for command type 7 from onDataReceived: the name parsed from the raw data replaces
     * bluetoothName and is saved like a user edit, but the views are not redrawn here.
     */
    private void onSettingCmd(SettingCMD cmd){
        BikeLogger.logDebug(BiciDevice.logTag, "[BiciSettingActivity] onSettingCmdEvent");

        this.bluetoothName = cmd.getName();
        uploadDeviceName(bluetoothName);
    }

    @Subscribe
    public void onDeviceInfoEvent(DeviceInfoEvent event) {
        BikeLogger.logDebug(BiciDevice.logTag, "[BiciSettingActivity] onDeviceInfoEvent, event = " + event);
        Device newDevice = event.getDevice();
        if(newDevice == null){
            return;
        }
        this.device = newDevice;
        this.bluetoothName = this.device.getName();

        int oldVersion = this.device.getDeviceFwVersion();
        needFwUpgrade = this.device.getServerFwVersion() > oldVersion;

        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                refreshUi();
            }
        });
    }

    @Override
    public void onDataReceived(int commandType, byte[] rawData) {
        if(commandType == 7){
            onSettingCmd(new SettingCMD(rawData));
        }
    }

    @Override
    public void onProgress(int deviceId, int progress) {

    }

    @Override
    public void onStateChanged(int deviceId, int state) {

    }

    @Override
    public void onFileReady(String filePath) {

    }

    /**
     * Only states 2 and 4 change anything: both update connected and the controls and dismiss any
     * loading dialog, and state 4 also ends an unbind with a toast. Other states are ignored.
     */
    @Override
    public void onConnectionStateChanged(SmartDevice smartDevice, int state, int errorCode) {
        switch (state){
            case 2:
                connected = true;
                updateControls();
                dismissDialog();
                break;
            case 4:
                connected = false;
                updateControls();
                // disconnect success
                dismissDialog();
                if(unbinding){
                    unbinding = false;
                    App.getInstance().showToastRes(R.string.device_bici_setting_toast_disconnect_success);
                }
                break;
        }
    }
}
