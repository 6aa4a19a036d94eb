package im.xingzhe.service;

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
import android.widget.TextView;

import com.orm.SugarContext;

import im.xingzhe.R;
import im.xingzhe.StartApp;
import im.xingzhe.activity.bluetooth.HeartRateBeltStatusActivity;
import im.xingzhe.activity.bluetooth.HeartRateStatusActivity;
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
import im.xingzhe.settings.RemoteSharedPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLocationManager;

import java.time.Duration;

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

    private static void beltShowsOnItsScreen(int type, Class<? extends Activity> screen, int valueView) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SugarContext.init(app);
        // the belt, answering the app's own connectGatt with its services
        StandInBle belt = new StandInBle("C0:FF:EE:00:00:" + String.format("%02X", type));
        int notifyWrite = BluetoothGattCharacteristic.PROPERTY_NOTIFY | BluetoothGattCharacteristic.PROPERTY_WRITE;
        BluetoothGattCharacteristic measurement = belt.add(HeartRateDevice.HEART_RATE_SERVICE_UUID,
                HeartRateDevice.HEART_RATE_MEASUREMENT_UUID, notifyWrite, null);
        belt.add(HeartRateBeltDevice.BELT_SERVICE_UUID, HeartRateBeltDevice.BELT_CONTROL_CHARACTERISTIC_UUID, notifyWrite, null);
        belt.add(HeartRateBeltDevice.BELT_SERVICE_UUID, HeartRateBeltDevice.BELT_CONTROL_REPLY_UUID, notifyWrite, null);
        // the workout service, bound as the app's start binds it
        ServiceController<WorkoutRemoteService> workout = Robolectric.buildService(WorkoutRemoteService.class).create();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, WorkoutRemoteService.class),
                new ComponentName(app, WorkoutRemoteService.class), workout.get().onBind(null));
        RemoteServiceManager.getInstance().bindWorkoutService();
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
        } finally {
            if (controller != null) {
                controller.pause().stop().destroy();
            }
            RemoteServiceManager.getInstance().pause();
            RemoteServiceManager.getInstance().unbindWorkoutService();
            SourcePointManager.getInstance().stopDevices();
            DeviceConfig.releaseDevices();
            workout.destroy();
        }
    }
}
