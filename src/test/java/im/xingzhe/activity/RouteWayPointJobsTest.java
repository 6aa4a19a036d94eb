package im.xingzhe.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.poi.PoiSearch;

import backend.Store;
import im.xingzhe.R;
import im.xingzhe.StartApp;
import im.xingzhe.activity.map.BaiduLushuCreateMultiMapActivity;
import im.xingzhe.activity.map.MultiMapPointSelectActivity;
import im.xingzhe.databinding.RouteInfoHeaderBinding;
import im.xingzhe.fragment.LushuListFragment;
import im.xingzhe.model.database.Lushu;
import im.xingzhe.model.database.LushuPoint;
import im.xingzhe.model.json.BiciLatlng;
import im.xingzhe.model.lushu.WayPoint;
import im.xingzhe.model.map.GeoPoint;
import im.xingzhe.model.map.IGeoPoint;
import im.xingzhe.mvp.BackendApp;
import im.xingzhe.mvp.view.activity.MainTabActivity;
import im.xingzhe.mvp.view.activity.RouteInfoActivity;
import im.xingzhe.mvp.view.adapter.LushuCommentAdapter;
import im.xingzhe.settings.AppSettings;
import im.xingzhe.util.AppUtils;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The route creator of the Routes tab's Create dialog, over the Baidu search and direction stand-ins. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BackendApp.class)
public class RouteWayPointJobsTest {

    /** The search stand-ins' places stay in statics: the next test's searches must not find them. */
    private Thread clock;

    @After
    public void stopClock() throws Exception {
        if (clock != null) {
            clock.interrupt();
        }
        forgetPlaces();
    }

    static void forgetPlaces() throws Exception {
        Field places = PoiSearch.class.getDeclaredField("places");
        places.setAccessible(true);
        ((List<?>) places.get(null)).clear();
    }

    /** A place in the current city that the Baidu searches know, at a WGS-84 point (they hold it in BD09). */
    static IGeoPoint place(String name, String address, double lat, double lng) {
        IGeoPoint bd = GeoPoint.fromEarth(lat, lng).toBaidu();
        PoiInfo p = new PoiInfo();
        p.name = name;
        p.address = address;
        p.city = "Lake City";
        p.location = new LatLng(bd.getLatitude(), bd.getLongitude());
        PoiSearch.addPlace(p);
        return bd;
    }

    private static double metres(IGeoPoint a, IGeoPoint b) {
        return Math.round(Store.distance(a.getLatitude(), a.getLongitude(), b.getLatitude(), b.getLongitude()));
    }

