package im.xingzhe.lib.devices.manager;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;

import im.xingzhe.lib.devices.api.SmartDevice;
import im.xingzhe.lib.devices.bryton.ncs.ExtensionRegistry;
import im.xingzhe.lib.devices.bryton.ncs.NotificationCenterService;
import im.xingzhe.lib.devices.bryton.ncs.NotificationExtension;
import im.xingzhe.lib.devices.bryton.ncs.Notification2;
import im.xingzhe.lib.devices.bryton.ncs.constant.CategoryID;
import im.xingzhe.lib.devices.bryton.ncs.constant.EventID;
import im.xingzhe.lib.devices.bryton.ncs.phone.IncomingCallExtension;
import im.xingzhe.lib.devices.bryton.ncs.phone.IncomingCallReceiver;
import im.xingzhe.lib.devices.common.DeviceInfo;
import im.xingzhe.mvp.BackendApp;

import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** A Bryton computer that connects gets the phone's calls: the notification center starts with its address, and a ringing call becomes its notification. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BackendApp.class) // a fresh app: no statics of an earlier test's app
public class BrytonCallJobsTest {

    @After
    public void tearDown() {
        LocalDeviceManager.destroy();
        DeviceManager2.destroy();
    }

    /** The phone's contacts, as the system provider answers a number lookup: one contact, Ann, at 5551234. */
    public static class Contacts extends android.content.ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public android.database.Cursor query(android.net.Uri uri, String[] projection, String selection, String[] args, String order) {
            android.database.MatrixCursor c = new android.database.MatrixCursor(projection);
            if ("5551234".equals(uri.getLastPathSegment())) c.addRow(new Object[]{"Ann"});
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
    public void ringingCallWithConnectedBrytonBecomesItsNotification() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.buildContentProvider(Contacts.class).create(android.provider.ContactsContract.AUTHORITY);
        ComponentName name = new ComponentName(app, IncomingCallExtension.class);
        shadowOf(app.getPackageManager()).addServiceIfNotPresent(name);
        shadowOf(app.getPackageManager()).addIntentFilterForService(name, new IntentFilter(NotificationExtension.SERVICE_ACTION));
        IncomingCallExtension extension = Robolectric.buildService(IncomingCallExtension.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(name, extension.onBind(null));

        im.xingzhe.devices.config.DeviceConfig.buildDeviceManager(app); // as the app's device process does
        LocalDeviceManager.create();
        LocalDeviceManager manager = LocalDeviceManager.getInstance();
        DeviceInfo bryton = new DeviceInfo();
        bryton.setType(SmartDevice.TYPE_BRYTON);
        bryton.setProtocol(SmartDevice.PROTOCOL_BLE);
        bryton.setAddress("C0:11:22:33:44:55");
        bryton.setName("Bryton");
        manager.wrapDevice(bryton);
        manager.onConnectionStateChanged(bryton, 2, 0);

        Intent started = null;
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            if (i.getComponent() != null && i.getComponent().getClassName().equals(NotificationCenterService.class.getName())) started = i;
        }
        assertEquals("C0:11:22:33:44:55", started.getStringExtra(NotificationCenterService.EXTRA_DEVICE_ADDRESS));
        Robolectric.buildService(NotificationCenterService.class, started).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("C0:11:22:33:44:55", PreferenceManager.getDefaultSharedPreferences(app).getString(NotificationCenterService.EXTRA_DEVICE_ADDRESS, null));

        // The phone rings: the declared receiver hears it and the extension's notification is what the center sends.
        new IncomingCallReceiver().onReceive(app, new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).putExtra("incoming_number", "5551234"));
        shadowOf((TelephonyManager) app.getSystemService(android.content.Context.TELEPHONY_SERVICE)).setCallState(TelephonyManager.CALL_STATE_RINGING, "5551234");
        shadowOf(Looper.getMainLooper()).idleFor(600, TimeUnit.MILLISECONDS);
        Notification2 sent = ExtensionRegistry.getInstance(app).getEntries().iterator().next().notification;
        assertEquals(CategoryID.INCOMING_CALL, sent.getCategoryId());
        assertEquals(EventID.NOTIFICATION_ADDED, sent.getEventId());
        assertEquals("Ann 5551234", sent.getBigText().split("\n")[0]);
    }
}
