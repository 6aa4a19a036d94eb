package im.xingzhe.mvp.view.fragment;

import android.app.Application;
import android.widget.TextView;

import im.xingzhe.App;
import im.xingzhe.R;
import im.xingzhe.StartApp;
import im.xingzhe.activity.bluetooth.XossGDeviceActivity;
import im.xingzhe.devices.DeviceSyncJobsTest;
import im.xingzhe.devices.config.DeviceConfig;
import im.xingzhe.lib.devices.StandInBle;
import im.xingzhe.lib.devices.sprint.StandInSprint;
import im.xingzhe.mvp.BackendApp;
import im.xingzhe.mvp.view.activity.MainTabActivity;
import im.xingzhe.service.AutoSyncService;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;

/** The Mine tab's XOSS G card, with a XOSS G connected as the app connects it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BackendApp.class)
public class MineXossGCardJobsTest {

    /**
     * A XOSS G with 16384 KB of memory, 12288 KB free and no records: the Mine tab's card reads its free memory
     * and the km that memory still records (12288 KB: 2320 km, as its memory screen estimates), and again when
     * the app is opened anew, before its sync service runs.
     */
    @Test
    public void cardReadsTheDevicesFreeMemoryAndKmLeft() throws Exception {
        StandInSprint xoss = new StandInSprint("C0:16:00:00:00:27", new File(App.getInstance().getCacheDir(), "standin-xoss-card"));
        xoss.memory = "16384/12288";
        Files.write(new File(xoss.folder, "filelist.txt").toPath(), new byte[0]);
        Thread clock = BackendApp.tickingClock();
        ActivityController<MainTabActivity> main = null;
        ServiceController<AutoSyncService> sync = null;
        try {
            Application app = StandInBle.startDeviceManager();
            xoss.connect(17, "XOSS G");
            // as DeviceConnectPresenter opens a connected XOSS G's screen, and back
            ActivityController<XossGDeviceActivity> home = xoss.open(XossGDeviceActivity.class);
            StartApp.run(300);
            home.pause().stop().destroy();

            for (int opened = 0; opened < 2; opened++) {
                sync = DeviceSyncJobsTest.bindSyncService(app);
                main = Robolectric.buildActivity(MainTabActivity.class).setup();
                TextView free = main.get().findViewById(R.id.tv_total_memory);
                TextView km = main.get().findViewById(R.id.tv_distance);
                if (opened == 0) {
                    DeviceSyncJobsTest.startSync(app, sync);
                    BackendApp.waitFor(() -> "2320KM".equals(km.getText().toString()));
                }
                assertEquals("12.58 MB可用", free.getText().toString());
                assertEquals("2320KM", km.getText().toString());
                main.pause().stop().destroy();
                sync.destroy();
                main = null;
                sync = null;
            }
        } finally {
            clock.interrupt();
            if (main != null) main.pause().stop().destroy();
            if (sync != null) sync.destroy();
            DeviceConfig.releaseDevices();
        }
    }
}
