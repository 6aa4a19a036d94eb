package im.xingzhe.service;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;

import android.app.Activity;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.ComponentName;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.orm.SugarContext;

import im.xingzhe.R;
import im.xingzhe.StartApp;
import im.xingzhe.activity.bluetooth.HeartRateBeltStatusActivity;
import im.xingzhe.activity.bluetooth.HeartRateStatusActivity;
import im.xingzhe.activity.sport.SportActivity;
import im.xingzhe.calc.data.DisplayPoint;
import im.xingzhe.calc.display.RemoteServiceManager;
import im.xingzhe.calc.display.SourcePointManager;
import im.xingzhe.devices.config.DeviceConfig;
import im.xingzhe.lib.devices.StandInBle;
import im.xingzhe.lib.devices.api.SmartDevice;
import im.xingzhe.lib.devices.ble.x1.HeartRateBeltDevice;
import im.xingzhe.lib.devices.ble.x1.HeartRateDevice;
import im.xingzhe.model.sport.WatchFacesCache;
import im.xingzhe.mvp.BackendApp;
import im.xingzhe.mvp.presetner.DashboardPresenter;
import im.xingzhe.mvp.view.activity.MainTabActivity;
import im.xingzhe.mvp.view.activity.SmartDeviceActivity;
import im.xingzhe.settings.RemoteSharedPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = BackendApp.class) // a fresh install per test: it clears the last test's preferences
public class SportDataTypesJobsTest {

    /**
     * On a fresh install, loading the sport dashboard's faces stores the data types they show, and
     * a ride started with them shows its distance and time without a sport type being picked.
     */
    @Test
    public void dashboardFacesStoreDataTypesSoRideShowsDistanceAndTime() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SugarContext.init(app);
        assertNull(RemoteSharedPrefs.getInstance().getSportDataTypes());
        new DashboardPresenter(null, WatchFacesCache.getSportContext()).showLoading();
        BackendApp.waitFor(() -> RemoteSharedPrefs.getInstance().getSportDataTypes() != null);

