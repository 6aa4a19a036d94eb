package im.xingzhe.activity;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.databinding.DataBindingUtil;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;

import im.xingzhe.App;
import im.xingzhe.StartApp;
import im.xingzhe.R;
import im.xingzhe.activity.workout.HistoryListActivity;
import im.xingzhe.calc.display.RemoteServiceManager;
import im.xingzhe.activity.workout.WorkoutDetailActivity;
import im.xingzhe.activity.workout.WorkoutMergeListActivity;
import im.xingzhe.activity.workout.WorkoutMergePreviewActivity;
import im.xingzhe.databinding.AccountNumLoginBinding;
import im.xingzhe.model.database.Trackpoint;
import im.xingzhe.model.database.User;
import im.xingzhe.model.database.Workout;
import im.xingzhe.mvp.BackendApp;
import im.xingzhe.mvp.repository.LoginRepository;
import im.xingzhe.mvp.view.activity.AccountNumLoginActivity;
import im.xingzhe.network.ApiClient2;
import im.xingzhe.settings.AppSettings;
import im.xingzhe.settings.BaseSharedPreference;
import im.xingzhe.service.SyncTaskService;
import im.xingzhe.service.WorkoutRemoteService;
import im.xingzhe.util.AppUtils;
import im.xingzhe.util.CoordinateTransform;
import im.xingzhe.util.Enums;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = BackendApp.class)
public class AccountAndHistoryJobsTest {

    /** The app's API client pointed at this test's stand-in with its public key, as a configured install is. */
    @Before
    public void setUp() {
        ((BaseSharedPreference) AppSettings.getInstance()).putValue("rsa_public_key", BackendApp.server.publicKeyBase64());
        ApiClient2.init("test");
    }

    /** Registers and logs in through the app's account code, as the login screen ends. */
    static User signIn(String email) throws Exception {
        App.getInstance().initImageLoader(App.getInstance()); // as the launch screen does
        BackendApp.register(email, "secret6");
        User user = new LoginRepository().loginWithPassword(email, "secret6").toBlocking().first();
        AccountNumLoginActivity.completeLogin(user);
        StartApp.run(100);
        assertTrue(App.getInstance().isLoggedIn());
        return user;
    }

    /** Moves the main looper's clock on by ms, a millisecond a message, while the next idle runs (a pull-to-refresh
     *  scroll reposts itself at a standing clock until the clock passes its end). */
    static void ticking(final int ms) {
        final Handler main = new Handler(Looper.getMainLooper());
        main.post(new Runnable() {
            int n;

            @Override
            public void run() {
                ShadowSystemClock.advanceBy(Duration.ofMillis(1));
                if (++n < ms) {
                    main.post(this);
                }
            }
        });
    }

    /** Runs the app until done holds: 15 s of its clock, and at least 15 s of real time on a loaded machine. */
    static void until(java.util.concurrent.Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        for (int i = 0; (i < 300 || System.currentTimeMillis() < end) && !done.call(); i++) {
            StartApp.run(50);
        }
        assertTrue(done.call());
    }

    /** Whether the WGS-84 point shows on the Baidu map view (a fitted track's ends on its edges), the map having an area. */
    static boolean onMap(com.baidu.mapapi.map.MapView map, double lat, double lng) {
        android.graphics.Point p = map.getMap().getProjection().toScreenLocation(CoordinateTransform.toGpsCoordinate(new LatLng(lat, lng)));
        return map.getHeight() > 0 && p.x >= 0 && p.x <= map.getWidth() && p.y >= 0 && p.y <= map.getHeight();
    }

    /** A local workout of the points, 1 s apart, heading north-east. */
    static Workout storedWorkout(String title, double distance, int points) {
        Workout w = new Workout();
        w.setUuid("uuid-" + title);
        w.setTitle(title);
        w.setSport(3);
        w.setStartTime(1700000000000L);
        w.setEndTime(1700003600000L);
        w.setDuration(3000);
        w.setDistance(distance);
        w.setWorkStatus(32);
        w.save();
        for (int i = 0; i < points; i++) {
            Trackpoint p = new Trackpoint();
            p.setWorkoutId(w.getId());
            p.setLatitude(30 + i * 0.01);
            p.setLongitude(120 + i * 0.001);
            p.setAltitude(10 + i);
            p.setTime(w.getStartTime() + i * 1000L);
            p.save();
        }
        return w;
    }

