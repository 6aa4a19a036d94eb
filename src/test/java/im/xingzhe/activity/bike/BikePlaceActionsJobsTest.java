package im.xingzhe.activity.bike;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Parcelable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;

import backend.Store;
import im.xingzhe.App;
import im.xingzhe.R;
import im.xingzhe.activity.ClubMemberNewsJobsTest;
import im.xingzhe.activity.ScreenControlsJobsTest;
import im.xingzhe.activity.bike.bean.Place;
import im.xingzhe.activity.bike.bean.PlaceComment;
import im.xingzhe.activity.sport.RideMapNavJobsTest;
import im.xingzhe.activity.sport.SportActivity;
import im.xingzhe.guide.GuideUtils;
import im.xingzhe.guide.sport.SportGuideFragment;
import im.xingzhe.model.database.Lushu;
import im.xingzhe.model.database.LushuPoint;
import im.xingzhe.model.database.MapPOI;
import im.xingzhe.model.database.PostQueue;
import im.xingzhe.model.map.GeoPoint;
import im.xingzhe.mvp.BackendApp;
import im.xingzhe.mvp.repository.MapDataPresenter;
import im.xingzhe.service.PostQueueService;
import im.xingzhe.settings.AppSettings;
import im.xingzhe.util.CoordinateTransform;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Bike places by the request's action: favourites, own places, checked places with services, delete and edit of an own place, comments through the post queue. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BackendApp.class)
public class BikePlaceActionsJobsTest {

    private Thread clock;
    private long me;

    @Before
    public void setUp() throws Exception {
        App.getInstance().initImageLoader(App.getInstance()); // as the launch screen does
        me = BackendApp.signUp("rider").getUid();
        AppSettings.getInstance().setCurLocationInfo(30.0, 120.0, "Hangzhou");
        clock = BackendApp.tickingClock();
    }

    @After
    public void tearDown() {
        clock.interrupt();
    }

    private JSONObject addPlace(String title, long owner, int checked) {
        return BackendApp.server.store().places.add(Store.obj("title", title, "latitude", 30.01, "longitude", 120.01, "address", title + " road",
                "user_id", owner, "checked", checked, "level", 0, "create_time", 1700000000000L));
    }

    /** The place that a tap on the list's row opens. */
    private static Place shown(android.app.Activity screen, RecyclerView list, int position) {
        return opened(screen, list, position).getParcelableExtra("place");
    }

    /** The intent that a tap on the list's row starts. */
    private static Intent opened(android.app.Activity screen, RecyclerView list, int position) {
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        list.getChildAt(position).performClick();
        return shadowOf(screen).getNextStartedActivity();
    }

    /** The detail's header shows the place's title, address and distance, each once (one of its two blocks). */
    static void showsOneHeader(android.app.Activity detail, Place place) {
        List<String> own = new ArrayList<>(Arrays.asList(place.getTitle(), place.getAddress(),
                detail.getString(R.string.map_bike_shop_distance, String.valueOf(place.getDistance()))));
        List<String> seen = shownTexts((View) detail.findViewById(R.id.authenLayout).getParent());
        seen.retainAll(own);
        Collections.sort(own);
        Collections.sort(seen);
        assertEquals(own, seen);
    }

