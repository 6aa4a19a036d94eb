/*
 * Robolectric tests drive the bike-place screens against an in-process backend whose store,
 * reached through BackendApp.server, is seeded before each screen is built and read afterwards to
 * check what the screens sent. Screens load asynchronously, so each step waits with
 * BackendApp.waitFor, or StartApp.run for a fixed span, before asserting. An intent captured from
 * one screen with shadowOf(...).getNextStartedActivity() builds the next, chaining list, detail
 * and search as a user would move through them.
 */
package im.xingzhe.activity.bike;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Parcelable;
import android.text.InputType;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;

import backend.Store;
import im.xingzhe.App;
import im.xingzhe.mvp.BackendApp;
import im.xingzhe.R;
import im.xingzhe.StartApp;
import im.xingzhe.activity.ScreenControlsJobsTest;
import im.xingzhe.activity.bike.bean.Place;
import im.xingzhe.activity.bike.bean.PlaceComment;
import im.xingzhe.model.database.PostQueue;
import im.xingzhe.model.json.BiciLatlng;
import im.xingzhe.service.PostQueueService;
import im.xingzhe.settings.AppSettings;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = BackendApp.class)
public class BikePlaceJobsTest {

    @Before
    public void setUp() {
        // Runs before each test, so every activity built below finds the image loader ready.
        App.getInstance().initImageLoader(App.getInstance()); // as the launch screen does
    }

    /**
     * Stores a place with user_id, checked and level fixed at 0 and an address made from the
     * title, e.g. "Far shop" gets "Far shop road"; the returned object is what callers read "id"
     * from.
     */
    private JSONObject addPlace(String title, double lat, double lng) {
        return BackendApp.server.store().places.add(Store.obj("title", title, "latitude", lat, "longitude", lng, "address", title + " road",
                "user_id", 0, "checked", 0, "level", 0));
    }

