/*
 * Runs a firmware upgrade for one device with the Nordic DFU library and reports it to a
 * DfuCallback. startUpgrade picks the firmware: either the path given at construction or, in
 * firmware test mode, a zip chosen through the system picker and returned via onActivityResult.
 * Unless the device is already in DFU mode, it broadcasts a request for the app to switch the
 * device into DFU mode and waits for a reply broadcast before starting DfuService. Progress
 * listener events are relayed to the callback until release, which aborts the run, unregisters
 * everything and drops the callback and context.
 */
package im.xingzhe.lib.devices.ble.dfu;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import im.xingzhe.R;
import im.xingzhe.lib.devices.api.SmartDevice;
import im.xingzhe.lib.devices.manager.DeviceManager2;
import im.xingzhe.lib.devices.utils.DeviceUtils;
import im.xingzhe.lib.devices.utils.UriUtils;

import java.io.File;

import no.nordicsemi.android.dfu.DfuProgressListener;
import no.nordicsemi.android.dfu.DfuServiceController;
import no.nordicsemi.android.dfu.DfuServiceInitiator;
import no.nordicsemi.android.dfu.DfuServiceListenerHelper;

/**
 * DFU 升级上下文.
 */

public class DfuUpgrader implements DfuProgressListener{

    /**
     * Public so the hosting Activity can recognise the picker result; the Activity must forward
     * that result to onActivityResult for the test-mode path to continue.
     */
    public static final int REQUEST_CODE_PICK_FILE = 1;

    private static final String LOG_TAG = "DfuContext";

    private static final String MIME_TYPE_ZIP = "application/zip";

    private Context context;

    private Uri firmwareUri;
    private String deviceAddress;
    private String deviceName;
    private int deviceType;
    private boolean alreadyInDfuMode;
    private boolean convertAddress; // DFU 时是否使用转换后的 MAC 地址

    private DfuServiceController dfuController;

    private DfuCallback callback;

    private BroadcastReceiver dfuModeReceiver;


    /**
     *
     * @param context
     * @param device
     * @param firmwarePath 升级文件路径
     * @param callback
     */
    public DfuUpgrader(Context context, SmartDevice device, String firmwarePath, DfuCallback callback) {
        this(context, device.getAddress(),
                device.getName(),
                device.getType(),
                firmwarePath,
                false,
                callback);

    }

    public DfuUpgrader(Context context,
                 String deviceAddress, String deviceName, int deviceType,
                 String firmwarePath, boolean alreadyinDfuMode, DfuCallback callback) {

        this.context = context;
        this.callback = callback;
        this.alreadyInDfuMode = alreadyinDfuMode;
        this.deviceAddress = deviceAddress;
        this.deviceName = deviceName;
        this.deviceType = deviceType;
        // An empty or null path leaves firmwareUri null, which makes validateFirmware fail without
        // any toast.
        this.firmwareUri = TextUtils.isEmpty(firmwarePath) ? null : Uri.fromFile(new File(firmwarePath));

        // The listener is scoped to deviceAddress, so events for other addresses are not delivered
        // to this instance.
        DfuServiceListenerHelper.registerProgressListener(context, this, this.deviceAddress);
    }

    private static void openFilePicker(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType(MIME_TYPE_ZIP);

        activity.startActivityForResult(intent, REQUEST_CODE_PICK_FILE);
    }

