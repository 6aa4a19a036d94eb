package im.xingzhe.activity.bluetooth;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import im.xingzhe.App;
import im.xingzhe.R;
import im.xingzhe.activity.ScreenControlsJobsTest;
import im.xingzhe.devices.config.DeviceConfig;
import im.xingzhe.lib.devices.StandInBle;
import im.xingzhe.lib.devices.ble.BleUuids;
import im.xingzhe.lib.devices.remote.RemoteDeviceServiceImpl;
import im.xingzhe.mvp.BackendApp;
import im.xingzhe.view.NumberInputDialog;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Values that a connected device gives or takes on its screens: X1 settings, battery and firmware version. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BackendApp.class)
public class DeviceValuesJobsTest {

    private static final int READ = BluetoothGattCharacteristic.PROPERTY_READ;
    private static final int WRITE = BluetoothGattCharacteristic.PROPERTY_WRITE;
    private static final int NOTIFY = BluetoothGattCharacteristic.PROPERTY_NOTIFY;
    /**
     * These are the standard Bluetooth battery service and battery level characteristic, and the
     * device information service and firmware revision characteristic, written in the 128-bit base
     * UUID form.
     */
    private static final UUID BATTERY_SERVICE = UUID.fromString("0000180f-0000-1000-8000-00805f9b34fb");
    private static final UUID BATTERY_LEVEL = UUID.fromString("00002a19-0000-1000-8000-00805f9b34fb");
    private static final UUID INFO_SERVICE = UUID.fromString("0000180a-0000-1000-8000-00805f9b34fb");
    private static final UUID FIRMWARE = UUID.fromString("00002a26-0000-1000-8000-00805f9b34fb");

    /**
     * The ticking clock thread. It must be interrupted in tearDown so that it does not keep
     * running into the next test.
     */
    private Thread clock;
    /**
     * Set only by connectAndOpen. It stays null in the remote belt test, which opens no screen,
     * and tearDown checks for that.
     */
    private ActivityController<? extends Activity> screen;

    @Before
    public void setUp() throws Exception {
        // Binding to the device service action is made to fail in Robolectric, so the device side
        // runs through StandInBle's process instead.
        shadowOf(App.getInstance()).declareActionUnbindable("im.xingzhe.devices.service");
        StandInBle.startDeviceProcess();
        clock = BackendApp.tickingClock();
    }

    @After
    public void tearDown() {
        clock.interrupt();
        if (screen != null) {
            screen.pause().stop().destroy();
        }
        // Without this release, devices connected in one test would still be bound in the next
        // one.
        DeviceConfig.releaseDevices();
    }

    /** The device's screen, opened for the device connected as DeviceConnectPresenter.connect connects it. */
    private <T extends Activity> T connectAndOpen(StandInBle device, int type, Class<T> screenType) throws Exception {
        // The device is connected before its screen opens, so the screen finds it already
        // connected.
        device.connect(type, "Device " + type);
        ActivityController<T> controller = device.open(screenType);
        screen = controller;
        return controller.get();
    }