    /** The list shows the places nearest first; a tap opens the detail screen, which loads the place and its comments and shows the row's
     *  distance in its one header; a tap on its phone control dials the place. The toolbar's Search opens the search: a tap on its button lists "Far"; the keyboard's search key on an empty box asks
     *  nothing, then sends "Bike"; with the 25 Bike places listed, the box and the button stay on the window and a tap sends "Wheel". */
    @Test
    @Config(qualifiers = "w480dp-h800dp")
    public void listsNearbyPlacesAndOpensDetail() throws Exception {
        // The uid is kept so the user's "service_point" calls can be counted during the search
        // steps.
        long uid = BackendApp.signUp("rider").getUid();
        // From the location set below (30.0, 120.0), this place is far off while "Near shop" is
        // 0.001 degrees away on each axis, so "Near shop" must come first.
        addPlace("Far shop", 30.5, 120.5);
        JSONObject near = addPlace("Near shop", 30.001, 120.001);
        near.put("phone", "0571-88886666");
        // Set before the list is built, since the list measures each place's distance from this
        // point.
        AppSettings.getInstance().setCurLocationInfo(30.0, 120.0, "Hangzhou");

        // The ticking clock lets the list's asynchronous load progress; it is interrupted once the
        // tap's intent has been captured.
        Thread clock = BackendApp.tickingClock();
        final NewBikePlaceListActivity list = Robolectric.buildActivity(NewBikePlaceListActivity.class, new Intent()).setup().get();
        final android.support.v7.widget.RecyclerView recycler = list.findViewById(R.id.listView);
        BackendApp.waitFor(() -> recycler.getAdapter().getItemCount() >= 2);
        // Without a measure and layout pass the recycler has no child views, and getChildAt(0)
        // would find nothing to click.
        recycler.measure(0, 0);
        recycler.layout(0, 0, 1000, 2000);
        recycler.getChildAt(0).performClick();
        Intent detailIntent = shadowOf(list).getNextStartedActivity();
        clock.interrupt();
        Place place = detailIntent.getParcelableExtra("place");
        assertEquals("Near shop", place.getTitle());

        // The comment is added after the list loaded but before the detail screen is built, so the
        // detail's own load sees it.
        BackendApp.server.store().comments.add(Store.obj("kind", "place", "target", near.get("id"), "content", "Good tools",
                "create_time", System.currentTimeMillis(), "user_detail", Store.obj("userid", 1, "username", "a")));
        final BikePlaceDetailActivity detail = Robolectric.buildActivity(BikePlaceDetailActivity.class, detailIntent).setup().get();
        final ListView comments = detail.findViewById(R.id.listView);
        BackendApp.waitFor(() -> comments.getAdapter().getCount() == 2);
        // once the screen's own load of the place (now with its comment) lands, its one header keeps the row's distance
        BackendApp.waitFor(() -> "1".equals(((android.widget.TextView) detail.findViewById(R.id.commentCount)).getText().toString()));
        // The distance comes from the parcelled place, so the list row and the detail header are
        // checked against the same value.
        String distance = String.valueOf(place.getDistance());
        assertEquals(list.getString(R.string.bike_distance, distance),
                ((android.widget.TextView) recycler.getChildAt(0).findViewById(R.id.carDistance)).getText().toString());
        BikePlaceActionsJobsTest.showsOneHeader(detail, place);
        // a tap on the phone control dials the place's number
        ScreenControlsJobsTest.tap(detail.findViewById(R.id.callBoss));
        Intent dial = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:0571-88886666", dial.getDataString());

        // Bike places run north from 30.011 (i = 1) to 30.035 (i = 25), enough rows to push the
        // search controls if the list grew over them.
        for (int i = 1; i <= 25; i++) addPlace("Bike " + i, 30.01 + i * 0.001, 120.0);
        for (String title : new String[]{"Wheel shop", "Wheel works"}) addPlace(title, 30.02, 120.02);
        ScreenControlsJobsTest.tap(list.findViewById(R.id.action_search));
        // The search screen is built from the intent the toolbar tap started on the list.
        BikePlaceSearchActivity search = Robolectric.buildActivity(BikePlaceSearchActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
        final EditText box = search.findViewById(R.id.editText);
        final android.view.View act = search.findViewById(R.id.search_act);
        final android.support.v7.widget.RecyclerView found = search.findViewById(R.id.listView);
        // Only "Far shop" contains "Far", so exactly one row is expected.
        box.setText("Far");
        ScreenControlsJobsTest.tap(act);
        BackendApp.waitFor(() -> found.getAdapter().getItemCount() == 1);

        EditorInfo info = new EditorInfo();
        // Asking the box for its input connection fills info with the action and input type a soft
        // keyboard would see.
        InputConnection keyboard = box.onCreateInputConnection(info);
        int action = info.imeOptions & EditorInfo.IME_MASK_ACTION;
        // The key must be Search or Go on a single-line box; a multi-line box would make the key
        // insert a newline instead of searching.
        assertTrue("action " + action + ", input type " + Integer.toHexString(info.inputType), (action == EditorInfo.IME_ACTION_SEARCH
                || action == EditorInfo.IME_ACTION_GO) && (info.inputType & InputType.TYPE_TEXT_FLAG_MULTI_LINE) == 0);
        // Baseline call count, compared after the empty-box attempt to show that attempt sent no
        // request.
        final int asked = BackendApp.server.store().callsToday(uid, "service_point");
        box.setText("");
        keyboard.performEditorAction(action);
        // Two seconds give any stray request time to reach the store before the count is compared.
        StartApp.run(2000);
        assertEquals(asked, BackendApp.server.store().callsToday(uid, "service_point"));
        // Text is committed through the keyboard's connection rather than setText, as typing would
        // deliver it.
        keyboard.commitText("Bike", 1);
        keyboard.performEditorAction(action);
        // Both one new call and at least 20 of the 25 Bike rows are required, so a request that
        // returned nothing still fails.
        BackendApp.waitFor(() -> BackendApp.server.store().callsToday(uid, "service_point") == asked + 1 && found.getAdapter().getItemCount() >= 20);
        StartApp.run(500);
        // Each control must have a height and end within the root view, i.e. stay on screen above
        // the long result list.
        for (android.view.View control : new android.view.View[]{box, act}) {
            int[] at = new int[2];
            control.getLocationInWindow(at);
            assertTrue("control at y " + at[1] + ", " + control.getHeight() + " px high",
                    control.getHeight() > 0 && at[1] + control.getHeight() <= control.getRootView().getHeight());
        }
        // The default locale is saved so the finally block restores it for later tests.
        java.util.Locale was = java.util.Locale.getDefault();
        java.util.Locale.setDefault(java.util.Locale.GERMANY); // a phone whose language writes "2,9 km"
        try {
            box.setText("Wheel");
            ScreenControlsJobsTest.tap(act);
            // Exactly the two Wheel places must show; titles sorts them, so their row order does
            // not matter.
            BackendApp.waitFor(() -> titles(found).equals(Arrays.asList("Wheel shop", "Wheel works")));
        } finally {
            java.util.Locale.setDefault(was);
        }
    }

    /** The titles of the places shown in the list, sorted. */
    private static List<String> titles(android.support.v7.widget.RecyclerView list) {
        // Only bound, shown child rows are read, so rows scrolled out of view or lacking a title
        // view are left out.
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            android.widget.TextView title = list.getChildAt(i).findViewById(R.id.carTitle);
            if (title != null && title.isShown()) out.add(title.getText().toString());
        }
        // Sorting lets callers compare against a fixed list whatever order the rows come in.
        Collections.sort(out);
        return out;
    }

