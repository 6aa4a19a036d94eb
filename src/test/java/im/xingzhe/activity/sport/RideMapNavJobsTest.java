package im.xingzhe.activity.sport;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.model.LatLng;

import im.xingzhe.App;
import im.xingzhe.R;
import im.xingzhe.StartApp;
import im.xingzhe.activity.ScreenControlsJobsTest;
import im.xingzhe.activity.bike.bean.Place;
import im.xingzhe.activity.map.LushuChooserActivity;
import im.xingzhe.fragment.BaseMapFragment;
import im.xingzhe.model.database.Lushu;
import im.xingzhe.model.database.LushuPoint;
import im.xingzhe.model.database.MapPOI;
import im.xingzhe.mvp.BackendApp;
import im.xingzhe.mvp.view.activity.AccountNumLoginActivity;
import im.xingzhe.mvp.view.sport.MapControlFragment;
import im.xingzhe.nav.NavEngine;
import im.xingzhe.nav.NavServiceConnector;
import im.xingzhe.nav.json.Route;
import im.xingzhe.nav.json.RouteStep;
import im.xingzhe.service.NavigationService;
import im.xingzhe.service.NavigationServiceCallback;
import im.xingzhe.settings.AppSettings;
import im.xingzhe.settings.BaseSharedPreference;
import im.xingzhe.settings.SystemLocationManager;
import im.xingzhe.util.CoordinateTransform;
import im.xingzhe.util.GeoUtils;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The ride map's tools and navigation along a stored route. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BackendApp.class)
public class RideMapNavJobsTest {

    /** A displayed route of 121 points 10 m apart: 400 m north, 400 m east, 400 m north. */
    private static long saveRoute() {
        Lushu lushu = new Lushu();
        lushu.setTitle("Three legs");
        lushu.setDistance(1200);
        lushu.setDisplay(true);
        lushu.setCreateTime(System.currentTimeMillis());
        lushu.save();
        List<LushuPoint> points = new ArrayList<>();
        for (double[] p : track()) {
            LushuPoint point = new LushuPoint();
            point.setLushuId(lushu.getId());
            point.setLatitude(p[0]);
            point.setLongitude(p[1]);
            point.setAltitude(10 + points.size());
            points.add(point);
        }
        LushuPoint.savePoints(points);
        return lushu.getId();
    }

    private static List<double[]> track() {
        double dLat = 10 / 111195.0, dLng = 10 / (111195.0 * Math.cos(Math.toRadians(30)));
        List<double[]> track = new ArrayList<>();
        double lat = 30, lng = 120;
        for (int i = 0; i <= 120; i++) {
            track.add(new double[]{lat, lng});
            if (i < 40 || i >= 80) {
                lat += dLat;
            } else {
                lng += dLng;
            }
        }
        return track;
    }

