/*
 * Wires a notification extension to the notification center by hand inside Robolectric. The call
 * extension is registered as a service that answers the extension action, and binding to it
 * returns the extension's own binder. Creating the center should bind the extension and hand it to
 * MessageManager. A call-state change on the extension should then reach the center's registry as
 * an incoming-call entry.
 */
package im.xingzhe.lib.devices.bryton.ncs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.IntentFilter;
import android.os.Looper;

import im.xingzhe.lib.devices.bryton.ncs.constant.CategoryID;
import im.xingzhe.lib.devices.bryton.ncs.constant.EventID;
import im.xingzhe.lib.devices.bryton.ncs.phone.IncomingCallExtension;
import im.xingzhe.lib.devices.bryton.ncs.phone.MessageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class NotificationCenterServiceTest {

    @Test
    public void centerBindsTheCallExtensionAndReceivesItsNotification() throws Exception {
        // The registry (with its sessions bound to an earlier test's extension) and the holder are process-wide.
        for (Class<?> holder : new Class<?>[]{ExtensionRegistry.class, MessageManager.class}) {
            ReflectionHelpers.setStaticField(holder, "instance", null);
        }
        Application app = RuntimeEnvironment.getApplication();
        ComponentName name = new ComponentName(app, IncomingCallExtension.class);
        shadowOf(app.getPackageManager()).addServiceIfNotPresent(name);
        // The intent filter lets a lookup by SERVICE_ACTION find this component.
        shadowOf(app.getPackageManager()).addIntentFilterForService(name, new IntentFilter(NotificationExtension.SERVICE_ACTION));
        IncomingCallExtension extension = Robolectric.buildService(IncomingCallExtension.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(name, extension.onBind(null));

        Robolectric.buildService(NotificationCenterService.class).create();
        // The bind's connection callback is delivered through the main looper, so it must run
        // before the extension can be attached.
        shadowOf(Looper.getMainLooper()).idle();
        // bound and attached by the center: the call receiver can now reach it
        assertSame(extension, MessageManager.getInstance().getExtension());

        extension.notifyCallState("5551234", false);
        // Idling 600 ms of looper time also runs work that was posted with a delay.
        shadowOf(Looper.getMainLooper()).idleFor(600, TimeUnit.MILLISECONDS);
        // The first registry entry holds the notification that the call-state change produced;
        // with the false flag its event is a removal.
        Notification2 sent = ExtensionRegistry.getInstance(app).getEntries().iterator().next().notification;
        assertEquals(CategoryID.INCOMING_CALL, sent.getCategoryId());
        assertEquals(EventID.NOTIFICATION_REMOVED, sent.getEventId());
    }
}
