package im.xingzhe.lib.devices.manager;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothProfile;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;

import im.xingzhe.lib.devices.StandInBle;
import im.xingzhe.lib.devices.api.DeviceStateListener;
import im.xingzhe.lib.devices.api.SmartDevice;
import im.xingzhe.lib.devices.bryton.ncs.NotificationCenterService;
import im.xingzhe.lib.devices.bryton.ncs.NotificationExtension;
import im.xingzhe.lib.devices.bryton.ncs.phone.IncomingCallExtension;
import im.xingzhe.lib.devices.bryton.ncs.phone.IncomingCallReceiver;
import im.xingzhe.devices.DeviceSyncJobsTest;
import im.xingzhe.devices.config.DeviceConfig;
import im.xingzhe.mvp.BackendApp;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** A Bryton computer that connects gets the phone's calls: the notification center starts with its address, and a ringing call is written to the device as its notification. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BackendApp.class) // a fresh app: no statics of an earlier test's app
public class BrytonCallJobsTest {

    @After
    public void tearDown() {
        DeviceConfig.releaseDevices();
    }

    /** The phone's contacts, as the system provider answers a number lookup: one contact, Alice, at 5551234. */
    public static class Contacts extends android.content.ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public android.database.Cursor query(android.net.Uri uri, String[] projection, String selection, String[] args, String order) {
            android.database.MatrixCursor c = new android.database.MatrixCursor(projection);
            if ("5551234".equals(uri.getLastPathSegment())) c.addRow(new Object[]{"Alice"});
            return c;
        }

        @Override
        public String getType(android.net.Uri uri) {
            return null;
        }

        @Override
        public android.net.Uri insert(android.net.Uri uri, android.content.ContentValues values) {
            return null;
        }

        @Override
        public int delete(android.net.Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(android.net.Uri uri, android.content.ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void ringingCallReachesTheConnectedBrytonAsItsNotification() throws Exception {
        long user = BackendApp.signUp("rider").getUid();
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.buildContentProvider(Contacts.class).create(android.provider.ContactsContract.AUTHORITY);
        ComponentName name = new ComponentName(app, IncomingCallExtension.class);
        shadowOf(app.getPackageManager()).addServiceIfNotPresent(name);
        shadowOf(app.getPackageManager()).addIntentFilterForService(name, new IntentFilter(NotificationExtension.SERVICE_ACTION));
        IncomingCallExtension extension = Robolectric.buildService(IncomingCallExtension.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(name, extension.onBind(null));
        DeviceSyncJobsTest.Bryton bryton = new DeviceSyncJobsTest.Bryton("C0:16:00:00:00:1C");
        // connected as the app connects it; the notification center starts with its address and the user's id
        StandInBle.startDeviceManager();
        bryton.connect(SmartDevice.TYPE_BRYTON, "Rider 530");
        Intent[] started = new Intent[1];
        BackendApp.waitFor(() -> {
            for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
                if (NotificationCenterService.class.getName().equals(i.getComponent().getClassName())) started[0] = i;
            }
            return started[0] != null;
        });
        Robolectric.buildService(NotificationCenterService.class, started[0]).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(String.valueOf(user), PreferenceManager.getDefaultSharedPreferences(app)
                .getString(NotificationCenterService.EXTRA_USER_ADDRESS, null));

        // the phone rings: the declared receiver hears it, and the device is written the caller's name and number
        new IncomingCallReceiver().onReceive(app, new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).putExtra("incoming_number", "5551234"));
        shadowOf(Looper.getMainLooper()).idleFor(600, TimeUnit.MILLISECONDS); // heard a while before it rings: no removal goes out ahead of the call
        shadowOf((TelephonyManager) app.getSystemService(android.content.Context.TELEPHONY_SERVICE)).setCallState(TelephonyManager.CALL_STATE_RINGING, "5551234");
        shadowOf(Looper.getMainLooper()).idleFor(600, TimeUnit.MILLISECONDS);
        BackendApp.waitFor(() -> bryton.writesTo(DeviceSyncJobsTest.Bryton.NOTIFICATION).size() == 2);
        List<byte[]> written = bryton.writesTo(DeviceSyncJobsTest.Bryton.NOTIFICATION);
        assertArrayEquals("\u0001E0Alice\u0000".getBytes("US-ASCII"), written.get(0));
        assertArrayEquals("\u0001E15551234\u0000".getBytes("US-ASCII"), written.get(1));
    }

    /** The connected Bryton's link drops: the device's listeners hear it disconnected (4), the state its controller reports. */
    @Test
    public void droppedBrytonLinkReachesListenersAsDisconnected() throws Exception {
        DeviceSyncJobsTest.Bryton bryton = new DeviceSyncJobsTest.Bryton("C0:16:00:00:00:2C");
        StandInBle.startDeviceManager();
        bryton.connect(SmartDevice.TYPE_BRYTON, "Rider 530");
        List<Integer> states = new CopyOnWriteArrayList<>();
        DeviceStateListener listener = (device, state, error) -> states.add(state);
        DeviceConfig.getDeviceManager().addListener(listener);
        // the device goes out of range: the host's link is down, then the app's callback hears it
        BluetoothGatt link = shadowOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(bryton.address)).getBluetoothGatts().get(0);
        shadowOf(link).setGattCallback(null);
        shadowOf(link).notifyDisconnection(bryton.address);
        shadowOf(link).setGattCallback(bryton);
        bryton.onConnectionStateChange(link, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_DISCONNECTED);
        BackendApp.waitFor(() -> !states.isEmpty());
        assertEquals(4, DeviceConfig.getDeviceManager().findController(bryton.address).getConnectionState());
        assertEquals(Integer.valueOf(4), states.get(0));
        DeviceConfig.getDeviceManager().removeListener(listener);
    }
}