    private void registerDfuModeReceiver() {
        // Unregistering first keeps at most one DFU-mode receiver registered across repeated
        // firmware selections.
        unregisterDfuModeReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("im.xingzhe.action_dfu_mode_state_changed");
        dfuModeReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equals("im.xingzhe.action_dfu_mode_state_changed")) {

                    // A missing extra defaults to 4 and so counts as failure; 2 starts DFU, and
                    // any other value is ignored.
                    int action = intent.getIntExtra("im.xingzhe.ACTION_ENTER_DFU_MODE", 4);
                    if (action == 2) {
                        startDfu();
                    } else if (action == 4 && callback != null) {
                        callback.onFailed(DfuUpgrader.this.context.getString(R.string.message_upgrade_fw_failed_to_enter_dfu_mode));
                    }
                }
            }
        };
        context.registerReceiver(dfuModeReceiver, filter);
    }

    private void unregisterDfuModeReceiver() {
        if (dfuModeReceiver != null) {
            context.unregisterReceiver(dfuModeReceiver);
            dfuModeReceiver = null;
        }
    }

    public void release() {
        // The callback is cleared first so that listener events arriving during the abort find it
        // null and never touch the context, which is nulled at the end.
        callback = null;
        if (dfuController != null) {
            dfuController.abort();
            dfuController = null;
        }
        unregisterDfuModeReceiver();
        DfuServiceListenerHelper.unregisterProgressListener(context, this);
        context = null;
    }

    private void showToast(CharSequence message) {
        if (null != context) {
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        }
    }

    private boolean validateFirmware(Uri fileUri) {
        if (fileUri == null) {
            return false;
        }
        // UriUtils resolves the Uri to a file path; a null path is treated like a missing file.
        String path = UriUtils.getPath(context, fileUri);
        File file = null;
        if (path != null) {
            file = new File(path);
        }
        if (file == null || !file.exists()) {
            showToast(context.getString(R.string.message_upgrade_fw_not_found_fw));
            return false;
        }

        return true;
    }

    public void abort() {
        if (dfuController != null) {
            // Unlike release, this leaves the receiver, listener and callback in place, so later
            // events from the DFU service still reach the callback.
            dfuController.abort();
        }
    }

    public void startUpgrade() {
        // In test mode nothing happens unless the context is an Activity, since only an Activity
        // can start the picker for a result.
        if (DeviceManager2.getListener().isFwTestMode()) {
            if (context instanceof Activity) {
                openFilePicker((Activity) context);
            }
        } else {
            onFirmwareSelected(firmwareUri);
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE_PICK_FILE && resultCode == Activity.RESULT_OK) {
            onFirmwareSelected(data.getData());
        }
    }

    private void onFirmwareSelected(Uri uri) {
        if (!validateFirmware(uri)) {
            return;
        }

        firmwareUri = uri;
        // A device already in DFU mode skips the handshake broadcast and starts immediately.
        if (alreadyInDfuMode) {
            startDfu();
        } else {
            registerDfuModeReceiver();
            callback.showMessage(context.getString(R.string.message_upgrade_fw_preparing));

            Intent intent = new Intent("im.xingzhe.action_dfu_modu_setup");
            intent.putExtra("EXTRA_DEVICE_ADDRESS", deviceAddress);
            intent.putExtra("EXTRA_DEVICE_NAME", deviceName);
            intent.putExtra("EXTRA_DEVICE_TYPE", deviceType);
            // The request carries 2 under the same key the reply is read from; the receiver
            // registered above waits for that reply.
            intent.putExtra("im.xingzhe.ACTION_ENTER_DFU_MODE", 2);
            context.sendBroadcast(intent);
        }
    }

    public void setConvertAddress(boolean convertAddress) {
        this.convertAddress = convertAddress;
    }

    private void startDfu() {
        callback.showMessage(context.getString(R.string.message_upgrade_fw_starting));

        // With convertAddress set, the DFU service targets the address returned by
        // DeviceUtils.nextMac instead of deviceAddress. The controller returned by start is kept
        // so that abort and release can stop the run.
        this.dfuController = new DfuServiceInitiator(convertAddress ? DeviceUtils.nextMac(deviceAddress) : deviceAddress)
                .setZip(UriUtils.getPath(context, firmwareUri))
                .setDeviceName(deviceName)
                .setDisableNotification(true)
                .setKeepBond(false)
                .start(context, DfuService.class);
    }

    @Override
    public void onDeviceConnecting(String deviceAddress) {
        if (callback != null) {
            callback.showMessage(context.getString(R.string.message_upgrade_fw_connecting));
        }
    }

    @Override
    public void onDeviceConnected(String deviceAddress) {
        if (callback != null) {
            callback.showMessage(context.getString(R.string.message_upgrade_fw_connected));
        }
    }

    @Override
    public void onDfuProcessStarting(String deviceAddress) {
        if (callback != null) {
            callback.showMessage(context.getString(R.string.message_upgrade_fw_starting));
        }
    }

    @Override
    public void onDfuProcessStarted(String deviceAddress) {
        if (callback != null) {
            callback.onDfuStarted();
        }
    }

    /**
     * Events with empty bodies, like this one, are not forwarded to the callback.
     */
    @Override public void onEnablingDfuMode(String deviceAddress) {
    }

    @Override
    public void onProgressChanged(String deviceAddress, int percent, float speed, float avgSpeed, int currentPart, int partsTotal) {
        if (this.callback != null) {
            // Only the percentage reaches the callback; speed and part counts are dropped.
            this.callback.onProgress(percent);
        }
    }

    @Override
    public void onFirmwareValidating(String deviceAddress) {
    }

    @Override
    public void onDeviceDisconnecting(String deviceAddress) {
    }

    @Override
    public void onDeviceDisconnected(String deviceAddress) {
    }

    @Override
    public void onDfuCompleted(String deviceAddress) {
        if (callback != null) {
            callback.onCompleted();
        }
    }

    @Override
    public void onDfuAborted(String deviceAddress) {
        if (callback != null) {
            // An abort is reported as a failure with a null message, unlike the DFU-mode failure,
            // which passes text.
            callback.onFailed(null);
        }
    }

    @Override
    public void onError(String deviceAddress, int error, int errorType, String message) {
        if (this.callback != null) {
            this.callback.onError(error, errorType, message);
        }
    }


}