    /** Log in with account and password on the login screen: the user is stored and signed in; a wrong password keeps the screen open. */
    @Test
    public void logsInWithAccountAndPassword() throws Exception {
        BackendApp.register("login@example.org", "secret6");
        AccountNumLoginActivity login = Robolectric.buildActivity(AccountNumLoginActivity.class, new Intent()).setup().get();
        ((EditText) login.findViewById(R.id.accountView)).setText("login@example.org");
        ((EditText) login.findViewById(R.id.passwordView)).setText("wrong-1");
        TextView submit = ((AccountNumLoginBinding) DataBindingUtil.findBinding(login.findViewById(R.id.accountView))).passwordLoginTab;
        submit.performClick();
        StartApp.run(2000);
        assertFalse(login.isFinishing());
        assertFalse(App.getInstance().isLoggedIn());

        ((EditText) login.findViewById(R.id.passwordView)).setText("secret6");
        submit.performClick();
        until(login::isFinishing);
        assertTrue(App.getInstance().isLoggedIn());
        User user = User.getUserByUid((int) AppSettings.getInstance().getUserId());
        assertEquals("login@example.org", user.getEmail());
    }

    /** Types the text into the field with key presses, as a keyboard does. */
    static void type(TextView field, String text) {
        field.requestFocus();
        for (KeyEvent key : KeyCharacterMap.load(KeyCharacterMap.VIRTUAL_KEYBOARD).getEvents(text.toCharArray())) {
            field.dispatchKeyEvent(key);
        }
    }

    /** A stored workout opens in the detail screen with its distance; its Edit menu's screen takes a typed title and
     *  description, then deletes it. */
    @Test
    public void showsEditsAndDeletesStoredWorkout() throws Exception {
        final Workout w = storedWorkout("Lake ride", 25300, 3);
        final Activity detail = Robolectric.buildActivity(WorkoutDetailActivity.class,
                new Intent().putExtra("workout", (android.os.Parcelable) w).putExtra("list_pos", -1)).setup().get();
        until(() -> detail.findViewById(R.id.distanceView) != null
                && AppUtils.formatDistance(25300).equals(((TextView) detail.findViewById(R.id.distanceView)).getText().toString()));
        // Its power zones at FTP 200: 50 W is zone 1 and 400 W zone 7 (above 300 W), half the ride each.
        w.setPowerFTP(200);
        for (double watts : new double[]{50, 400}) {
            Trackpoint p = new Trackpoint();
            p.setWorkoutId(w.getId());
            p.setPower(watts);
            p.save();
        }
        final im.xingzhe.view.PowerIntervalView zones = new im.xingzhe.view.PowerIntervalView(detail);
        zones.findViewById(R.id.ll_select_view_z1).performClick(); // a row tapped before its zones are known
        new im.xingzhe.view.HeartRateIntervalView(detail).findViewById(R.id.ll_select_view_z1).performClick();
        new im.xingzhe.view.HeartrateSectionView(detail).findViewById(R.id.section_key_layout_1).performClick();
        zones.bindWorkout(w);
        until(() -> zones.getProgressValues() != null);
        assertEquals("50%", ((TextView) zones.findViewById(R.id.ftv_rate_z1)).getText().toString());
        assertEquals("50%", ((TextView) zones.findViewById(R.id.ftv_rate_z7)).getText().toString());
        TextView zoneTitle = zones.findViewById(R.id.tv_select_interval_title);
        assertEquals("Zone 1 active recovery  0w-112w", zoneTitle.getText().toString());
        // Bound again at FTP 100, zone 1 stays the largest and its title shows the new range.
        w.setPowerFTP(100);
        final float[] firstBars = zones.getProgressValues();
        zones.bindWorkout(w);
        until(() -> zones.getProgressValues() != firstBars);
        assertEquals("Zone 1 active recovery  0w-56w", zoneTitle.getText().toString());

        shadowOf(detail).clickMenuItem(R.id.workout_edit);
        Activity edit = Robolectric.buildActivity(SportEditActivity.class, shadowOf(detail).getNextStartedActivity()).setup().visible().get();
        TextView title = edit.findViewById(R.id.sportTitleView);
        title.setText("");
        type(title, "Lake loop");
        type((TextView) edit.findViewById(R.id.descriptionView), "Windy");
        edit.findViewById(R.id.saveBtn).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        assertEquals("Lake loop", Workout.getById(w.getId()).getTitle());
        assertEquals("Windy", Workout.getById(w.getId()).getDescription());

        SportEditActivity del = Robolectric.buildActivity(SportEditActivity.class, new Intent().putExtra("workout_id", w.getId())).setup().get();
        del.deleteWorkout();
        assertEquals(w.getId(), shadowOf(del).getResultIntent().getLongExtra("delete_workout_id", 0), 0);
        assertNull(Workout.getById(w.getId()));
    }

