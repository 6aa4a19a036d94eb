package im.xingzhe.activity.bluetooth;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;

import im.xingzhe.R;
import im.xingzhe.StartApp;
import im.xingzhe.databinding.ActivitySprintDeviceBinding;
import im.xingzhe.databinding.FragmentSprintSettingsBinding;
import im.xingzhe.devices.config.DeviceConfig;
import im.xingzhe.lib.devices.ble.dfu.DfuService;
import im.xingzhe.lib.devices.StandInBle;
import im.xingzhe.lib.devices.core.ble.BleUuids;
import im.xingzhe.lib.devices.sprint.SprintFrameCodec;
import im.xingzhe.lib.devices.sprint.StandInSprint;
import im.xingzhe.lib.devices.utils.DeviceVersionStore;
import im.xingzhe.mvp.BackendApp;
import im.xingzhe.network.ApiClient2;
import im.xingzhe.service.DownloadService;

import java.io.File;
import java.nio.file.Files;

import no.nordicsemi.android.dfu.DfuBaseService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import static im.xingzhe.activity.bluetooth.SprintPageJobsTest.findText;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The Sprint's firmware update, from its home page's settings: the device's version against the newest of the host's
 * list; the update downloads the newest firmware and hands it to the DFU service.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BackendApp.class)
public class SprintFirmwareJobsTest {

    private static final String ADDRESS = "C0:FF:EE:00:00:29";

    /**
     * From the Sprint's home page as a user goes: its settings action, once the page has the host's list (newest), and
     * the settings page's upgrade row; the screen that the row opens.
     */
    private static Intent tapUpgradeRow(StandInSprint sprint, String newest) throws Exception {
        ActivityController<SprintActivity> home = sprint.open(SprintActivity.class);
        ActivityController<SprintSettingsActivity> settings = null;
        try {
            BackendApp.waitFor(() -> "V1.2".equals(DeviceVersionStore.getFirmwareVersion(home.get(), ADDRESS)));
            ActivitySprintDeviceBinding homeBinding = android.databinding.DataBindingUtil.getBinding(
                    ((ViewGroup) home.get().findViewById(android.R.id.content)).getChildAt(0));
            Intent[] opened = new Intent[1];
            BackendApp.waitFor(() -> {
                homeBinding.actionItemSettings.performClick();
                opened[0] = shadowOf(home.get()).getNextStartedActivity();
                return newest.equals(opened[0].getStringExtra("newestVersionName"));
            });
            assertEquals(SprintSettingsActivity.class.getName(), opened[0].getComponent().getClassName());
            settings = Robolectric.buildActivity(SprintSettingsActivity.class, opened[0]).setup();
            Fragment page = settings.get().getSupportFragmentManager().findFragmentById(android.R.id.content);
            FragmentSprintSettingsBinding rows = android.databinding.DataBindingUtil.getBinding(page.getView());
            assertNotNull(findText(rows.firmwareUpgradeLayout, page.getString(R.string.device_sprint_upgrade_version_title)));
            rows.firmwareUpgradeLayout.performClick();
            return shadowOf(settings.get()).getNextStartedActivity();
        } finally {
            if (settings != null) {
                settings.pause().stop().destroy();
            }
            home.pause().stop().destroy();
        }
    }

    /**
     * A connected Sprint reports firmware V1.2. While the host lists V1.2, the settings page's upgrade row says it is
     * up to date; once V1.3 is published, the row opens the update screen, which shows V1.3, downloads its package,
     * and its upgrade button sends the device the DFU command; once the device restarts into its boot loader the DFU
     * service is started with the downloaded package.
     */
    @Test
    public void settingsUpgradeRowUpdatesToNewestFirmware() throws Exception {
        BackendApp.server.publishSprintFirmware(1, 2, "Older");
        // the firmware host that the code names is reached through the stand-in
        ApiClient2.init("test");
        BackendApp.trustStandIn();
        Application app = StandInBle.startDeviceManager();
        StandInSprint sprint = new StandInSprint(ADDRESS, new File(app.getCacheDir(), "standin-sprint"));
        int read = BluetoothGattCharacteristic.PROPERTY_READ;
        sprint.add(BleUuids.INFO_SERVICE, BleUuids.FIRMWARE_VERSION, read, "V1.2".getBytes("UTF-8"));
        sprint.add(BleUuids.EXTRA_SERVICE, BleUuids.EXTRA_CHARACTERISTIC, read, new byte[]{80}); // battery
        Thread clock = BackendApp.tickingClock();
        ActivityController<SprintFirmwareUpdateWarningActivity> warning = null;
        ActivityController<SprintFirmwareUpdateActivity> update = null;
        try {
            sprint.connect(9, "Sprint");
            warning = Robolectric.buildActivity(SprintFirmwareUpdateWarningActivity.class, tapUpgradeRow(sprint, "V1.2")).setup();
            assertNotNull(findText(warning.get().findViewById(android.R.id.content),
                    app.getString(R.string.device_sprint_upgrade_version_firmware_version_up_to_date)));

            byte[] newest = BackendApp.server.publishSprintFirmware(1, 3, "Faster sync");
            Intent updateIntent = tapUpgradeRow(sprint, "V1.3");
            assertEquals(SprintFirmwareUpdateActivity.class.getName(), updateIntent.getComponent().getClassName());
            shadowOf(app).clearStartedServices(); // the home page's sync service
            update = Robolectric.buildActivity(SprintFirmwareUpdateActivity.class, updateIntent).setup();

            View screen = update.get().findViewById(android.R.id.content);
            BackendApp.waitFor(() -> shadowOf(app).peekNextStartedService() != null);
            Intent download = shadowOf(app).getNextStartedService();
            Robolectric.buildIntentService(DownloadService.class, download).create().handleIntent();
            StartApp.run(100);
            String path = download.getStringExtra(DownloadService.EXTRA_OUTPUT_PATH);
            assertArrayEquals(newest, Files.readAllBytes(new File(path).toPath()));
            assertNotNull(findText(screen, app.getString(R.string.device_sprint_upgrade_version_name, "V1.3")));

            findText(screen, app.getString(R.string.label_btn_upgrade)).performClick();
            StartApp.run(100);
            BluetoothGatt link = shadowOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(ADDRESS)).getBluetoothGatts().get(0);
            assertArrayEquals(SprintFrameCodec.encodeFrame(SprintFrameCodec.buildFrame(-33, null)), shadowOf(link).getLatestWrittenBytes());
            // the Sprint restarts into its boot loader
            sprint.onConnectionStateChange(link, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_DISCONNECTED);
            BackendApp.waitFor(() -> shadowOf(app).peekNextStartedService() != null);
            Intent dfu = shadowOf(app).getNextStartedService();
            assertEquals(DfuService.class.getName(), dfu.getComponent().getClassName());
            assertEquals(path, dfu.getStringExtra(DfuBaseService.EXTRA_FILE_PATH));
            // the boot loader answers at the next address
            assertEquals(im.xingzhe.lib.devices.utils.DeviceUtils.nextMac(ADDRESS), dfu.getStringExtra(DfuBaseService.EXTRA_DEVICE_ADDRESS));
        } finally {
            clock.interrupt();
            for (ActivityController<?> screen : new ActivityController<?>[]{update, warning}) {
                if (screen != null) {
                    screen.pause().stop().destroy();
                }
            }
            DeviceConfig.releaseDevices();
        }
    }
}
