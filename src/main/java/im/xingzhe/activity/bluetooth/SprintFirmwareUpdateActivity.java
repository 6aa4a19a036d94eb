/*
 * Runs a firmware upgrade for the device whose address comes in the intent, and mirrors its
 * progress in a data-bound ExportOptionsModel. onCreate picks the presenter. When the G flag is
 * set it builds a SprintSensorPresenter with a model code and starts it at once; otherwise it
 * builds a SprintDevicePresenter, which checkFirmwareVersion later starts or clears based on the
 * stored software version. The bound LifecycleCallback's onStart asks the presenter to load the
 * firmware file, and the presenter reports back through the FirmwareUpdateView callbacks, which
 * set the loading, active, expanded and checked flags. While loading is true, back and home ask
 * for confirmation before cancelling.
 */
package im.xingzhe.activity.bluetooth;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.os.Bundle;

import im.xingzhe.R;
import im.xingzhe.databinding.SprintFirmwareUpdateBinding;
import im.xingzhe.databinding.sync.ExportOptionsModel;
import im.xingzhe.databinding.sync.LifecycleCallback;
import im.xingzhe.lib.devices.sprint.callbacks.FileSyncListener;
import im.xingzhe.lib.devices.sprint.util.SprintDeviceUtils;
import im.xingzhe.lib.devices.utils.DeviceVersionStore;
import im.xingzhe.mvp.presetner.SprintDevicePresenter;
import im.xingzhe.mvp.presetner.SprintSensorPresenter;
import im.xingzhe.mvp.presetner.compare.SprintConnectPresenter;
import im.xingzhe.mvp.view.compare.SprintViews;
import im.xingzhe.mvp.view.activity.BaseViewActivity;
import im.xingzhe.util.text.TextSpanUtils;
import im.xingzhe.view.StyledAlertDialogBuilder;

public class SprintFirmwareUpdateActivity extends BaseViewActivity implements SprintViews.FirmwareUpdateView {

    /**
     * Passed as the third argument of presenter.loadFile, for both presenter types.
     */
    public static final String EXTRA_OFFLINE_MODE = "extra_is_offline_mode";

    /**
     * Gives the starting value of isXoss; checkFirmwareVersion replaces it whenever a software
     * version is stored for the address.
     */
    public static final String EXTRA_IS_XOSS = "is_xoss";
    public static final String EXTRA_IS_XOSS_G = "is_xoss_g";
    /**
     * Its value is expected to be one of the three type constants below, which getModelCode turns
     * into a model code.
     */
    public static final String EXTRA_XOSS_G_TYPE_KEY = "EXTRA_XOSS_G_TYPE";
    public static final String XOSS_G_NORMAL = "is_xoss_g_normal";
    public static final String XOSS_G_PLUS = "is_xoss_g_plus";
    public static final String XOSS_G_GLOBAL = "is_xoss_g_global";

    private boolean isXoss;
    private boolean isXossG;
    private String xossGType = XOSS_G_NORMAL;
    private String deviceAddress;

    private SprintFirmwareUpdateBinding binding;
    /**
     * Stays null until setupViews runs, so finish has to cope with null when onCreate leaves
     * early.
     */
    private ExportOptionsModel updateState;

    /**
     * Holds a SprintSensorPresenter exactly when isXossG is true, otherwise a
     * SprintDevicePresenter.
     */
    private FileSyncListener presenter;
    private boolean offlineMode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        isXoss = intent.getBooleanExtra(EXTRA_IS_XOSS, false);
        isXossG = intent.getBooleanExtra(EXTRA_IS_XOSS_G, false);
        String type = intent.getStringExtra(EXTRA_XOSS_G_TYPE_KEY);
        if (type != null) {
            xossGType = type;
        }
        // The key is a literal, and the warning screen forwards its own extras under the same key.
        deviceAddress = intent.getStringExtra("EXTRA_DEVICE_ADDRESS");
        offlineMode = intent.getBooleanExtra(EXTRA_OFFLINE_MODE, false);

        // Without an address, neither a presenter nor a layout is created. This is why finish and
        // onDestroy check for null.
        if (deviceAddress == null) {
            finish();
            return;
        }

        // A stored model for this address takes precedence; a null or empty one falls back to the
        // type extra. For example, with no stored model and type XOSS_G_PLUS, the presenter gets
        // "N2".
        if (isXossG) {
            String model = DeviceVersionStore.getModel(this , deviceAddress);
            if (model != null && !model.isEmpty()) {
                presenter = new SprintSensorPresenter(this, model);
            } else {
                presenter = new SprintSensorPresenter(this, getModelCode(xossGType));
            }
            ((SprintSensorPresenter) presenter).onSprintReady();
        } else {
            presenter = new SprintDevicePresenter(this);
        }

