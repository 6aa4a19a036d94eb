/*
 * Drives the club, team location and event screens under Robolectric against the backend that
 * BackendApp.server models, checking both what the screens show and what that server's store
 * holds. await and click move the main looper forward: await advances the shadow clock one
 * millisecond per round and runs queued tasks until the condition holds and the looper is idle,
 * and click idles the looper after each tap. find walks a view tree for the first view of a type.
 * zoomsByOne and swapsInGoogleMap are package-level checks of the map buttons that other tests can
 * reuse. After each test, places added through RouteWayPointJobsTest are forgotten so they do not
 * carry into the next one.
 */
package im.xingzhe.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.CoordinateConverter;

import im.xingzhe.App;
import im.xingzhe.StartApp;
import im.xingzhe.activity.map.TeamLocationActivity;
import im.xingzhe.util.ClubNavigator;
import im.xingzhe.R;
import im.xingzhe.model.database.User;
import im.xingzhe.model.json.BiciLatlng;
import im.xingzhe.model.map.IGeoPoint;
import im.xingzhe.mvp.BackendApp;
import im.xingzhe.settings.AppSettings;

import java.io.IOException;
import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Clubs, team live location and events, through their screens against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BackendApp.class)
public class ClubEventJobsTest {

    @Before
    public void setUp() {
        App.getInstance().initImageLoader(App.getInstance()); // as the launch screen does
    }

    /**
     * Runs after every test, including failed ones, so places registered by one test cannot appear
     * in another test's place lists.
     */
    @After
    public void forgetPlaces() throws Exception {
        RouteWayPointJobsTest.forgetPlaces();
    }

    /**
     * Runs the main looper until the condition holds, its clock moving on a millisecond at a time (a
     * pull-to-refresh header reposts its scroll at once until the clock passes its end).
     */
    static void await(Callable<Boolean> condition) throws Exception {
        // The loop runs at most 10000 rounds, which is about 10 s of shadow clock and at least 20
        // s of real time, before the final assert fails.
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        // Also until the looper is idle, so that a later tap (which idles it) meets no running scroll.
        for (int i = 0; i < 10000 && !(condition.call() && main.isIdle()); i++) {
            // Moving the clock by only 1 ms per round lets timed callbacks, such as a scroll that
            // reposts itself, fire in order.
            ShadowSystemClock.advanceBy(Duration.ofMillis(1));
            // At most 100 tasks per round, so a task that reposts itself at once cannot keep the
            // inner loop running forever.
            for (int k = 0; k < 100 && !main.isIdle(); k++) {
                main.runOneTask();
            }
            // Gives other threads, such as network callbacks, real time to finish and post their
            // results to the main looper.
            Thread.sleep(2);
        }
        // Checks the condition once more after the loop ends. On failure, the message carries the
        // latest toast, which usually tells why a screen refused.
        assertTrue("last toast: " + ShadowToast.getTextOfLatestToast(), condition.call());
    }