    /** Before any navigation, in a 480x800dp window: the search opens with its confirm reading Cancel before anything is typed,
     *  and that closes it. Once the map is ready, the route chooser, map switch and tool box stand at the right of the map's
     *  column; with the dashboard dragged down, a finger tap on the tool box's distance button starts the measure, and the route
     *  book and altitude buttons open their tools. With 25 stored routes, the route book's chooser keeps Quick navigation on the
     *  window: a route ticked by mistake and unticked, another ticked and unticked by taps on its title, the first ticked again;
     *  a tap on Quick navigation closes the chooser, the ride map draws the picked route and picks the end point at its centre
     *  pin. With that route plan shown, a tap on the route chooser or the tool box asks to finish it first and opens nothing.
     *  On OSM, taps on the map switch and Baidu's choice open the Baidu map within 5 m of where OSM stood, the rider's dot on it. */
    @Test
    public void mapToolsOpenBeforeNavigation() throws Exception {
        saveRoute();
        RuntimeEnvironment.setQualifiers("w480dp-h800dp");
        final SportActivity sport = openWithRoutes();

        sport.findViewById(R.id.searchView).performClick();
        StartApp.run(500);
        TextView confirm = sport.findViewById(R.id.poi_search_confirm);
        assertEquals(sport.getString(R.string.cancel), confirm.getText().toString());
        confirm.performClick();
        StartApp.run(500);
        assertNull(sport.findViewById(R.id.poi_search_confirm));

        tapGuideAway(sport);
        dragThumb(sport, 250); // the dashboard, as the screen opens, covers the route chooser and the tool box
        for (int id : new int[]{R.id.road_book_btn, R.id.change_map_tile_btn, R.id.tool_box_btn}) {
            View button = sport.findViewById(id);
            int[] at = new int[2];
            button.getLocationInWindow(at);
            assertTrue(button + " shown " + button.isShown() + " at x " + at[0], button.isShown() && at[0] + button.getWidth() == button.getRootView().getWidth());
        }
        ScreenControlsJobsTest.tap(sport.findViewById(R.id.tool_box_btn));
        android.widget.PopupWindow box = shadowOf(App.getInstance()).getLatestPopupWindow();
        assertTrue(box.isShowing());
        ScreenControlsJobsTest.tap(box.getContentView().findViewById(R.id.distanceBtn));
        final View measure = sport.findViewById(R.id.measure_info_panel);
        BackendApp.waitFor(() -> !box.isShowing() && measure.isShown());
        ScreenControlsJobsTest.tap(sport.findViewById(R.id.map_quit_measure));
        BackendApp.waitFor(() -> !measure.isShown());

        BaiduMap baidu = ((com.baidu.mapapi.map.MapView) sport.findViewById(R.id.mapView)).getMap();
        int drawn = lines(baidu).size();
        ScreenControlsJobsTest.tap(sport.findViewById(R.id.road_book_btn));
        Intent opened = shadowOf(sport).getNextStartedActivity();
        assertEquals(LushuChooserActivity.class.getName(), opened.getComponent().getClassName());
        StartApp.run(500); // back from the chooser, the chart it hid has slid away

        sport.findViewById(R.id.altitude_chart_btn).performClick();
        BackendApp.waitFor(() -> sport.findViewById(R.id.altitude_chart_view).getVisibility() == View.VISIBLE);
        for (int i = 0; i < ShadowToast.shownToastCount(); i++) {
            assertFalse(ShadowToast.showedToast(sport.getString(R.string.map_nav_plan_first)));
        }

        for (int i = 2; i <= 24; i++) {
            Lushu route = new Lushu();
            route.setTitle("Route " + i);
            route.setCreateTime(System.currentTimeMillis());
            route.save();
        }
        Lushu picked = Lushu.getById(saveRoute()); // the 25th, the first row below the displayed one: with its points, not displayed
        picked.setDisplay(false);
        picked.save();
        App.getInstance().initImageLoader(App.getInstance()); // as LaunchActivity's initServices does
        LushuChooserActivity chooser = Robolectric.buildActivity(LushuChooserActivity.class, opened).setup().get();
        final ListView routes = chooser.findViewById(R.id.lushu_list);
        BackendApp.waitFor(() -> routes.getCount() == 25 && routes.getChildCount() > 1);
        View tick = routes.getChildAt(1).findViewById(R.id.lushu_check_btn);
        Lushu ticked = (Lushu) routes.getItemAtPosition(1);
        assertFalse(Lushu.getById(ticked.getId()).isDisplay());
        ScreenControlsJobsTest.tap(tick); // by mistake
        BackendApp.waitFor(() -> Lushu.getById(ticked.getId()).isDisplay());
        ScreenControlsJobsTest.tap(tick);
        BackendApp.waitFor(() -> !Lushu.getById(ticked.getId()).isDisplay());
        // A tap on another row's title ticks that route, and a second unticks it.
        View title = routes.getChildAt(2).findViewById(R.id.tv_lushu_title);
        Lushu byTitle = (Lushu) routes.getItemAtPosition(2);
        for (boolean shown : new boolean[]{true, false}) {
            ScreenControlsJobsTest.tap(title);
            StartApp.run(300); // the list performs its item click once the row's pressed state has shown
            BackendApp.waitFor(() -> Lushu.getById(byTitle.getId()).isDisplay() == shown);
        }
        ScreenControlsJobsTest.tap(tick); // the route picked
        BackendApp.waitFor(() -> Lushu.getById(picked.getId()).isDisplay());
        View quickNav = chooser.findViewById(R.id.quick_nav_btn);
        int[] at = new int[2];
        quickNav.getLocationInWindow(at);
        assertTrue("quick navigation at y " + at[1] + " of " + quickNav.getRootView().getHeight() + ", " + quickNav.getHeight() + " px high",
                quickNav.getHeight() > 0 && at[1] + quickNav.getHeight() <= quickNav.getRootView().getHeight());
        ScreenControlsJobsTest.tap(quickNav);
        assertTrue(chooser.isFinishing());
        assertEquals(android.app.Activity.RESULT_OK, shadowOf(chooser).getResultCode());
        assertEquals((long) picked.getId(), shadowOf(chooser).getResultIntent().getLongExtra("lushu_id", 0));
        shadowOf(sport).receiveResult(opened, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
        StartApp.run(500);
        assertEquals(drawn + 1, lines(baidu).size()); // the picked route drawn beside the one displayed before
        // With the route plan shown, the route chooser and the tool box ask for it to be finished first, and open nothing.
        for (int id : new int[]{R.id.road_book_btn, R.id.tool_box_btn}) {
            ShadowToast.reset();
            ScreenControlsJobsTest.tap(sport.findViewById(id));
            assertEquals(sport.getString(R.string.map_nav_plan_first), ShadowToast.getTextOfLatestToast());
        }
        assertNull(shadowOf(sport).getNextStartedActivity());
        assertFalse(shadowOf(App.getInstance()).getLatestPopupWindow().isShowing());
        assertTrue(sport.findViewById(R.id.center_location_icon).isShown() && sport.findViewById(R.id.map_nav_info_view).isShown());

        // The map switch, on a new sport screen (the Baidu map, the default) with the dashboard down: its red dot shows until a
        // tap on it opens the map popup; there a tap on the Baidu choice already picked (by mistake) changes nothing, and a tap on
        // OSM's changes the sport map to OSM, which the next sport screen opens on, without the red dot.
        sport.finish();
        final SportActivity onBaidu = openWithRoutes();
        tapGuideAway(onBaidu);
        dragThumb(onBaidu, 250);
        final Fragment baiduMap = onBaidu.getSupportFragmentManager().findFragmentById(R.id.map_container);
        assertTrue(String.valueOf(baiduMap), baiduMap instanceof im.xingzhe.fragment.BaiduMapFragment);
        assertTrue("the map switch and its red dot show", onBaidu.findViewById(R.id.badge_view).isShown());
        ScreenControlsJobsTest.tap(onBaidu.findViewById(R.id.change_map_tile_btn));
        assertFalse(onBaidu.findViewById(R.id.badge_view).isShown());
        assertFalse(((BaseSharedPreference) AppSettings.getInstance()).getBoolean("sport_switch_map_red_hot", true));
        final android.widget.PopupWindow popup = shadowOf(App.getInstance()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        StartApp.run(500); // the popup fades in
        android.support.v7.widget.RecyclerView tiles = popup.getContentView().findViewById(R.id.rv_map);
        ScreenControlsJobsTest.tap(tiles.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.ll_choose_map)); // Baidu's, picked
        StartApp.run(500);
        assertTrue(popup.isShowing());
        assertTrue(baiduMap == onBaidu.getSupportFragmentManager().findFragmentById(R.id.map_container));
        ScreenControlsJobsTest.tap(tiles.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ll_choose_map)); // OSM's
        final Object control = onBaidu.getSupportFragmentManager().findFragmentByTag("mapControl");
        BackendApp.waitFor(() -> onBaidu.getSupportFragmentManager().findFragmentById(R.id.map_container) instanceof im.xingzhe.fragment.OsmMapFragment
                && (Boolean) ReflectionHelpers.getField(control, "mapReady"));
        assertFalse(popup.isShowing());
        assertEquals(2, ((BaseSharedPreference) AppSettings.getInstance()).getInt("map_choose_type", 1));
        onBaidu.finish();
        final SportActivity osm = openWithRoutes();
        assertTrue(osm.getSupportFragmentManager().findFragmentById(R.id.map_container) instanceof im.xingzhe.fragment.OsmMapFragment);
        assertEquals(View.GONE, osm.findViewById(R.id.badge_view).getVisibility());
        // Back to Baidu by finger taps: the Baidu map opens where the OSM map stood (its centre is GCJ-02), and the rider's
        // next fix, 200 m off it, shows the dot on the map (the screen is in free mode, so neither map follows the rider).
        final Object control2 = osm.getSupportFragmentManager().findFragmentByTag("mapControl");
        BackendApp.waitFor(() -> (Boolean) ReflectionHelpers.getField(control2, "mapReady"));
        dragThumb(osm, 250);
        LatLng stood = CoordinateTransform.toWgs84(((BaseMapFragment) osm.getSupportFragmentManager().findFragmentById(R.id.map_container)).getCenter());
        LatLng rider = new LatLng(stood.latitude + 0.001, stood.longitude - 0.002);
        riderAt(rider.latitude, rider.longitude);
        ScreenControlsJobsTest.tap(osm.findViewById(R.id.change_map_tile_btn));
        StartApp.run(500); // the popup fades in
        ScreenControlsJobsTest.tap(((android.support.v7.widget.RecyclerView) shadowOf(App.getInstance()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.rv_map)).findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.ll_choose_map));
        BackendApp.waitFor(() -> osm.getSupportFragmentManager().findFragmentById(R.id.map_container) instanceof im.xingzhe.fragment.BaiduMapFragment
                && (Boolean) ReflectionHelpers.getField(control2, "mapReady"));
        assertEquals(1, ((BaseSharedPreference) AppSettings.getInstance()).getInt("map_choose_type", 2));
        com.baidu.mapapi.map.MapView shown = osm.findViewById(R.id.mapView);
        LatLng centre = CoordinateTransform.bd09ToWgs84(shown.getMap().getMapStatus().target);
        riderAt(rider.latitude, rider.longitude);
        com.baidu.mapapi.map.MyLocationData dot = shown.getMap().getLocationData();
        Point dotAt = shown.getMap().getProjection().toScreenLocation(new LatLng(dot.latitude, dot.longitude));
        String seen = "OSM stood at " + stood + ", Baidu at " + centre + " (" + metres(stood, centre) + " m), dot at " + dotAt + " of " + shown.getWidth() + "x" + shown.getHeight();
        assertEquals(seen, 0, metres(stood, centre), 5);
        assertTrue(seen, new android.graphics.Rect(0, 0, shown.getWidth(), shown.getHeight()).contains(dotAt.x, dotAt.y));
        osm.finish(); // each test starts with fresh settings (BackendApp), so the OSM choice is not carried to later tests
    }

    /** A drag moves the ride map. With the rider in China on the Baidu map, a long press on it sets a destination; its quick route
     *  comes from Baidu's directions (the stand-in's), is stored and shown, starts at the rider and ends at the pressed point (within
     *  5 m each, as stored and as drawn), and its end points are looked up in the geocoder (which knows no names here). */
    @Test
    public void routesToPressedDestination() throws Exception {
        AppSettings.getInstance().setCurLocationInfo(30.0, 120.0, "Lake"); // the rider's location, as the app's polling stores it
        final SportActivity sport = Robolectric.buildActivity(SportActivity.class,
                new Intent(App.getInstance(), SportActivity.class)).setup().get();
        sport.onEnterAnimationComplete();
        BackendApp.waitFor(() -> sport.findViewById(R.id.mapView) != null && sport.findViewById(R.id.mapView).getWidth() > 0);
        View map = sport.findViewById(R.id.mapView);
        riderAt(30.0, 120.0); // the fix there, in China: the route is asked of Baidu's directions, not Google's
        long t = SystemClock.uptimeMillis();
        // Once the first-run guide is tapped away, a drag on the map's open part (right of its buttons, under the
        // search bar) moves the map.
        tapGuideAway(sport);
        com.baidu.mapapi.model.LatLng before = ((com.baidu.mapapi.map.MapView) map).getMap().getMapStatus().target;
        int[] drag = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < drag.length; i++) {
            sport.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(t, t + i * 50, drag[i], 250, 125 + Math.min(i, 2) * 50, 0));
        }
        assertTrue("centre " + before, ((com.baidu.mapapi.map.MapView) map).getMap().getMapStatus().target.latitude > before.latitude + 0.0005);
        float x = map.getWidth() / 2f + 150, y = map.getHeight() / 2f - 150;
        BaiduMap baidu = ((com.baidu.mapapi.map.MapView) map).getMap();
        LatLng picked = CoordinateTransform.bd09ToWgs84(baidu.getProjection().fromScreenLocation(new Point((int) x, (int) y)));
        map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        ShadowSystemClock.advanceBy(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
        shadowOf(Looper.getMainLooper()).idle();
        map.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        assertEquals(View.VISIBLE, sport.findViewById(R.id.quick_navi_btn).getVisibility());

        sport.findViewById(R.id.quick_navi_btn).performClick();
        BackendApp.waitFor(() -> Lushu.count(Lushu.class) == 1);
        Lushu route = Lushu.listAll(Lushu.class).get(0);
        BackendApp.waitFor(() -> LushuPoint.getByLushuId(route.getId()).size() >= 2);
        StartApp.run(500); // the geocoder answers the start, then the end
        assertEquals(sport.getString(R.string.lushu_title_default), Lushu.getById(route.getId()).getTitle());
        assertEquals(Lushu.TYPE_BAIDU, Lushu.getById(route.getId()).getSourceType()); // parsed from Baidu's reply
        List<LushuPoint> points = LushuPoint.getByLushuId(route.getId());
        List<List<LatLng>> drawn = lines(baidu);
        List<LatLng> line = drawn.get(drawn.size() - 1); // the drawn route, in Baidu's coordinates
        LatLng rider = new LatLng(30.0, 120.0), start = points.get(0).getLatLng(), end = points.get(points.size() - 1).getLatLng(),
                drawnStart = CoordinateTransform.bd09ToWgs84(line.get(0)), drawnEnd = CoordinateTransform.bd09ToWgs84(line.get(line.size() - 1));
        String seen = "picked " + picked + ", stored " + start + " to " + end + ", drawn " + drawnStart + " to " + drawnEnd;
        assertEquals(seen, 0, metres(rider, start), 5);
        assertEquals(seen, 0, metres(picked, end), 5);
        assertEquals(seen, 0, metres(rider, drawnStart), 5);
        assertEquals(seen, 0, metres(picked, drawnEnd), 5);
    }

    /** The points of each line drawn on the Baidu map, in Baidu coordinates, in the map's order. */
    public static List<List<LatLng>> lines(BaiduMap map) {
        List<List<LatLng>> lines = new ArrayList<>();
        for (Object overlay : new ArrayList<>((List<?>) ReflectionHelpers.getField(map, "overlays"))) {
            if (overlay instanceof Polyline) lines.add(ReflectionHelpers.getField(overlay, "points"));
        }
        return lines;
    }

    /** The metres between two WGS-84 points. */
    public static double metres(LatLng a, LatLng b) {
        float[] d = new float[1];
        Location.distanceBetween(a.latitude, a.longitude, b.latitude, b.longitude, d);
        return d[0];
    }

    /** On the ride map with real text, Baidu in a 320x470 window and then OSM (which opens at the zoom the screen asks for) in a
     *  360x640dp one, the buttons beside the dashboard as the screen opens take a finger: Zoom in and Zoom out step the map's zoom
     *  by one each way, the location button switches its mode and the team button asks a signed-out rider to sign in; with the
     *  dashboard dragged down by its thumb, the altitude button shows the displayed route's chart, then hides it. Signed in, the
     *  team button says there is no club or event to show, and once the rider has one of each it lists both; a pick of the event
     *  turns its team locations on. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void mapButtonsTakeFingerTaps() throws Exception {
        saveRoute();
        for (int mapType : new int[]{1, 2}) {
            RuntimeEnvironment.setQualifiers(mapType == 1 ? "w320dp-h470dp" : "w360dp-h640dp");
            ((BaseSharedPreference) AppSettings.getInstance()).putValue("map_choose_type", mapType);
            final SportActivity sport = openWithRoutes();
            final MapControlFragment control = (MapControlFragment) sport.getSupportFragmentManager().findFragmentByTag("mapControl");
            final BaseMapFragment map = (BaseMapFragment) sport.getSupportFragmentManager().findFragmentById(R.id.map_container);
            if (mapType == 2) {
                assertEquals(17f, map.getZoomLevel(), 0f);
            }
            tapGuideAway(sport);
            // Zoom in tapped once too often, then out again
            for (final int button : new int[]{R.id.zoomIn, R.id.zoomIn, R.id.zoomOut}) {
                final float zoom = map.getZoomLevel();
                ScreenControlsJobsTest.tap(sport.findViewById(button));
                BackendApp.waitFor(() -> map.getZoomLevel() == zoom + (button == R.id.zoomIn ? 1 : -1));
            }
            int mode = control.getMode();
            ScreenControlsJobsTest.tap(sport.findViewById(R.id.location_btn));
            assertTrue("mode " + mode, control.getMode() != mode);
            shadowOf(App.getInstance()).clearNextStartedActivities();
            ScreenControlsJobsTest.tap(sport.findViewById(R.id.team_loc_btn));
            assertEquals(AccountNumLoginActivity.class.getName(), shadowOf(App.getInstance()).getNextStartedActivity().getComponent().getClassName());

            final View chart = sport.findViewById(R.id.altitude_chart_view);
            assertEquals(View.GONE, chart.getVisibility());
            dragThumb(sport, 250); // the dashboard down; the altitude button shows
            final View chartButton = sport.findViewById(R.id.altitude_chart_btn);
            BackendApp.waitFor(() -> chartButton.isShown() && chartButton.getAlpha() == 1f);
            ScreenControlsJobsTest.tap(sport.findViewById(R.id.altitude_chart_btn));
            BackendApp.waitFor(() -> chart.isShown() && chart.getTranslationY() == 0);
            ScreenControlsJobsTest.tap(sport.findViewById(R.id.altitude_chart_btn));
            BackendApp.waitFor(() -> chart.getVisibility() == View.GONE);
            dragThumb(sport, -250); // the dashboard back up, as the next opening finds it
            sport.finish();
        }

        // Signed in with no club or event, the first tap on the team button says there is none
        long me = BackendApp.signUp("Team rider").getUid();
        final SportActivity alone = openWithRoutes();
        tapGuideAway(alone);
        ScreenControlsJobsTest.tap(alone.findViewById(R.id.team_loc_btn));
        BackendApp.waitFor(() -> alone.getString(R.string.map_none_clue_found).equals(ShadowToast.getTextOfLatestToast()));
        alone.finish();
        // With a club and an event of the rider's, the team button lists both; a pick of the event turns its locations on
        backend.Store st = BackendApp.server.store();
        long club = st.clubs.add(backend.Store.obj("title", "Hill club", "captain_id", me, "status", 1)).getLongValue("id");
        st.set("club_members:" + club).add(me);
        long event = st.events.add(backend.Store.obj("activityTitle", "Dawn loop", "activityUserId", me)).getLongValue("activityId");
        st.set("event_users:" + event).add(me);
        ActivityController<SportActivity> screen = Robolectric.buildActivity(SportActivity.class, new Intent(App.getInstance(), SportActivity.class)).setup();
        final SportActivity sport = screen.get();
        sport.onEnterAnimationComplete();
        final Field teams = MapControlFragment.class.getDeclaredField("teamList");
        teams.setAccessible(true);
        final Object control = sport.getSupportFragmentManager().findFragmentByTag("mapControl");
        BackendApp.waitFor(() -> !((List<?>) teams.get(control)).isEmpty());
        tapGuideAway(sport);
        ScreenControlsJobsTest.tap(sport.findViewById(R.id.team_loc_btn));
        ListView rows = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        StringBuilder seen = new StringBuilder();
        for (int i = 0; i < rows.getChildCount(); i++) {
            TextView id = rows.getChildAt(i).findViewById(R.id.id_view);
            seen.append(((TextView) rows.getChildAt(i).findViewById(R.id.title_view)).getText()).append(id != null && id.isShown() ? " " + id.getText() : "").append("; ");
        }
        assertEquals("不显示队友位置; 活动; Dawn loop #" + event + "; 俱乐部; Hill club #" + club + "; ", seen.toString());
        ScreenControlsJobsTest.tap(rows.getChildAt(2));
        StartApp.run(500); // the row's pressed state shows, then it is picked
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(event, AppSettings.getInstance().getEventId());
        assertEquals(2, AppSettings.getInstance().getEventType());
        screen.pause().stop().destroy(); // its team locations poll no more
    }

    /** On the Baidu map and on OSM, with the dashboard dragged down and the rider's fix at the lake, a checked place ("Wheel works")
     *  and an unchecked one ("Gear garage") from the server near it both get a marker; a tap on each shows the panel with one header,
     *  its own title and its distance from the fix. A tap on the map between them (by mistake) closes the panel. */
    @Test
    public void placeMarkersShowOneHeaderWithDistance() throws Exception {
        RuntimeEnvironment.setQualifiers("w480dp-h800dp");
        backend.Store st = BackendApp.server.store();
        st.places.add(backend.Store.obj("title", "Wheel works", "latitude", 30.0015, "longitude", 120.0, "user_id", 0, "checked", 1, "level", 0));
        st.places.add(backend.Store.obj("title", "Gear garage", "latitude", 30.0, "longitude", 120.0019, "user_id", 0, "checked", 0, "level", 0));
        AppSettings.getInstance().setCurLocationInfo(30.0, 120.0, "Lake");
        App.getInstance().initImageLoader(App.getInstance()); // as LaunchActivity's initServices does
        shadowOf(App.getInstance()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf((LocationManager) App.getInstance().getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        for (int mapType : new int[]{1, 2}) {
            ((BaseSharedPreference) AppSettings.getInstance()).putValue("map_choose_type", mapType);
            ActivityController<SportActivity> screen = Robolectric.buildActivity(SportActivity.class, new Intent(App.getInstance(), SportActivity.class)).setup();
            final SportActivity sport = screen.get();
            sport.onEnterAnimationComplete();
            BackendApp.waitFor(() -> sport.findViewById(R.id.mapView) != null && sport.findViewById(R.id.mapView).getWidth() > 0);
            tapGuideAway(sport);
            dragThumb(sport, 250); // the dashboard down
            riderAt(30.0, 120.0);
            final Field poiMarkers = BaseMapFragment.class.getDeclaredField("poiMarkers");
            poiMarkers.setAccessible(true);
            final Map<?, ?> markers = (Map<?, ?>) poiMarkers.get(sport.getSupportFragmentManager().findFragmentById(R.id.map_container));
            for (int k = 0; k < 20 && markers.size() < 2; k++) {
                StartApp.run(500); // the map asks for its places half a second after it settles
            }
            assertEquals("map " + mapType, 2, markers.size());
            View panel = sport.findViewById(R.id.marker_car_shop);
            String[] titles = {"Wheel works", "Gear garage"};
            for (int i = 0; i < 2; i++) {
                Place place = tapPlaceMarker(sport, markers, titles[i]);
                BackendApp.waitFor(() -> panel.isShown());
                riderAt(30.0, 120.0); // the next fix reaches the panel
                // one header: the place's own title and its distance from the fix (which reaches the app in GCJ-02 and the panel
                // back in WGS-84, within a metre or two)
                double metres = GeoUtils.getDistance(new com.baidu.mapapi.model.LatLng(30.0, 120.0), place.getLatLng());
                String prefix = sport.getString(R.string.map_bike_shop_distance, "");
                List<String> shown = new ArrayList<>(), header = new ArrayList<>();
                StartApp.collect(panel, shown);
                for (String text : shown) {
                    if (text.equals(titles[0]) || text.equals(titles[1]) || text.startsWith(prefix)) header.add(text);
                }
                String seen = "map " + mapType + ": " + header + ", " + Math.round(metres) + " m";
                assertEquals(seen, 2, header.size());
                assertEquals(seen, titles[i], header.get(0));
                assertEquals(seen, metres, Double.parseDouble(header.get(1).substring(prefix.length())), 2);
                if (i == 0) { // a tap on the open map closes the panel
                    View mapView = sport.findViewById(R.id.mapView);
                    tapAt(sport, mapView, mapView.getWidth() / 2f + 150, mapView.getHeight() / 2f - 250);
                    StartApp.run(500); // the panel slides away
                    assertFalse(panel.isShown());
                }
            }
            screen.pause().stop().destroy();
        }
    }

    /** A GPS fix of the rider, as the location client receives it every 2 s. */
    public static void riderAt(double lat, double lng) throws InterruptedException {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        fix.setAccuracy(5);
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf((LocationManager) App.getInstance().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        StartApp.run(2000);
    }

    /** A finger's tap on the marker of the place with this title among the map's place markers; that place. */
    public static Place tapPlaceMarker(SportActivity sport, Map<?, ?> markers, String title) throws InterruptedException {
        for (Map.Entry<?, ?> e : markers.entrySet()) {
            Place place = (Place) ((MapPOI) e.getKey()).getExtObject();
            if (title.equals(place.getTitle())) {
                tapMarker(sport, e.getValue());
                return place;
            }
        }
        throw new AssertionError("no marker of " + title);
    }

    /** A finger's tap on a place marker of the map (Baidu's or OSM's), just above the point it marks. */
    private static void tapMarker(SportActivity sport, Object marker) throws InterruptedException {
        View map = sport.findViewById(R.id.mapView);
        android.graphics.Point p;
        if (marker instanceof com.baidu.mapapi.map.Marker) {
            p = ((com.baidu.mapapi.map.MapView) map).getMap().getProjection().toScreenLocation(((com.baidu.mapapi.map.Marker) marker).getPosition());
        } else {
            View window = sport.getWindow().getDecorView(); // drawn once, as the markers' hit areas come from their drawing
            window.draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(window.getWidth(), window.getHeight(), android.graphics.Bitmap.Config.ARGB_8888)));
            p = ((org.osmdroid.views.MapView) map).getProjection().toPixels(((org.osmdroid.views.overlay.Marker) marker).getPosition(), null);
        }
        tapAt(sport, map, p.x, p.y - 3);
    }

    /** A finger's tap through the window at (x, y) of the view; the map takes it once no double tap follows. */
    private static void tapAt(SportActivity sport, View view, float x, float y) throws InterruptedException {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        View window = sport.getWindow().getDecorView();
        long t = SystemClock.uptimeMillis();
        window.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, at[0] + x, at[1] + y, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, at[0] + x, at[1] + y, 0));
        StartApp.run(500);
    }

    /** The sport screen as the main tab's sport button starts it, once the displayed routes have loaded (they load once
     *  the map is ready; the altitude tool needs them). */
    private static SportActivity openWithRoutes() throws Exception {
        final SportActivity sport = Robolectric.buildActivity(SportActivity.class,
                new Intent(App.getInstance(), SportActivity.class)).setup().get();
        sport.onEnterAnimationComplete();
        final Field routes = MapControlFragment.class.getDeclaredField("lushus");
        routes.setAccessible(true);
        final Fragment mapControl = sport.getSupportFragmentManager().findFragmentByTag("mapControl");
        BackendApp.waitFor(() -> routes.get(mapControl) != null);
        return sport;
    }

    /** The first-run guide over the screen, tapped away page by page. */
    private static void tapGuideAway(SportActivity sport) {
        for (int i = 0; i < 5 && sport.findViewById(R.id.guide_root) != null; i++) {
            long t = SystemClock.uptimeMillis();
            sport.findViewById(R.id.guide_root).dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** A finger's drag of the dashboard's thumb by dy, through the window; the dashboard then settles. */
    private static void dragThumb(SportActivity sport, int dy) throws InterruptedException {
        View thumb = sport.findViewById(R.id.thumb_bar);
        int[] at = new int[2];
        thumb.getLocationInWindow(at);
        float x = at[0] + thumb.getWidth() / 2f, y = at[1] + thumb.getHeight() / 2f;
        View window = sport.getWindow().getDecorView();
        long t = SystemClock.uptimeMillis();
        window.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            window.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, x, y + dy * i / 10f, 0));
        }
        window.dispatchTouchEvent(MotionEvent.obtain(t, t + 220, MotionEvent.ACTION_UP, x, y + dy, 0));
        StartApp.run(1000);
    }

    /**
     * Riding the stored route with a fix every 10 m, each prompt names the corner ahead ("turn
     * right", then "turn left") with its turn and the distance left to it, and none follows the
     * last corner; again when the fixes are lost around each corner, so that the next comes after it.
     */
    @Test
    @Config(instrumentedPackages = "im.xingzhe.nav")
    public void navigationPromptsEachTurnAhead() throws Exception {
        long lushuId = saveRoute();
        final List<Object[]> prompts = new ArrayList<>();
        final int[] fix = {0};
        NavServiceConnector.getInstance().addListener(new NavigationServiceCallback.Stub() {
            public void onStart() {
            }

            public void onStop() {
            }

            public void onStatusChanged(int status) {
            }

            public void onPrompt(int event, String eventDesc, double remains) {
                prompts.add(new Object[]{fix[0], event, eventDesc, remains});
            }

            public void onStepEnter(RouteStep currentStep) {
            }

            public void onStepLeave(RouteStep previousStep) {
            }
        });
        Intent bind = new Intent(App.getInstance(), NavigationService.class).putExtra("play_voice", false);
        NavigationService service = Robolectric.buildService(NavigationService.class, bind).create().get();
        shadowOf(App.getInstance()).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName(App.getInstance(), NavigationService.class), service.onBind(bind));
        LocationManager gps = (LocationManager) App.getInstance().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(gps).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        assertTrue(SystemLocationManager.getInstance().start());
        Field calcThread = NavEngine.class.getDeclaredField("calcThread");
        calcThread.setAccessible(true);
        Looper calc = ((HandlerThread) calcThread.get(NavEngine.getInstance())).getLooper();
        // the second ride has no fixes from 30 m before the first corner (the 40th) to 70 m after it, off the
        // passed leg, and from 30 m before the second (the 80th) to 40 m after it, still near the passed leg
        for (int[] lost : new int[][]{{0, 0, 0, 0}, {37, 47, 77, 84}}) {
            prompts.clear();
            NavServiceConnector.getInstance().startFromLushu(lushuId, false);
            BackendApp.waitFor(() -> NavServiceConnector.getInstance().isNavigating());
            List<double[]> track = track();
            for (fix[0] = 0; fix[0] < track.size() - 1; fix[0]++) {
                ShadowSystemClock.advanceBy(Duration.ofMillis(1500));
                if ((fix[0] < lost[0] || fix[0] >= lost[1]) && (fix[0] < lost[2] || fix[0] >= lost[3])) {
                    Location location = new Location(LocationManager.GPS_PROVIDER);
                    location.setLatitude(track.get(fix[0])[0]);
                    location.setLongitude(track.get(fix[0])[1]);
                    location.setSpeed(10);
                    location.setAccuracy(5);
                    location.setTime(System.currentTimeMillis());
                    location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
                    shadowOf(gps).simulateLocation(location);
                }
                shadowOf(Looper.getMainLooper()).idle(); // the fix reaches the engine
                shadowOf(calc).idle(); // the engine weighs it
                shadowOf(Looper.getMainLooper()).idle(); // its prompts go out
            }
            BackendApp.waitFor(() -> !NavServiceConnector.getInstance().isNavigating()); // arrived
            assertEachPromptNamesTheCornerAhead(prompts);
        }
    }

    /** Each prompt with a distance is of the corner ahead, in its words and turn, at the distance to it (within 30 m). */
    private static void assertEachPromptNamesTheCornerAhead(List<Object[]> prompts) {
        StringBuilder seen = new StringBuilder();
        for (Object[] prompt : prompts) {
            seen.append(prompt[0]).append(':').append(prompt[1]).append(' ').append(prompt[2]).append(' ').append(Math.round((Double) prompt[3])).append("; ");
        }
        int named = 0;
        for (Object[] prompt : prompts) {
            int at = (Integer) prompt[0] * 10;
            double remains = (Double) prompt[3];
            if (remains < 0) {
                continue; // a new leg entered
            }
            int corner = at < 400 ? 400 : 800;
            assertTrue(seen.toString(), at < 800 && Math.abs(remains - (corner - at)) < 30);
            assertEquals(seen.toString(), corner == 400 ? "turn right" : "turn left", prompt[2]);
            if (named++ > 0) { // the first, on setting out, has the turn type of the leg it starts on
                assertEquals(seen.toString(), corner == 400 ? Route.TURN_TYPE_RIGHT : Route.TURN_TYPE_LEFT, (int) (Integer) prompt[1]);
            }
        }
        assertTrue(seen.toString(), named > 10);
    }
}
