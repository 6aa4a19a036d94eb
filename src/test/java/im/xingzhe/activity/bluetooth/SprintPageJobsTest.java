package im.xingzhe.activity.bluetooth;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.TextView;

import im.xingzhe.R;
import im.xingzhe.StartApp;
import im.xingzhe.activity.ScreenControlsJobsTest;
import im.xingzhe.databinding.ActivitySprintDeviceBinding;
import im.xingzhe.databinding.FragmentSprintSettingsBinding;
import im.xingzhe.devices.config.DeviceConfig;
import im.xingzhe.lib.devices.StandInBle;
import im.xingzhe.lib.devices.core.ble.AbsBleDevice;
import im.xingzhe.lib.devices.sprint.SprintDataListener;
import im.xingzhe.lib.devices.sprint.SprintDevice;
import im.xingzhe.lib.devices.sprint.SprintFrameCodec;
import im.xingzhe.lib.devices.sprint.StandInSprint;
import im.xingzhe.lib.devices.sprint.base2.SprintSettingsPresenter;
import im.xingzhe.lib.devices.sprint.entity.PersonalSettings;
import im.xingzhe.lib.devices.sprint.entity.SprintHeightVal;
import im.xingzhe.lib.devices.sprint.entity.SprintMaxSpdVal;
import im.xingzhe.lib.devices.sprint.entity.SprintSettings;
import im.xingzhe.lib.devices.sprint.entity.SprintSettingsHelper;
import im.xingzhe.lib.devices.sprint.entity.SprintWeightVal;
import im.xingzhe.lib.devices.sprint.entity.Watchface;
import im.xingzhe.lib.devices.sprint.util.SprintDeviceUtils;
import im.xingzhe.model.database.Device;
import im.xingzhe.mvp.BackendApp;
import im.xingzhe.util.FileUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.UUID;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Sprint home page's counts come from the device's file list; its settings page shows the device's settings and opens the watchface settings. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BackendApp.class)
public class SprintPageJobsTest {

    private static final String ADDRESS = "C0:FF:EE:00:00:19";

    /** A Sprint stored at the address (none connected), with the app's device side started as in StandInBle.startDeviceManager. */
    public static Application bindSprint(String address) {
        Application app = StandInBle.startDeviceManager();
        Device device = new Device();
        device.setAddress(address);
        device.setName("Sprint");
        device.setType(9);
        device.save();
        return app;
    }

    /** A Sprint's settings as the device keeps them: a rider's weight, height and speed alarm, in the language. */
    static SprintSettings settings(int language) {
        PersonalSettings personal = new PersonalSettings();
        personal.setWeight(new SprintWeightVal("72", "159", false, false));
        personal.setStature(new SprintHeightVal("175", "69", true, false));
        personal.setAlaSpeed(new SprintMaxSpdVal("0", "0", true, false));
        personal.setLanguage(language);
        SprintSettings settings = new SprintSettings();
        settings.setVersion("V1");
        settings.setPersonalSettings(personal);
        return settings;
    }

    /** The Sprint settings page's rows. */
    static FragmentSprintSettingsBinding rows(ActivityController<SprintSettingsActivity> page) {
        return android.databinding.DataBindingUtil.getBinding(page.get().getSupportFragmentManager().findFragmentById(android.R.id.content).getView());
    }

    /** A tap on the settings page's data field row. */
    static void tapDataFields(FragmentSprintSettingsBinding rows) throws Exception {
        Field row = FragmentSprintSettingsBinding.class.getDeclaredField("sprintModeLayout");
        row.setAccessible(true);
        ((View) row.get(rows)).performClick();
    }

    static TextView findText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Two files on the device, one of them already on the phone: the page counts one unsynced record. */
    @Test
    public void homePageCountsUnsyncedFilesOfTheDeviceList() throws Exception {
        Application app = bindSprint(ADDRESS);
        ActivityController<SprintActivity> controller = null;
        try {
            controller = Robolectric.buildActivity(SprintActivity.class, new Intent()
                    .putExtra("EXTRA_DEVICE_ADDRESS", ADDRESS).putExtra("EXTRA_DEVICE_TYPE", 9)).setup();
            StartApp.run(300);
            SprintDataListener transport = ((SprintDevice) SprintDeviceUtils.findSprintDevice(ADDRESS)).getCallback();

            // the device's list arrives; its older ride was synced before
            File dir = new File(FileUtils.buildExternalDirectoryPath("fit"));
            new File(dir, "20240601080000.fit").createNewFile();
            File list = new File(dir, "filelist.txt");
            try (FileWriter writer = new FileWriter(list)) {
                writer.write("20240601080000.fit 900\n20240602080000.fit 900\n");
            }
            transport.onMessage(list.getAbsolutePath());
            StartApp.run(100);
            View page = controller.get().findViewById(android.R.id.content);
            assertNotNull(findText(page, app.getString(R.string.device_sprint_home_record_syncing_fm, 1)));
            assertNotNull(findText(page, app.getString(R.string.device_sprint_home_grid_history_unsynced_record, 1)));
        } finally {
            if (controller != null) {
                controller.pause().stop().destroy();
            }
            DeviceConfig.releaseDevices();
        }
    }

