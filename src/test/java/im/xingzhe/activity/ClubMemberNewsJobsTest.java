package im.xingzhe.activity;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;

import im.xingzhe.App;
import im.xingzhe.R;
import im.xingzhe.model.database.User;
import im.xingzhe.mvp.BackendApp;
import im.xingzhe.util.ClubNavigator;

import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import static im.xingzhe.activity.ClubEventJobsTest.await;
import static im.xingzhe.activity.ClubEventJobsTest.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Club members, join requests, main club and the club's news, through their screens against the stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BackendApp.class)
public class ClubMemberNewsJobsTest {

    @Before
    public void setUp() {
        App.getInstance().initImageLoader(App.getInstance());
    }

    private static JSONObject club(String title, long captain) {
        JSONObject c = BackendApp.server.store().clubs.add(new JSONObject().fluentPut("title", title)
                .fluentPut("captain_id", captain).fluentPut("status", 1).fluentPut("latitude", 30.6).fluentPut("longitude", 104.0));
        members(c).add(captain);
        return c;
    }

    private static Set<Long> members(JSONObject club) {
        return BackendApp.server.store().set("club_members:" + club.getLongValue("id"));
    }

    /**
     * Starts the activity and shows its window without idling the main looper: a pull-to-refresh
     * header that refreshes at once reposts its scroll until the clock passes its end, which await moves.
     */
    static <T extends Activity> T show(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).create().start().postCreate(null).resume().get();
        ReflectionHelpers.setField(activity, "mDecor", activity.getWindow().getDecorView());
        ReflectionHelpers.callInstanceMethod(activity, "makeVisible");
        return activity;
    }

    private static Intent started(Runnable opener, Activity caller) {
        opener.run();
        return shadowOf(caller).getNextStartedActivity();
    }

    /** The captain opens the club's news: both stored items show; a like and bring-to-top keep the item. */
    @Test
    @Config(qualifiers = "h1600dp")
    public void likesNewsAndBringsItToTop() throws Exception {
        User captain = BackendApp.signUp("Captain");
        JSONObject c = club("Hill club", captain.getUid());
        long id = c.getLongValue("id");
        for (String text : new String[]{"First ride", "Second ride"}) {
            BackendApp.server.store().flows.add(new JSONObject().fluentPut("team_id", id).fluentPut("type", 0)
                    .fluentPut("user_id", captain.getUid()).fluentPut("content", text).fluentPut("time", System.currentTimeMillis()));
        }
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        Activity home = show(ClubSimpleActivity.class,
                started(() -> ClubNavigator.openClubSimple(caller, id), caller));
        final RecyclerView list = home.findViewById(R.id.rv_club_news);
        await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 3 && list.findViewHolderForAdapterPosition(2) != null);
        // Row 2 is the older item, "First ride": like it, then bring it to the top.
        list.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.cb_news_like).performClick();
        long firstId = BackendApp.server.store().flows.first(f -> "First ride".equals(f.get("content"))).getLongValue("id");
        await(() -> BackendApp.server.store().set("flow_like:" + firstId).contains((long) captain.getUid()));
        list.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.tv_sticky).performClick();
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> BackendApp.server.store().flows.get(firstId).getBooleanValue("top")
                && list.findViewHolderForAdapterPosition(1) != null
                && "First ride".equals(((TextView) find(list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.ct_content), TextView.class)).getText().toString()));
        assertEquals(2, BackendApp.server.store().flows.where(f -> f.getLongValue("team_id") == id).size());
    }
}
