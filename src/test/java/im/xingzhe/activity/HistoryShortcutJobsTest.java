/*
 * Robolectric tests that run under BackendApp, which signs up a user and keeps an in-memory server
 * store. The first test seeds local workouts with ride() and a server-only record, opens the
 * history list, and polls the adapter's titles through BackendApp.waitFor after each menu action
 * until the expected rides show. The second reads the shortcuts XML resource to rebuild the
 * history shortcut's intent, then checks that the main screen, launched with it, goes on to start
 * the history list.
 */
package im.xingzhe.activity;

import android.content.Intent;
import android.content.res.XmlResourceParser;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;

import im.xingzhe.App;
import im.xingzhe.R;
import im.xingzhe.activity.workout.HistoryListActivity;
import im.xingzhe.adapter.WorkoutHistoryAdapter;
import im.xingzhe.model.database.User;
import im.xingzhe.model.database.Workout;
import im.xingzhe.mvp.BackendApp;
import im.xingzhe.mvp.view.activity.MainTabActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = BackendApp.class)
public class HistoryShortcutJobsTest {

    /**
     * Saves a workout whose title equals its uuid, so titles() can later find it by that string;
     * sport, distance and status are the same fixed values for every seeded ride.
     */
    private static Workout ride(String uuid, long start, long userId) {
        Workout w = new Workout();
        w.setUuid(uuid);
        w.setTitle(uuid);
        w.setSport(3);
        w.setStartTime(start);
        w.setDistance(5000);
        w.setWorkStatus(32);
        w.setUserId(userId);
        w.save();
        return w;
    }

    /**
     * Flattens the adapter's sections, in section order, into the workout titles they hold.
     */
    private static List<String> titles(WorkoutHistoryAdapter adapter) {
        List<String> out = new ArrayList<>();
        for (WorkoutHistoryAdapter.WorkoutSection s : adapter.getSections()) {
            for (Workout w : s.workouts) {
                out.add(w.getTitle());
            }
        }
        return out;
    }

    /**
     * A rider's history shows the local ride of this year; the menu's refresh adds the ride that
     * is only on the server, and choosing an earlier year shows that year's ride.
     */
    @Test
    public void historyRefreshesFromServerAndSwitchesYear() throws Exception {
        User user = BackendApp.signUp("Rider");
        long now = System.currentTimeMillis();
        Calendar old = Calendar.getInstance();
        // Two years back keeps the old ride in an earlier calendar year than now, so the year menu
        // has an entry for it.
        old.add(Calendar.YEAR, -2);
        final int oldYear = old.get(Calendar.YEAR);
        ride("Local ride", now - 600_000, user.getUid());
        ride("Old ride", old.getTimeInMillis(), user.getUid());
        // This record goes only into the server store and is never saved locally, so it can appear
        // in the list only after a refresh.
        JSONObject remote = new JSONObject();
        remote.put("user", user.getUid());
        remote.put("uuid", "remote-1");
        remote.put("title", "Server ride");
        remote.put("sport", 3);
        remote.put("start_time", now - 300_000);
        remote.put("distance", 7000);
        remote.put("modify_time", now);
        BackendApp.server.store().workouts.add(remote);

        final HistoryListActivity activity = Robolectric.buildActivity(HistoryListActivity.class, new Intent())
                .setup().get();
        final WorkoutHistoryAdapter adapter = (WorkoutHistoryAdapter)
                ((RecyclerView) activity.findViewById(R.id.recyclerView)).getAdapter();
        BackendApp.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return titles(adapter).contains("Local ride");
            }
        });

        // Calling the handler directly with a bare menu item stands in for tapping the refresh
        // entry.
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.history_refresh));
        BackendApp.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return titles(adapter).contains("Server ride") && titles(adapter).contains("Local ride");
            }
        });

        // The menu is built on a fresh RoboMenu so the year entries can be looked up; each year
        // item is found by using the year number itself as the item id.
        RoboMenu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        assertNotNull(menu.findItem(oldYear));
        activity.onOptionsItemSelected(menu.findItem(oldYear));
        BackendApp.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return titles(adapter).contains("Old ride");
            }
        });
        // Exactly one title means the list now holds only the old year's ride, with this year's
        // local and server rides gone.
        assertEquals(1, titles(adapter).size());
    }

    /** The launcher's history shortcut, declared in the shortcuts resource, opens the history. */
    @Test
    public void launcherShortcutOpensHistory() throws Exception {
        XmlResourceParser xml = App.getInstance().getResources().getXml(R.xml.shortcuts);
        Intent shortcut = null;
        String id = null;
        // Walks the XML events and stops at the end of the document or as soon as the intent is
        // built; id holds the most recently opened shortcut's id, so an extra counts only under
        // the shortcut whose id is history.
        for (int e = xml.next(); e != XmlPullParser.END_DOCUMENT && shortcut == null; e = xml.next()) {
            if (e != XmlPullParser.START_TAG) {
                continue;
            }
            if ("shortcut".equals(xml.getName())) {
                id = xml.getAttributeValue("http://schemas.android.com/apk/res/android", "shortcutId");
            } else if ("extra".equals(xml.getName()) && "history".equals(id)) {
                Bundle extras = new Bundle();
                // Reads the extra element's name and value attributes into the bundle.
                App.getInstance().getResources().parseBundleExtra("extra", xml, extras);
                shortcut = new Intent(Intent.ACTION_VIEW).putExtras(extras);
            }
        }
        assertNotNull(shortcut);

        // LaunchActivity hands the shortcut's extras on to the main screen.
        Robolectric.buildActivity(MainTabActivity.class, shortcut.setClass(App.getInstance(), MainTabActivity.class))
                .setup();
        Intent next;
        // Drains the started-activity queue until an intent targets HistoryListActivity; a null
        // means none did, which fails the assertion below.
        do {
            next = shadowOf(App.getInstance()).getNextStartedActivity();
        } while (next != null && !HistoryListActivity.class.getName().equals(next.getComponent().getClassName()));
        assertNotNull(next);
    }
}
