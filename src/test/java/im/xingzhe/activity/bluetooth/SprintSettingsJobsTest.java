package im.xingzhe.activity.bluetooth;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.RadioGroup;

import im.xingzhe.App;
import im.xingzhe.R;
import im.xingzhe.StartApp;
import im.xingzhe.databinding.ActivitySprintDeviceBinding;
import im.xingzhe.databinding.FragmentSprintSettingsBinding;
import im.xingzhe.devices.config.DeviceConfig;
import im.xingzhe.lib.devices.core.ble.AbsBleDevice;
import im.xingzhe.lib.devices.sprint.StandInSprint;
import im.xingzhe.lib.devices.sprint.entity.PersonalSettings;
import im.xingzhe.lib.devices.sprint.entity.SprintHeightVal;
import im.xingzhe.lib.devices.sprint.entity.SprintMaxSpdVal;
import im.xingzhe.lib.devices.sprint.entity.SprintSettings;
import im.xingzhe.lib.devices.sprint.entity.SprintSettingsHelper;
import im.xingzhe.lib.devices.sprint.entity.SprintWeightVal;
import im.xingzhe.lib.devices.sprint.util.SprintDeviceUtils;
import im.xingzhe.model.database.Device;
import im.xingzhe.mvp.BackendApp;
import im.xingzhe.mvp.view.fragment.SprintSettingsFragment;

