/*
 * Exercises the Sprint history screen end to end on the backend test app, using writeRide to
 * produce a FIT activity file whose distance, duration and point count are known. The test signs
 * up, binds a Sprint device and opens the history screen. It then feeds the track-record sync task
 * a file list and a tapped file as if the device had sent them. Finally it waits until a workout
 * is stored, a success toast shows and SyncTaskService gives the workout a server id.
 */
package im.xingzhe.lib.devices.core.sync;

import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.garmin.fit.DateTime;
import com.garmin.fit.FileEncoder;
import com.garmin.fit.FileIdMesg;
import com.garmin.fit.RecordMesg;
import com.garmin.fit.SessionMesg;
import com.garmin.fit.Sport;

import im.xingzhe.App;
import im.xingzhe.R;
import im.xingzhe.StartApp;
import im.xingzhe.activity.bluetooth.SprintHistoryActivity;
import im.xingzhe.activity.bluetooth.SprintPageJobsTest;
import im.xingzhe.adapter.SyncFileAdapter;
import im.xingzhe.devices.config.DeviceConfig;
import im.xingzhe.devices.sync.WorkoutTrackRecord;
import im.xingzhe.lib.devices.sprint.SprintCallback;
import im.xingzhe.model.database.Trackpoint;
import im.xingzhe.model.database.Workout;
import im.xingzhe.mvp.BackendApp;
import im.xingzhe.service.SyncTaskService;
import im.xingzhe.util.Enums;
import im.xingzhe.util.FileUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = BackendApp.class)
public class SprintHistoryJobsTest {

    private static final String ADDRESS = "C0:FF:EE:00:00:09";

    /** A FIT ride as a device records it: points 10 s apart, evenly along the distance, going north. */
    public static void writeRide(File file, long start, int points, float meters) throws Exception {
        // Needs at least two points; with 5 points over 400 m each step is 100 m.
        float step = meters / (points - 1);
        FileEncoder encoder = new FileEncoder(file);
        FileIdMesg fileId = new FileIdMesg();
        fileId.setType(com.garmin.fit.File.ACTIVITY);
        fileId.setTimeCreated(new DateTime(new Date(start)));
        encoder.write(fileId);
        for (int i = 0; i < points; i++) {
            RecordMesg record = new RecordMesg();
            record.setTimestamp(new DateTime(new Date(start + i * 10_000L)));
            // Latitude starts at 30 degrees and grows by step / 111111 degrees per point (about
            // 0.0009 for 100 m), then is converted to FIT semicircles by 2^31 / 180.
            record.setPositionLat((int) Math.round((30 + i * step / 111_111.0) * Math.pow(2, 31) / 180));
            // Longitude is fixed, so the track runs due north.
            record.setPositionLong((int) Math.round(120 * Math.pow(2, 31) / 180));
            // Points are 10 s apart, so the speed is step / 10, which is 10 m/s for 100 m steps.
            record.setSpeed(step / 10);
            record.setDistance(i * step);
            encoder.write(record);
        }
        SessionMesg session = new SessionMesg();
        session.setStartTime(new DateTime(new Date(start)));
        session.setTimestamp(new DateTime(new Date(start + (points - 1) * 10_000L)));
        session.setSport(Sport.CYCLING);
        // (points - 1) * 10 s gives 40 s for 5 points, which the test later expects as the
        // workout's duration.
        session.setTotalTimerTime((points - 1) * 10f);
        session.setTotalElapsedTime((points - 1) * 10f);
        session.setTotalDistance(meters);
        encoder.write(session);
        encoder.close();
    }

    /**
     * The history screen lists two device files with their own ids; a tap on one syncs it: the
     * arrived file becomes a workout that is uploaded, and the screen hears the result.
     */
    @Test
    public void listsDeviceFilesAndSyncsOneIntoAnUploadedWorkout() throws Exception {
        BackendApp.signUp("sprinter");
        Application app = SprintPageJobsTest.bindSprint(ADDRESS);
        Thread ticker = BackendApp.tickingClock();
        try {
            // as SprintActivity opens its history screen
            ActivityController<SprintHistoryActivity> controller = Robolectric.buildActivity(SprintHistoryActivity.class,
                    new Intent(app, SprintHistoryActivity.class).putExtra("EXTRA_DEVICE_ADDRESS", ADDRESS)
                            .putExtra("EXTRA_DEVICE_TYPE", 9)).setup();
            SprintHistoryActivity screen = controller.get();
            StartApp.run(300);
            SyncTask task = SyncService.instance.sessions.get(ADDRESS).getTask(WorkoutTrackRecord.class.getName());
            // The same task object takes the device's messages, so the onMessage calls below stand
            // in for the transport.
            SprintCallback transport = (SprintCallback) task;

            // the device's file list arrives
            File dir = new File(FileUtils.buildExternalDirectoryPath("fit"));
            File list = new File(dir, "filelist.txt");
            try (FileWriter writer = new FileWriter(list)) {
                writer.write("20240501080000.fit 900\n20240502080000.fit 900\n");
            }
            transport.onMessage(list.getAbsolutePath());
            StartApp.run(100);
            SyncFileAdapter adapter = (SyncFileAdapter) ((RecyclerView) screen.findViewById(R.id.rv_list)).getAdapter();
            List<DeviceFile> files = adapter.getFiles();
            assertEquals(2, files.size());
            // Each listed file needs its own id, because the progress lookup below is keyed on it.
            assertNotEquals(files.get(0).getId(), files.get(1).getId());

            // tap the newer file's status, then the device hands the assembled file on
            DeviceFile file = files.get(0);
            // The list shows the later-named file first.
            assertEquals("20240502080000.fit", file.getName());
            screen.onItemClick(file);
            assertEquals(DeviceFileStatus.STATUS_SYNCING.getValue(), task.getProgress(file.getId()));
            writeRide(new File(file.getPath()), 1_714_636_800_000L, 5, 400f);
            transport.onMessage(file.getPath());
            // Polls at most 100 rounds for a workout with status 32, the same value the assertions
            // below query on.
            for (int i = 0; i < 100 && Workout.count(Workout.class, "work_status = 32", null) == 0; i++) {
                StartApp.run(50);
            }
            StartApp.run(100);
            assertTrue(ShadowToast.showedToast(app.getString(R.string.str_sync_success)));

            List<Workout> workouts = Workout.find(Workout.class, "work_status = 32");
            assertEquals(1, workouts.size());
            final Workout workout = workouts.get(0);
            assertEquals(400, workout.getDistance(), 0.5);
            // Five points 10 s apart give 40 s.
            assertEquals(40, workout.getDuration());
            assertEquals(5, Trackpoint.getCountByWorkout(workout.getId()));

            // the sync service that the recorder started uploads it to the backend (on Wi-Fi, its default)
            App.networkState = Enums.NetworkState.wifi;
            Intent started = shadowOf(app).getNextStartedService();
            // Started services are drained in order, skipping the others the flow started, until
            // the SyncTaskService intent is found.
            while (started != null && !SyncTaskService.class.getName().equals(started.getComponent().getClassName())) {
                started = shadowOf(app).getNextStartedService();
            }
            // Runs the intent service's work on this thread rather than through a worker.
            Robolectric.buildIntentService(SyncTaskService.class, started).create().handleIntent();
            BackendApp.waitFor(() -> Workout.getById(workout.getId()).getServerId() > 0);
            screen.finish();
            // The screen is finished and torn down before the finally block stops the clock and
            // releases the devices.
            controller.pause().stop().destroy();
        } finally {
            ticker.interrupt();
            DeviceConfig.releaseDevices();
        }
    }
}
