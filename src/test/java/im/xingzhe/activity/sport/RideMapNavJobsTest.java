package im.xingzhe.activity.sport;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import im.xingzhe.App;
import im.xingzhe.R;
import im.xingzhe.StartApp;
import im.xingzhe.activity.map.LushuChooserActivity;
import im.xingzhe.model.database.Lushu;
import im.xingzhe.model.database.LushuPoint;
import im.xingzhe.mvp.BackendApp;
import im.xingzhe.mvp.view.sport.MapControlFragment;
import im.xingzhe.nav.NavServiceConnector;
import im.xingzhe.nav.json.Route;
import im.xingzhe.nav.json.RouteStep;
import im.xingzhe.service.NavigationService;
import im.xingzhe.service.NavigationServiceCallback;
import im.xingzhe.settings.SystemLocationManager;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The ride map's tools and navigation along a stored route. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BackendApp.class)
public class RideMapNavJobsTest {

    /** A displayed route of 41 points 20 m apart: 260 m north, 260 m east, 280 m north. */
    private static long saveRoute() {
        Lushu lushu = new Lushu();
        lushu.setTitle("Three legs");
        lushu.setDistance(800);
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
        double dLat = 20 / 111195.0, dLng = 20 / (111195.0 * Math.cos(Math.toRadians(30)));
        List<double[]> track = new ArrayList<>();
        double lat = 30, lng = 120;
        for (int i = 0; i <= 40; i++) {
            track.add(new double[]{lat, lng});
            if (i < 13 || i >= 26) {
                lat += dLat;
            } else {
                lng += dLng;
            }
        }
        return track;
    }

    /** Before any navigation, the tool box, route book and altitude buttons open their tools. */
    @Test
    public void mapToolsOpenBeforeNavigation() throws Exception {
        saveRoute();
        // As the main tab's sport button starts it.
        final SportActivity sport = Robolectric.buildActivity(SportActivity.class,
                new Intent(App.getInstance(), SportActivity.class)).setup().get();
        sport.onEnterAnimationComplete();
        // The displayed routes load once the map is ready; the altitude tool needs them.
        final Field routes = MapControlFragment.class.getDeclaredField("lushus");
        routes.setAccessible(true);
        final Fragment mapControl = sport.getSupportFragmentManager().findFragmentByTag("mapControl");
        BackendApp.waitFor(() -> routes.get(mapControl) != null);

        sport.findViewById(R.id.tool_box_btn).performClick();
        assertTrue(shadowOf(App.getInstance()).getLatestPopupWindow().isShowing());

        sport.findViewById(R.id.road_book_btn).performClick();
        assertEquals(LushuChooserActivity.class.getName(), shadowOf(sport).getNextStartedActivity().getComponent().getClassName());

        sport.findViewById(R.id.altitude_chart_btn).performClick();
        BackendApp.waitFor(() -> sport.findViewById(R.id.altitude_chart_view).getVisibility() == View.VISIBLE);
        for (int i = 0; i < ShadowToast.shownToastCount(); i++) {
            assertFalse(ShadowToast.showedToast(sport.getString(R.string.map_nav_plan_first)));
        }
    }

    /** A long press on the ride map sets a destination; its quick route comes from the stand-in's directions, is
     *  stored and shown, and its end points are looked up in the geocoder (which knows no names here). */
    @Test
    public void routesToPressedDestination() throws Exception {
        final SportActivity sport = Robolectric.buildActivity(SportActivity.class,
                new Intent(App.getInstance(), SportActivity.class)).setup().get();
        sport.onEnterAnimationComplete();
        BackendApp.waitFor(() -> sport.findViewById(R.id.mapView) != null && sport.findViewById(R.id.mapView).getWidth() > 0);
        View map = sport.findViewById(R.id.mapView);
        long t = SystemClock.uptimeMillis();
        float x = map.getWidth() / 2f + 150, y = map.getHeight() / 2f - 150;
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
    }

    /**
     * Riding the stored route with fixes from the GPS, the prompts name each turn ("turn right",
     * then "turn left") with the distance left to it, and the 45 m advance prompt comes before
     * the corner.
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
        NavServiceConnector.getInstance().startFromLushu(lushuId, false);
        BackendApp.waitFor(() -> NavServiceConnector.getInstance().isNavigating());

        LocationManager gps = (LocationManager) App.getInstance().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(gps).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        assertTrue(SystemLocationManager.getInstance().start());
        List<double[]> track = track();
        for (fix[0] = 0; fix[0] < track.size() - 1; fix[0]++) {
            ShadowSystemClock.advanceBy(Duration.ofMillis(1500));
            Location location = new Location(LocationManager.GPS_PROVIDER);
            location.setLatitude(track.get(fix[0])[0]);
            location.setLongitude(track.get(fix[0])[1]);
            location.setSpeed(10);
            location.setAccuracy(5);
            location.setTime(System.currentTimeMillis());
            location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
            shadowOf(gps).simulateLocation(location);
            Thread.sleep(30);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The corners are the 14th and 27th fixes (index 13 and 26).
        assertPromptedAhead(prompts, "turn right", Route.TURN_TYPE_RIGHT, 13);
        assertPromptedAhead(prompts, "turn left", Route.TURN_TYPE_LEFT, 26);
    }

    /** A prompt with the turn's words, 20 to 80 m before the corner, that tells that distance. */
    private static void assertPromptedAhead(List<Object[]> prompts, String words, int turn, int corner) {
        for (Object[] prompt : prompts) {
            int fix = (Integer) prompt[0];
            double remains = (Double) prompt[3];
            if (words.equals(prompt[2]) && (Integer) prompt[1] == turn && fix >= corner - 4 && fix < corner
                    && Math.abs(remains - (corner - fix) * 20) < 10) {
                return;
            }
        }
        StringBuilder seen = new StringBuilder();
        for (Object[] prompt : prompts) {
            seen.append(prompt[0]).append(':').append(prompt[1]).append(' ').append(prompt[2]).append(' ').append(Math.round((Double) prompt[3])).append("; ");
        }
        throw new AssertionError("no " + words + " prompt ahead of fix " + corner + ": " + seen);
    }
}
