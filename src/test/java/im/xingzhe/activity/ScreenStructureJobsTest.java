package im.xingzhe.activity;

import android.Manifest;
import android.app.Application;
import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Rect;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.Spinner;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;

import backend.Store;

import im.xingzhe.App;
import im.xingzhe.R;
import im.xingzhe.StartApp;
import im.xingzhe.activity.sport.SportActivity;
import im.xingzhe.setting.SettingActivity;
import im.xingzhe.calc.display.RemoteServiceManager;
import im.xingzhe.model.map.GeoPoint;
import im.xingzhe.model.map.IGeoPoint;
import im.xingzhe.model.database.Workout;
import im.xingzhe.mvp.BackendApp;
import im.xingzhe.settings.AppSettings;
import im.xingzhe.mvp.view.activity.MainTabActivity;
import im.xingzhe.mvp.view.activity.SportFinishActivity;
import im.xingzhe.mvp.view.sport.MapControlFragment;
import im.xingzhe.service.SyncTaskService;
import im.xingzhe.service.WorkoutRemoteService;
import im.xingzhe.view.sport.DragStopView;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowLocationManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = BackendApp.class)
public class ScreenStructureJobsTest {

    /** Runs the services the app started, as Android does: the workout service and the sync service. */
    private static void runStartedServices(Application app, WorkoutRemoteService workouts) {
        for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) {
            String name = started.getComponent() == null ? "" : started.getComponent().getClassName();
            if (name.equals(WorkoutRemoteService.class.getName()) && started.hasExtra("workout_id")) {
                workouts.onStartCommand(started, 0, 1);
            } else if (name.equals(SyncTaskService.class.getName())) {
                Robolectric.buildService(SyncTaskService.class, started).create().startCommand(0, 1);
            }
        }
    }

    /** The shown TextView with this text, or null. */
    static TextView shownText(View view, String text) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().toString().equals(text)) {
            return (TextView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            TextView found = shownText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The centre sport button's screen at 480x800, opened on a fresh install by the first finger tap on the main tab's
     *  centre button (its guide lies over it), its own guide paged away by taps at the window's middle: the data tiles
     *  with their values and Start lie on the screen, and "Navigating" does not show before a navigation; start, ride
     *  north on fed GPS fixes (the screen turned off and on, then the settings page it opens shown and closed: the tiles
     *  go on following the fixes), "Slide to stop" shows and the map control reads the ride as sporting; a finger's slide
     *  stops it; the finish screen opens with the recorded ride, which is stored and uploaded. */
    @Test
    @Config(qualifiers = "w480dp-h800dp")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void ridesAWorkoutToTheFinishScreen() throws Exception {
        Application app = App.getInstance();
        AccountAndHistoryJobsTest.signIn("rider@example.org");
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        ShadowLocationManager gps = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        gps.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // A process starts with no manager; an earlier test's app left its own, bound to that app. The main tab, opened
        // as the launch screen opens it, binds the workout service (App.startApp); Android creates it and hands its binder
        // to the connection.
        ReflectionHelpers.setStaticField(RemoteServiceManager.class, "instance", null);
        MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class,
                new Intent(app, MainTabActivity.class).putExtra("show_intro", false)).setup().visible().get();
        WorkoutRemoteService workouts = Robolectric.buildService(WorkoutRemoteService.class).create().get();
        for (ServiceConnection c : shadowOf(app).getBoundServiceConnections()) {
            if (c.getClass().getName().startsWith(RemoteServiceManager.class.getName())) {
                c.onServiceConnected(new ComponentName(app, WorkoutRemoteService.class), workouts.onBind(new Intent()));
            }
        }

        StartApp.run(500); // the centre button's guide shows
        ScreenControlsJobsTest.tap((View) main.findViewById(R.id.iv_start_sport).getParent());
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertNotNull("the first tap opened nothing", opened);
        assertEquals(SportActivity.class.getName(), opened.getComponent().getClassName());
        ActivityController<SportActivity> sportScreen = Robolectric.buildActivity(SportActivity.class, opened).setup().visible();
        SportActivity sport = sportScreen.get();
        sport.onEnterAnimationComplete();
        StartApp.run(1000);
        for (int i = 0; i < 5 && sport.findViewById(R.id.guide_root) != null; i++) {
            ScreenControlsJobsTest.tap(sport.getWindow().getDecorView()); // each page's demo plays out first
            StartApp.run(1000);
        }
        assertNull(sport.findViewById(R.id.guide_root));
        View screen = sport.getWindow().getDecorView();
        Rect whole = new Rect(0, 0, screen.getWidth(), screen.getHeight());
        ViewGroup tiles = (ViewGroup) ((ViewGroup) sport.findViewById(R.id.dashboard_view_pager)).getChildAt(0);
        for (int i = 0; i < tiles.getChildCount(); i++) {
            assertTrue(whole.contains(ScreenControlsJobsTest.shownAt(tiles.getChildAt(i))));
            assertTrue(((TextView) tiles.getChildAt(i).findViewById(R.id.sport_item_digital)).length() > 0);
        }
        assertTrue(whole.contains(ScreenControlsJobsTest.shownAt(sport.findViewById(R.id.dashboard_start_sport))));
        assertFalse(sport.findViewById(R.id.nav_info_text).isShown());
        ScreenControlsJobsTest.tap(sport.findViewById(R.id.dashboard_start_sport));
        Dialog firstTime = ShadowDialog.getLatestDialog(); // the first start only asks about running in the background
        firstTime.dismiss();
        assertEquals(0, Workout.count(Workout.class));
        ScreenControlsJobsTest.tap(sport.findViewById(R.id.dashboard_start_sport));
        StartApp.run(500);
        runStartedServices(app, workouts);

        double lat = 30;
        long t0 = System.currentTimeMillis();
        TextView distance = tiles.getChildAt(1).findViewById(R.id.sport_item_digital);
        String afterPauses = null;
        for (int i = 0; i < 8; i++) {
            if (i == 2) { // the screen turned off and on
                sportScreen.pause().resume();
            } else if (i == 4) { // the settings page it opens, shown and closed
                sport.findViewById(R.id.sport_menu_setting_btn).performClick();
                sportScreen.pause().stop();
                Intent page = shadowOf(sport).getNextStartedActivity();
                assertEquals(SettingActivity.class.getName(), page.getComponent().getClassName());
                Robolectric.buildActivity(SettingActivity.class, page).setup().pause().stop().destroy();
                sportScreen.restart().start().resume();
                StartApp.run(1000);
                afterPauses = distance.getText().toString();
            }
            lat += 10 / 111195.0;
            StartApp.run(1000);
            Location fix = new Location(LocationManager.GPS_PROVIDER);
            fix.setLatitude(lat);
            fix.setLongitude(120);
            fix.setAltitude(50);
            fix.setAccuracy(5);
            fix.setSpeed(10);
            fix.setTime(t0 + i * 1000L);
            fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
            gps.simulateLocation(fix);
            Thread.sleep(1100); // one tick of the service's track timer
        }
        StartApp.run(1000);
        assertNotEquals(afterPauses, distance.getText().toString()); // the tiles follow the fixes after both pauses

        DragStopView stop = sport.findViewById(R.id.dashboard_stop_sport);
        assertTrue("no Slide to stop", stop.isShown());
        Field sporting = MapControlFragment.class.getDeclaredField("isSporting");
        sporting.setAccessible(true);
        assertTrue((Boolean) sporting.get(sport.getSupportFragmentManager().findFragmentByTag("mapControl")));
        int[] in = new int[2];
        stop.getLocationInWindow(in);
        long at = SystemClock.uptimeMillis();
        float y = in[1] + stop.getHeight() / 2f;
        screen.dispatchTouchEvent(MotionEvent.obtain(at, at, MotionEvent.ACTION_DOWN, in[0] + 10, y, 0));
        for (int x = 20; x <= stop.getWidth(); x += 20) {
            screen.dispatchTouchEvent(MotionEvent.obtain(at, at + x, MotionEvent.ACTION_MOVE, in[0] + x, y, 0));
        }
        screen.dispatchTouchEvent(MotionEvent.obtain(at, at + 300, MotionEvent.ACTION_UP, in[0] + stop.getWidth() - 5, y, 0));

        Intent finish = null;
        for (int i = 0; i < 60 && finish == null; i++) {
            StartApp.run(200);
            Thread.sleep(100);
            runStartedServices(app, workouts);
            finish = shadowOf(sport).getNextStartedActivity();
        }
        assertNotNull("no finish screen", finish);
        assertEquals(SportFinishActivity.class.getName(), finish.getComponent().getClassName());
        List<Workout> rides = Workout.listAll(Workout.class);
        assertEquals(1, rides.size());
        assertEquals(32, rides.get(0).getWorkStatus());
        assertTrue(rides.get(0).getDistance() > 30);

        SportFinishActivity done = Robolectric.buildActivity(SportFinishActivity.class, finish).setup().get();
        StartApp.run(1000);
        assertEquals(rides.get(0).getTitle(), ((TextView) done.findViewById(R.id.tv_detail_title)).getText().toString());
        assertTrue(((TextView) done.findViewById(R.id.share_workout_id)).getText().toString().startsWith("#"));
        // The uploaded ride's grade stamps the score, and its kcal per km shows rounded, with its label.
        assertNotNull(done.findViewById(R.id.iv_score).getBackground());
        View kcalKm = done.findViewById(R.id.ftv_km_hot);
        assertTrue(kcalKm.isShown() && ((TextView) kcalKm).getText().toString().matches("\\d+\\.\\d"));
        assertNotNull(shownText(done.getWindow().getDecorView(), "kcal per km"));
    }

    /** Training zones: a new maximum heart rate spreads the zones below it, shows them as ranges, keeps them and
     *  sends them to the account; an unchanged entry saves nothing. Then an FTP and a cadence zone (from the new
     *  account's zones) are saved, and the account keeps all three. */
    @Test
    public void savesHeartRatePowerAndCadenceZones() throws Exception {
        ShopDeviceJobsTest.refreshed(AccountAndHistoryJobsTest.signIn("zones@example.org"));
        HeartrateSectionSettingActivity zones = Robolectric.buildActivity(HeartrateSectionSettingActivity.class,
                new Intent(App.getInstance(), HeartrateSectionSettingActivity.class)).setup().get();
        View maximum = ((ViewGroup) zones.binding.getRoot()).getChildAt(2); // the maximum heart rate's row
        maximum.performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText input = dialog.findViewById(R.id.editText);
        String saved = AppSettings.getInstance().getHeartrateSection();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // unchanged: nothing is saved
        assertEquals(saved, AppSettings.getInstance().getHeartrateSection());

        maximum.performClick();
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.editText)).setText("190");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StartApp.run(200);
        String stored = AppSettings.getInstance().getHeartrateSection();
        assertTrue(stored, stored.endsWith("171;190"));
        assertNotNull(shownText(zones.binding.getRoot(), "171-190 bpm"));
        final JSONObject held = BackendApp.server.store().users.get(App.getInstance().getCurrentUser().getUid()).getJSONObject("settings");
        BackendApp.waitFor(() -> stored.equals(held.getString("segmentsHr")));

        PowerSectionSettingActivity power = Robolectric.buildActivity(PowerSectionSettingActivity.class, new Intent()).setup().get();
        power.findViewById(R.id.warningValueLayout).performClick();
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.editText)).setText("250");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        BackendApp.waitFor(() -> held.getIntValue("ftp") == 250);

        CadenceSectionSettingActivity cadence = Robolectric.buildActivity(CadenceSectionSettingActivity.class, new Intent()).setup().get();
        StartApp.run(50); // the rows' listeners are bound at the first frame
        ((ViewGroup) cadence.findViewById(R.id.toolbar).getParent()).getChildAt(3).performClick(); // the lowest zone's row
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.editText)).setText("70");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StartApp.run(200);
        assertEquals("0;70;80;100", AppSettings.getInstance().getCadenceSection());
        assertNotNull(shownText(cadence.getWindow().getDecorView(), "70-80 rpm"));
        BackendApp.waitFor(() -> "0;70;80;100".equals(held.getString("segmentsCa")));
        assertEquals(stored, held.getString("segmentsHr"));
        assertEquals(250, held.getIntValue("ftp"));

        maximum.performClick(); // a maximum above the 249 cap keeps the zones rising
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.editText)).setText("300");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StartApp.run(200);
        String[] capped = AppSettings.getInstance().getHeartrateSection().split(";");
        for (int i = 1; i < capped.length; i++) {
            assertTrue(String.join(";", capped), Integer.parseInt(capped[i - 1]) < Integer.parseInt(capped[i]));
        }
    }

    /** Choosing a province lists its cities; confirm keeps the chosen place on the user and sends the city. */
    @Test
    public void choosesACity() throws Exception {
        AccountAndHistoryJobsTest.signIn("city@example.org");
        CityChooseActivity choose = Robolectric.buildActivity(CityChooseActivity.class,
                new Intent(App.getInstance(), CityChooseActivity.class)).setup().get();
        Spinner provinces = choose.findViewById(R.id.provinceSpinner);
        Spinner cities = choose.findViewById(R.id.citySpinner);
        for (int i = 0; i < provinces.getAdapter().getCount(); i++) {
            if ("Guangdong".equals(provinces.getAdapter().getItem(i))) {
                provinces.setSelection(i);
            }
        }
        StartApp.run(100);
        assertEquals(2, cities.getAdapter().getCount());
        assertEquals("Guangzhou", cities.getAdapter().getItem(0));
        cities.setSelection(1);
        View confirm = choose.findViewById(R.id.confirmBtn);
        assertTrue(confirm.isShown() && confirm.getHeight() > 0);
        confirm.performClick();
        StartApp.run(50);
        assertTrue(choose.isFinishing());
        assertEquals("Guangdong", App.getInstance().getCurrentUser().getProvince());
        assertEquals("Shenzhen", App.getInstance().getCurrentUser().getCity());
        BackendApp.waitFor(() -> BackendApp.server.store().users.all().stream().anyMatch(u -> "7".equals(u.getString("city"))));
    }

    @After
    public void forgetPlaces() throws Exception {
        RouteWayPointJobsTest.forgetPlaces();
    }

    /** Route search by start and end point: a search with no point chosen is refused; each point is picked on the map
     *  screen by a drag in the map's middle that brings a place under its pin, shows with that place's address, and
     *  both are searched. */
    @Test
    public void searchesRoutesBetweenTwoPoints() throws Exception {
        AppSettings.getInstance().setCurLocationInfo(30.0, 120.0, "Lake City"); // where the map screen opens
        IGeoPoint gate = RouteWayPointJobsTest.place("Lake gate", "1 Lake Road", 30.0008, 120.0);
        IGeoPoint pier = RouteWayPointJobsTest.place("Lake pier", "5 Lake Road", 30.0, 120.0009);
        LushuSearchActivity routes = Robolectric.buildActivity(LushuSearchActivity.class, new Intent()).setup().get();
        routes.findViewById(R.id.startSearch).performClick();
        Intent opened = shadowOf(routes).getNextStartedActivity();
        LushuStartPositionSearchActivity search = Robolectric.buildActivity(LushuStartPositionSearchActivity.class, opened).setup().get();

        search.findViewById(R.id.searchBtn).performClick();
        StartApp.run(100);
        assertNull(shadowOf(search).getNextStartedActivity());
        assertTrue(ShadowToast.showedToast(search.getString(R.string.lushu_point_select_toast)));

        IGeoPoint start = choosePosition(search, R.id.chooseStart, gate, "1 Lake Road");
        IGeoPoint end = choosePosition(search, R.id.chooseEnd, pier, "5 Lake Road");
        assertNotNull(shownText(search.findViewById(R.id.startPosition), "1 Lake Road"));
        assertNotNull(shownText(search.findViewById(R.id.endPosition), "5 Lake Road"));

        search.findViewById(R.id.searchBtn).performClick();
        Intent result = shadowOf(search).getNextStartedActivity();
        assertEquals(LushuSearchResultActivity.class.getName(), result.getComponent().getClassName());
        assertEquals(start.getLatitude(), result.getDoubleExtra("startLat", 0), 1e-9);
        assertEquals(end.getLongitude(), result.getDoubleExtra("endLng", 0), 1e-9);
    }

    /** The point the map screen that the row opens returns (WGS-84), within a few metres of the place dragged under its
     *  pin, with the place's address shown there. */
    private static IGeoPoint choosePosition(Activity search, int row, IGeoPoint bd, String address) throws Exception {
        View choose = search.findViewById(row);
        assertTrue(choose.isShown() && choose.getHeight() > 0);
        choose.performClick();
        ShadowActivity.IntentForResult pick = shadowOf(search).getNextStartedActivityForResult();
        assertEquals(LushuPositionChooseActivity.class.getName(), pick.intent.getComponent().getClassName());
        Activity map = Robolectric.buildActivity(LushuPositionChooseActivity.class, pick.intent).setup().visible().get();
        StartApp.run(100);
        RouteWayPointJobsTest.dragUnderPin(map, map.findViewById(R.id.centerLocationIcon), bd, R.id.searchText, R.id.searchBtn, R.id.confirmBtn);
        assertEquals(address, ((TextView) map.findViewById(R.id.addressView)).getText().toString());
        map.findViewById(R.id.confirmBtn).performClick();
        Intent picked = shadowOf(map).getResultIntent();
        assertEquals(address, picked.getStringExtra("address"));
        IGeoPoint at = GeoPoint.fromEarth(picked.getDoubleExtra("lat", 0), picked.getDoubleExtra("lng", 0));
        assertEquals(0, Store.distance(at.toBaidu().getLatitude(), at.toBaidu().getLongitude(), bd.getLatitude(), bd.getLongitude()), 5);
        shadowOf(search).receiveResult(pick.intent, shadowOf(map).getResultCode(), picked);
        return at;
    }

    /** Clubs: the signed-in rider's own clubs page shows first and offers to create a club, which opens the form. The nearby
     *  page lists the clubs held, and a search for "Lake" lists just the Lake club. */
    @Test
    public void opensClubsAndCreatesOne() throws Exception {
        AccountAndHistoryJobsTest.signIn("clubs@example.org");
        for (String title : new String[]{"Hill club", "Lake club"}) {
            BackendApp.server.store().clubs.add(new JSONObject().fluentPut("title", title).fluentPut("status", 1));
        }
        TeamActivity clubs = Robolectric.buildActivity(TeamActivity.class, new Intent(App.getInstance(), TeamActivity.class)).setup().get();
        StartApp.run(500);
        TextView create = clubs.findViewById(R.id.nextBtn);
        assertTrue(create.isShown());
        assertEquals(clubs.getString(R.string.create), create.getText().toString());
        create.performClick();
        Intent form = shadowOf(clubs).getNextStartedActivity();
        assertEquals(NewClubActivity.class.getName(), form.getComponent().getClassName());
        // A tap on the search row above the nearby clubs (item id -1) opens no club.
        ListView list = (ListView) clubs.findViewById(R.id.searchText).getParent().getParent();
        list.performItemClick(list.getChildAt(0), 0, list.getItemIdAtPosition(0));
        assertNull(shadowOf(clubs).getNextStartedActivity());
        BackendApp.await(() -> list.getCount() >= 3);
        assertEquals(1 + 2, list.getCount()); // the search row and the two clubs
        ((EditText) clubs.findViewById(R.id.searchText)).setText("Lake");
        clubs.findViewById(R.id.searchBtn).performClick();
        BackendApp.await(() -> list.getCount() <= 2);
        assertEquals(2, list.getCount());
        assertEquals("Lake club", ((im.xingzhe.model.json.Club) list.getItemAtPosition(1)).getTitle());
    }

    /** The Garmin page from the device list opens its web page and sends a tap on buy to the shop page. */
    @Test
    public void opensGarminPageAndBuys() throws Exception {
        Intent intent = new Intent(App.getInstance(), GarminWebActivity.class)
                .putExtra("web_url", "http://127.0.0.1:1/garmin").putExtra("title", "Garmin");
        GarminWebActivity garmin = Robolectric.buildActivity(GarminWebActivity.class, intent).setup().get();
        View buy = garmin.findViewById(R.id.btn_buy_now);
        assertTrue(buy.isShown() && buy.getHeight() > 0);
        buy.performClick();
        StartApp.run(50); // ButterKnife's debounce re-enables clicks on the next message
        Intent shop = shadowOf(garmin).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), shop.getComponent().getClassName());
        assertTrue(!shop.getBooleanExtra("can_share", true));
    }
}
