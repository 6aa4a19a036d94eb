package im.xingzhe.lib.devices;

import android.content.Intent;
import android.os.IBinder;

import com.orm.SugarContext;

import im.xingzhe.devices.config.DeviceConfig;
import im.xingzhe.devices.service.DeviceService;
import im.xingzhe.lib.devices.api.DeviceHub;
import im.xingzhe.lib.devices.manager.DeviceManager2;
import im.xingzhe.lib.devices.remote.IRemoteDeviceService;
import im.xingzhe.util.ProcessInfo;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;

@RunWith(RobolectricTestRunner.class)
public class RemoteDeviceClearJobsTest {

    /** The app process's clear() reaches the device process, whose device manager is cleared. */
    @Test
    public void clearingTheClientClearsTheDeviceProcessManager() throws Exception {
        SugarContext.init(RuntimeEnvironment.getApplication()); // Sugar keeps the last test's closed database
        ReflectionHelpers.setStaticField(DeviceManager2.class, "instance", null); // an earlier test's manager, built in part
        Field processName = ProcessInfo.class.getDeclaredField("processName"); // read once per process
        processName.setAccessible(true);
        processName.set(null, null);
        ShadowApplication.setProcessName("im.xingzhe:bg"); // the device service's own process
        IBinder binder = Robolectric.buildService(DeviceService.class).create().get().onBind(new Intent());
        try {
            DeviceHub hub = DeviceManager2.getDeviceManager();
            assertNotNull(hub);
            // as RemoteDeviceManager.clear() calls the remote half
            IRemoteDeviceService.Stub.asInterface(binder).unregisterCallback(null);
            assertNotSame(hub, DeviceManager2.getDeviceManager());
        } finally {
            DeviceConfig.releaseDevices();
            ShadowApplication.setProcessName("im.xingzhe");
            processName.set(null, null);
        }
    }
}