    /** Taps a view; ButterKnife's listeners take the next tap only once the main looper has run. */
    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // Idling after the tap runs the posted work, so the listener is ready for the next tap.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static BiciLatlng point(String name, String city, double lat, double lng) {
        // Only name, city and coordinates are set; the address stays unset.
        BiciLatlng p = new BiciLatlng();
        p.setName(name);
        p.setCity(city);
        p.setLatitude(lat);
        p.setLongitude(lng);
        return p;
    }

    /** A signed-in user creates a club from the club tab's button; its detail screen then shows its one member. */
    @Test
    public void createsClubAndDetailShowsMembers() throws Exception {
        // signUp leaves this user signed in for the club creation that follows.
        BackendApp.signUp("captain");
        Activity newClub = Robolectric.buildActivity(NewClubActivity.class, new Intent()).setup().get();
        // NewClubActivity starts the profile form on its own, so the form is built from that
        // started intent.
        Intent profileIntent = shadowOf(newClub).getNextStartedActivity();
        Activity profile = Robolectric.buildActivity(ClubProfileActivity.class, profileIntent).setup().get();
        ((EditText) profile.findViewById(R.id.titleEdit)).setText("Lake riders");
        click(profile, R.id.cityContainer);
        // Returns a place to the form as if the city picker had answered RESULT_OK with it under
        // "bici_latlng".
        shadowOf(profile).receiveResult(shadowOf(profile).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("bici_latlng", point("North gate", "Chengdu", 30.66, 104.07)));
        click(profile, R.id.commitBtn);
        // A successful commit finishes the form, and the club must then be in the store under its
        // title.
        await(profile::isFinishing);
        JSONObject club = BackendApp.server.store().clubs.first(c -> "Lake riders".equals(c.getString("title")));
        assertNotNull(club);

        // A second user signs up, so the detail screen is opened by someone who is not yet a
        // member.
        BackendApp.signUp("joiner");
        Intent open = new Intent().putExtra("club_id", club.getLongValue("id"));
        Activity detail = Robolectric.buildActivity(ClubDetailActivity.class, open).setup().get();
        final TextView title = detail.findViewById(R.id.clubTitleView);
        await(() -> "Lake riders".equals(title.getText().toString()));
        click(detail, R.id.joinBtn);
        final android.view.View join = detail.findViewById(R.id.joinBtn);
        // The join button is disabled once joining succeeds.
        await(() -> !join.isEnabled());
        // A fresh detail screen loads the member list again after the join, and exactly one row is
        // expected in it.
        detail = Robolectric.buildActivity(ClubDetailActivity.class, open).setup().get();
        final LinearLayout members = detail.findViewById(R.id.memberContainer);
        await(() -> members.getChildCount() == 1);
    }

    /**
     * Two club members' last sent positions show on the team map, centred on the leader's own place among them; a fix
     * too rough to use leaves the map where it opened; tapping a rider shows who it is. The map's buttons zoom it,
     * switch following to the compass and swap the map.
     */
    @Test
    public void teamMapShowsMembersPositions() throws Exception {
        String[] names = {"Rider B", "Rider C"};
        LatLng[] places = {new LatLng(30.6600, 104.0700), new LatLng(30.6606, 104.0710)};
        java.util.Set<Long> members = new java.util.HashSet<>();
        for (int i = 0; i < 2; i++) {
            // Each rider signs up in turn and sends its own position, so the server records one
            // last position per user.
            members.add((long) BackendApp.signUp(names[i]).getUid());
            final CountDownLatch sent = new CountDownLatch(1);
            App.getInstance().sendLocation(places[i], null, null, 0, 0, new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                }

                @Override
                public void onResponse(Call call, Response response) {
                    response.close();
                    // Only a response counts the latch down. A failure leaves it at one, so the 20
                    // s await returns false and the assert fails.
                    sent.countDown();
                }
            });
            assertTrue(sent.await(20, TimeUnit.SECONDS));
        }
        // The leader signs up last, so the leader is the signed-in user when the team map opens.
        User leader = BackendApp.signUp("Rider A");
        // The club and its member set are written straight into the store, and "club_members:" +
        // id holds all three uids.
        JSONObject club = BackendApp.server.store().clubs.add(JSONObject.parseObject("{\"title\":\"Night ride\"}")
                .fluentPut("captain_id", leader.getUid()));
        members.add((long) leader.getUid());
        BackendApp.server.store().set("club_members:" + club.getLongValue("id")).addAll(members);
        // Fine-location permission and an enabled GPS provider are needed before the map screen
        // can receive the simulated fixes.
        shadowOf(App.getInstance()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ShadowLocationManager gps = shadowOf((LocationManager) App.getInstance().getSystemService(Context.LOCATION_SERVICE));
        gps.setProviderEnabled(LocationManager.GPS_PROVIDER, true);

        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        ClubNavigator.openTeamLocation(caller, club.getLongValue("id"));
        Activity team = Robolectric.buildActivity(TeamLocationActivity.class,
                shadowOf(caller).getNextStartedActivity()).setup().get();
        MapView mapView = find(team.getWindow().getDecorView(), MapView.class);
        final BaiduMap map = mapView.getMap();
        shadowOf(Looper.getMainLooper()).idle();
        // The map's centre on opening, kept to check that a rough fix does not move it.
        LatLng opened = map.getMapStatus().target;
        for (float accuracy : new float[]{900, 5}) { // the leader's place between the two riders, first too rough
            Location fix = new Location(LocationManager.GPS_PROVIDER);
            fix.setLatitude(30.6603);
            fix.setLongitude(104.0705);
            fix.setAccuracy(accuracy);
            fix.setTime(System.currentTimeMillis());
            // The clock moves 3 s before each fix and its elapsed time is taken from that clock,
            // so the second fix is newer than the first.
            ShadowSystemClock.advanceBy(Duration.ofSeconds(3));
            fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
            gps.simulateLocation(fix);
            shadowOf(Looper.getMainLooper()).idle();
            // Only the 900 m fix is checked here. The 500 limit just tells the two loop values
            // apart.
            if (accuracy > 500) assertEquals(opened, map.getMapStatus().target);
        }
        final LatLng[] on = new LatLng[2]; // where the map puts them
        final Point[] p = new Point[2];
        for (int i = 0; i < 2; i++) {
            // Converts the riders' GPS positions into the map's own coordinates, so the projection
            // finds them where the markers are drawn.
            on[i] = new CoordinateConverter().from(CoordinateConverter.CoordType.GPS).coord(places[i]).convert();
        }
        for (int i = 0; i < 2; i++) {
            final int rider = i;
            // Each round recomputes both riders' screen points, checks that the map is centred
            // between them, and taps the rider, then lets 400 ms pass. The wait ends when the map
            // is centred and the info panel names that rider.
            await(() -> {
                for (int k = 0; k < 2; k++) {
                    p[k] = map.getProjection().toScreenLocation(on[k]);
                }
                boolean centred = around(p[0].x, p[1].x, mapView.getWidth()) && around(p[0].y, p[1].y, mapView.getHeight());
                long t = SystemClock.uptimeMillis();
                mapView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, p[rider].x, p[rider].y, 0));
                mapView.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, p[rider].x, p[rider].y, 0));
                ShadowSystemClock.advanceBy(Duration.ofMillis(400));
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
                return centred && names[rider].equals(find(team.findViewById(R.id.sport_map_user_info), TextView.class).getText().toString());
            });
        }
        zoomsByOne(team, map);
        // The location button turns following into the compass mode and back, its art telling which
        ImageButton follow = team.findViewById(R.id.locationBtn);
        // The first press must show the location_2 art and the second the location_1 art.
        for (int art : new int[]{R.drawable.location_2, R.drawable.location_1}) {
            follow.performClick();
            assertEquals(art, shadowOf(follow.getDrawable()).getCreatedFromResId());
        }
        swapsInGoogleMap(team);
    }

    /** The screen's zoom buttons step its Baidu map's zoom one each way. */
    static void zoomsByOne(Activity screen, final BaiduMap map) throws Exception {
        // The zoom is compared exactly, so each button must change it by exactly 1: a start of 15
        // must read 16 after zoom in and 15 again after zoom out.
        final float zoom = map.getMapStatus().zoom;
        screen.findViewById(R.id.zoomIn).performClick();
        await(() -> map.getMapStatus().zoom == zoom + 1);
        screen.findViewById(R.id.zoomOut).performClick();
        await(() -> map.getMapStatus().zoom == zoom);
    }

    /** The screen's map button opens the chooser, which swaps its Baidu map for the Google one picked there. */
    static void swapsInGoogleMap(Activity screen) throws Exception {
        screen.findViewById(R.id.mapChangeBtn).performClick();
        // The chooser is a popup window, so its list is reached through the application shadow's
        // latest popup.
        RecyclerView kinds = shadowOf(App.getInstance()).getLatestPopupWindow().getContentView().findViewById(R.id.rv_map);
        kinds.scrollToPosition(0); // from the Baidu map's own
        // The row at position 0 exists only after the list has laid it out, so the click waits for
        // its view holder.
        await(() -> kinds.findViewHolderForAdapterPosition(0) != null);
        kinds.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ll_choose_map).performClick(); // Google's
        // The swap is done only when the container holds an osmdroid MapView and no longer holds
        // the Baidu one.
        await(() -> find(screen.findViewById(R.id.map_container), org.osmdroid.views.MapView.class) != null
                && find(screen.findViewById(R.id.map_container), MapView.class) == null);
    }

    /** Both on the map (0 to size), on either side of its centre. */
    private static boolean around(int a, int b, int size) {
        // Width 1080 with points at 400 and 700: the smaller lies in (0, 540) and the larger in
        // (540, 1080), so the result is true. Two points on the same side give false.
        return Math.min(a, b) > 0 && Math.min(a, b) < size / 2 && Math.max(a, b) > size / 2 && Math.max(a, b) < size;
    }

    @SuppressWarnings("unchecked")
    static <T> T find(android.view.View view, Class<T> type) {
        // Depth-first pre-order, so the view itself is checked before its children and the first
        // match in child order wins. Returns null when no view of the type exists.
        if (type.isInstance(view)) return (T) view;
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                T found = find(((android.view.ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** An event filled in on the create screen is sent and then listed among the user's events (as a link opens them), where
     *  a tap on its row opens it. Its start point is picked on the start point screen: Done with no place under the pin is
     *  refused; a drag in the map's middle that brings a place under the pin lists it, and Done returns it. */
    @Test
    public void createsEventThatIsListed() throws Exception {
        BackendApp.signUp("organiser");
        AppSettings.getInstance().setCurLocationInfo(30.0, 120.0, "Lake City"); // where the start point screen opens
        // Registers a named place near the screen's opening point for the drag to find.
        IGeoPoint gate = RouteWayPointJobsTest.place("West gate", "1 Lake Road", 30.0006, 120.0003);
        Activity create = Robolectric.buildActivity(EventCreateActivity.class, new Intent()).setup().get();
        ((EditText) create.findViewById(R.id.titleEdit)).setText("Dawn climb");
        ((EditText) create.findViewById(R.id.descptionEdit)).setText("Up the west hill");
        ((TextView) create.findViewById(R.id.phoneView)).setText("13800000000");
        click(create, R.id.startPointContainer);
        Intent toPicker = shadowOf(create).getNextStartedActivity();
        Activity picker = Robolectric.buildActivity(EventStartPointSelectActivity.class, toPicker).setup().visible().get();
        // Gives the start point screen 1500 of StartApp.run to set up its map before Done is
        // tried.
        StartApp.run(1500);
        // Done with no place under the pin must show the enter-address toast and return nothing.
        shadowOf(picker).clickMenuItem(R.id.action_done);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowToast.showedToast(picker.getString(R.string.event_create_verify_input_address)));
        // The pin is taken as the second child of the MapView's parent, so this relies on that
        // layout order.
        View pin = ((ViewGroup) find(picker.getWindow().getDecorView(), MapView.class).getParent()).getChildAt(1);
        RouteWayPointJobsTest.dragUnderPin(picker, pin, gate, R.id.searchText, R.id.searchBtn, R.id.zoomView, R.id.listView);
        ListView places = picker.findViewById(R.id.listView);
        // After the drag, the list must hold exactly the one registered place.
        await(() -> places.getAdapter().getCount() == 1);
        shadowOf(picker).clickMenuItem(R.id.action_done);
        BiciLatlng picked = shadowOf(picker).getResultIntent().getParcelableExtra("bici_latlng");
        assertEquals("West gate", picked.getName());
        assertEquals("1 Lake Road", picked.getAddress());
        assertEquals(gate.getLatitude(), picked.getLatitude(), 1e-9);
        // Hands the picker's result code and intent back to the create screen as its activity
        // result.
        shadowOf(create).receiveResult(toPicker, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        // The start date is set one day ahead and the end date two days ahead, so the end falls
        // after the start.
        for (int id : new int[]{R.id.startTimeContainer, R.id.endTimeContainer}) {
            click(create, id);
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            java.util.Calendar day = java.util.Calendar.getInstance();
            day.add(java.util.Calendar.DAY_OF_MONTH, id == R.id.startTimeContainer ? 1 : 2);
            ((DatePicker) dialog.findViewById(R.id.datePicker)).updateDate(day.get(java.util.Calendar.YEAR),
                    day.get(java.util.Calendar.MONTH), day.get(java.util.Calendar.DAY_OF_MONTH));
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        click(create, R.id.tv_create_event);
        await(create::isFinishing);
        assertEquals(4096, shadowOf(create).getResultCode());

        // A link whose type is myactivity. handleLaunchIntent starts the user's event list, which
        // is built from that intent.
        Activity caller = Robolectric.buildActivity(Activity.class, new Intent().setData(android.net.Uri.parse("xingzhe://open?type=myactivity"))).setup().get();
        im.xingzhe.chat.jump.IntentJumper.handleLaunchIntent(caller); // My events
        Activity mine = Robolectric.buildActivity(NewEventActivity.class, shadowOf(caller).getNextStartedActivity()).setup().visible().get();
        final ListView list = mine.findViewById(R.id.listView);
        // Waits for both the adapter count and at least one laid-out row, since the tap below
        // needs a child view.
        await(() -> list.getAdapter() != null && list.getAdapter().getCount() >= 1 && list.getChildCount() >= 1);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Dawn climb", ((im.xingzhe.model.database.Event) list.getAdapter().getItem(0)).getTitle());
        ScreenControlsJobsTest.tap(list.getChildAt(0));
        EventsTopicsChatJobsTest.assertOpens(mine, "Dawn climb");
        // The stored event must keep the picked place's name and latitude.
        JSONObject held = BackendApp.server.store().events.first(e -> "Dawn climb".equals(e.getString("activityTitle")));
        assertEquals("West gate", held.getString("activityAddress"));
        assertEquals(30.0006, held.getDoubleValue("activityLat"), 1e-4);
    }

    /** The owner edits the event's title from its page (the menu), opens its two riders from its member count, and its
     *  start on the map from its details. */
    @Test
    public void ownerEditsEventAndListsRiders() throws Exception {
        User owner = BackendApp.signUp("organiser");
        // The start is one day (86400000 ms) from now and the end two hours (7200000 ms) later.
        long start = System.currentTimeMillis() + 86400000L;
        // The event's owner is the signed-in user, which the visible edit item below depends on.
        long id = BackendApp.server.store().events.add(new JSONObject().fluentPut("activityTitle", "Dawn climb").fluentPut("activityUserId", owner.getUid())
                .fluentPut("activityContent", "Up the west hill").fluentPut("activityAddress", "West gate").fluentPut("activityLat", 30.66).fluentPut("activityLon", 104.07).fluentPut("activityContactMobile", "13800000000")
                .fluentPut("activityCost", 30).fluentPut("activityStartTime", start).fluentPut("activityEndTime", start + 7200000L)).getLongValue("activityId");
        for (String name : new String[]{"Alice Rider", "Bob Climber"}) {
            // Each rider is added to the store as a plain user record, and its id goes into
            // "event_users:" + id.
            BackendApp.server.store().set("event_users:" + id).add(BackendApp.server.store().users.add(new JSONObject().fluentPut("username", name)).getLongValue("userid"));
        }
        Activity detail = Robolectric.buildActivity(EventDetailActivity.class, new Intent().putExtra("event_id", id)).setup().get();
        await(() -> "Dawn climb".equals(((TextView) detail.findViewById(R.id.eventTitle)).getText().toString()));
        android.view.Menu menu = ((android.support.v7.widget.Toolbar) detail.findViewById(R.id.toolbar)).getMenu();
        assertTrue(menu.findItem(R.id.action_edit).isVisible());
        // Runs the edit action through the toolbar's menu, which starts the create screen in edit
        // mode.
        menu.performIdentifierAction(R.id.action_edit, 0);
        Intent open = shadowOf(detail).getNextStartedActivity();
        Activity edit = Robolectric.buildActivity(EventCreateActivity.class, open).setup().get();
        ((EditText) edit.findViewById(R.id.titleEdit)).setText("Dusk climb");
        click(edit, R.id.tv_create_event);
        await(edit::isFinishing);
        // The edit screen's result code is passed back with no data, and the detail screen must
        // then show the new title.
        shadowOf(detail).receiveResult(open, shadowOf(edit).getResultCode(), null);
        await(() -> "Dusk climb".equals(((TextView) detail.findViewById(R.id.eventTitle)).getText().toString()));
        assertEquals("Dusk climb", BackendApp.server.store().events.get(id).getString("activityTitle"));
        assertEquals(30, BackendApp.server.store().events.get(id).getIntValue("activityCost")); // the cost is kept

        click(detail, R.id.membersView);
        Activity riders = Robolectric.buildActivity(EventUserListActivity.class, shadowOf(detail).getNextStartedActivity()).setup().get();
        ListView list = riders.findViewById(R.id.listView);
        // The member count row opens a list of exactly the two stored riders.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Bob Climber", ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.nameView)).getText().toString());

        click(detail, R.id.eventInfo); // its start on the map
        Activity place = Robolectric.buildActivity(EventLocationActivity.class, shadowOf(detail).getNextStartedActivity()).setup().get();
        MapView map = place.findViewById(R.id.mapView);
        await(() -> AccountAndHistoryJobsTest.onMap(map, 30.66, 104.07));

        Activity link = Robolectric.buildActivity(Activity.class, new Intent().setData(android.net.Uri.parse("xingzhe://open?type=activity"))).setup().get();
        im.xingzhe.chat.jump.IntentJumper.handleLaunchIntent(link); // an event link without its id opens nothing
        assertNull(shadowOf(link).getNextStartedActivity());
    }
    /** Four photos from the gallery fill the create screen's grid, which then has no add tile; deleting one announces
     *  the add tile's return as an insertion, and shows the three left and the add tile, which reads "continue adding". */
    @Test
    public void deletingPhotoFromFullGridBringsBackAddTile() throws Exception {
        BackendApp.signUp("organiser");
        EventCreateActivity create = Robolectric.buildActivity(EventCreateActivity.class, new Intent()).setup().visible().get();
        // Picks the gallery entry of the context menu, which starts a chooser activity.
        create.onContextItemSelected(new org.robolectric.fakes.RoboMenuItem(R.id.gallery));
        Intent choose = shadowOf(create).getNextStartedActivity();
        // The ClipData carries four photo URIs: a.jpg first and then b, c and d.
        android.content.ClipData photos = android.content.ClipData.newRawUri("photos", android.net.Uri.parse("file:///sdcard/a.jpg"));
        for (String name : new String[]{"b", "c", "d"}) {
            photos.addItem(new android.content.ClipData.Item(android.net.Uri.parse("file:///sdcard/" + name + ".jpg")));
        }
        Intent chosen = new Intent();
        chosen.setClipData(photos);
        shadowOf(create).receiveResult(choose, Activity.RESULT_OK, chosen);
        final RecyclerView grid = create.findViewById(R.id.rv_event_images);
        // Four photo tiles and no add tile, as the add tile's text view is missing from the grid.
        await(() -> grid.getChildCount() == 4 && grid.findViewById(R.id.tv_sel_text) == null);
        final int[] announced = {grid.getAdapter().getItemCount()}; // the count that the adapter's notices add up to
        // Every insert adds to the running count and every removal takes from it, so the total
        // matches the adapter only if each change was announced. Four items, one removed and the
        // add tile inserted give 4 - 1 + 1 = 4.
        grid.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                announced[0] += itemCount;
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                announced[0] -= itemCount;
            }
        });
        grid.getChildAt(0).findViewById(R.id.ib_del).performClick();
        StartApp.run(1000);
        assertEquals(grid.getAdapter().getItemCount(), announced[0]);
        // Three photos plus the add tile give four children again.
        assertEquals(4, grid.getChildCount());
        // The fourth child is the add tile, which shows the "continue adding" text.
        assertEquals(create.getString(R.string.event_create_continue_adding),
                ((TextView) grid.getChildAt(3).findViewById(R.id.tv_sel_text)).getText().toString());
    }
}