import java.io.File;
import java.io.FileWriter;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/**
 * The Sprint home page's settings action opens the Sprint settings page for its device, with the firmware version that
 * the page reads; a setting changed there goes to the device; the settings screens open without their device.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BackendApp.class)
public class SprintSettingsJobsTest {

    @Test
    public void settingsActionOpensSprintSettingsPage() throws Exception {
        Thread clock = BackendApp.tickingClock();
        // a bound Sprint: the page asks it for its settings (its records task is not tried here)
        im.xingzhe.model.database.Device bound = new im.xingzhe.model.database.Device();
        bound.setAddress("C0:11:22:33:44:66");
        bound.setType(9);
        bound.save();
        shadowOf(App.getInstance()).declareActionUnbindable("im.xingzhe.devices.service");
        im.xingzhe.devices.config.DeviceConfig.initDevices(App.getInstance());
        shadowOf(App.getInstance()).declareComponentUnbindable(new android.content.ComponentName(App.getInstance(), im.xingzhe.service.AppSyncService.class));
        im.xingzhe.lib.devices.utils.DeviceVersionStore.setFirmwareVersion(App.getInstance(), "C0:11:22:33:44:66", "1.2.0");
        org.robolectric.android.controller.ActivityController<SprintActivity> homeScreen = Robolectric.buildActivity(SprintActivity.class, new Intent()
                .putExtra("EXTRA_DEVICE_ADDRESS", "C0:11:22:33:44:66").putExtra("EXTRA_DEVICE_TYPE", 9)).setup();
        SprintActivity home = homeScreen.get();
        ActivitySprintDeviceBinding binding = android.databinding.DataBindingUtil.getBinding(
                ((android.view.ViewGroup) home.findViewById(android.R.id.content)).getChildAt(0));
        binding.actionItemSettings.performClick();
        Intent settingsIntent = shadowOf(home).getNextStartedActivity();
        assertEquals(SprintSettingsActivity.class.getName(), settingsIntent.getComponent().getClassName());
        assertEquals("C0:11:22:33:44:66", settingsIntent.getStringExtra("EXTRA_DEVICE_ADDRESS"));

        org.robolectric.android.controller.ActivityController<SprintSettingsActivity> settingsScreen = Robolectric.buildActivity(SprintSettingsActivity.class, settingsIntent).setup();
        SprintSettingsActivity settings = settingsScreen.get();
        SprintSettingsFragment page = null;
        for (Fragment f : settings.getSupportFragmentManager().getFragments()) {
            if (f instanceof SprintSettingsFragment) page = (SprintSettingsFragment) f;
        }
        assertEquals("1.2.0", page.getArguments().getString("versionName"));
        org.junit.Assert.assertTrue(page.isResumed());
        clock.interrupt();
        settingsScreen.pause().stop().destroy();
        homeScreen.pause().stop().destroy();
        im.xingzhe.devices.config.DeviceConfig.releaseDevices();
    }

    private static SprintSettingsFragment pageOf(SprintSettingsActivity screen) {
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
            if (f instanceof SprintSettingsFragment) return (SprintSettingsFragment) f;
        }
        return null;
    }

    /** The page reads the connected Sprint's Setting.json; a language picked in its dialog goes back to the device as Setting.json. */
    @Test
    public void changedLanguageIsSentToTheDevice() throws Exception {
        String address = "C0:11:22:33:44:77";
        Application app = SprintPageJobsTest.bindSprint(address);
        StandInSprint sprint = new StandInSprint(address, new File(app.getCacheDir(), "standin-sprint"));
        PersonalSettings personal = new PersonalSettings();
        personal.setWeight(new SprintWeightVal("72", "159", false, false));
        personal.setStature(new SprintHeightVal("175", "69", true, false));
        personal.setAlaSpeed(new SprintMaxSpdVal("0", "0", true, false));
        personal.setLanguage(0);
        SprintSettings settings = new SprintSettings();
        settings.setVersion("V1");
        settings.setPersonalSettings(personal);
        File onDevice = new File(sprint.folder, "Setting.json");
        try (FileWriter writer = new FileWriter(onDevice)) {
            writer.write(SprintSettingsHelper.toString(settings));
        }
        Thread clock = BackendApp.tickingClock();
        ActivityController<SprintSettingsActivity> screen = null;
        try {
            DeviceConfig.bindDevice(Device.getByAddress(address)); // as DeviceConnectPresenter.connect does
            BackendApp.waitFor(() -> ((AbsBleDevice) SprintDeviceUtils.findSprintDevice(address)).isServicesDiscovered());
            screen = Robolectric.buildActivity(SprintSettingsActivity.class,
                    new Intent().putExtra("EXTRA_DEVICE_ADDRESS", address)).setup();
            FragmentSprintSettingsBinding binding = android.databinding.DataBindingUtil.getBinding(pageOf(screen.get()).getView());
            String chinese = app.getString(R.string.device_sprint_settings_language_chinese);
            BackendApp.waitFor(() -> chinese.equals(binding.statusText.getText().toString()));

            ((View) binding.statusText.getParent()).performClick();
            Dialog dialog = ShadowDialog.getLatestDialog();
            ((RadioGroup) dialog.findViewById(R.id.rg_settings_items)).check(R.id.rb_sprint_settings_item_language_english);
            assertFalse(dialog.isShowing());
            BackendApp.waitFor(() -> SprintSettingsHelper.createSettingsFromFile(onDevice.getAbsolutePath()).getPersonalSettings().getLanguage() == 1);
            assertEquals(app.getString(R.string.device_sprint_settings_language_english), binding.statusText.getText().toString());
        } finally {
            clock.interrupt();
            if (screen != null) {
                screen.pause().stop().destroy(); // releases the presenter
            }
            DeviceConfig.releaseDevices();
        }
    }

    /** With no device at the address the Sprint and XOSS G settings screens still open (there is nothing to ask for). */
    @Test
    public void settingsScreensOpenWithoutTheirDevice() throws Exception {
        shadowOf(App.getInstance()).declareActionUnbindable("im.xingzhe.devices.service");
        DeviceConfig.initDevices(App.getInstance());
        Thread clock = BackendApp.tickingClock();
        try {
            for (Class<? extends Activity> type : Arrays.asList(
                    SprintSettingsActivity.class, XossGSettingActivity.class, XossGInitActivity.class)) {
                ActivityController<? extends Activity> screen = Robolectric.buildActivity(type,
                        new Intent(App.getInstance(), type).putExtra("EXTRA_DEVICE_ADDRESS", "C0:11:22:33:44:78")).setup();
                StartApp.run(100);
                assertFalse(type.getName(), screen.get().isFinishing());
                screen.pause().stop().destroy();
            }
        } finally {
            clock.interrupt();
            DeviceConfig.releaseDevices();
        }
    }
}
