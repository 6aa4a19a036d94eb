/*
 * Opens each device screen from the intent its caller would send. A screen that needs a connected
 * device must finish in onCreate; every other screen must stay up through a full lifecycle. Setup
 * stores bound devices, stubs the device service binding, binds the sync service directly and runs
 * app start work. A second part feeds a Bluetooth LE scan fifteen advertising belts, opens the
 * heart-rate device list and checks its layout, a repeated-scan toast and the shop link. A clock
 * thread keeps time moving and is stopped in finally.
 */
package im.xingzhe.devices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.ComponentName;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import im.xingzhe.App;
import im.xingzhe.StartApp;
import im.xingzhe.R;
import im.xingzhe.activity.BrytonRecordActivity;
import im.xingzhe.activity.ScreenControlsJobsTest;
import im.xingzhe.activity.WebActivity;
import im.xingzhe.activity.bluetooth.*;
import im.xingzhe.devices.config.DeviceConfig;
import im.xingzhe.igps.IgpsActivity;
import im.xingzhe.lib.devices.api.SmartDevice;
import im.xingzhe.lib.devices.core.sync.FitDeviceFile;
import im.xingzhe.model.database.Device;
import im.xingzhe.mvp.BackendApp;
import im.xingzhe.mvp.view.activity.SmartDeviceActivity;
import im.xingzhe.service.AppSyncService;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(application = BackendApp.class)
public class DeviceScreensTest {

    /**
     * Each device type gets its own address, with the type as the last two hex digits: type 9 ends
     * in :09, and type 17 ends in :11.
     */
    private static String address(int type) {
        return String.format("C0:FF:EE:00:00:%02X", type);
    }

    /** A device of this type bound as the device list stores it. */
    private static void bind(int type, String name) {
        Device device = new Device();
        device.setAddress(address(type));
        device.setName(name);
        device.setType(type);
        // save() stores the device in the database, where the screens look up bound devices.
        device.save();
    }

    /** As DeviceConnectPresenter opens a connected device's screen. */
    private static Intent device(Class<? extends Activity> screen, int type) {
        // The extra keys are plain strings; the screens read the address and type from them.
        return new Intent(App.getInstance(), screen).putExtra("EXTRA_DEVICE_ADDRESS", address(type))
                .putExtra("EXTRA_DEVICE_TYPE", type);
    }

