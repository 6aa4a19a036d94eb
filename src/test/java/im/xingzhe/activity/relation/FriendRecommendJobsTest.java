package im.xingzhe.activity.relation;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import im.xingzhe.App;
import im.xingzhe.R;
import im.xingzhe.model.database.User;
import im.xingzhe.model.json.ServerUser;
import im.xingzhe.mvp.BackendApp;

import backend.Store;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static im.xingzhe.mvp.BackendApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The rider search screen's previews of people you may know and top riders, and their full lists. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BackendApp.class)
public class FriendRecommendJobsTest {

    /** Opens the full list that a preview's "more" entry starts. */
    private static ListView more(Activity search, int moreId) {
        // The click is expected to start an activity; its intent is then used to build the full
        // list screen.
        search.findViewById(moreId).performClick();
        Intent started = shadowOf(search).getNextStartedActivity();
        return Robolectric.buildActivity(FriendRecommendActivity.class, started).setup().get().findViewById(R.id.listView);
    }

    /** 25 fans who have each ridden a little: 4 of each preview, all 25 page by page in each full list, a follow from it. */
    @Test
    public void previewsAndFullListsOfRidersToFollow() throws Exception {
        App.getInstance().initImageLoader(App.getInstance());
        User me = BackendApp.signUp("Alice Rider");
        Store st = BackendApp.server.store();
        for (int i = 1; i <= 25; i++) {
            // Rider i rides i × 1000 m, so Rider 25 rides the most (25,000 m) and Rider 1 the
            // least; the order checks below rest on this.
            long id = st.users.add(Store.obj("username", "Rider " + i)).getLongValue("userid");
            st.set("fans:" + me.getUid()).add(id);
            st.workouts.add(Store.obj("user", id, "distance", i * 1000d));
        }
        Activity search = Robolectric.buildActivity(FriendSearchActivity.class, new Intent()).setup().get();
        final ListView possible = search.findViewById(R.id.possibleList);
        final ListView top = search.findViewById(R.id.localList);
        // Polls because the previews fill in after the server replies.
        waitFor(() -> possible.getAdapter().getCount() == 4 && top.getAdapter().getCount() == 4);
        assertEquals("Rider 25", ((ServerUser) top.getAdapter().getItem(0)).getName());

        final ListView all = more(search, R.id.possibleMore);
        waitFor(() -> all.getAdapter().getCount() == 20);
        // Selecting the last loaded row reaches the list's end, which asks for the next page: 20 +
        // 5 = 25.
        all.setSelection(19);
        waitFor(() -> all.getAdapter().getCount() == 25);
        all.setSelection(24);
        waitFor(() -> all.getLastVisiblePosition() == 24);
        final ServerUser rider = (ServerUser) all.getAdapter().getItem(0);
        // Scrolled back so that child 0 is the row of item 0, the rider read above.
        all.setSelection(0);
        waitFor(() -> all.getChildCount() > 0 && all.getFirstVisiblePosition() == 0);
        all.getChildAt(0).findViewById(R.id.friend_follow_btn).performClick();
        // Both the rider object's relation and the server's follows set must change.
        waitFor(() -> rider.getRelation() > 0 && st.set("follows:" + me.getUid()).contains(rider.getUserId()));
        // A follow changes no row count.
        assertEquals(25, all.getAdapter().getCount());

        final ListView riders = more(search, R.id.localMore);
        waitFor(() -> riders.getAdapter().getCount() == 20);
        riders.setSelection(19);
        waitFor(() -> riders.getAdapter().getCount() == 25);
        // The top riders' list runs from most to least distance, so row 24 is Rider 1.
        assertEquals("Rider 1", ((ServerUser) riders.getAdapter().getItem(24)).getName());
    }
}
