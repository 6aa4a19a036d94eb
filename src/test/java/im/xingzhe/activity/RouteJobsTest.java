/*
 * Tests route search and download end to end against the in-process backend: two routes are seeded
 * through the `route` helper, then the search screen, its result list and a tap on a result are
 * driven in turn. The helper writes a workout, its track under the workout's id, and a route
 * record that points to that workout. The test signs a rider in and gives them a ride first. It
 * builds the result screen from the intent that the search screen started, so the search must run
 * before it.
 */
package im.xingzhe.activity;

import android.support.v7.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;

import backend.Store;
import im.xingzhe.App;
import im.xingzhe.R;
import im.xingzhe.model.database.Lushu;
import im.xingzhe.mvp.BackendApp;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = BackendApp.class)
public class RouteJobsTest {

    /** A route made from a workout on the server (search type 2), with the workout's track. */
    private static JSONObject route(String title, double lat) {
        Store st = BackendApp.server.store();
        JSONObject w = st.workouts.add(Store.obj("user", 0, "title", title, "uuid", "w-" + title));
        List<JSONObject> points = new ArrayList<>();
        // Three track points 0.01 degrees apart going north, so lat 30.0 gives 30.00, 30.01 and
        // 30.02, all at longitude 120.
        for (int i = 0; i < 3; i++) {
            points.add(Store.obj("latitude", lat + i * 0.01, "longitude", 120.0));
        }
        // The track is keyed by the id the store gave the workout, which is the same `workout_id`
        // the route record below carries.
        st.points.put(w.getLongValue("workout_id"), points);
        return st.lushus.add(Store.obj("title", title, "uuid", "uuid-" + title, "user_id", 0, "distance", 2200,
                "start_lat", lat, "start_lng", 120.0, "download_time", 0, "search_type", 2, "workout_id", w.get("workout_id")));
    }

    /** A keyword search lists the matching routes the server holds; a tap on a ride shared as a route (search type 2)
     *  downloads it (for credits past the free uses) and stores it. */
    @Test
    public void searchesAndDownloadsRoute() throws Exception {
        ShopDeviceJobsTest.ride(AccountAndHistoryJobsTest.signIn("routes@example.org").getUid(), "own", 12); // credits for a paid one
        JSONObject lake = route("Lake loop", 30.0);
        route("Hill climb", 31.0);

        LushuSearchActivity search = Robolectric.buildActivity(LushuSearchActivity.class, new Intent()).setup().get();
        ((EditText) search.findViewById(R.id.editText)).setText(" Lake ");
        // The text typed has spaces around it, and the next assertion expects "Lake", so the
        // search trims the keyword before starting the result screen.
        search.findViewById(R.id.searchLushu).performClick();
        Intent started = shadowOf(search).getNextStartedActivity();
        assertEquals("Lake", started.getStringExtra("keyword"));

        AccountAndHistoryJobsTest.ticking(3000);
        LushuSearchResultActivity result = Robolectric.buildActivity(LushuSearchResultActivity.class, started).setup().get();
        final ListView list = result.findViewById(R.id.listView);
        // A count of one shows that "Hill climb" was filtered out by the keyword.
        AccountAndHistoryJobsTest.until(() -> list.getAdapter().getCount() == 1);
        assertEquals("Lake loop", ((Lushu) list.getAdapter().getItem(0)).getTitle());

        list.performItemClick(null, 0, list.getAdapter().getItemId(0));
        // The pay dialog may not show, so it is confirmed only when it is up.
        AlertDialog pay = (AlertDialog) ShadowDialog.getLatestDialog();
        if (pay != null && pay.isShowing()) {
            pay.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
        AccountAndHistoryJobsTest.until(() -> Lushu.count(Lushu.class) == 1);
        List<Lushu> stored = Lushu.listAll(Lushu.class);
        assertEquals(1, stored.size());
        assertEquals("Lake loop", stored.get(0).getTitle());
        // `download_time` was seeded as 0, so 1 means the server counted exactly one download.
        assertEquals(1, lake.getIntValue("download_time"));
    }
}