    @Test
    public void eachDeviceScreenOpensFromItsCallersIntent() throws Exception {
        Application app = App.getInstance();
        // Binds one device per type the screens below use; the names "Device 2" and "Device 3" are
        // checked on the status screens.
        for (int type : new int[]{1, 2, 3, 5, 6, 9, 11, 12, 14, 16, 17}) {
            bind(type, "Device " + type);
        }
        // As the app's start does with bound devices; the device service runs in its own process,
        // which a test does not start.
        shadowOf(app).declareActionUnbindable("im.xingzhe.devices.service");
        DeviceConfig.initDevices(app);
        // The sync service is created and bound as the system does for the sync screens.
        ComponentName sync = new ComponentName(app, AppSyncService.class);
        // Any bind to the sync service's component gets the binder of a real AppSyncService
        // created here, so the screens connect without a system service start.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent().setComponent(sync), sync,
                Robolectric.buildService(AppSyncService.class).create().get().onBind(null));
        App.getInstance().initImageLoader(app); // as LaunchActivity's initServices does
        StartApp.run(100);
        List<Intent> intents = new ArrayList<>();
        intents.add(new Intent(app, SmartDeviceActivity.class));
        intents.add(new Intent(app, DeviceListActivity.class).putExtra("type", 3));
        intents.add(new Intent(app, DeviceListActivity.class).putExtra("type", SmartDevice.TYPE_POWER));
        intents.add(device(HeartRateStatusActivity.class, 3));
        intents.add(device(CadenceStatusActivity.class, 2));
        intents.add(device(SmartAssistDeviceActivity.class, 6)); // asks for battery and version in two ordered broadcasts
        intents.add(new Intent(app, WheelLengthSetting.class).putExtra("auto", true));
        intents.add(new Intent(app, FirmwareUpgradeActivity.class).putExtra("bici_battery", 80));
        intents.add(new Intent(app, XingzheX1SettingActivity.class));
        intents.add(device(SprintActivity.class, 9));
        intents.add(new Intent(app, SearchSprintActivity.class).putExtra("EXTRA_DEVICE_TYPE", 9));
        intents.add(device(SprintHistoryActivity.class, 9));
        intents.add(device(SprintMapActivity.class, 9));
        intents.add(device(SprintMapSyncActivity.class, 9));
        intents.add(device(XossGSettingActivity.class, 9));
        intents.add(device(SprintFirmwareUpdateActivity.class, 9).putExtra("extra_is_offline_mode", true));
        intents.add(device(SprintFirmwareUpdateWarningActivity.class, 9).putExtra("extra_up_to_date", true));
        intents.add(device(SprintPersonalSettingsActivity.class, 9));
        intents.add(device(SprintBikeSettingsActivity.class, 9));
        intents.add(device(SprintWatchfaceSettingsActivity.class, 9));
        intents.add(new Intent(app, SprintPreviewActivity.class).putExtra("extra_item_indices", new int[]{0, 1}));
        intents.add(new Intent(app, AboutSprintActivity.class));
        intents.add(new Intent(app, XossGGuideActivity.class));
        intents.add(new Intent(app, XossGSearchActivity.class));
        intents.add(new Intent(app, XossGChooseActivity.class).putExtra(XossGChooseActivity.EXTRA_DEVICE_ADD_KEY, address(17)));
        intents.add(device(XossGInitActivity.class, 17));
        intents.add(device(XossGDeviceActivity.class, 17));
        intents.add(device(XossGMemoryActivity.class, 17).putParcelableArrayListExtra("file_list", new ArrayList<FitDeviceFile>()));
        intents.add(new Intent(app, GenericSyncActivity.class).putExtra("EXTRA_DEVICE_ADDRESS", address(11)));
        intents.add(device(BrytonRecordActivity.class, 12));
        intents.add(device(GenericCyclingComputerDeviceActivity.class, 14));
        intents.add(new Intent(app, WatchsActivity.class).putExtra("extra_watch_type", 1));
        // Screens of a connected device close when it is not connected (no Bluetooth here).
        List<Intent> closing = new ArrayList<>();
        closing.add(device(BiciStatusActivity.class, 1));
        closing.add(new Intent(app, BiciSettingActivity.class).putExtra("bluetooth_name", "Device 1"));
        closing.add(new Intent(app, BiciLocationActivity.class).putExtra("bluetooth_name", "Device 1"));
        closing.add(device(XingzheX1Activity.class, 5));
        closing.add(device(IgpsActivity.class, 11));
        closing.add(device(BrytonActivity.class, 12));
        closing.add(device(SpringPagingWatchfaceActivity.class, 9));
        // closing stays its own list so contains(intent) below can tell the two kinds apart;
        // Intent does not override equals, so this compares by reference.
        intents.addAll(closing);

        // each lifecycle step idles the looper: keep the clock moving
        Thread ticker = BackendApp.tickingClock();
        try {
            for (Intent intent : intents) {
                // The class comes from the intent's component, so each screen is built as its own
                // activity type.
                Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
                // Only create() runs at first, so a screen that finishes in onCreate can be caught
                // before it is started.
                ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).create();
                Activity screen = controller.get();
                // The class name is the assertion message; a screen that finishes when it should
                // stay, or stays when it should close, fails here.
                assertEquals(type.getName(), closing.contains(intent), screen.isFinishing());
                if (screen.isFinishing()) {
                    controller.destroy(); // as Android does after finish() in onCreate
                    continue;
                }
                // Runs the rest of the lifecycle for screens that survived create.
                controller.start().postCreate(null).resume().visible();
                StartApp.run(200);
                assertFalse(type.getName(), screen.isFinishing());
                assertNotNull(type.getName(), screen.findViewById(android.R.id.content));
                if (screen instanceof HeartRateStatusActivity || screen instanceof CadenceStatusActivity) {
                    // The heart rate screen was opened with type 3 and the cadence screen with
                    // type 2, so the name view shows the name bound for that type.
                    assertEquals(intent.getIntExtra("EXTRA_DEVICE_TYPE", 0) == 3 ? "Device 3" : "Device 2",
                            ((TextView) screen.findViewById(R.id.nameView)).getText().toString());
                } else if (screen instanceof FirmwareUpgradeActivity) {
                    // textsOf joins every TextView under the decor view, so the battery extra of
                    // 80 must appear as "80%" somewhere on screen.
                    assertTrue(textsOf(screen.getWindow().getDecorView()).contains("80%"));
                }
                screen.finish(); // back, before the next screen
                controller.pause().stop().destroy();
            }