    /** The settings page asks the device for its settings, shows them, and its data-field row opens the watchface settings with them. */
    @Test
    public void settingsPageShowsDeviceSettingsAndOpensWatchfaceSettings() throws Exception {
        // the settings presenter's shared settings outlive an earlier test's pages (its last page left unreleased)
        for (String shared : new String[]{"currentSettings", "savedSettings", "instanceCount"}) {
            ReflectionHelpers.setStaticField(SprintSettingsPresenter.class, shared, null);
        }
        Application app = bindSprint(ADDRESS);
        Thread clock = BackendApp.tickingClock();
        ActivityController<SprintActivity> home = null;
        ActivityController<SprintSettingsActivity> controller = null;
        ActivityController<SprintWatchfaceSettingsActivity> watchfaces = null;
        try {
            SprintDevice device = (SprintDevice) SprintDeviceUtils.findSprintDevice(ADDRESS);
            // connected with its services discovered, as after a Bluetooth connection (none here)
            java.lang.reflect.Method connect = AbsBleDevice.class.getDeclaredMethod("startHandlerThread");
            connect.setAccessible(true);
            connect.invoke(device);
            Field state = AbsBleDevice.class.getDeclaredField("state");
            state.setAccessible(true);
            state.setInt(device, 8);

            // as the home page's settings action opens it
            home = Robolectric.buildActivity(SprintActivity.class, new Intent()
                    .putExtra("EXTRA_DEVICE_ADDRESS", ADDRESS).putExtra("EXTRA_DEVICE_TYPE", 9)).setup();
            ActivitySprintDeviceBinding homeBinding = android.databinding.DataBindingUtil.getBinding(
                    ((ViewGroup) home.get().findViewById(android.R.id.content)).getChildAt(0));
            homeBinding.actionItemSettings.performClick();
            controller = Robolectric.buildActivity(SprintSettingsActivity.class, shadowOf(home.get()).getNextStartedActivity()).setup();
            StartApp.run(300);

            // a data field row before the settings are in only tells that there are none
            FragmentSprintSettingsBinding binding = rows(controller);
            tapDataFields(binding);
            assertEquals(null, shadowOf(controller.get()).getNextStartedActivity());

            // the device sends its settings file
            SprintSettings settings = settings(1);
            settings.setWathfaceItem("1th", 2);
            settings.setWathfaceItem("2th", 5);
            File received = new File(app.getCacheDir(), "Setting.json");
            try (FileWriter writer = new FileWriter(received)) {
                writer.write(SprintSettingsHelper.toString(settings));
            }
            device.getCallback().onMessage(received.getAbsolutePath());
            device.getCallback().onResponse(SprintFrameCodec.buildFrame(5, "Setting.json".getBytes("UTF-8")), 0, null);
            StartApp.run(100);
            assertEquals(app.getString(R.string.device_sprint_settings_language_english), binding.statusText.getText().toString());

            tapDataFields(binding);
            Intent opened = shadowOf(controller.get()).getNextStartedActivity();
            assertEquals(SprintWatchfaceSettingsActivity.class.getName(), opened.getComponent().getClassName());
            watchfaces = Robolectric.buildActivity(SprintWatchfaceSettingsActivity.class, opened).setup();
            StartApp.run(100);
            RecyclerView list = (RecyclerView) watchfaces.get().findViewById(R.id.recycler_view);
            assertEquals(2, list.getAdapter().getItemCount());
        } finally {
            clock.interrupt();
            if (watchfaces != null) {
                watchfaces.pause().stop().destroy(); // releases its presenter
            }
            if (controller != null) {
                controller.pause().stop().destroy(); // releases the presenter
            }
            if (home != null) {
                home.pause().stop().destroy();
            }
            DeviceConfig.releaseDevices();
        }
    }

    /** The picker of the watchface page's row, its wheel set to the title, and its Confirm tapped by finger. */
    private static void pick(ActivityController<SprintWatchfaceSettingsActivity> page, int row, String title) throws Exception {
        RecyclerView list = (RecyclerView) page.get().findViewById(R.id.recycler_view);
        ScreenControlsJobsTest.tap(list.getLayoutManager().findViewByPosition(row));
        confirmInPicker(title);
        StartApp.run(100);
    }