    @Test
    public void x1GetsWeightUnitAndWheelPerimeter() throws Exception {
        StandInBle x1 = new StandInBle("C0:FF:EE:00:05:01");
        // The X1 is given three writable characteristics, but only the command characteristic's
        // writes are checked.
        x1.add(BleUuids.XI_SERVICE_UUID, BleUuids.TRAINER_CHARACTERISTIC_UUID, WRITE, null);
        x1.add(BleUuids.XI_SERVICE_UUID, BleUuids.DISPLAY_CHARACTERISTIC_UUID, WRITE, null);
        x1.add(BleUuids.XI_SERVICE_UUID, BleUuids.COMMAND_CHARACTERISTIC_UUID, WRITE, null);
        XingzheX1Activity home = connectAndOpen(x1, 5, XingzheX1Activity.class);
        // Robolectric records a started activity without launching it, so the settings screen is
        // built by hand from the captured Intent.
        home.findViewById(R.id.deviceSettingBtn).performClick();
        ActivityController<XingzheX1SettingActivity> settingsScreen = Robolectric.buildActivity(XingzheX1SettingActivity.class,
                shadowOf(home).getNextStartedActivity()).setup();
        XingzheX1SettingActivity settings = settingsScreen.get();

        // weight: an empty entry keeps the dialog open, then 72
        settings.findViewById(R.id.weightLayout).performClick();
        NumberInputDialog weight = (NumberInputDialog) ShadowDialog.getLatestDialog();
        // Confirming with an empty field leaves the dialog showing. The assert checks this before
        // 72 is entered.
        weight.findViewById(R.id.positiveButton).performClick();
        assertEquals(true, weight.isShowing());
        ((EditText) weight.getInputField()).setText("72");
        weight.findViewById(R.id.positiveButton).performClick();
        // metric, and a wheel of 2096 mm typed on the wheel screen
        ((Switch) settings.findViewById(R.id.unitMode)).setChecked(false);
        im.xingzhe.StartApp.run(20); // a tap re-enables taps on the next frame
        settings.findViewById(R.id.wheelDiameterLayout).performClick();
        ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // The first item of the wheel list dialog starts the wheel length screen.
        items.performItemClick(items.getAdapter().getView(0, null, items), 0, 0);
        Intent wheelIntent = shadowOf(settings).getNextStartedActivity();
        ActivityController<WheelLengthSetting> wheelScreen = Robolectric.buildActivity(WheelLengthSetting.class, wheelIntent).setup();
        ((EditText) wheelScreen.get().findViewById(R.id.inputView)).setText("2096");
        wheelScreen.get().findViewById(R.id.nextBtn).performClick();
        // The wheel screen's result has to be handed back to the settings screen by hand, because
        // Robolectric does not route results between activities.
        shadowOf(settings).receiveResult(wheelIntent, Activity.RESULT_OK, shadowOf(wheelScreen.get()).getResultIntent());
        wheelScreen.pause().stop().destroy();

        im.xingzhe.StartApp.run(20);
        settings.findViewById(R.id.nextBtn).performClick();
        settingsScreen.pause().stop().destroy();
        List<byte[]> commands = x1.writesTo(BleUuids.COMMAND_CHARACTERISTIC_UUID);
        // The command is written asynchronously, so the test waits until at least one write has
        // arrived.
        BackendApp.waitFor(() -> !commands.isEmpty());
        // Only the last write is read, as little-endian: for example 2096 is read from bytes 6 and
        // 7 as a short, and 72 from bytes 8 to 11 as an int.
        ByteBuffer sent = ByteBuffer.wrap(commands.get(commands.size() - 1)).order(ByteOrder.LITTLE_ENDIAN);
        assertEquals(0, sent.get(5)); // unit
        assertEquals(2096, sent.getShort(6)); // wheel perimeter, mm
        assertEquals(72, sent.getInt(8)); // weight, kg
    }

    @Test
    public void smartAssistShowsItsBatteryAndFirmwareVersion() throws Exception {
        StandInBle sensor = new StandInBle("C0:FF:EE:00:06:01");
        // This is the standard cycling speed and cadence service with its measurement
        // characteristic, set up as notify-only and given no value.
        sensor.add(UUID.fromString("00001816-0000-1000-8000-00805f9b34fb"), UUID.fromString("00002a5b-0000-1000-8000-00805f9b34fb"), NOTIFY, null);
        sensor.add(BATTERY_SERVICE, BATTERY_LEVEL, READ, new byte[]{64});
        sensor.add(INFO_SERVICE, FIRMWARE, READ, "1.3.5".getBytes("UTF-8"));
        SmartAssistDeviceActivity assist = connectAndOpen(sensor, 6, SmartAssistDeviceActivity.class);
        TextView firmware = (TextView) assist.findViewById(R.id.firmware_version);
        String shown = assist.getString(R.string.device_qi_label_fw_ver, "1.3.5");
        BackendApp.waitFor(() -> shown.equals(firmware.getText().toString()));
        ImageView battery = (ImageView) assist.findViewById(R.id.tv_battery);
        // The battery icon is identified by the resource it was created from, here after a battery
        // level of 64 is read.
        assertEquals(R.drawable.bici_status_battery_4, shadowOf(battery.getDrawable()).getCreatedFromResId());
    }

