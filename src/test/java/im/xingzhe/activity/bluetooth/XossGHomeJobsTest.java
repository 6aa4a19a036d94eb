package im.xingzhe.activity.bluetooth;

import android.app.Application;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import im.xingzhe.R;
import im.xingzhe.StartApp;
import im.xingzhe.activity.ScreenControlsJobsTest;
import im.xingzhe.databinding.ActivitySprintDeviceBinding;
import im.xingzhe.devices.config.DeviceConfig;
import im.xingzhe.lib.devices.StandInBle;
import im.xingzhe.lib.devices.core.ble.BleUuids;
import im.xingzhe.lib.devices.core.d.DeviceServiceLocator;
import im.xingzhe.lib.devices.core.sync.FitDeviceFile;
import im.xingzhe.lib.devices.core.sync.SprintHistoryJobsTest;
import im.xingzhe.lib.devices.sprint.StandInSprint;
import im.xingzhe.mvp.BackendApp;
import im.xingzhe.network.ApiClient2;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import static im.xingzhe.activity.bluetooth.SprintPageJobsTest.findText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The XOSS G's home opens the XOSS G's own settings and records screens, fed by its controller. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BackendApp.class)
public class XossGHomeJobsTest {

    private static final String ADDRESS = "C0:16:00:00:00:17";

