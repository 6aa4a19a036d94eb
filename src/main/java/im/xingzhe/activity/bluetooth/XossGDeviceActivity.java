package im.xingzhe.activity.bluetooth;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import im.xingzhe.lib.devices.api.SmartDevice;
import im.xingzhe.lib.devices.core.sync.DeviceFile;
import im.xingzhe.lib.devices.core.sync.FitDeviceFile;
import im.xingzhe.lib.devices.core.sync.SyncListener;
import im.xingzhe.lib.devices.core.sync.SyncTask;
import im.xingzhe.lib.devices.sprint.SprintFrame;
import im.xingzhe.lib.devices.sprint.util.SprintDeviceUtils;
import im.xingzhe.lib.devices.sprint.view.SprintDeviceView;
import im.xingzhe.model.database.DeviceInfo;
import im.xingzhe.mvp.presetner.SprintSyncDelegate;

import java.util.ArrayList;
import java.util.List;

/**
 * Home screen of a XOSS G computer, which speaks the Sprint protocol. The device gets its info row
 * here (keyed by address), which the Mine tab needs to show the device and start its auto sync.
 * Its controller (SprintSyncDelegate) holds the device's records task (its own type-17 files), its
 * memory and its firmware check per model, which the XOSS G's settings and memory screens show.
 */
public class XossGDeviceActivity extends SprintActivity implements SprintDeviceView, SyncListener {

    private SprintSyncDelegate controller;
    private final ArrayList<FitDeviceFile> deviceFiles = new ArrayList<>();
    /** In KB, as the device reports them. */
    private int totalMemory;
    private int remainingMemory;

    @Override
    protected int getDeviceType() {
        return getIntent().getIntExtra("EXTRA_DEVICE_TYPE", SmartDevice.TYPE_X1_SPRINT);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setAddress writes through: with no row for the address it saves a new one.
        if (deviceAddress != null && DeviceInfo.getDeviceInfoToAddress(deviceAddress) == null) {
            new DeviceInfo().setAddress(deviceAddress);
        }
        controller = new SprintSyncDelegate(this);
        if (deviceAddress != null && SprintDeviceUtils.findSprintDevice(deviceAddress) != null) {
            controller.bindDevice(deviceAddress);
            controller.onStart();
        }
    }

    @Override
    protected void openSettings() {
        startActivity(new Intent(this, XossGSettingActivity.class)
                .putExtra("EXTRA_DEVICE_ADDRESS", deviceAddress)
                .putExtra("versionName", controller.getCurrentMessage())
                .putExtra("newestVersionName", controller.getFirmwareVersion())
                .putExtra("isNeedUpgrade", controller.isFirmwareOutdated()));
    }

    @Override
    protected void openRecords() {
        startActivity(new Intent(this, XossGMemoryActivity.class)
                .putExtra("EXTRA_DEVICE_ADDRESS", deviceAddress)
                .putParcelableArrayListExtra("file_list", new ArrayList<>(deviceFiles))
                .putExtra("total_memory", totalMemory)
                .putExtra("remaining_memory", remainingMemory));
    }

    @Override
    public void onSyncStarted(SyncTask task) {
        task.addListener(this);
        // the page's counts, as the Sprint's home has them from its records
        onTaskReady(task);
    }

    @Override
    public void onSyncStopped(SyncTask task) {
        task.removeListener(this);
    }

    @Override
    public void notifyList(List<DeviceFile> files) {
        deviceFiles.clear();
        if (files != null) {
            for (DeviceFile file : files) {
                deviceFiles.add((FitDeviceFile) file);
            }
        }
    }

    @Override
    public void setSyncProgress(int remaining, int total) {
        remainingMemory = remaining;
        totalMemory = total;
    }

    @Override
    public Context getDeviceContext() {
        return this;
    }

    @Override
    protected void onDestroy() {
        SyncTask task = controller.getTask();
        if (task != null) {
            task.removeListener(this);
        }
        controller.stop();
        super.onDestroy();
    }

    @Override
    public void notifyStatus(DeviceFile file, int status, String message) {
    }

    @Override
    public void notifyProgress(DeviceFile file, float progress) {
    }

    @Override
    public void notifyByte(byte status) {
    }

    @Override
    public void onDeviceStatus(SmartDevice device, int action, int status) {
    }

    @Override
    public void onSegmentProgress(SprintFrame segment, float mileage) {
    }

    @Override
    public void showTitle(String text) {
    }

    @Override
    public void showSubtitle(String text) {
    }

    @Override
    public void setButtonEnabled(boolean enable) {
    }

    @Override
    public void showStatusText(String text) {
    }

    @Override
    public void showFileName(String text) {
    }

    @Override
    public void showWarning(String text) {
    }

    @Override
    public void showErrorCode(int errorCode) {
    }

    @Override
    public void showInfo(String text) {
    }

    @Override
    public void showHint(String text) {
    }
}
