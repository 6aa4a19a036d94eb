package im.xingzhe.devices;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.ProgressBar;

import im.xingzhe.activity.bluetooth.FirmwareUpgradeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DeviceScreensTest {

    private static Activity open(Class<? extends Activity> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent.setClass(RuntimeEnvironment.getApplication(), screen)).setup().get();
    }

    @Test
    public void firmwareUpgradeScreenOpensWithTheBatteryItsCallerPasses() {
        // as BiciSettingActivity starts it
        Activity screen = open(FirmwareUpgradeActivity.class, new Intent().putExtra("bici_battery", 80));
        assertFalse(screen.isFinishing());
        assertTrue(screen.getWindow().getDecorView().findViewById(android.R.id.content) != null);
    }
}