    private static List<String> shownTexts(View view) {
        List<String> out = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) return out;
        if (view instanceof TextView) out.add(((TextView) view).getText().toString());
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) out.addAll(shownTexts(((ViewGroup) view).getChildAt(i)));
        return out;
    }

    /** Favourites list only the places the user collected; the manager list only the user's own. */
    @Test
    public void favouritesAndOwnPlacesListOnlyTheirs() throws Exception {
        addPlace("Own shop", me, 0);
        JSONObject liked = addPlace("Liked shop", me + 100, 0);
        addPlace("Other shop", me + 100, 0);
        BackendApp.server.store().set("place_collect:" + me).add(liked.getLongValue("id"));

        BikePlaceCollectionActivity favourites = Robolectric.buildActivity(BikePlaceCollectionActivity.class, new Intent()).setup().get();
        RecyclerView list = favourites.findViewById(R.id.listView);
        BackendApp.waitFor(() -> list.getAdapter().getItemCount() > 0);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Liked shop", shown(favourites, list, 0).getTitle());

        BikePlaceManagerListActivity manager = Robolectric.buildActivity(BikePlaceManagerListActivity.class, new Intent()).setup().get();
        RecyclerView own = manager.findViewById(R.id.listView);
        BackendApp.waitFor(() -> own.getAdapter().getItemCount() > 0);
        assertEquals(1, own.getAdapter().getItemCount());
    }

    /** A checked place lists with its services, its detail shows one header, and its edit screen sends the selected ones back, which the stand-in keeps. */
    @Test
    public void checkedPlaceListsAndEdits() throws Exception {
        JSONObject stored = addPlace("Checked shop", me, 1);
        stored.put("service_nums", new HashSet<>(Arrays.asList(2L)));

        NewBikePlaceListActivity list = Robolectric.buildActivity(NewBikePlaceListActivity.class, new Intent()).setup().get();
        RecyclerView recycler = list.findViewById(R.id.listView);
        BackendApp.waitFor(() -> recycler.getAdapter().getItemCount() == 1);
        Intent detailIntent = opened(list, recycler, 0);
        Place place = detailIntent.getParcelableExtra("place");
        assertEquals(3, place.getServices().size()); // each kind that the operators list
        showsOneHeader(Robolectric.buildActivity(BikePlaceDetailActivity.class, detailIntent).setup().get(), place);
        assertEquals("Rental", place.getAvailableServices().get(0).getName());

        BikePlaceAlreadyAuthenticationEditActivity edit = Robolectric.buildActivity(BikePlaceAlreadyAuthenticationEditActivity.class,
                new Intent().putExtra("place", (Parcelable) place)).setup().get();
        ((EditText) edit.findViewById(R.id.et_car_place_title)).setText("Checked shop two");
        edit.findViewById(R.id.car_place_plate_submit).performClick();
        BackendApp.waitFor(edit::isFinishing); // as a user sees it: the screen closes once the answer is back
        assertEquals("Checked shop two", stored.getString("title"));
        assertEquals(new HashSet<>(Arrays.asList(2L)), stored.get("service_nums"));
    }

    /** The owner's Edit on the detail screen opens the unchecked edit screen; its delete removes the place; another's place can't be deleted. */
    @Test
    public void ownUncheckedPlaceEditsAndDeletes() throws Exception {
        JSONObject stored = addPlace("My stand", me, 0);
        JSONObject other = addPlace("Their stand", me + 100, 0);
        Place place = new Place();
        place.setId(stored.getIntValue("id"));
        BikePlaceDetailActivity detail = Robolectric.buildActivity(BikePlaceDetailActivity.class,
                new Intent().putExtra("place", (Parcelable) place)).setup().get();
        BackendApp.waitFor(() -> detail.findViewById(R.id.bikePlaceEdit).getVisibility() == View.VISIBLE);
        detail.findViewById(R.id.bikePlaceEdit).performClick();
        Intent editIntent = shadowOf(detail).getNextStartedActivityForResult().intent;
        assertEquals(BikePlaceNoAuthenticationEditActivity.class.getName(), editIntent.getComponent().getClassName());

        BikePlaceNoAuthenticationEditActivity edit = Robolectric.buildActivity(BikePlaceNoAuthenticationEditActivity.class, editIntent).setup().get();
        ((EditText) edit.findViewById(R.id.et_car_place_title)).setText("My stand two");
        edit.findViewById(R.id.submitEdit).performClick();
        BackendApp.waitFor(() -> "My stand two".equals(stored.getString("title")));

        BikePlaceNoAuthenticationEditActivity delete = Robolectric.buildActivity(BikePlaceNoAuthenticationEditActivity.class, editIntent).setup().get();
        delete.findViewById(R.id.delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        BackendApp.waitFor(() -> BackendApp.server.store().places.get(stored.getLongValue("id")) == null);
        BackendApp.waitFor(() -> ShadowToast.showedToast(App.getInstance().getString(R.string.bike_place_delete_success)));

        Place theirs = new Place();
        theirs.setId(other.getIntValue("id"));
        BikePlaceNoAuthenticationEditActivity refused = Robolectric.buildActivity(BikePlaceNoAuthenticationEditActivity.class,
                new Intent().putExtra("place", (Parcelable) theirs)).setup().get();
        refused.findViewById(R.id.delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        BackendApp.waitFor(() -> App.getInstance().getString(R.string.bike_place_delete_failed).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Their stand", BackendApp.server.store().places.get(other.getLongValue("id")).getString("title"));
    }

    /** A place opened by the sport map's panel (the map's nearby place, which carries no distance) shows its distance from the rider;
     *  the place having no phone, a tap on the phone control says so. */
    @Test
    @Config(qualifiers = "w480dp-h800dp")
    public void placeFromMapShowsItsDistance() throws Exception {
        JSONObject stored = addPlace("Map shop", me + 100, 1);
        List<MapPOI> pois = Collections.synchronizedList(new ArrayList<>()); // the sport map's nearby places; its marker hands the panel the place of its poi
        new MapDataPresenter().loadNearbyPois(GeoPoint.fromEarth(30.0, 120.0)).subscribe(pois::addAll);
        BackendApp.waitFor(() -> pois.size() == 1);
        Place place = (Place) pois.get(0).getExtObject();
        BackendApp.server.store().comments.add(Store.obj("kind", "place", "target", stored.get("id"), "content", "Good tools",
                "create_time", System.currentTimeMillis(), "user_detail", Store.obj("userid", 1, "username", "a")));
        Intent intent = new Intent(App.getInstance(), BikePlaceDetailActivity.class); // as MapControlFragment.onDetailClick builds it
        intent.putExtra("place", (Parcelable) place);
        intent.putExtra("mapPoi", place.getPoi());
        intent.putExtra("fromMap", true);
        BikePlaceDetailActivity detail = Robolectric.buildActivity(BikePlaceDetailActivity.class, intent).setup().get();
        // once the screen's own load of the place (now with its comment) lands, its one header shows 1.47 km (30.0,120.0 to 30.01,120.01)
        BackendApp.waitFor(() -> "1".equals(((TextView) detail.findViewById(R.id.commentCount)).getText().toString()));
        place.setDistance(1.47);
        showsOneHeader(detail, place);

        ScreenControlsJobsTest.tap(detail.findViewById(R.id.callBoss));
        assertEquals(detail.getString(R.string.bike_place_phone_error), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(detail).getNextStartedActivity());

        Locale was = Locale.getDefault();
        Locale.setDefault(Locale.GERMANY); // a phone set to a comma-decimal language opens the same place too
        try {
            place.setDistance(0);
            intent.putExtra("place", (Parcelable) place);
            Robolectric.buildActivity(BikePlaceDetailActivity.class, intent).setup();
        } finally {
            Locale.setDefault(was);
        }
    }

    /** The point picker's address search finds a stored place's address and centres there; an unknown address says so. */
    @Test
    public void addressSearchFindsStoredAddress() throws Exception {
        addPlace("Lake", me + 100, 0);
        im.xingzhe.activity.map.MultiMapPointSelectActivity picker = Robolectric.buildActivity(im.xingzhe.activity.map.MultiMapPointSelectActivity.class,
                new Intent()).setup().get();
        ((EditText) picker.findViewById(R.id.searchText)).setText("Nowhere lane");
        picker.findViewById(R.id.searchBtn).performClick();
        BackendApp.waitFor(() -> App.getInstance().getString(R.string.search_address_failed).equals(ShadowToast.getTextOfLatestToast()));

        ((EditText) picker.findViewById(R.id.searchText)).setText("Lake road");
        picker.findViewById(R.id.searchBtn).performClick();
        BackendApp.waitFor(() -> {
            shadowOf(picker).clickMenuItem(R.id.point_select_confirm);
            return Math.abs(shadowOf(picker).getResultIntent().getDoubleExtra("latitude", 0) - 30.01) < 1e-4;
        });
        Intent picked = shadowOf(picker).getResultIntent();
        assertEquals(120.01, picked.getDoubleExtra("longitude", 0), 1e-4);
    }

    /** From a place's detail with one comment: an empty comment is refused and queues nothing; a written one shows on the open detail at
     *  once as sending, goes through the post queue (type 64) to the stand-in, and once sent the detail's list and count come from it. */
    @Test
    @Config(qualifiers = "w480dp-h800dp")
    public void placeCommentThroughPostQueueReachesStandIn() throws Exception {
        JSONObject stored = addPlace("Spoke shop", me + 100, 0);
        BackendApp.server.store().comments.add(Store.obj("kind", "place", "target", stored.get("id"), "content", "Good tools",
                "create_time", System.currentTimeMillis(), "user_detail", Store.obj("userid", 1, "username", "a")));
        Place place = new Place();
        place.setId(stored.getIntValue("id"));
        BikePlaceDetailActivity detail = Robolectric.buildActivity(BikePlaceDetailActivity.class,
                new Intent().putExtra("place", (Parcelable) place)).setup().get();
        ListView comments = detail.findViewById(R.id.listView);
        TextView count = detail.findViewById(R.id.commentCount);
        BackendApp.waitFor(() -> comments.getAdapter().getCount() == 2 && "1".equals(count.getText().toString()));

        ScreenControlsJobsTest.tap(detail.findViewById(R.id.bikePlaceComment));
        Intent write = shadowOf(detail).getNextStartedActivityForResult().intent;
        AddBikePlaceCommentActivity comment = Robolectric.buildActivity(AddBikePlaceCommentActivity.class, write).setup().get();
        ScreenControlsJobsTest.tap(comment.findViewById(R.id.car_submit));
        assertEquals(comment.getString(R.string.topic_create_toast_content_empty), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(comment).getNextStartedService());
        ((EditText) comment.findViewById(R.id.et_car_place_desc)).setText("Good pump, fair prices");
        ScreenControlsJobsTest.tap(comment.findViewById(R.id.car_submit));
        shadowOf(detail).receiveResult(write, shadowOf(comment).getResultCode(), shadowOf(comment).getResultIntent());
        assertEquals(3, comments.getAdapter().getCount());
        assertEquals("Good pump, fair prices", ((PlaceComment) comments.getAdapter().getItem(1)).getContent());
        assertEquals(-1, ((PlaceComment) comments.getAdapter().getItem(1)).getCreateTime());

        Robolectric.buildIntentService(PostQueueService.class, shadowOf(comment).getNextStartedService()).create().handleIntent();
        BackendApp.waitFor(() -> BackendApp.server.store().comments.first(c -> "Good pump, fair prices".equals(c.get("content"))) != null);
        assertEquals(stored.get("id"), BackendApp.server.store().comments.first(c -> "Good pump, fair prices".equals(c.get("content"))).get("target"));
        BackendApp.waitFor(() -> PostQueue.listAll(PostQueue.class).isEmpty());
        BackendApp.await(() -> "2".equals(count.getText().toString()) && ((PlaceComment) comments.getAdapter().getItem(1)).getCreateTime() > 0);
        assertEquals("2", count.getText().toString());
        assertEquals(3, comments.getAdapter().getCount());
        assertEquals("Good pump, fair prices", ((PlaceComment) comments.getAdapter().getItem(1)).getContent());
        assertEquals("Good tools", ((PlaceComment) comments.getAdapter().getItem(2)).getContent());
        long time = ((PlaceComment) comments.getAdapter().getItem(1)).getCreateTime();
        assertTrue("create time " + time, time > 0); // the stand-in's copy, no longer the local one sending
    }

    /** From the place list's row of the checked one of two places, its detail: a tap on its address by mistake opens nothing, a tap on its
     *  location row opens the sport map with it. There, with the dashboard down (the rider is past the map's first-run guide), its panel
     *  shows its title and, with the rider's fix, a distance; "Details" opens its detail from the map, whose location row goes back to the
     *  map (no second one). On the Baidu map, "Navigate there" from its panel, and then from the unchecked place's panel (a drag of
     *  the map brings its marker, a tap on it the panel), each stores a route from the stand-in's directions that starts at the
     *  rider's location (the fix, 30.0,120.0) and ends at the place, within 5 m, and draws it (in Baidu coordinates) from the one
     *  to the other. */
    @Test
    @Config(qualifiers = "w480dp-h800dp")
    public void locationRowShowsPlaceOnSportMap() throws Exception {
        JSONObject gear = addPlace("Gear garage", me + 100, 0);
        gear.put("latitude", 30.004); // nearer the rider, on the map that shows the route to the other
        gear.put("longitude", 120.006);
        addPlace("Wheel works", me + 100, 1);
        NewBikePlaceListActivity list = Robolectric.buildActivity(NewBikePlaceListActivity.class, new Intent()).setup().get();
        RecyclerView rows = list.findViewById(R.id.listView);
        BackendApp.waitFor(() -> rows.getChildCount() == 2);
        int row = "Wheel works".equals(((TextView) rows.getChildAt(0).findViewById(R.id.carTitle)).getText().toString()) ? 0 : 1;
        ScreenControlsJobsTest.tap(rows.getChildAt(row));
        BikePlaceDetailActivity detail = Robolectric.buildActivity(BikePlaceDetailActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
        ScreenControlsJobsTest.tap(detail.findViewById(R.id.carAddressLocation));
        assertNull(shadowOf(detail).getNextStartedActivity());
        ScreenControlsJobsTest.tap(detail.findViewById(R.id.carPlaceLocation));
        Intent opened = shadowOf(detail).getNextStartedActivity();
        assertEquals(SportActivity.class.getName(), opened.getComponent().getClassName());
        Place place = opened.getParcelableExtra(SportActivity.EXTRA_CAR_SHOP);
        assertEquals("Wheel works", place.getTitle());

        GuideUtils.markDismissed(SportGuideFragment.class); // the rider is past the map's first-run guide
        AppSettings.getInstance().setDashboardState(4); // and left the dashboard down, as the screen keeps it
        LocationManager gps = (LocationManager) App.getInstance().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(gps).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        ActivityController<SportActivity> screen = Robolectric.buildActivity(SportActivity.class, opened).setup();
        SportActivity sport = screen.get();
        sport.onEnterAnimationComplete();
        TextView title = sport.findViewById(R.id.car_shop_title), distance = sport.findViewById(R.id.distance_text);
        BackendApp.waitFor(() -> sport.findViewById(R.id.car_shop_detail).isShown() && "Wheel works".equals(title.getText().toString()));
        RideMapNavJobsTest.riderAt(30.0, 120.0);
        BackendApp.waitFor(() -> distance.isShown() && distance.getText().toString().matches(".*\\d.*"));

        ScreenControlsJobsTest.tap(sport.findViewById(R.id.car_shop_detail));
        Intent fromMap = shadowOf(sport).getNextStartedActivity();
        assertTrue(fromMap.getBooleanExtra("fromMap", false));
        assertEquals("Wheel works", ((Place) fromMap.getParcelableExtra("place")).getTitle());
        BikePlaceDetailActivity again = Robolectric.buildActivity(BikePlaceDetailActivity.class, fromMap).setup().get();
        ScreenControlsJobsTest.tap(again.findViewById(R.id.carPlaceLocation));
        assertNull(shadowOf(again).getNextStartedActivity());
        assertTrue(again.isFinishing());

        // "Navigate there" from the panel of each place (the unchecked one's opened by a tap on its marker): a route stored and
        // drawn (in Baidu coordinates) from the rider's location to the place
        Map<?, ?> markers = ReflectionHelpers.getField(sport.getSupportFragmentManager().findFragmentById(R.id.map_container), "poiMarkers");
        BaiduMap baidu = ((MapView) sport.findViewById(R.id.mapView)).getMap();
        Place[] places = {place, null};
        for (int i = 0; i < 2; i++) {
            if (i == 1) {
                ClubMemberNewsJobsTest.drag(sport.findViewById(R.id.mapView), -60); // the map, a little down: it asks for the places it shows
                BackendApp.waitFor(() -> markers.keySet().stream().anyMatch(poi -> "Gear garage".equals(((Place) ((MapPOI) poi).getExtObject()).getTitle())));
                places[1] = RideMapNavJobsTest.tapPlaceMarker(sport, markers, "Gear garage");
                TextView unchecked = sport.findViewById(R.id.not_authen_car_shop_title);
                BackendApp.waitFor(() -> unchecked.isShown() && "Gear garage".equals(unchecked.getText().toString()));
            }
            Place to = places[i];
            LatLng rider = new LatLng(30.0, 120.0), at = new LatLng(to.getLatitude(), to.getLongitude());
            long before = Lushu.count(Lushu.class), shown = RideMapNavJobsTest.lines(baidu).size();
            ScreenControlsJobsTest.tap(sport.findViewById(R.id.car_shop_nav));
            BackendApp.waitFor(() -> Lushu.count(Lushu.class) == before + 1);
            Lushu route = Lushu.listAll(Lushu.class, "id desc").get(0);
            BackendApp.waitFor(() -> LushuPoint.getByLushuId(route.getId()).size() >= 2 && RideMapNavJobsTest.lines(baidu).size() == shown + 1);
            List<LushuPoint> points = LushuPoint.getByLushuId(route.getId());
            LushuPoint start = points.get(0), end = points.get(points.size() - 1);
            String seen = to.getTitle() + ": " + start.getLatitude() + "," + start.getLongitude() + " to " + end.getLatitude() + "," + end.getLongitude();
            assertEquals(seen, RideMapNavJobsTest.metres(rider, at), route.getDistance(), 30);
            assertEquals(seen, 0, RideMapNavJobsTest.metres(rider, start.getLatLng()), 5);
            assertEquals(seen, 0, RideMapNavJobsTest.metres(at, end.getLatLng()), 5);
            List<String> drawn = new ArrayList<>(); // each line's ends in WGS-84: the new one from the rider to the place
            for (List<LatLng> line : RideMapNavJobsTest.lines(baidu)) {
                drawn.add(Math.round(RideMapNavJobsTest.metres(rider, CoordinateTransform.bd09ToWgs84(line.get(0)))) + " m from the rider to "
                        + Math.round(RideMapNavJobsTest.metres(at, CoordinateTransform.bd09ToWgs84(line.get(line.size() - 1)))) + " m from " + to.getTitle());
            }
            assertTrue(drawn.toString(), drawn.stream().anyMatch(ends -> ends.matches("[0-5] m from the rider to [0-5] m .*")));
        }
        screen.pause().stop().destroy();
    }
}
