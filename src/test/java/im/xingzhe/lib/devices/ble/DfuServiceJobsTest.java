package im.xingzhe.lib.devices.ble;

import im.xingzhe.lib.devices.ble.dfu.DfuService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertNotNull;

@RunWith(RobolectricTestRunner.class)
public class DfuServiceJobsTest {

    /** The firmware-update service that the manifest declares is created by the host. */
    @Test
    public void firmwareUpdateServiceIsCreated() {
        assertNotNull(Robolectric.buildService(DfuService.class).create().get());
    }
}