        // The binding has to exist before setupViews binds the state model and the lifecycle
        // callback to it.
        binding = DataBindingUtil.setContentView(this, R.layout.activity_sprint_firmware_update);
        setupViews();
    }

    @Override
    public String getDeviceAddress() {
        return deviceAddress;
    }

    private void setupViews() {
        initToolbar(true);
        setTitle(R.string.device_sprint_upgrade_version_title);
        updateState = new ExportOptionsModel();
        updateState.setActive(true);
        binding.setInfo(updateState);
        // onStart passes true as the second loadFile argument for a sensor presenter and false
        // otherwise; onStop just closes the screen.
        binding.setPresenter(new LifecycleCallback() {
            @Override
            public void onStart() {
                if (presenter instanceof SprintSensorPresenter) {
                    presenter.loadFile(deviceAddress, true, offlineMode);
                } else {
                    presenter.loadFile(deviceAddress, false, offlineMode);
                }
            }

            @Override
            public void onStop() {
                SprintFirmwareUpdateActivity.this.finish();
            }
        });
        // G devices were already started in onCreate, so only the other path checks the version.
        if (!isXossG) {
            checkFirmwareVersion();
        }
    }

    /**
     * A stored version overrides the intent flag with the isFirmwareV105 result; with no stored
     * version, the extra's value stands. If the result is true the presenter is started, otherwise
     * it is cleared.
     */
    private void checkFirmwareVersion() {
        String version = DeviceVersionStore.getSoftwareVersion(this, deviceAddress);
        if (version != null) {
            isXoss = SprintDeviceUtils.isFirmwareV105(version);
        }
        if (isXoss) {
            ((SprintConnectPresenter) presenter).onSprintReady();
        } else {
            presenter.clear();
        }
    }

    @Override
    public void finish() {
        // Only onUpgradeCompleted sets expanded to true in this class, so RESULT_OK is reported only
        // after a completed upgrade.
        if (updateState != null && updateState.isExpanded()) {
            setResult(RESULT_OK);
        }

        super.finish();
    }

    @Override
    protected boolean shouldFinishOnHome() {
        // While an upgrade is loading, this shows the exit dialog and returns true instead of
        // deferring to the base class.
        if (updateState.isLoading()) {
            showExitDialog();
            return true;
        } else {
            return super.shouldFinishOnHome();
        }
    }

    @Override
    public void onBackPressed() {
        if (updateState.isLoading()) {
            showExitDialog();
        } else {
            super.onBackPressed();
        }
    }

    private void showExitDialog() {
        // The positive button, labelled cancel, only dismisses. The negative button, labelled
        // confirm, cancels the presenter and closes the screen.
        new StyledAlertDialogBuilder(this)
                .setMessage(R.string.device_sprint_upgrade_version_exit_message)
                .setPositiveButton(R.string.cancel, null)
                .setNegativeButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        presenter.cancel();
                        SprintFirmwareUpdateActivity.this.finish();
                    }
                })
                .show();
    }

    @Override
    protected void onDestroy() {
        // The progress dialog is dismissed before the window goes away; the null check on
        // presenter covers the early finish when the address is missing.
        dismissProgress();
        super.onDestroy();
        if (presenter != null) {
            presenter.finish();
        }
    }

    /**
     * Created on the first non-empty showProgress and reused afterwards; every terminal callback
     * dismisses it.
     */
    private ProgressDialog progressDialog;
    private void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /**
     * Setting loading to true is what makes back and home ask for confirmation from here on.
     */
    @Override
    public void onUpgradeStarted() {
        updateState.setLoading(true);
        updateState.setActive(false);
        updateState.setExpanded(false);
        updateState.setChecked(false);
        dismissProgress();
    }

    @Override
    public void onUpgradeProgress(int progress) {
        // If progress arrives before any start callback, the state is first switched to loading,
        // so a lone progress event still locks the exit.
        if (!updateState.isLoading()) {
            onUpgradeStarted();
        }
        binding.donutProgress.setProgress(progress);
    }

    @Override
    public void onUpgradeCompleted() {
        updateState.setActive(false);
        // This is the only place in this class that sets expanded to true, which finish reads to
        // return RESULT_OK.
        updateState.setExpanded(true);
        updateState.setChecked(false);
        updateState.setLoading(false);
        // Records the firmware version for this address in the version store, using the fixed
        // argument shown.
        DeviceVersionStore.carryOverFirmwareVersion(getApplicationContext(), deviceAddress, 9);
        dismissProgress();
    }

    @Override
    public void showError(String message) {
        // An empty or null message shows nothing, but the state reset and dismissal still happen.
        if (!TextSpanUtils.isEmptyOrNull(message)) {
            showMessage((CharSequence) message);
        }

        // The reset only applies to an upgrade in progress; it sets checked instead of expanded,
        // so finish reports no success.
        if (updateState.isLoading()) {
            updateState.setActive(false);
            updateState.setExpanded(false);
            updateState.setChecked(true);
            updateState.setLoading(false);
        }
        dismissProgress();
    }



    @Override
    public void showProgress(String message) {
        // Empty messages neither create nor update the dialog.
        if (TextSpanUtils.isEmptyOrNull(message)) {
            return;
        }
        if (progressDialog == null) {
            // The dialog is indeterminate and cancelable; later calls only swap its message and
            // show it again.
            progressDialog = ProgressDialog.show(this, null, message, true, true);
        }
        progressDialog.setMessage(message);
        progressDialog.show();
    }

    @Override
    public void setVersionInfo(String version, String current) {
        // The new version goes to the model's title and the current version to its subtitle.
        updateState.setTitle(version);
        updateState.setSubtitle(current);
    }

    @Override
    public void onVersionMismatch() {
        showToastRes(R.string.device_sprint_upgrade_version_firmware_version_not_match);
        // Same reset as showError, shown with a fixed toast instead of a caller message.
        if (updateState.isLoading()) {
            updateState.setActive(false);
            updateState.setExpanded(false);
            updateState.setChecked(true);
            updateState.setLoading(false);
        }
        dismissProgress();
    }

    /**
     * Any unrecognised type maps to the same code as XOSS_G_NORMAL. The type must be non-null,
     * because switching on a null String throws NullPointerException; xossGType never is, since
     * onCreate only replaces the default with a non-null extra.
     */
    public String getModelCode(String type) {
        switch (type) {
            case XOSS_G_NORMAL:
                return "N1";
            case XOSS_G_PLUS:
                return "N2";
            case XOSS_G_GLOBAL:
                return "N3";
            default:
                return "N1";
        }
    }
}