    /** Create → Normal: an empty search asks for a name; "Lake" lists two places and the gate is picked; Confirm with it
     *  alone saves nothing; Add opens the map picker with the points so far as labelled markers (again, left, with all
     *  three); a point picked there by a drag in the map's middle that brings the cafe under the pin (with its address)
     *  and the pier searched, picked and removed leave the gate and the map point, whose addresses start and end the
     *  saved route, with a title and the directions' distance. Its page shows them, and uploaded from My routes the
     *  stand-in holds its two way points and start. */
    @Test
    public void createsRouteFromSearchedAndPickedPoints() throws Exception {
        AccountAndHistoryJobsTest.signIn("waypoints@example.org");
        AppSettings.getInstance().setCurLocationInfo(30.0, 120.0, "Lake City");
        IGeoPoint gate = place("Lake gate", "1 Lake Road", 30.000, 120.000);
        IGeoPoint hill = place("Hill cafe", "9 Hill Street", 30.0006, 120.0003);
        IGeoPoint pier = place("Lake pier", "5 Lake Road", 30.001, 120.003);

        // the home screen's pull-to-refresh headers run on the clock, whenever their answers come
        clock = BackendApp.tickingClock();
        MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class, new Intent()).setup().visible().get();
        main.switchTabAndSelect(2);
        StartApp.run(500);
        main.findViewById(R.id.createView).performClick();
        StartApp.run(100);
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewById(R.id.normalStyle).performClick();
        final Activity create = Robolectric.buildActivity(BaiduLushuCreateMultiMapActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        EditText search = create.findViewById(R.id.searchText);
        final ListView found = create.findViewById(R.id.poi_result_list);
        final ListView points = create.findViewById(R.id.listView);
        final TextView distance = create.findViewById(R.id.distanceView);

        create.findViewById(R.id.searchBtn).performClick();
        assertTrue(ShadowToast.showedToast(create.getString(R.string.lushu_toast_input_search)));
        search.setText("Lake");
        create.findViewById(R.id.searchBtn).performClick();
        AccountAndHistoryJobsTest.until(() -> found.getCount() == 2);
        assertEquals("Lake gate", ((WayPoint) found.getItemAtPosition(0)).getTitle());
        found.performItemClick(null, 0, 0);
        AccountAndHistoryJobsTest.until(() -> "1 Lake Road".equals(points.getItemAtPosition(0)));
        create.findViewById(R.id.confirmBtn).performClick();
        StartApp.run(500);
        assertFalse(create.isFinishing());
        assertEquals(0, Lushu.count(Lushu.class));

        create.findViewById(R.id.addBtn).performClick();
        Intent toPicker = shadowOf(create).getNextStartedActivity();
        Activity picker = picker(toPicker, new String[]{"Lake gate"}, gate);
        dragUnderPin(picker, picker.findViewById(R.id.pointMarker), hill,
                R.id.mapChangeBtn, R.id.zoomIn, R.id.zoomOut, R.id.searchText, R.id.searchBtn);
        shadowOf(picker).clickMenuItem(R.id.point_select_confirm);
        Intent picked = shadowOf(picker).getResultIntent();
        assertEquals("9 Hill Street", picked.getStringExtra("address"));
        IGeoPoint centre = GeoPoint.fromEarth(picked.getDoubleExtra("latitude", 0), picked.getDoubleExtra("longitude", 0)).toBaidu();
        assertEquals(0, metres(centre, hill), 5);
        shadowOf(create).receiveResult(toPicker, shadowOf(picker).getResultCode(), picked);
        hill = centre; // where the drag left the centre
        search.setText("pier");
        create.findViewById(R.id.searchBtn).performClick();
        AccountAndHistoryJobsTest.until(() -> found.getCount() == 1);
        found.performItemClick(null, 0, 0);
        String three = create.getString(R.string.str_fm_unit_km_with_space, AppUtils.formatDistance(metres(gate, hill) + metres(hill, pier)));
        AccountAndHistoryJobsTest.until(() -> points.getCount() == 3 && "5 Lake Road".equals(points.getItemAtPosition(2))
                && three.equals(distance.getText().toString()));
        assertEquals("9 Hill Street", points.getItemAtPosition(1));
        create.findViewById(R.id.addBtn).performClick(); // opened again and left: nothing added
        toPicker = shadowOf(create).getNextStartedActivity();
        picker(toPicker, new String[]{"Lake gate", "9 Hill Street", "Lake pier"}, gate, hill, pier).onBackPressed();
        shadowOf(create).receiveResult(toPicker, Activity.RESULT_CANCELED, null);
        assertEquals(3, points.getCount());
        points.performItemClick(null, 2, 2);
        String two = create.getString(R.string.str_fm_unit_km_with_space, AppUtils.formatDistance(metres(gate, hill)));
        AccountAndHistoryJobsTest.until(() -> points.getCount() == 2 && two.equals(distance.getText().toString()));
        create.findViewById(R.id.confirmBtn).performClick();
        AccountAndHistoryJobsTest.until(create::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(create).getResultCode());

        List<Lushu> routes = Lushu.listAll(Lushu.class);
        assertEquals(1, routes.size());
        Lushu route = routes.get(0);
        assertEquals("1 Lake Road", route.getStartAddress());
        assertEquals("9 Hill Street", route.getEndAddress());
        assertEquals(metres(gate, hill), route.getDistance(), 0.5);

        // Routes tab, My routes: a tap on its row opens its page; its Upload sends it.
        AccountAndHistoryJobsTest.ticking(30000); // the lists' pull-to-refresh headers run on the clock
        main.findViewById(R.id.rb_lushu_my).performClick();
        final ListView[] mine = new ListView[1];
        AccountAndHistoryJobsTest.until(() -> (mine[0] = localRoutes(main)) != null && mine[0].getAdapter().getCount() == 1);
        mine[0].performItemClick(null, 0, mine[0].getAdapter().getItemId(0));
        RouteInfoActivity page = Robolectric.buildActivity(RouteInfoActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        RecyclerView rows = page.findViewById(R.id.listView);
        rows.measure(0, 0);
        rows.layout(0, 0, 480, 800);
        RouteInfoHeaderBinding header = ((LushuCommentAdapter) rows.getAdapter()).getHeaderBinding();
        header.executePendingBindings();
        assertEquals(route.getTitle(), header.nameText.getText().toString());
        assertFalse(route.getTitle().isEmpty());
        assertEquals(two, header.distanceText.getText().toString());

        mine[0].getAdapter().getView(0, null, mine[0]).findViewById(R.id.tvUpload).performClick();
        Store st = BackendApp.server.store();
        AccountAndHistoryJobsTest.until(() -> st.lushus.first(l -> route.getUuid().equals(l.getString("uuid"))) != null);
        JSONObject held = st.lushus.first(l -> route.getUuid().equals(l.getString("uuid")));
        assertEquals(2, held.getJSONArray("point").size());
        assertEquals("Lake gate", held.getJSONArray("point").getJSONObject(0).getString("title"));
        assertEquals(held.getJSONArray("point").getJSONObject(0).getDoubleValue("lat"), held.getDoubleValue("start_lat"), 0);
    }

    /** Three searched points give two legs: the saved route's bounds hold the track of both. */
    @Test
    public void savesBoundsOfEveryLeg() throws Exception {
        AccountAndHistoryJobsTest.signIn("legs@example.org");
        AppSettings.getInstance().setCurLocationInfo(30.0, 120.0, "Lake City");
        place("Lake gate", "1 Lake Road", 30.000, 120.000);
        place("Hill cafe", "9 Hill Street", 30.0006, 120.0003);
        place("Lake pier", "5 Lake Road", 30.001, 120.003);
        Activity create = Robolectric.buildActivity(BaiduLushuCreateMultiMapActivity.class, new Intent()).setup().get();
        EditText search = create.findViewById(R.id.searchText);
        ListView found = create.findViewById(R.id.poi_result_list), points = create.findViewById(R.id.listView);
        String[][] picks = {{"Lake gate", "1 Lake Road"}, {"Hill cafe", "9 Hill Street"}, {"Lake pier", "5 Lake Road"}};
        for (int i = 0; i < picks.length; i++) {
            final int at = i;
            search.setText(picks[i][0]);
            create.findViewById(R.id.searchBtn).performClick();
            AccountAndHistoryJobsTest.until(() -> found.getCount() == 1);
            found.performItemClick(null, 0, 0);
            AccountAndHistoryJobsTest.until(() -> points.getCount() == at + 1 && picks[at][1].equals(points.getItemAtPosition(at)));
        }
        create.findViewById(R.id.confirmBtn).performClick();
        AccountAndHistoryJobsTest.until(create::isFinishing);

        Lushu route = Lushu.listAll(Lushu.class).get(0);
        double south = 90, west = 180, north = -90, east = -180;
        for (LushuPoint p : LushuPoint.getByLushuId(route.getId())) {
            south = Math.min(south, p.getLatitude());
            north = Math.max(north, p.getLatitude());
            west = Math.min(west, p.getLongitude());
            east = Math.max(east, p.getLongitude());
        }
        assertEquals(south, route.getSouthwestLat(), 1e-9);
        assertEquals(west, route.getSouthwestLng(), 1e-9);
        assertEquals(north, route.getNortheastLat(), 1e-9);
        assertEquals(east, route.getNortheastLng(), 1e-9);
    }

    /** A drag that starts in the middle of the screen's map and brings the (BD09) point under it, the finger lifted a
     *  moment later; the pin lies over that middle, and the screen's controls in its window off it. */
    static void dragUnderPin(Activity screen, View pin, IGeoPoint bd, int... controls) throws Exception {
        View window = screen.getWindow().getDecorView();
        MapView mapView = ClubEventJobsTest.find(window, MapView.class);
        Rect map = ScreenControlsJobsTest.shownAt(mapView);
        int x = map.centerX(), y = map.centerY();
        assertTrue(ScreenControlsJobsTest.shownAt(pin).contains(x, y));
        assertTrue(pin.getBackground() != null || pin instanceof ImageView && ((ImageView) pin).getDrawable() != null); // it shows
        for (int id : controls) {
            Rect at = ScreenControlsJobsTest.shownAt(screen.findViewById(id));
            assertTrue(new Rect(0, 0, window.getWidth(), window.getHeight()).contains(at) && !at.contains(x, y));
        }
        BaiduMap baidu = mapView.getMap();
        Point from = baidu.getProjection().toScreenLocation(new LatLng(bd.getLatitude(), bd.getLongitude()));
        Point to = baidu.getProjection().toScreenLocation(baidu.getMapStatus().target);
        long t = SystemClock.uptimeMillis();
        window.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, x + to.x - from.x, y + to.y - from.y, 0));
        StartApp.run(100);
        window.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, x + to.x - from.x, y + to.y - from.y, 0));
        StartApp.run(100);
    }

    /** The map picker as Add opens it: a marker at each point so far, each handed over with the name that labels it. */
    private static Activity picker(Intent toPicker, String[] names, IGeoPoint... at) throws Exception {
        Activity picker = Robolectric.buildActivity(MultiMapPointSelectActivity.class, toPicker).setup().visible().get();
        BaiduMap map = ClubEventJobsTest.find(picker.getWindow().getDecorView(), MapView.class).getMap();
        Field overlays = BaiduMap.class.getDeclaredField("overlays");
        overlays.setAccessible(true);
        List<?> markers = (List<?>) overlays.get(map);
        AccountAndHistoryJobsTest.until(() -> markers.size() == at.length);
        List<BiciLatlng> points = toPicker.getParcelableArrayListExtra("latlng_list");
        for (int i = 0; i < at.length; i++) {
            LatLng shown = ((Marker) markers.get(i)).getPosition();
            assertEquals(0, metres(GeoPoint.fromBaidu(shown.latitude, shown.longitude), at[i]), 5); // Baidu to earth and back
            assertEquals(names[i], points.get(i).getName());
        }
        return picker;
    }

    /** The local page of the Routes tab's My routes, once shown. */
    private static ListView localRoutes(MainTabActivity main) {
        Fragment mine = main.getSupportFragmentManager().findFragmentByTag("lushu-" + R.id.rb_lushu_my);
        if (mine == null || mine.getView() == null) return null;
        for (Fragment page : mine.getChildFragmentManager().getFragments()) {
            if (page instanceof LushuListFragment && page.getArguments().getInt("fragment_type") == 1 && page.getView() != null) {
                return page.getView().findViewById(R.id.listView);
            }
        }
        return null;
    }
}