    /** The open picker dialog, its wheel set to the shown value and its Confirm tapped by finger. */
    static Dialog confirmInPicker(String value) throws Exception {
        Dialog picker = ShadowDialog.getLatestDialog();
        View confirm = picker.findViewById(R.id.tv_sprint_watchface_confirm);
        NumberPicker wheel = (NumberPicker) ((ViewGroup) confirm.getParent()).getChildAt(0);
        wheel.setValue(Arrays.asList(wheel.getDisplayedValues()).indexOf(value) + 1);
        ScreenControlsJobsTest.tap(confirm);
        return picker;
    }

    /** The data fields in the device's settings file, by row (null while the file is being written). */
    private static String fieldsOn(File onDevice) {
        SprintSettings settings = SprintSettingsHelper.createSettingsFromFile(onDevice.getAbsolutePath());
        if (settings == null) return null;
        int[] fields = new int[settings.getWatchfaceSettings().size()];
        for (int i = 0; i < fields.length; i++) fields[i] = settings.getWatchfaceSettings().get(Watchface.keyOf(i));
        return Arrays.toString(fields);
    }

    /**
     * A V1 Sprint (its data fields not paged): rows 3 and 5 set by the picker's Confirm, row 1's picker confirmed on its
     * own field; leaving the page sends the fields to the device. A visit that changes nothing sends nothing.
     */
    @Test
    public void watchfacesChangedByThePickerAreSentWhenThePageIsLeft() throws Exception {
        Application app = StandInBle.startDeviceManager();
        StandInSprint sprint = new StandInSprint("C0:11:22:33:44:81", new File(app.getCacheDir(), "standin-sprint-v1"));
        SprintSettings settings = settings(1);
        int[] fields = {6, 14, 3, 21, 9, 17, 1, 12, 19};
        for (int i = 0; i < fields.length; i++) settings.setWathfaceItem(Watchface.keyOf(i), fields[i]);
        File onDevice = sprint.holds(settings);
        Thread clock = BackendApp.tickingClock();
        ActivityController<SprintSettingsActivity> settingsPage = null;
        ActivityController<SprintWatchfaceSettingsActivity> page = null;
        try {
            sprint.connect(9, "Sprint");
            settingsPage = sprint.open(SprintSettingsActivity.class);
            FragmentSprintSettingsBinding binding = rows(settingsPage);
            String english = app.getString(R.string.device_sprint_settings_language_english);
            BackendApp.waitFor(() -> english.equals(binding.statusText.getText().toString()));

            tapDataFields(binding);
            page = Robolectric.buildActivity(SprintWatchfaceSettingsActivity.class, shadowOf(settingsPage.get()).getNextStartedActivity()).setup();
            StartApp.run(100);
            pick(page, 2, "Data field 8");
            pick(page, 4, "Data field 2");
            pick(page, 0, "Data field 6"); // its own field
            assertNotNull(findText(page.get().findViewById(R.id.recycler_view), "Data field 8"));
            page.get().finish(); // back
            BackendApp.await(() -> "[6, 14, 8, 21, 2, 17, 1, 12, 19]".equals(fieldsOn(onDevice)));
            assertEquals("[6, 14, 8, 21, 2, 17, 1, 12, 19]", fieldsOn(onDevice));
            ActivityController<SprintWatchfaceSettingsActivity> sent = page;
            BackendApp.waitFor(() -> sent.get().isFinishing());
            page.pause().stop().destroy();

            // again, and back without a change
            UUID frames = UUID.fromString("6E400004-B5A3-F393-E0A9-E50E24DCCA9E");
            int framesBefore = sprint.writesTo(frames).size();
            tapDataFields(binding);
            page = Robolectric.buildActivity(SprintWatchfaceSettingsActivity.class, shadowOf(settingsPage.get()).getNextStartedActivity()).setup();
            StartApp.run(100);
            assertNotNull(findText(page.get().findViewById(R.id.recycler_view), "Data field 2"));
            page.get().finish(); // back
            StartApp.run(300);
            assertEquals("frames sent to the Sprint", framesBefore, sprint.writesTo(frames).size());
            assertTrue(page.get().isFinishing());
        } finally {
            clock.interrupt();
            if (page != null) {
                page.pause().stop().destroy();
            }
            if (settingsPage != null) {
                settingsPage.pause().stop().destroy(); // releases the presenter
            }
            DeviceConfig.releaseDevices();
        }
    }
}
