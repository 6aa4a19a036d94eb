package im.xingzhe.service;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;

import android.bluetooth.BluetoothGattCharacteristic;

import com.orm.SugarContext;

import im.xingzhe.calc.data.DisplayPoint;
import im.xingzhe.calc.display.SourcePointManager;
import im.xingzhe.lib.devices.api.SmartDevice;
import im.xingzhe.lib.devices.ble.device.BleHeartRateDevice;
import im.xingzhe.lib.devices.ble.profile.PrimaryIntProfile;
import im.xingzhe.lib.devices.common.DefaultDeviceProvider;
import im.xingzhe.model.sport.WatchFacesCache;
import im.xingzhe.mvp.BackendApp;
import im.xingzhe.mvp.presetner.DashboardPresenter;
import im.xingzhe.settings.RemoteSharedPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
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

    /**
     * On a fresh install, once the dashboard's faces have loaded, the heart-rate screen's display
     * point carries what a belt sends through the app's own GATT callback.
     */
    @Test
    public void beltHeartRateReachesTheDisplayPointOnAFreshInstall() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SugarContext.init(app);
        new DashboardPresenter(null, WatchFacesCache.getSportContext()).showLoading();
        BackendApp.waitFor(() -> RemoteSharedPrefs.getInstance().getSportDataTypes() != null);
        Intent intent = new Intent(app, WorkoutRemoteService.class);
        WorkoutRemoteService service = Robolectric.buildService(WorkoutRemoteService.class, intent).create().get();
        WorkoutRemoteService2 remote = WorkoutRemoteService2.Stub.asInterface(service.onBind(intent));
        SourcePointManager.getInstance().startDevices(); // as the device service does when it opens
        try {
            SmartDevice belt = new DefaultDeviceProvider().create();
            belt.setType(SmartDevice.TYPE_HEART_RATE);
            belt.setAddress("00:11:22:33:44:55");
            belt.setProtocol(SmartDevice.PROTOCOL_BLE);
            BluetoothGattCharacteristic measurement = new BluetoothGattCharacteristic(PrimaryIntProfile.VALUE_UUID,
                    BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
            measurement.setValue(new byte[]{0x00, (byte) 131});
            new BleHeartRateDevice(app, belt).getGattCallback().onCharacteristicChanged(null, measurement);
            shadowOf(Looper.getMainLooper()).idle();
            // HeartRateStatusActivity.onDisplayPoint shows getSportModeOr(0)
            assertEquals(131, remote.getLastPoint().getSportModeOr(0));
        } finally {
            SourcePointManager.getInstance().stopDevices();
        }
    }
}
