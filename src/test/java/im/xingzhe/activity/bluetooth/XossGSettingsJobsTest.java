/*
 * Exercises the device settings screen with no Bluetooth link: a saved device record and
 * initDevices give an in-process device object, which reflection puts into a working state. The
 * test then opens the screen for that address and feeds it a Setting.json reply through the
 * device's own callback. It checks the weight shown, switches auto pause on in the screen's
 * dialog, and waits for the rewritten file in the device's folder. The finally block tears the
 * screen down and releases the devices even when an assertion fails.
 */
package im.xingzhe.activity.bluetooth;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.widget.RadioGroup;
import android.widget.TextView;

import im.xingzhe.App;
import im.xingzhe.R;
import im.xingzhe.StartApp;
import im.xingzhe.devices.config.DeviceConfig;
import im.xingzhe.lib.devices.core.ble.AbsBleDevice;
import im.xingzhe.lib.devices.core.d.DeviceServiceLocator;
import im.xingzhe.lib.devices.sprint.SprintDevice;
import im.xingzhe.lib.devices.sprint.SprintFrameCodec;
import im.xingzhe.lib.devices.sprint.entity.PersonalSettings;
import im.xingzhe.lib.devices.sprint.entity.SprintHeightVal;
import im.xingzhe.lib.devices.sprint.entity.SprintMaxSpdVal;
import im.xingzhe.lib.devices.sprint.entity.SprintSettings;
import im.xingzhe.lib.devices.sprint.entity.SprintSettingsHelper;
import im.xingzhe.lib.devices.sprint.entity.SprintWeightVal;
import im.xingzhe.lib.devices.sprint.util.SprintDeviceUtils;
import im.xingzhe.model.database.Device;
import im.xingzhe.mvp.BackendApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = BackendApp.class)
public class XossGSettingsJobsTest {

    private static final String ADDRESS = "C0:FF:EE:00:00:11";

    /** The settings screen asks the device for Setting.json, shows it, and writes a change back to it. */
    @Test
    public void settingsAreRequestedShownAndSentBack() throws Exception {
        // The record is saved before initDevices runs, with the same address that findSprintDevice
        // and the screen's extra use later.
        Application app = App.getInstance();
        Device bound = new Device();
        bound.setAddress(ADDRESS);
        bound.setName("XOSS G");
        bound.setType(17);
        bound.save();
        // Robolectric makes bindService fail for this action, so no device service is bound and
        // the test drives the device object directly.
        shadowOf(app).declareActionUnbindable("im.xingzhe.devices.service");
        DeviceConfig.initDevices(app);
        ActivityController<XossGSettingActivity> controller = null;
        try {
            SprintDevice device = (SprintDevice) SprintDeviceUtils.findSprintDevice(ADDRESS);
            // The field is private to AbsBleDevice, so reflection is used; the state is set only
            // after the handler thread has started.
            Field state = AbsBleDevice.class.getDeclaredField("state");
            state.setAccessible(true);
            // connected with its services discovered, as after a Bluetooth connection (none here)
            java.lang.reflect.Method connect = AbsBleDevice.class.getDeclaredMethod("startHandlerThread");
            connect.setAccessible(true);
            connect.invoke(device);
            state.setInt(device, 8);

            // The screen finds its device by the address passed in this extra.
            controller = Robolectric.buildActivity(XossGSettingActivity.class,
                    new Intent(app, XossGSettingActivity.class).putExtra("EXTRA_DEVICE_ADDRESS", ADDRESS)).setup();
            XossGSettingActivity screen = controller.get();
            // Gives the screen time to send its request before the reply below is fed in.
            StartApp.run(300);

            // the device sends its settings file
            PersonalSettings personal = new PersonalSettings();
            // Worked example: the first value "72" is what the screen later shows as "72.0kg".
            personal.setWeight(new SprintWeightVal("72", "159", false, false));
            personal.setStature(new SprintHeightVal("175", "69", true, false));
            personal.setAlaSpeed(new SprintMaxSpdVal("0", "0", true, false));
            SprintSettings settings = new SprintSettings();
            settings.setVersion("V1");
            settings.setPersonalSettings(personal);
            File received = new File(app.getCacheDir(), "Setting.json");
            try (FileWriter writer = new FileWriter(received)) {
                writer.write(SprintSettingsHelper.toString(settings));
            }
            // The file's path goes in through onMessage first, then a framed response carrying the
            // file's name; the screen reads the settings from that file.
            device.getCallback().onMessage(received.getAbsolutePath());
            device.getCallback().onResponse(SprintFrameCodec.buildFrame(5, "Setting.json".getBytes("UTF-8")), 0, null);
            StartApp.run(100);
            // Only the weight is checked; the height and alarm speed are there so the settings
            // object is filled in.
            assertEquals("72.0kg", ((TextView) screen.findViewById(R.id.tv_weight_status)).getText().toString());

            // the rider turns auto pause on and goes back: the changed file is written and sent
            screen.findViewById(R.id.ll_auto_pause).performClick();
            // The latest dialog is the one that the auto pause row's click just opened.
            Dialog dialog = ShadowDialog.getLatestDialog();
            ((RadioGroup) dialog.findViewById(R.id.rg_settings_items)).check(R.id.tv_sprint_settings_item_on);
            // Finishing the screen is what makes it write the changed settings; the file is
            // expected in the folder that DeviceServiceLocator gives for this device type and
            // address.
            screen.finish();
            File sent = new File(DeviceServiceLocator.getAddressOrNull(17, ADDRESS), "Setting.json");
            // Polls because the write happens off the test's own call path.
            BackendApp.waitFor(() -> sent.exists());
            SprintSettings written = SprintSettingsHelper.createSettingsFromFile(sent.getAbsolutePath());
            assertTrue(written.getPersonalSettings().isAutoPause());
        } finally {
            if (controller != null) {
                controller.pause().stop().destroy(); // releases the presenter and the shared settings
            }
            // Undoes the initDevices call made at the start.
            DeviceConfig.releaseDevices();
        }
    }
}
