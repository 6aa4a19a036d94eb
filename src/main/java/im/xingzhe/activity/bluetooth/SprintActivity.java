package im.xingzhe.activity.bluetooth;

import android.content.ComponentName;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import im.xingzhe.R;
import im.xingzhe.activity.BaseActivity;
import im.xingzhe.databinding.ActivitySprintDeviceBinding;
import im.xingzhe.databinding.sync.FileSyncListModel;
import im.xingzhe.devices.config.DeviceConfig;
import im.xingzhe.devices.sync.WorkoutTrackRecord;
import im.xingzhe.lib.devices.api.DeviceStateListener;
import im.xingzhe.lib.devices.api.SmartDevice;
import im.xingzhe.lib.devices.core.sync.SyncConnection;
import im.xingzhe.lib.devices.core.sync.SyncTask;
import im.xingzhe.lib.devices.manager.DeviceManager2;
import im.xingzhe.lib.devices.sprint.listener.FirmwareInfoSource;
import im.xingzhe.lib.devices.sprint.util.SprintDeviceUtils;
import im.xingzhe.lib.devices.utils.DeviceVersionStore;
import im.xingzhe.mvp.repository.SprintFirmwareLoader;
import im.xingzhe.mvp.repository.SprintProtocolV2Device;
import im.xingzhe.service.AppSyncService;

/**
 * Home screen of a Sprint-protocol cycling computer ("EXTRA_DEVICE_TYPE", a Sprint by default):
 * its connection, and the way to its records, maps, settings and firmware. The device is the one
 * in "EXTRA_DEVICE_ADDRESS", else the bound one of the type. The model hears the device's records
 * task (as the history screen opens it), so its file list gives the page's counts.
 */
public class SprintActivity extends BaseActivity implements SyncConnection.Listener {

    /**
     * Actions of the device screen's views.
     */
    public interface SprintActionListener {
        void onActionItemLeftClick();

        void onActionItemRightClick();

        void onActionItemRightTextClick();

        void onActionItemBottomClick();

        void onConnectionFrameClick();

        void onConnectionTextClick();

        void onMapsClick();

        void onSettingsClick();

        void onSyncClick();

        void onUnsyncedRecordClick();
    }

    protected String deviceAddress;
    private SyncConnection recordsConnection;
    /** Stores the firmware version that the device reports (DeviceVersionStore). */
    private SprintProtocolV2Device deviceInfo;
    /** The newest firmware published for a Sprint (as SprintSyncAdapter reads it), fetched when a Sprint's page opens. */
    private final FirmwareInfoSource newestFirmware = new SprintFirmwareLoader();

    /** The device's connection state (2 connected, 8 ready) is the model's mode. */
    private final FileSyncListModel model = new FileSyncListModel();
    private final DeviceStateListener stateListener = new DeviceStateListener() {
        @Override
        public void onConnectionStateChanged(SmartDevice device, int connectionState, int errorCode) {
            if (device != null && device.getAddress() != null && device.getAddress().equals(deviceAddress)) {
                model.setMode(connectionState);
            }
        }
    };

    protected int getDeviceType() {
        return getIntent().getIntExtra("EXTRA_DEVICE_TYPE", SmartDevice.TYPE_SPRINT);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        deviceAddress = getIntent().getStringExtra("EXTRA_DEVICE_ADDRESS");
        if (deviceAddress == null && !DeviceManager2.isReleased()) {
            SmartDevice bound = DeviceManager2.getFirstDeviceByType(getDeviceType());
            deviceAddress = bound != null ? bound.getAddress() : null;
        }
        ActivitySprintDeviceBinding binding = DataBindingUtil.setContentView(this, R.layout.activity_sprint_device);
        model.setMode(deviceAddress != null && DeviceConfig.isAddressSupported(deviceAddress) ? 2 : 0);
        model.setSyncEnabled(false);
        DeviceConfig.addListener(stateListener);
        binding.setDevice(model);
        deviceInfo = new SprintProtocolV2Device(this);
        deviceInfo.onFinish(deviceAddress);
        if (getDeviceType() == SmartDevice.TYPE_SPRINT) {
            newestFirmware.init(this);
        }
        // a XOSS G's records are its own (type 17) files, which its home hears through its controller
        if (getDeviceType() == SmartDevice.TYPE_SPRINT && deviceAddress != null && SprintDeviceUtils.findSprintDevice(deviceAddress) != null) {
            recordsConnection = new SyncConnection(new ComponentName(this, AppSyncService.class), deviceAddress,
                    WorkoutTrackRecord.class.getName(), this);
            recordsConnection.bind(this);
        }
        binding.setListener(new SprintActionListener() {
            @Override
            public void onActionItemLeftClick() {
                finish();
            }

            @Override
            public void onActionItemRightClick() {
                onSettingsClick();
            }

            @Override
            public void onActionItemRightTextClick() {
                open("SprintFirmwareUpdateActivity");
            }

            @Override
            public void onActionItemBottomClick() {
                onSyncClick();
            }

            @Override
            public void onConnectionFrameClick() {
                if (deviceAddress == null) {
                    startActivity(new Intent(SprintActivity.this, SearchSprintActivity.class)
                            .putExtra("EXTRA_DEVICE_TYPE", getDeviceType()));
                } else if (!DeviceConfig.isAddressSupported(deviceAddress)
                        && DeviceManager2.findDeviceByAddress(deviceAddress) != null) {
                    DeviceConfig.bindDevice(DeviceManager2.findDeviceByAddress(deviceAddress));
                }
            }

            @Override
            public void onConnectionTextClick() {
                onConnectionFrameClick();
            }

            @Override
            public void onMapsClick() {
                open("SprintMapActivity");
            }

            @Override
            public void onSettingsClick() {
                openSettings();
            }

            @Override
            public void onSyncClick() {
                openRecords();
            }

            @Override
            public void onUnsyncedRecordClick() {
                openRecords();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_device_sprint, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.device_sprint_routes) {
            open("SprintNavActivity");
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The Sprint settings page, with the device's firmware version that it shows and the newest
     * published one, which it offers when the device's is older.
     */
    protected void openSettings() {
        startActivity(new Intent(SprintActivity.this, SprintSettingsActivity.class)
                .putExtra("EXTRA_DEVICE_ADDRESS", deviceAddress)
                .putExtra("EXTRA_DEVICE_TYPE", getDeviceType())
                .putExtra("versionName", DeviceVersionStore.getFirmwareVersion(SprintActivity.this, deviceAddress))
                .putExtra("newestVersionName", newestFirmware.getVersion()));
    }

    protected void openRecords() {
        open("SprintHistoryActivity");
    }

    /**
     * Opens a screen of this package by name, with this device's address and type.
     */
    private void open(String screen) {
        startActivity(new Intent().setClassName(this, SprintActivity.class.getPackage().getName() + "." + screen)
                .putExtra("EXTRA_DEVICE_ADDRESS", deviceAddress)
                .putExtra("EXTRA_DEVICE_TYPE", getDeviceType()));
    }

    @Override
    public void onTaskReady(SyncTask task) {
        task.addListener(model);
        task.start();
    }

    @Override
    public void onTaskDone(SyncTask task) {
    }

    @Override
    protected void onDestroy() {
        DeviceConfig.removeListener(stateListener);
        deviceInfo.stop();
        newestFirmware.cancel();
        if (recordsConnection != null) {
            if (recordsConnection.getTask() != null) {
                recordsConnection.getTask().removeListener(model);
                recordsConnection.unbind(this, recordsConnection.isActive());
            } else {
                unbindService(recordsConnection);
            }
        }
        super.onDestroy();
    }
}