    /**
     * A XOSS G of model G1 with firmware V1.2 and 20 rides, the five oldest synced into rides on the phone before.
     * The firmware host lists V1.4 for the G1 and V1.9 for another model. The home's settings open the XOSS G
     * settings screen with V1.2 and the G1's V1.4, which it offers; the page counts 15 unsynced records, and its
     * records open the memory screen (480x800) with the device's 20 files and memory, the oldest marked synced, its bar
     * showing the used share. Under the long list a finger taps Delete with nothing selected (the device keeps 20),
     * then "Select synced" and Delete: the device keeps the 15 unsynced rides, and so does the list.
     */
    @Test
    @Config(qualifiers = "w480dp-h800dp")
    public void settingsShowFirmwareAndRecordsShowTheDevicesOwnFiles() throws Exception {
        BackendApp.server.publishXossGFirmware("G1", 1, 4, "Longer battery");
        BackendApp.server.publishXossGFirmware("G2", 1, 9, "Other model");
        ApiClient2.init("test");
        BackendApp.trustStandIn();
        Application app = StandInBle.startDeviceManager();
        StandInSprint xoss = new StandInSprint(ADDRESS, new File(app.getCacheDir(), "standin-xoss-g"));
        int read = BluetoothGattCharacteristic.PROPERTY_READ;
        xoss.add(BleUuids.INFO_SERVICE, BleUuids.FIRMWARE_VERSION, read, "V1.2".getBytes("UTF-8"));
        xoss.add(BleUuids.INFO_SERVICE, BleUuids.DATA, read, "G1".getBytes("UTF-8")); // the model, where the app reads it
        xoss.memory = "8192/6144";
        StringBuilder list = new StringBuilder();
        for (int day = 1; day <= 20; day++) {
            String name = String.format("202406%02d080000.fit", day);
            SprintHistoryJobsTest.writeRide(new File(xoss.folder, name), 1_717_142_400_000L + day * 86_400_000L, 5, 900f + day * 100);
            list.append(name).append(" 900\n");
        }
        Files.write(new File(xoss.folder, "filelist.txt").toPath(), list.toString().getBytes("UTF-8"));
        xoss.holds(SprintPageJobsTest.settings(0));
        Thread clock = BackendApp.tickingClock();
        ActivityController<XossGDeviceActivity> home = null;
        ActivityController<XossGSettingActivity> settings = null;
        ActivityController<XossGMemoryActivity> memory = null;
        try {
            xoss.connect(17, "XOSS G");
            File dir = new File(DeviceServiceLocator.getAddressOrNull(17, xoss.address));
            for (int day = 1; day <= 5; day++) {
                String name = String.format("202406%02d080000.fit", day);
                Files.copy(new File(xoss.folder, name).toPath(), new File(dir, name).toPath());
            }
            home = xoss.open(XossGDeviceActivity.class);
            XossGDeviceActivity page = home.get();
            ActivitySprintDeviceBinding binding = android.databinding.DataBindingUtil.getBinding(
                    ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0));

            Intent[] opened = new Intent[1];
            BackendApp.waitFor(() -> {
                binding.actionItemSettings.performClick();
                opened[0] = shadowOf(page).getNextStartedActivity();
                return "V1.4".equals(opened[0].getStringExtra("newestVersionName"));
            });
            assertEquals(XossGSettingActivity.class.getName(), opened[0].getComponent().getClassName());
            assertTrue(opened[0].getBooleanExtra("isNeedUpgrade", false));
            settings = Robolectric.buildActivity(XossGSettingActivity.class, opened[0]).setup();
            assertEquals(app.getString(R.string.device_sprint_home_grid_firmware, "V1.2"),
                    ((TextView) settings.get().findViewById(R.id.tv_firmware_version)).getText().toString());
            assertEquals(View.VISIBLE, settings.get().findViewById(R.id.ll_new_version).getVisibility());

            // the page counts the device's own files: 15 not yet on the phone
            BackendApp.waitFor(() -> findText(binding.getRoot(),
                    app.getString(R.string.device_sprint_home_grid_history_unsynced_record, 15)) != null);
            View records = (View) findText(binding.getRoot(), app.getString(R.string.label_history_btn)).getParent();
            BackendApp.waitFor(() -> {
                records.performClick();
                opened[0] = shadowOf(page).getNextStartedActivity();
                List<FitDeviceFile> files = opened[0].getParcelableArrayListExtra("file_list");
                return files.size() == 20 && opened[0].getIntExtra("total_memory", 0) == 8192;
            });
            assertEquals(XossGMemoryActivity.class.getName(), opened[0].getComponent().getClassName());
            int dialogs = ShadowDialog.getShownDialogs().size();
            memory = Robolectric.buildActivity(XossGMemoryActivity.class, opened[0]).setup().visible();
            View screen = memory.get().findViewById(android.R.id.content);
            RecyclerView rows = memory.get().findViewById(R.id.rv_workouts);
            assertEquals(21, rows.getAdapter().getItemCount()); // a spacer and the 20 files
            assertNotNull(findText(screen, "已同步")); // the oldest rows
            assertNotNull(findText(screen, app.getString(R.string.device_memory_info, "8.39 MB", "2.10 MB", 1160)));
            ProgressBar bar = memory.get().findViewById(R.id.pb_memory);
            assertTrue("the bar spins instead of showing the used share", !bar.isIndeterminate() && bar.getMax() == 100 && bar.isShown());
            BackendApp.waitFor(() -> bar.getProgress() == 25); // 2048 KB used of 8192

            BackendApp.waitFor(() -> ShadowDialog.getShownDialogs().size() > dialogs
                    && !ShadowDialog.getLatestDialog().isShowing()); // its loading dialog closed: the device's own list read
            assertEquals(21, rows.getAdapter().getItemCount());
            for (int id : new int[]{R.id.tv_select_all, R.id.tv_select_synced, R.id.btn_delete}) {
                View control = memory.get().findViewById(id);
                int[] at = new int[2];
                control.getLocationInWindow(at);
                assertTrue(control.getResources().getResourceEntryName(id) + " at y " + at[1] + ", " + control.getHeight() + " px high",
                        control.getHeight() > 0 && at[1] + control.getHeight() <= control.getRootView().getHeight());
            }
            ScreenControlsJobsTest.tap(memory.get().findViewById(R.id.btn_delete)); // nothing selected yet
            StartApp.run(1000);
            assertEquals(20, ridesOn(xoss));
            assertEquals(21, rows.getAdapter().getItemCount());
            ScreenControlsJobsTest.tap(memory.get().findViewById(R.id.tv_select_synced));
            ScreenControlsJobsTest.tap(memory.get().findViewById(R.id.btn_delete));
            BackendApp.waitFor(() -> ridesOn(xoss) == 15 && rows.getAdapter().getItemCount() == 16);
            BackendApp.waitFor(() -> findText(screen, "已同步") == null && findText(screen, "未同步") != null);
            for (int day = 1; day <= 20; day++) {
                assertEquals("ride of day " + day, day > 5, new File(xoss.folder, String.format("202406%02d080000.fit", day)).exists());
            }
            ScreenControlsJobsTest.tap(rows.getChildAt(1)); // a tap picks one row alone
            ScreenControlsJobsTest.tap(memory.get().findViewById(R.id.btn_delete));
            BackendApp.waitFor(() -> ridesOn(xoss) == 14 && rows.getAdapter().getItemCount() == 15);
        } finally {
            clock.interrupt();
            for (ActivityController<?> screen : new ActivityController<?>[]{memory, settings, home}) {
                if (screen != null) {
                    screen.pause().stop().destroy();
                }
            }
            DeviceConfig.releaseDevices();
        }
    }

    /** The rides the device holds. */
    private static int ridesOn(StandInSprint device) {
        return device.folder.list((dir, name) -> name.endsWith(".fit")).length;
    }
}