    /** A signed-in user adds a place from a picked point, then collects it on its detail screen. */
    @Test
    public void addsPlaceAndCollectsIt() throws Exception {
        BackendApp.signUp("rider");
        AddBikePlaceActivity add = Robolectric.buildActivity(AddBikePlaceActivity.class, new Intent()).setup().get();
        ((EditText) add.findViewById(R.id.title)).setText("Chain shop");
        // The map tap starts the point picker, whose intent is read back below.
        add.findViewById(R.id.map).performClick();
        BiciLatlng point = new BiciLatlng();
        point.setName("Lake road 1");
        point.setLatitude(30.2);
        point.setLongitude(120.1);
        // The picker's result is fed back as RESULT_OK with the point under "bici_latlng"; its
        // name is what the stored address is checked against.
        shadowOf(add).receiveResult(shadowOf(add).getNextStartedActivity(), Activity.RESULT_OK, new Intent().putExtra("bici_latlng", point));
        add.findViewById(R.id.submit).performClick();
        // Waits until the submitted place has landed as the single stored place.
        BackendApp.waitFor(() -> BackendApp.server.store().places.all().size() == 1);
        JSONObject stored = BackendApp.server.store().places.all().get(0);
        assertEquals("Chain shop", stored.getString("title"));
        assertEquals("Lake road 1", stored.getString("address"));

        // The place carries only its id, so the detail screen must load title and collected state
        // itself, which the wait below relies on.
        Place place = new Place();
        place.setId(stored.getIntValue("id"));
        BikePlaceDetailActivity detail = Robolectric.buildActivity(BikePlaceDetailActivity.class,
                new Intent().putExtra("place", (Parcelable) place)).setup().get();
        // the screen's own load of the place (with its collected state) lands before the user taps collect
        BackendApp.waitFor(() -> "Chain shop".equals(((android.widget.TextView) detail.findViewById(R.id.carTitle)).getText().toString()));
        detail.findViewById(R.id.bikePlaceCollect).performClick();
        final long uid = App.getInstance().getCurrentUserId();
        // Collected places live in a per-user set keyed "place_collect:" plus the uid, holding
        // place ids.
        BackendApp.waitFor(() -> BackendApp.server.store().set("place_collect:" + uid).contains(stored.getLongValue("id")));
        // The button turns selected only after the collect response is handled, so it is awaited
        // rather than asserted at once.
        BackendApp.waitFor(() -> detail.findViewById(R.id.bikePlaceCollect).isSelected());
    }

    /** A comment with a photo goes through the post queue; the photo server being out of reach, it stays queued as failed and the detail shows it so. */
    @Test
    public void commentWithPhotoGoesThroughPostQueue() throws Exception {
        BackendApp.signUp("rider");
        final JSONObject stored = addPlace("Spoke shop", 30.0, 120.0);
        File photo = new File(App.getInstance().getCacheDir(), "shop.jpg");
        // A small real JPEG is written so the comment has an actual file to attach.
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, out);
        }
        AddBikePlaceCommentActivity comment = Robolectric.buildActivity(AddBikePlaceCommentActivity.class,
                new Intent().putExtra("bikePlaceId", stored.getIntValue("id"))).setup().get();
        ((EditText) comment.findViewById(R.id.et_car_place_desc)).setText("Fixed my wheel");
        comment.addPhotoPath(photo.getPath());
        comment.findViewById(R.id.car_submit).performClick();
        // Submitting starts a service instead of posting directly; the captured intent is run by
        // hand through handleIntent.
        Intent queued = shadowOf(comment).getNextStartedService();
        Robolectric.buildIntentService(PostQueueService.class, queued).create().handleIntent();
        // One queue entry must exist and be in the failed state, since the photo upload cannot
        // reach its server.
        BackendApp.waitFor(() -> PostQueue.listAll(PostQueue.class).size() == 1 && PostQueue.listAll(PostQueue.class).get(0).getState() == PostQueue.STATE_FAILED);

        Place place = new Place();
        place.setId(stored.getIntValue("id"));
        BikePlaceDetailActivity detail = Robolectric.buildActivity(BikePlaceDetailActivity.class,
                new Intent().putExtra("place", (Parcelable) place)).setup().get();
        final ListView comments = detail.findViewById(R.id.listView);
        // A count of 2 means the detail list holds the queued comment besides its first row.
        BackendApp.waitFor(() -> comments.getAdapter().getCount() == 2);
        // The comment sits at index 1, after the list's first row.
        PlaceComment shown = (PlaceComment) comments.getAdapter().getItem(1);
        assertEquals("Fixed my wheel", shown.getContent());
        // The queued comment carries createTime -2 instead of a server time; the test expects
        // exactly that value.
        assertEquals(-2, shown.getCreateTime());
    }
}
