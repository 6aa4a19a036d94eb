package im.xingzhe.activity.bluetooth;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.view.View;

import im.xingzhe.R;
import im.xingzhe.StartApp;
import im.xingzhe.devices.config.DeviceConfig;
import im.xingzhe.lib.devices.ble.dfu.DfuService;
import im.xingzhe.lib.devices.core.ble.AbsBleDevice;
import im.xingzhe.lib.devices.manager.DeviceManager2;
import im.xingzhe.lib.devices.sprint.SprintFrameCodec;
import im.xingzhe.lib.devices.sprint.util.SprintDeviceUtils;
import im.xingzhe.mvp.BackendApp;
import im.xingzhe.network.ApiClient2;
import im.xingzhe.service.DownloadService;

import java.io.File;
import java.nio.file.Files;
import java.util.UUID;

import no.nordicsemi.android.dfu.DfuBaseService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBluetoothDevice;

import static im.xingzhe.activity.bluetooth.SprintPageJobsTest.findText;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** The Sprint's firmware update downloads the newest firmware of the host's list and hands it to the DFU service. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BackendApp.class)
public class SprintFirmwareJobsTest {

    private static final String ADDRESS = "C0:FF:EE:00:00:29";

    /** The Sprint's own service (6E400001-...): data (2), notify (3) and command (4) characteristics, each with its configuration descriptor. */
    private static BluetoothGattService sprintService() {
        String uuid = "6E40000%d-B5A3-F393-E0A9-E50E24DCCA9E";
        BluetoothGattService service = new BluetoothGattService(UUID.fromString(String.format(uuid, 1)), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        for (int i = 2; i <= 4; i++) {
            BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(UUID.fromString(String.format(uuid, i)),
                    BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_WRITE);
            c.addDescriptor(new BluetoothGattDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"), BluetoothGattDescriptor.PERMISSION_WRITE));
            service.addCharacteristic(c);
        }
        return service;
    }

    /**
     * A connected Sprint, two firmware versions on the host: the update screen shows the newer, downloads its package,
     * and its upgrade button sends the device the DFU command; once the device restarts into its boot loader the DFU
     * service is started with the downloaded package.
     */
    @Test
    public void updateDownloadsNewestFirmwareAndStartsDfu() throws Exception {
        BackendApp.server.publishSprintFirmware(1, 2, "Older");
        byte[] newest = BackendApp.server.publishSprintFirmware(1, 3, "Faster sync");
        // the firmware host that the code names is reached through the stand-in
        ApiClient2.init("test");
        ApiClient2.httpClient = ApiClient2.httpClient.newBuilder().proxySelector(StartApp.toStandIn(BackendApp.server)).build();

        // Bluetooth is on and the Sprint in reach answers a connection with its service
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        ShadowBluetoothDevice sprint = shadowOf(adapter.getRemoteDevice(ADDRESS));
        sprint.setGattConnectionInterceptor(gatt -> shadowOf(gatt).addDiscoverableService(sprintService()));
        Application app = SprintPageJobsTest.bindSprint(ADDRESS);
        ActivityController<SprintFirmwareUpdateActivity> controller = null;
        try {
            // connected as the home page's connection frame connects a bound device
            DeviceConfig.bindDevice(DeviceManager2.findDeviceByAddress(ADDRESS));
            BackendApp.waitFor(() -> !sprint.getBluetoothGatts().isEmpty());
            BluetoothGatt link = sprint.getBluetoothGatts().get(0);
            shadowOf(link).getGattCallback().onConnectionStateChange(link, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
            BackendApp.waitFor(() -> ((AbsBleDevice) SprintDeviceUtils.findSprintDevice(ADDRESS)).isServicesDiscovered());

            // as the settings page opens it
            controller = Robolectric.buildActivity(SprintFirmwareUpdateActivity.class,
                    new Intent(app, SprintFirmwareUpdateActivity.class).putExtra("EXTRA_DEVICE_ADDRESS", ADDRESS)).setup();
            View screen = controller.get().findViewById(android.R.id.content);
            BackendApp.waitFor(() -> shadowOf(app).peekNextStartedService() != null);
            Intent download = shadowOf(app).getNextStartedService();
            Robolectric.buildIntentService(DownloadService.class, download).create().handleIntent();
            StartApp.run(100);
            String path = download.getStringExtra(DownloadService.EXTRA_OUTPUT_PATH);
            assertArrayEquals(newest, Files.readAllBytes(new File(path).toPath()));
            assertNotNull(findText(screen, app.getString(R.string.device_sprint_upgrade_version_name, "V1.3")));

            findText(screen, app.getString(R.string.label_btn_upgrade)).performClick();
            StartApp.run(100);
            assertArrayEquals(SprintFrameCodec.encodeFrame(SprintFrameCodec.buildFrame(-33, null)), shadowOf(link).getLatestWrittenBytes());
            // the Sprint restarts into its boot loader
            shadowOf(link).getGattCallback().onConnectionStateChange(link, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_DISCONNECTED);
            BackendApp.waitFor(() -> shadowOf(app).peekNextStartedService() != null);
            Intent dfu = shadowOf(app).getNextStartedService();
            assertEquals(DfuService.class.getName(), dfu.getComponent().getClassName());
            assertEquals(path, dfu.getStringExtra(DfuBaseService.EXTRA_FILE_PATH));
        } finally {
            if (controller != null) {
                controller.pause().stop().destroy();
            }
            DeviceConfig.releaseDevices();
        }
    }
}
