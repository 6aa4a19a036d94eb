/*
 * Robolectric tests of a club's activity list, run against the backend that BackendApp.server
 * answers from its in-memory store. club() seeds a club and its captain's membership, the test
 * seeds events and their news flows, and open() follows the app's own path: from a bare caller to
 * ClubSimpleActivity, then through the activity entry to ClubEventListActivity. Page requests are
 * counted per user and route through ClubMemberNewsJobsTest.pages. Screens opened through
 * ClubMemberNewsJobsTest.show are destroyed after each test.
 */
package im.xingzhe.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;

import im.xingzhe.App;
import im.xingzhe.R;
import im.xingzhe.model.database.User;
import im.xingzhe.mvp.BackendApp;
import im.xingzhe.util.ClubNavigator;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import static im.xingzhe.activity.ClubEventJobsTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A club's activity list, opened as the club page's activity entry opens it, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BackendApp.class)
public class ClubEventListJobsTest {

    /**
     * Ends every screen show() opened here, so a list left open cannot send page requests that a
     * later test would count.
     */
    @After
    public void destroyShown() {
        ClubMemberNewsJobsTest.destroyAll();
    }

    /** The list of the club, opened from the activity entry of the club's page, by its captain. */
    private static Activity open(long clubId) throws Exception {
        // The bare caller only serves as the activity whose next started intent is read back.
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        ClubNavigator.openClubSimple(caller, clubId);
        // show() does not idle the main looper, so each later state is reached through await
        // rather than assumed.
        Activity home = ClubMemberNewsJobsTest.show(ClubSimpleActivity.class, shadowOf(caller).getNextStartedActivity());
        final RecyclerView news = home.findViewById(R.id.rv_club_news);
        // The adapter is set and row 0 bound only after the club's page has loaded, and row 0
        // holds the activity entry.
        await(() -> news.getAdapter() != null && news.findViewHolderForAdapterPosition(0) != null);
        news.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_club_home_event_layout).performClick();
        // The entry starts the list screen from the club's page, so the intent is read from that
        // page's shadow.
        return ClubMemberNewsJobsTest.show(ClubEventListActivity.class, shadowOf(home).getNextStartedActivity());
    }

    private static long club(String title, User captain) {
        long id = BackendApp.server.store().clubs.add(new JSONObject().fluentPut("title", title).fluentPut("captain_id", captain.getUid())
                .fluentPut("status", 1)).getLongValue("id");
        // The member set holds Long ids, so the int uid is widened before it is added.
        BackendApp.server.store().set("club_members:" + id).add((long) captain.getUid());
        return id;
    }

    /**
     * Throws if the row is not bound, so callers await the position first.
     */
    private static String title(RecyclerView list, int position) {
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.tv_club_title_small)).getText().toString();
    }

    /** 25 events published to the club show 20, then all 25 on scrolling; a card opens its event, and the captain deletes one; a club with none shows its empty state. */
    @Test
    public void pagesOpensAndDeletesActivities() throws Exception {
        // The cards load pictures, so the app's image loader must exist before the list binds
        // them.
        App.getInstance().initImageLoader(App.getInstance());
        User captain = BackendApp.signUp("Captain");
        backend.Store st = BackendApp.server.store();
        long id = club("Hill club", captain);
        // Published by an admin, so only the captain's level lets him delete them.
        long admin = st.users.add(new JSONObject().fluentPut("username", "Alice Rider")).getLongValue("userid");
        // The admin is both member and admin, and authors every event, so any delete right comes
        // from the captain's level.
        st.set("club_members:" + id).add(admin);
        st.set("club_admins:" + id).add(admin);
        // Each event gets a type 2 flow naming it twice, in event_id and in feed_info. The list is
        // expected to show the last added first: Ride 25 at row 0, Ride 1 at row 24.
        for (int i = 1; i <= 25; i++) {
            JSONObject e = st.events.add(new JSONObject().fluentPut("activityTitle", "Ride " + i).fluentPut("activityUserId", admin));
            st.flows.add(new JSONObject().fluentPut("team_id", id).fluentPut("type", 2).fluentPut("user_id", admin)
                    .fluentPut("time", System.currentTimeMillis()).fluentPut("event_id", e.get("activityId"))
                    .fluentPut("feed_info", new JSONObject().fluentPut("event_id", e.get("activityId")).fluentPut("event_title", "Ride " + i)));
        }
        Activity screen = open(id);
        final RecyclerView list = screen.findViewById(R.id.recyclerView);
        // A first page holds 20 of the 25.
        await(() -> list.getAdapter().getItemCount() == 20 && list.findViewHolderForAdapterPosition(0) != null);
        assertEquals("Ride 25", title(list, 0));
        // Dragged to its end by a finger: all 25, each page asked once, the empty page at most once.
        ClubMemberNewsJobsTest.dragToEnd(list, () -> ClubMemberNewsJobsTest.pages(captain.getUid(), "new_team_activity_list", 0, 40));
        assertEquals(25, list.getAdapter().getItemCount());
        // 20 + 5 = 25, so pages 0 and 1 must each be asked exactly once.
        assertEquals("[1, 1]", "[" + ClubMemberNewsJobsTest.pages(captain.getUid(), "new_team_activity_list", 0, 0) + ", "
                + ClubMemberNewsJobsTest.pages(captain.getUid(), "new_team_activity_list", 1, 1) + "]");
        // Pages 2 to 40 can only come back empty.
        int emptyPages = ClubMemberNewsJobsTest.pages(captain.getUid(), "new_team_activity_list", 2, 40);
        assertTrue("empty pages asked: " + emptyPages, emptyPages <= 1);
        // Row 24 is bound only once scrolled into view.
        await(() -> list.findViewHolderForAdapterPosition(24) != null);
        assertEquals("Ride 1", title(list, 24));

        list.findViewHolderForAdapterPosition(24).itemView.findViewById(R.id.ct_pic_with_text).performClick();
        Intent event = shadowOf(screen).getNextStartedActivity();
        assertEquals(EventDetailActivity.class.getName(), event.getComponent().getClassName());
        // The extra must carry the stored activityId of Ride 1, not a row position.
        assertEquals(st.events.first(e -> "Ride 1".equals(e.get("activityTitle"))).getLongValue("activityId"), event.getLongExtra("event_id", 0));

        // Deleting "Ride 1": cancelled first, then confirmed.
        assertTrue(list.findViewHolderForAdapterPosition(24).itemView.findViewById(R.id.tv_delete).isShown());
        // The negative button must delete nothing, so the same row is still there to click again.
        list.findViewHolderForAdapterPosition(24).itemView.findViewById(R.id.tv_delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        list.findViewHolderForAdapterPosition(24).itemView.findViewById(R.id.tv_delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Both the adapter and the store must drop to 24 before the deleted flow is checked.
        await(() -> list.getAdapter().getItemCount() == 24 && st.flows.where(f -> f.getLongValue("team_id") == id).size() == 24);
        assertEquals(null, st.flows.first(f -> "Ride 1".equals(f.getJSONObject("feed_info").getString("event_title"))));

        // A second club with no flows at all: the list must show its empty view and no rows.
        Activity empty = open(club("Lake club", captain));
        await(() -> empty.findViewById(R.id.emptyView).isShown());
        assertEquals(0, ((RecyclerView) empty.findViewById(R.id.recyclerView)).getAdapter().getItemCount());
    }
}
