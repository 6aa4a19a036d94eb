/*
 * Exercises the Sprint settings screens under Robolectric. In the first two tests, a StandInSprint
 * holds settings from SprintPageJobsTest.settings(0). One test picks a language in the settings
 * dialog and reads the device file back. Another types a decimal speed warning on the personal
 * settings page. A third opens three settings screens for an address with no device. Each test
 * starts a ticking clock, and its finally block interrupts the clock, destroys the screens it
 * opened and calls DeviceConfig.releaseDevices, even when an assertion fails.
 */
package im.xingzhe.activity.bluetooth;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.view.View;
import android.widget.RadioGroup;

import im.xingzhe.App;
import im.xingzhe.R;
import im.xingzhe.StartApp;
import im.xingzhe.databinding.FragmentSprintSettingsBinding;
import im.xingzhe.databinding.FragmentSprintSettingsPersonalBinding;
import im.xingzhe.devices.config.DeviceConfig;
import im.xingzhe.lib.devices.StandInBle;
import im.xingzhe.lib.devices.sprint.StandInSprint;
import im.xingzhe.lib.devices.sprint.callbacks.SprintSettingsAccess;
import im.xingzhe.lib.devices.sprint.entity.PersonalSettings;
import im.xingzhe.lib.devices.sprint.entity.SprintSettings;
import im.xingzhe.lib.devices.sprint.entity.SprintSettingsHelper;
import im.xingzhe.lib.devices.sprint.entity.SprintWeightVal;
import im.xingzhe.mvp.BackendApp;

import java.io.File;
import java.nio.file.Files;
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
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A setting changed on the Sprint settings page goes to the device; the settings screens open without their device. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BackendApp.class)
public class SprintSettingsJobsTest {

    /** The page reads the connected Sprint's Setting.json; a language picked in its dialog goes back to the device as Setting.json. */
    @Test
    public void changedLanguageIsSentToTheDevice() throws Exception {
        String address = "C0:11:22:33:44:77";
        Application app = StandInBle.startDeviceManager();
        StandInSprint sprint = new StandInSprint(address, new File(app.getCacheDir(), "standin-sprint"));
        SprintSettings held = SprintPageJobsTest.settings(0);
        held.getPersonalSettings().setWeight(new SprintWeightVal("130.2", PersonalSettings.UNIT_BRITISH)); // kept as 1302
        // holds writes the settings into the device folder and returns that file, which the test
        // reads back directly.
        File onDevice = sprint.holds(held);
        Thread clock = BackendApp.tickingClock();
        ActivityController<SprintSettingsActivity> screen = null;
        try {
            sprint.connect(9, "Sprint");
            screen = sprint.open(SprintSettingsActivity.class);
            FragmentSprintSettingsBinding binding = SprintPageJobsTest.rows(screen);
            String chinese = app.getString(R.string.device_sprint_settings_language_chinese);
            // Waiting for the Chinese label confirms the page has read the held settings before
            // the row is tapped.
            BackendApp.waitFor(() -> chinese.equals(binding.statusText.getText().toString()));

            ((View) binding.statusText.getParent()).performClick();
            // The row click opens the language dialog, which is the latest dialog.
            Dialog dialog = ShadowDialog.getLatestDialog();
            ((RadioGroup) dialog.findViewById(R.id.rg_settings_items)).check(R.id.rb_sprint_settings_item_language_english);
            // Checking the radio button alone closes the dialog, with no confirm step.
            assertFalse(dialog.isShowing());
            // The file is parsed again on each poll until its language field becomes 1.
            BackendApp.waitFor(() -> SprintSettingsHelper.createSettingsFromFile(onDevice.getAbsolutePath()).getPersonalSettings().getLanguage() == 1);
            String english = app.getString(R.string.device_sprint_settings_language_english);
            BackendApp.waitFor(() -> english.equals(binding.statusText.getText().toString()));
            // the rider's imperial weight goes back as it came
            assertTrue(new String(Files.readAllBytes(onDevice.toPath()), "UTF-8").contains("\"weight_e\":1302"));
        } finally {
            clock.interrupt();
            if (screen != null) {
                screen.pause().stop().destroy(); // releases the presenter
            }
            DeviceConfig.releaseDevices();
        }
    }

    /** A speed warning of 25.5 typed on the personal settings page stays shown when the rider moves on to the next field. */
    @Test
    public void decimalSpeedWarningStaysShown() throws Exception {
        String address = "C0:11:22:33:44:79";
        Application app = StandInBle.startDeviceManager();
        StandInSprint sprint = new StandInSprint(address, new File(app.getCacheDir(), "standin-sprint"));
        sprint.holds(SprintPageJobsTest.settings(0));
        Thread clock = BackendApp.tickingClock();
        ActivityController<SprintSettingsActivity> screen = null;
        ActivityController<SprintPersonalSettingsActivity> page = null;
        try {
            sprint.connect(9, "Sprint");
            screen = sprint.open(SprintSettingsActivity.class);
            FragmentSprintSettingsBinding rows = SprintPageJobsTest.rows(screen);
            String chinese = app.getString(R.string.device_sprint_settings_language_chinese);
            BackendApp.waitFor(() -> chinese.equals(rows.statusText.getText().toString()));
            ((View) SprintPageJobsTest.findText(rows.getRoot(), app.getString(R.string.label_sprint_settings_personal)).getParent()).performClick();
            // The personal page is built from the intent the settings screen recorded when the row
            // was clicked.
            page = Robolectric.buildActivity(SprintPersonalSettingsActivity.class, shadowOf(screen.get()).getNextStartedActivity()).setup();
            // The field bindings come from the fragment placed in android.R.id.content.
            FragmentSprintSettingsPersonalBinding fields = DataBindingUtil.getBinding(
                    page.get().getSupportFragmentManager().findFragmentById(android.R.id.content).getView());
            // Tapping the layout opens the speed field. Focus then moves to age, and the pending
            // bindings are flushed so the visibility check sees the state after leaving the field.
            fields.alaSpeedLayout.performClick();
            fields.alaSpeed.setText("25.5");
            fields.age.requestFocus();
            fields.executePendingBindings();
            assertEquals(View.VISIBLE, fields.alaSpeed.getVisibility());
        } finally {
            clock.interrupt();
            if (page != null) {
                // the personal page never releases its presenter, which keeps the shared settings for the next test; release it as the settings page does
                ((SprintSettingsAccess) org.robolectric.util.ReflectionHelpers.getField(
                        page.get().getSupportFragmentManager().findFragmentById(android.R.id.content), "presenter")).refresh();
                page.pause().stop().destroy();
            }
            if (screen != null) {
                screen.pause().stop().destroy();
            }
            DeviceConfig.releaseDevices();
        }
    }

    /** With no device at the address the Sprint and XOSS G settings screens still open (there is nothing to ask for). */
    @Test
    public void settingsScreensOpenWithoutTheirDevice() throws Exception {
        StandInBle.startDeviceManager();
        Thread clock = BackendApp.tickingClock();
        try {
            // All three screens get the same address, which has no device behind it.
            for (Class<? extends Activity> type : Arrays.asList(
                    SprintSettingsActivity.class, XossGSettingActivity.class, XossGInitActivity.class)) {
                ActivityController<? extends Activity> screen = Robolectric.buildActivity(type,
                        new Intent(App.getInstance(), type).putExtra("EXTRA_DEVICE_ADDRESS", "C0:11:22:33:44:78")).setup();
                // Posted work runs for 100 ms, so a screen that closes itself would already be
                // finishing here. The type's name in the message identifies which screen failed.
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
