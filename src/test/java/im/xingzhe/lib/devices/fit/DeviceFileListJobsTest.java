/*
 * Checks that a FIT activity file with one cycling session, once it is handed to the sync task as
 * saved, fills in its device-file entry and shows up in the file list. The FIT file is encoded
 * into a temporary folder. A task with one loaded device file then gets a FitTrans carrying the
 * same id and the file's path. The test polls the task's progress until that id reads as synced,
 * then checks the entry's start time and duration. Last, it lays out a RecyclerView over the
 * task's files and reads the distance text in the first row.
 */
package im.xingzhe.lib.devices.fit;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.garmin.fit.DateTime;
import com.garmin.fit.FileEncoder;
import com.garmin.fit.FileIdMesg;
import com.garmin.fit.Mesg;
import com.garmin.fit.SessionMesg;
import com.garmin.fit.Sport;

import im.xingzhe.R;
import im.xingzhe.adapter.FitFileListAdapter;
import im.xingzhe.lib.devices.core.sync.DeviceFile;
import im.xingzhe.lib.devices.core.sync.DeviceFileStatus;
import im.xingzhe.lib.devices.core.sync.FitDeviceFile;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class DeviceFileListJobsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** A synced device file takes its ride's start, distance and duration, and the file list shows them. */
    @Test
    public void syncedDeviceFileShowsItsRideInTheList() throws Exception {
        // Epoch milliseconds ending in 000, a whole number of seconds, so a FIT timestamp of
        // second resolution can carry it back unchanged for the start-time assertion.
        long start = 1_714_636_800_000L;
        File ride = tmp.newFile("ride.fit");
        FileEncoder encoder = new FileEncoder(ride);
        FileIdMesg fileId = new FileIdMesg();
        fileId.setType(com.garmin.fit.File.ACTIVITY);
        encoder.write(fileId);
        SessionMesg session = new SessionMesg();
        session.setStartTime(new DateTime(new Date(start)));
        session.setSport(Sport.CYCLING);
        // 12345 metres and 1800 seconds; these come back as "12.35Km" in the list (12.345 km shown
        // to two places) and as a 1_800_000 ms duration.
        session.setTotalDistance(12345f);
        session.setTotalTimerTime(1800f);
        encoder.write(session);
        encoder.close();

        // Reuses the other test's Task, whose canProcess accepts every file and whose device calls
        // do nothing.
        FitSyncTaskTest.Task task = new FitSyncTaskTest.Task();
        // The callback ignores every event, because only the device file's own fields and the list
        // are checked.
        task.openFile(tmp.newFolder("device").getAbsolutePath(), new FitCallback() {
            @Override public void onMessage(Mesg mesg) { }
            @Override public void onFileSaved(FitTrans trans) { }
            @Override public void onFileInfo(SessionMesg fileInfo) { }
            @Override public void onFileComplete(FitTrans trans) { }
        });
        FitDeviceFile file = new FitDeviceFile();
        file.setId(3);
        file.setName("ride.fit");
        // Id 3 is the key that ties this entry to the FitTrans below; the singleton list is copied
        // into an ArrayList so the task gets a mutable list.
        task.load(new ArrayList<DeviceFile>(Collections.singletonList(file)));
        FitTrans trans = FitTrans.obtain();
        trans.setId(3);
        // The path points straight at the encoded file, so no bytes pass through the manager's
        // write queue in this test.
        trans.setPath(ride.getAbsolutePath());
        task.onFileSaved(trans); // as a device sync hands on an arrived file
        // Polls for about 5 s (500 tries of 10 ms) but asserts nothing itself, so a timeout
        // surfaces as the field assertions below failing.
        for (int i = 0; i < 500 && task.getProgress(3) != DeviceFileStatus.STATUS_SYNCED.getValue(); i++) {
            Thread.sleep(10);
        }
        assertEquals(start, file.getStartTime());
        assertEquals(1_800_000L, file.getDuration());

        // A detached view gets no layout pass of its own, so the explicit measure and layout at
        // 480x800 below are what make the RecyclerView create its rows, and getChildAt(0) then
        // exists.
        RecyclerView list = new RecyclerView(RuntimeEnvironment.getApplication());
        list.setLayoutManager(new LinearLayoutManager(list.getContext()));
        List<DeviceFile> files = task.getFiles();
        list.setAdapter(new FitFileListAdapter(files, null));
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        // The sizeView row field carries the ride's distance, not a file size: 12345 m is rendered
        // as "12.35Km".
        assertEquals("12.35Km", ((TextView) list.getChildAt(0).findViewById(R.id.sizeView)).getText().toString());
    }
}
