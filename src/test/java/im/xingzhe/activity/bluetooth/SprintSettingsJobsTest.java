package im.xingzhe.activity.bluetooth;

import android.content.Intent;
import android.support.v4.app.Fragment;

import im.xingzhe.App;
import im.xingzhe.databinding.ActivitySprintDeviceBinding;
import im.xingzhe.mvp.BackendApp;
import im.xingzhe.mvp.view.fragment.SprintSettingsFragment;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The Sprint home page's settings action opens the Sprint settings page for its device, with the firmware version that the page reads. */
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
}