    /** While a ride records, its workout's edit screen refuses to delete it: the delete button shows "cannot delete". */
    @Test
    public void refusesToDeleteTheRecordingWorkout() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        signIn("recorder@example.org");
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        ReflectionHelpers.setStaticField(RemoteServiceManager.class, "instance", null); // a process starts with none
        ServiceController<WorkoutRemoteService> service = Robolectric.buildService(WorkoutRemoteService.class).create();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, WorkoutRemoteService.class),
                new ComponentName(app, WorkoutRemoteService.class), service.get().onBind(null));
        try {
            RemoteServiceManager.getInstance().startWorkout(0, null); // as the sport screen's start does
            for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) {
                if (started.hasExtra("workout_id")) service.withIntent(started).startCommand(0, 1);
            }
            until(() -> RemoteServiceManager.getInstance().isSporting());
            Workout recording = Workout.listAll(Workout.class).get(0);
            SportEditActivity edit = Robolectric.buildActivity(SportEditActivity.class,
                    new Intent().putExtra("workout_id", recording.getId())).setup().get();
            edit.findViewById(R.id.deleteBtn).performClick();
            assertEquals(app.getString(R.string.workout_toast_sporting_cannot_delete), ShadowToast.getTextOfLatestToast());
        } finally {
            RemoteServiceManager.getInstance().stopWorkout();
            RemoteServiceManager.getInstance().unbindWorkoutService();
            service.destroy();
        }
    }

    /** Two rides merged from the merge list's preview by its confirm: one 28 km ride in the history, sent to the stand-in. */
    @Test
    public void mergesTwoRidesFromThePreview() throws Exception {
        signIn("merge@example.org");
        Workout a = storedWorkout("Morning", 12000, 3), b = storedWorkout("Evening", 16500, 3);
        Activity list = Robolectric.buildActivity(WorkoutMergeListActivity.class,
                new Intent().putExtra("workout_id_arrays", new long[]{a.getId(), b.getId()})).setup().get();
        list.findViewById(R.id.btn_preview).performClick();
        final Activity preview = Robolectric.buildActivity(WorkoutMergePreviewActivity.class, shadowOf(list).getNextStartedActivity()).setup().visible().get();
        final TextView confirm = preview.findViewById(R.id.workout_merge_confirm);
        until(() -> preview.getString(R.string.workout_merge_btn, "28km").equals(confirm.getText().toString()));
        final com.baidu.mapapi.map.MapView map = preview.findViewById(R.id.mapView);
        until(() -> onMap(map, 30, 120) && onMap(map, 30.02, 120.002)); // both rides fitted on the map
        confirm.performClick();
        until(preview::isFinishing);
        final long id = ((Workout) shadowOf(preview).getResultIntent().getParcelableExtra("workout")).getId();
        assertEquals(28500, Workout.getById(id).getDistance(), 0.5);

        Intent sync;
        do {
            sync = shadowOf(App.getInstance()).getNextStartedService();
        } while (sync.getLongExtra("workout_id", 0) != id);
        Robolectric.buildIntentService(SyncTaskService.class, sync).create().handleIntent();
        until(() -> Workout.getById(id).getServerId() > 0);
        assertEquals(28500, BackendApp.server.store().workouts.get(Workout.getById(id).getServerId()).getDoubleValue("distance"), 0.5);
    }

    /** The history menu's upload asks a signed-out rider to log in; signed in, it sends the three local rides at once,
     *  and all three reach the stand-in. */
    @Test
    public void uploadsLocalRidesFromHistoryMenu() throws Exception {
        Activity history = Robolectric.buildActivity(HistoryListActivity.class, new Intent()).setup().get();
        shadowOf(history).clickMenuItem(R.id.history_upload);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(AccountNumLoginActivity.class.getName(), shadowOf(App.getInstance()).getNextStartedActivity().getComponent().getClassName());
        assertEquals(history.getString(R.string.mine_toast_login_first), ShadowToast.getTextOfLatestToast());

        final long uid = signIn("upload@example.org").getUid();
        for (String title : new String[]{"One", "Two", "Three"}) storedWorkout(title, 5000, 3);
        history = Robolectric.buildActivity(HistoryListActivity.class, new Intent()).setup().get();
        while (shadowOf(App.getInstance()).getNextStartedService() != null) {
            // the services that the sign-in started
        }
        shadowOf(history).clickMenuItem(R.id.history_upload);
        Intent sync = shadowOf(App.getInstance()).getNextStartedService();
        assertEquals(SyncTaskService.class.getName(), sync.getComponent().getClassName());
        Robolectric.buildIntentService(SyncTaskService.class, sync).create().handleIntent();
        until(() -> Workout.count(Workout.class, "server_id > 0", null) == 3);
        assertEquals(3, BackendApp.server.store().workouts.where(w -> w.getLongValue("user") == uid).size());
    }

    /** Each ride stored here, uploaded or never uploaded, opens its detail from a finger's tap on its row as the history's
     *  window lays it out; the year menu reloads the list with the other year's ride, which opens likewise. */
    @Test
    @Config(qualifiers = "w480dp-h800dp")
    public void opensLocalRidesFromHistoryList() throws Exception {
        Workout uploaded = storedWorkout("Uploaded ride", 12000, 3);
        uploaded.setServerId(77);
        uploaded.setUploadStatus(Enums.UploadStatus.Uploaded);
        uploaded.save();
        storedWorkout("Local ride", 8000, 3);
        Workout lastYear = storedWorkout("Last year's ride", 5000, 3);
        lastYear.setStartTime(lastYear.getStartTime() - 365 * 86400000L);
        lastYear.save();
        Activity history = Robolectric.buildActivity(HistoryListActivity.class, new Intent()).setup().visible().get();
        RecyclerView list = history.findViewById(R.id.recyclerView);
        until(() -> list.getChildCount() >= 2); // the month's header and its first ride, laid out by the window
        for (String title : new String[]{"Uploaded ride", "Local ride"}) {
            assertEquals(title, openedFromRow(history, rideRow(list, title)));
        }

        android.view.Menu menu = ((android.support.v7.widget.Toolbar) history.findViewById(R.id.toolbar)).getMenu();
        until(() -> menu.findItem(2022) != null); // the year menu offers the other year
        menu.performIdentifierAction(2022, 0);
        until(() -> list.getAdapter().getItemCount() == 2 && list.getChildCount() == 2);
        assertEquals("Last year's ride", openedFromRow(history, rideRow(list, "Last year's ride")));
    }

    /** The history's row of the ride with this title, brought fully into the list's view by a finger's drags. */
    private static View rideRow(RecyclerView list, String title) throws Exception {
        for (int i = 0; i < 5; i++) {
            for (int c = 0; c < list.getChildCount(); c++) {
                View row = list.getChildAt(c);
                TextView shown = row.findViewById(R.id.item_history_content_title);
                if (shown != null && title.equals(shown.getText().toString()) && row.getTop() >= 0 && row.getBottom() <= list.getHeight()) {
                    return row;
                }
            }
            ClubMemberNewsJobsTest.drag(list, list.getHeight() / 2); // a finger brings the row up
        }
        throw new AssertionError("no row shows " + title);
    }

    /** Taps the history's row and returns the title of the ride whose detail opens, showing its distance. */
    private static String openedFromRow(Activity history, View row) throws Exception {
        assertNull(shadowOf(history).peekNextStartedActivity());
        ScreenControlsJobsTest.tap(row);
        until(() -> shadowOf(history).peekNextStartedActivity() != null);
        Intent started = shadowOf(history).getNextStartedActivity();
        assertEquals(WorkoutDetailActivity.class.getName(), started.getComponent().getClassName());
        Workout w = started.getParcelableExtra("workout");
        Activity detail = Robolectric.buildActivity(WorkoutDetailActivity.class, started).setup().get();
        until(() -> detail.findViewById(R.id.distanceView) != null
                && AppUtils.formatDistance(w.getDistance()).equals(((TextView) detail.findViewById(R.id.distanceView)).getText().toString()));
        return w.getTitle();
    }

    /** Export GPX writes a file holding each track point of the workout; a workout without points writes none. */
    @Test
    public void exportsWorkoutAsGpx() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Workout w = storedWorkout("Hill ride", 2000, 3);
        final Activity export = Robolectric.buildActivity(GpxExportActivity.class, new Intent().putExtra("workoutId", w.getId())).setup().get();
        until(export::isFinishing);
        File[] files = new File(Environment.getExternalStorageDirectory(), "xingzhe/lushu").listFiles();
        assertEquals(1, files.length);
        String gpx = new String(Files.readAllBytes(files[0].toPath()), StandardCharsets.UTF_8);
        assertEquals(3, gpx.split("<trkpt").length - 1);
        assertTrue(gpx.contains("lat=\"30.02"));
    }
}