            // The heart rate list as Smart devices opens it, in a 480x800dp window, with 15 belts in range that its own scan
            // finds: Buy now stays on the window; the scan asked again while it runs says so, and a tap on Buy now opens the shop.
            RuntimeEnvironment.setQualifiers("w480dp-h800dp");
            // Grants the Bluetooth scan and connect permissions and enables the adapter before the
            // list opens, so its own scan can run.
            shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
            BluetoothAdapter bluetooth = BluetoothAdapter.getDefaultAdapter();
            shadowOf(bluetooth).setEnabled(true);
            for (int i = 1; i <= 15; i++) {
                String name = String.format("Belt %02d", i);
                // Each belt gets a distinct address and name, numbered 01 to 15.
                BluetoothDevice belt = bluetooth.getRemoteDevice(String.format("C0:FF:EE:00:01:%02X", i));
                shadowOf(belt).setName(name);
                // flags, the heart rate service (0x180D) and the name, as a belt advertises
                byte[] record = new byte[3 + 4 + 2 + name.length()];
                System.arraycopy(new byte[]{2, 0x01, 0x06, 3, 0x03, 0x0D, 0x18, (byte) (name.length() + 1), 0x09}, 0, record, 0, 9);
                // The name bytes follow the 9 fixed bytes.
                System.arraycopy(name.getBytes(), 0, record, 9, name.length());
                // Each result is queued on the shadow scanner with an RSSI of -55 and is delivered
                // when the list scans.
                shadowOf(bluetooth.getBluetoothLeScanner()).addScanResult(new ScanResult(belt, ScanRecord.parseFromBytes(record), -55, 0));
            }
            ActivityController<DeviceListActivity> list = Robolectric.buildActivity(DeviceListActivity.class,
                    new Intent(app, DeviceListActivity.class).putExtra("type", 3)).setup();
            DeviceListActivity heartRate = list.get();
            RecyclerView found = heartRate.findViewById(R.id.deviceListView);
            // two section headers, the bound belt, the 15 found and the article footer
            BackendApp.waitFor(() -> textsOf(found).contains("|Belt ") && found.getAdapter().getItemCount() == 19);
            View buy = heartRate.findViewById(R.id.btn_buy_now);
            int[] at = new int[2];
            // getLocationInWindow gives the button's top-left in window pixels; its bottom, top
            // plus height, must fit within the root view's height.
            buy.getLocationInWindow(at);
            assertTrue("Buy now at y " + at[1] + " of " + buy.getRootView().getHeight() + ", " + buy.getHeight() + " px high",
                    buy.getHeight() > 0 && at[1] + buy.getHeight() <= buy.getRootView().getHeight());
            // The scan started at setup is still running, so a second tap shows the searching
            // toast.
            ScreenControlsJobsTest.tap(heartRate.findViewById(R.id.smart_device_scan)); // by mistake
            assertEquals(heartRate.getString(R.string.mine_device_toast_searching), ShadowToast.getTextOfLatestToast());
            // Clearing the queue makes the next started activity read below the one started by Buy
            // now.
            shadowOf(app).clearNextStartedActivities();
            ScreenControlsJobsTest.tap(buy);
            Intent shop = shadowOf(app).getNextStartedActivity();
            assertEquals(WebActivity.class.getName(), shop.getComponent().getClassName());
            assertEquals("https://shop.example/item?id=3", shop.getStringExtra("web_url"));
            list.pause().stop().destroy();
        } finally {
            // Stops the clock thread and releases the devices from initDevices even when an
            // assertion fails.
            ticker.interrupt();
            DeviceConfig.releaseDevices();
        }
    }

    /**
     * Depth-first walk: a TextView returns its bare text, a ViewGroup appends each child's result
     * followed by '|', and any other view gives an empty string.
     */
    private static String textsOf(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        StringBuilder texts = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.append(textsOf(((ViewGroup) view).getChildAt(i))).append('|');
            }
        }
        return texts.toString();
    }
}