    /** The belt's page shows its battery; its warning picker's Confirm sends the rate to the belt, which the page shows once set. */
    @Test
    public void beltShowsItsBatteryAndTakesItsWarningRate() throws Exception {
        StandInBle belt = new StandInBle("C0:FF:EE:00:10:01");
        // This is the standard heart rate service with its measurement characteristic.
        belt.add(UUID.fromString("0000180d-0000-1000-8000-00805f9b34fb"), UUID.fromString("00002a37-0000-1000-8000-00805f9b34fb"), NOTIFY, null);
        UUID beltService = UUID.fromString("0000fd00-0000-1000-8000-00805f9b34fb");
        // The characteristic returned by add is kept, so that the test can later send the belt's
        // replies as notifications on it.
        BluetoothGattCharacteristic replies = belt.add(beltService, UUID.fromString("0000fd09-0000-1000-8000-00805f9b34fb"), NOTIFY, null);
        UUID commands = UUID.fromString("0000fd0a-0000-1000-8000-00805f9b34fb");
        belt.add(beltService, commands, WRITE, null);
        belt.add(BATTERY_SERVICE, BATTERY_LEVEL, READ, new byte[]{77});
        HeartRateBeltStatusActivity status = connectAndOpen(belt, 16, HeartRateBeltStatusActivity.class);
        TextView battery = (TextView) status.findViewById(R.id.ftv_battery);
        // A battery level of 77 read from the belt appears on the page as "77%".
        BackendApp.waitFor(() -> "77%".equals(battery.getText().toString()));

        // the page holds no Confirm of its own; the warning's picker has one: 150, then 165 bpm
        assertNull(status.findViewById(R.id.tv_sprint_watchface_confirm));
        // Turning the warning on opens the first picker. For 165, the picker is reopened by
        // tapping the rate text.
        ScreenControlsJobsTest.tap(status.findViewById(R.id.warningSwitch));
        TextView rate = (TextView) status.findViewById(R.id.tv_warn_heart_rate);
        for (int bpm : new int[]{150, 165}) {
            if (bpm == 165) ScreenControlsJobsTest.tap(rate);
            Dialog picker = SprintPageJobsTest.confirmInPicker("" + bpm);
            // The expected command ends with the rate and then -64 plus the rate, cast to a byte.
            // For example, 150 gives a last byte of 86, and 165 gives 101.
            byte[] sent = {-78, 5, 9, (byte) bpm, (byte) (-64 + bpm)};
            // anyMatch is used because other commands may also be written to the same
            // characteristic.
            BackendApp.waitFor(() -> belt.writesTo(commands).stream().anyMatch(written -> Arrays.equals(sent, written)));
            // The page shows the new rate only after this reply is notified, which is why the wait
            // on the next line comes after it.
            belt.notify(replies, new byte[]{-78, 6, 9, 1, 0}); // set
            BackendApp.waitFor(() -> (bpm + "bpm").equals(rate.getText().toString()));
            assertFalse(picker.isShowing());
        }
    }

    /** With two belts bound, the remote belt that the device service makes for the second one's address starts that belt. */
    @Test
    public void remoteBeltForAnAddressStartsThatBelt() throws Exception {
        UUID beltService = UUID.fromString("0000fd00-0000-1000-8000-00805f9b34fb");
        UUID commands = UUID.fromString("0000fd0a-0000-1000-8000-00805f9b34fb");
        StandInBle[] belts = {new StandInBle("C0:FF:EE:00:10:02"), new StandInBle("C0:FF:EE:00:10:03")};
        for (StandInBle belt : belts) {
            belt.add(UUID.fromString("0000180d-0000-1000-8000-00805f9b34fb"), UUID.fromString("00002a37-0000-1000-8000-00805f9b34fb"), NOTIFY, null);
            belt.add(beltService, UUID.fromString("0000fd09-0000-1000-8000-00805f9b34fb"), NOTIFY, null);
            belt.add(beltService, commands, WRITE, null);
            // Both belts are connected as type 16, so the only thing that tells them apart is
            // their address.
            belt.connect(16, "Belt " + belt.address);
        }
        // as DeviceService's binder answers RemoteDeviceManager.getBleDevice(address)
        new RemoteDeviceServiceImpl().getBleConnection(belts[1].address).start();
        // The expected start command for the second belt.
        byte[] start = {-78, 4, 11, -63};
        BackendApp.waitFor(() -> belts[1].writesTo(commands).stream().anyMatch(written -> Arrays.equals(start, written)));
        // This is checked only after the second belt's write has been seen, so an empty list means
        // the first belt received nothing.
        assertTrue(belts[0].writesTo(commands).isEmpty());
    }
}