        // as SportPresenterImpl.startWorkout starts the recording service with the stored types
        ShadowLocationManager gps = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        gps.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Intent intent = new Intent(app, WorkoutRemoteService.class).putExtra("workout_id", 0L)
                .putExtra("sport_data_types", RemoteSharedPrefs.getInstance().getSportDataTypes());
        WorkoutRemoteService service = Robolectric.buildService(WorkoutRemoteService.class, intent)
                .create().startCommand(0, 1).get();
        WorkoutRemoteService2 remote = WorkoutRemoteService2.Stub.asInterface(service.onBind(intent));
        long t0 = System.currentTimeMillis();
        for (int i = 0; i < 8; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            Location fix = new Location(LocationManager.GPS_PROVIDER);
            fix.setLatitude(30 + i * 10 / 111195.0);
            fix.setLongitude(120);
            fix.setAccuracy(5);
            fix.setSpeed(10);
            fix.setTime(t0 + i * 1000L);
            fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
            gps.simulateLocation(fix);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(1100); // one tick of the service's track timer
        }
        DisplayPoint point = remote.getLastPoint();
        assertTrue(point.getDistanceOr(0) > 20);
        assertTrue(point.getDurationOr(0) > 0);
        remote.stop();
    }

    /** On a fresh install a paired belt's values show on its status screen, before and after the sport screen stores its types. */
    @Test
    public void pairedBeltShowsItsHeartRateOnItsScreen() throws Exception {
        beltShowsOnItsScreen(SmartDevice.TYPE_HEART_RATE, HeartRateStatusActivity.class, R.id.heartrateView);
    }

    /** The same for the belt with its own control service (type 16) and its screen. */
    @Test
    public void pairedControlBeltShowsItsHeartRateOnItsScreen() throws Exception {
        beltShowsOnItsScreen(SmartDevice.TYPE_EIGHT_CHANNEL, HeartRateBeltStatusActivity.class, R.id.ftv_heart_rate);
    }

    /** A belt connected as the app connects it, with the device service bound as on a phone: the sport screen, opened
     *  by the main tab's sport button, shows its heart rate in the Heartrate tile, before a ride and during one. */
    @Test
    public void beltHeartRateShowsOnTheSportScreenBeforeAndDuringARide() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        StandInBle belt = new StandInBle("C0:FF:EE:00:00:33");
        BluetoothGattCharacteristic measurement = belt.add(HeartRateDevice.HEART_RATE_SERVICE_UUID,
                HeartRateDevice.HEART_RATE_MEASUREMENT_UUID, BluetoothGattCharacteristic.PROPERTY_NOTIFY, null);
        ServiceController<WorkoutRemoteService> workout = startSportServices(app);
        Thread clock = BackendApp.tickingClock();
        ActivityController<MainTabActivity> main = null;
        ActivityController<SportActivity> sport = null;
        try {
            belt.connect(SmartDevice.TYPE_HEART_RATE, "Belt");
            main = Robolectric.buildActivity(MainTabActivity.class, new Intent()).setup();
            ((ViewGroup) main.get().findViewById(R.id.bottom_navigation_bar)).getChildAt(2).performClick();
            Intent open = shadowOf(main.get()).getNextStartedActivity();
            assertEquals(SportActivity.class.getName(), open.getComponent().getClassName());
            sport = Robolectric.buildActivity(SportActivity.class, open).setup();
            TextView tile = sport.get().findViewById(R.id.sport_item_heart_rate).findViewById(R.id.sport_item_digital);
            // The belt sends its reading again and again, as a belt does each second, until the tile shows it.
            BackendApp.waitFor(() -> {
                belt.notify(measurement, new byte[]{0x00, 90});
                return tile.isShown() && "90".contentEquals(tile.getText());
            });

            sport.get().findViewById(R.id.dashboard_start_sport).performClick();
            ShadowDialog.getLatestDialog().dismiss(); // the first start only asks about running in the background
            sport.get().findViewById(R.id.dashboard_start_sport).performClick();
            StartApp.run(500);
            for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) {
                if (started.hasExtra("workout_id")) workout.withIntent(started).startCommand(0, 1);
            }
            BackendApp.waitFor(() -> RemoteServiceManager.getInstance().isSporting());
            for (int bpm : new int[]{100, 120, 100}) {
                belt.notify(measurement, new byte[]{0x00, (byte) bpm});
                BackendApp.waitFor(() -> tile.isShown() && String.valueOf(bpm).contentEquals(tile.getText()));
            }
        } finally {
            clock.interrupt();
            if (sport != null) sport.pause().stop().destroy();
            if (main != null) main.pause().stop().destroy();
            RemoteServiceManager.getInstance().stopWorkout();
            releaseWorkoutService(workout);
        }
    }

    /** The sport screen opened as above, before a ride: a belt unbound from the device screens that the Heartrate tile's
     *  unit opens, while the sport screen is away, reads "--" in the tile when the screen is back. */
    @Test
    public void beltUnboundWhileTheSportScreenIsAwayReadsNoneWhenItIsBack() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StandInBle belt = new StandInBle("C0:FF:EE:00:00:34");
        BluetoothGattCharacteristic measurement = belt.add(HeartRateDevice.HEART_RATE_SERVICE_UUID,
                HeartRateDevice.HEART_RATE_MEASUREMENT_UUID, BluetoothGattCharacteristic.PROPERTY_NOTIFY, null);
        ServiceController<WorkoutRemoteService> workout = startSportServices(app);
        Thread clock = BackendApp.tickingClock();
        ActivityController<MainTabActivity> main = null;
        ActivityController<SportActivity> sport = null;
        try {
            belt.connect(SmartDevice.TYPE_HEART_RATE, "Belt");
            belt.notify(measurement, new byte[]{0x00, 80});
            main = Robolectric.buildActivity(MainTabActivity.class, new Intent()).setup();
            ((ViewGroup) main.get().findViewById(R.id.bottom_navigation_bar)).getChildAt(2).performClick();
            sport = Robolectric.buildActivity(SportActivity.class, shadowOf(main.get()).getNextStartedActivity()).setup();
            View item = sport.get().findViewById(R.id.sport_item_heart_rate);
            TextView tile = item.findViewById(R.id.sport_item_digital);
            BackendApp.waitFor(() -> tile.isShown() && "80".contentEquals(tile.getText()));

            item.findViewById(R.id.sport_item_digital_unit).performClick();
            assertEquals(SmartDeviceActivity.class.getName(), shadowOf(sport.get()).getNextStartedActivity().getComponent().getClassName());
            sport.pause().stop();
            belt.open(HeartRateStatusActivity.class).get().findViewById(R.id.unbindBtn).performClick();
            BackendApp.waitFor(() -> !DeviceConfig.getDeviceManager().hasConnectedDevice(SmartDevice.TYPE_HEART_RATE));
            StartApp.run(500); // the news of the lost belt reaches the main process while the sport screen is away
            sport.restart().resume();
            BackendApp.waitFor(() -> tile.isShown() && "--".contentEquals(tile.getText()));
        } finally {
            clock.interrupt();
            if (sport != null) sport.pause().stop().destroy();
            if (main != null) main.pause().stop().destroy();
            releaseWorkoutService(workout);
        }
    }

    /** The workout service, bound as the app's start binds it. */
    private static ServiceController<WorkoutRemoteService> bindWorkoutService(Application app) {
        ServiceController<WorkoutRemoteService> workout = Robolectric.buildService(WorkoutRemoteService.class).create();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, WorkoutRemoteService.class),
                new ComponentName(app, WorkoutRemoteService.class), workout.get().onBind(null));
        RemoteServiceManager.getInstance().bindWorkoutService();
        return workout;
    }

    /** As on a phone for the sport screen: the location permission granted, the workout service bound, the device
     *  process and manager started. */
    private static ServiceController<WorkoutRemoteService> startSportServices(Application app) throws Exception {
        SugarContext.init(app);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        ServiceController<WorkoutRemoteService> workout = bindWorkoutService(app);
        StandInBle.startDeviceProcess();
        StandInBle.startDeviceManager();
        return workout;
    }

    /** The workout service unbound and gone, the devices stopped and released. */
    private static void releaseWorkoutService(ServiceController<WorkoutRemoteService> workout) {
        RemoteServiceManager.getInstance().unbindWorkoutService();
        SourcePointManager.getInstance().stopDevices();
        DeviceConfig.releaseDevices();
        workout.destroy();
    }

    private static void beltShowsOnItsScreen(int type, Class<? extends Activity> screen, int valueView) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SugarContext.init(app);
        // the belt, answering the app's own connectGatt with its services
        StandInBle belt = new StandInBle("C0:FF:EE:00:00:" + String.format("%02X", type));
        int notifyWrite = BluetoothGattCharacteristic.PROPERTY_NOTIFY | BluetoothGattCharacteristic.PROPERTY_WRITE;
        BluetoothGattCharacteristic measurement = belt.add(HeartRateDevice.HEART_RATE_SERVICE_UUID,
                HeartRateDevice.HEART_RATE_MEASUREMENT_UUID, notifyWrite, null);
        BluetoothGattCharacteristic control = belt.add(HeartRateBeltDevice.BELT_SERVICE_UUID, HeartRateBeltDevice.BELT_CONTROL_CHARACTERISTIC_UUID, notifyWrite, null);
        belt.add(HeartRateBeltDevice.BELT_SERVICE_UUID, HeartRateBeltDevice.BELT_CONTROL_REPLY_UUID, notifyWrite, null);
        ServiceController<WorkoutRemoteService> workout = bindWorkoutService(app);
        // the device service's own process opens Bluetooth when it is bound
        StandInBle.startDeviceProcess();
        ActivityController<? extends Activity> controller = null;
        try {
            belt.connect(type, "Belt " + type); // paired as the device list connects a found device
            controller = belt.open(screen);
            StartApp.run(400); // the app comes to the foreground
            TextView value = controller.get().findViewById(valueView);
            belt.notify(measurement, new byte[]{0x00, 72});
            BackendApp.waitFor(() -> "72".contentEquals(value.getText()));
            new DashboardPresenter(null, WatchFacesCache.getSportContext()).showLoading();
            BackendApp.waitFor(() -> RemoteSharedPrefs.getInstance().getSportDataTypes() != null);
            belt.notify(measurement, new byte[]{0x00, 90});
            BackendApp.waitFor(() -> "90".contentEquals(value.getText()));
            if (screen == HeartRateBeltStatusActivity.class) { // the belt's heart rate warning goes to this app alone
                belt.notify(control, new byte[]{0, 0, 0x0a, 1, 120, (byte) 150});
                BackendApp.waitFor(() -> shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> "ACTION_HERATRATE_BELT_WARN".equals(i.getAction())));
                shadowOf(app).getBroadcastIntents().stream().filter(i -> "ACTION_HERATRATE_BELT_WARN".equals(i.getAction()))
                        .forEach(i -> assertEquals(app.getPackageName(), i.getPackage()));
            }
        } finally {
            if (controller != null) {
                controller.pause().stop().destroy();
            }
            RemoteServiceManager.getInstance().pause();
            releaseWorkoutService(workout);
        }
    }
}
