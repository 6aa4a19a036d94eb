package im.xingzhe.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcelable;
import android.support.v7.widget.RecyclerView;
import android.text.InputType;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;

import backend.Store;
import im.xingzhe.App;
import im.xingzhe.R;
import im.xingzhe.activity.workout.WorkoutDetailActivity;
import im.xingzhe.fragment.HistoryMultiMapFragment;
import im.xingzhe.model.database.Medal;
import im.xingzhe.model.database.Workout;
import im.xingzhe.mvp.BackendApp;
import im.xingzhe.service.PostQueueService;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Medals earned from stored rides, the worn medal, clubs ranked by their members' rides, and workout comments through the post queue. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BackendApp.class)
public class MedalRankCommentJobsTest {

    private Thread clock;
    private long me;

    @Before
    public void setUp() throws Exception {
        App.getInstance().initImageLoader(App.getInstance()); // as the launch screen does
        me = BackendApp.signUp("rider").getUid();
        clock = BackendApp.tickingClock();
    }

    @After
    public void tearDown() {
        clock.interrupt();
    }

    private static JSONObject ride(long user, double metres) {
        long start = System.currentTimeMillis() - 3600000;
        return BackendApp.server.store().workouts.add(Store.obj("user", user, "uuid", "u" + System.nanoTime(), "distance", metres,
                "credits", Math.floor(metres / 1000), "start_time", start, "end_time", start + 1800000, "sport", 3));
    }

    /** Two rides earn "First ride" and "100 km": the new-medal page loads and lists them where medals that haven't ended show. */
    @Test
    public void newMedalPageListsEarnedMedals() throws Exception {
        ride(me, 60000);
        ride(me, 50000);
        NewMedalActivity page = Robolectric.buildActivity(NewMedalActivity.class,
                new Intent().putExtra("mid", -1L).putExtra("medal_class", 1).putExtra("has_new", false)).setup().get();
        RecyclerView list = page.findViewById(R.id.recyclerView);
        BackendApp.waitFor(() -> list.getAdapter().getItemCount() > 0);
        im.xingzhe.adapter.MedalSectionAdapter medals = (im.xingzhe.adapter.MedalSectionAdapter) list.getAdapter();
        assertEquals(1, medals.getSectionCount());
        assertEquals(im.xingzhe.adapter.MedalSectionAdapter.TYPE_AVAILABLE, medals.getPinnedHeaderViewType(0));
    }

    /** An earned medal chosen for the first slot is worn: the stand-in's profile lists it in medal_small and the screen says so. */
    @Test
    public void wornMedalTakesItsSlot() throws Exception {
        ride(me, 20000);
        AddUserMedalPendantActivity pendant = Robolectric.buildActivity(AddUserMedalPendantActivity.class, new Intent()).setup().get();
        Medal medal = new Medal(new org.json.JSONObject("{\"mid\":1,\"minfo\":[]}"));
        pendant.onActivityResult(100, Activity.RESULT_OK, new Intent().putExtra("medal", (Parcelable) medal)); // as MineMedalActivity answers the first slot
        BackendApp.waitFor(() -> App.getInstance().getString(R.string.mine_medal_toast_add_successful).equals(ShadowToast.getTextOfLatestToast()));
        List<?> worn = (List<?>) BackendApp.server.store().users.get(me).getJSONArray("medal_slots");
        assertEquals(1L, ((JSONObject) worn.get(0)).getLongValue("mid"));

        Medal unearned = new Medal(new org.json.JSONObject("{\"mid\":3,\"minfo\":[]}"));
        pendant.onActivityResult(100, Activity.RESULT_OK, new Intent().putExtra("medal", (Parcelable) unearned));
        BackendApp.waitFor(() -> App.getInstance().getString(R.string.mine_medal_toast_add_failed).equals(ShadowToast.getTextOfLatestToast()));
    }

    /** A worn medal still shows in the Mine tab's medal slot once the tab has refreshed the profile from the stand-in. */
    @Test
    public void wornMedalShowsAfterProfileRefresh() throws Exception {
        ride(me, 20000);
        AddUserMedalPendantActivity pendant = Robolectric.buildActivity(AddUserMedalPendantActivity.class, new Intent()).setup().get();
        Medal medal = new Medal(new org.json.JSONObject("{\"mid\":1,\"minfo\":[]}"));
        pendant.onActivityResult(100, Activity.RESULT_OK, new Intent().putExtra("medal", (Parcelable) medal));
        BackendApp.waitFor(() -> App.getInstance().getString(R.string.mine_medal_toast_add_successful).equals(ShadowToast.getTextOfLatestToast()));
        String url = ((JSONObject) BackendApp.server.store().users.get(me).getJSONArray("medal_slots").get(0)).getString("url");

        Activity main = Robolectric.buildActivity(im.xingzhe.mvp.view.activity.MainTabActivity.class, new Intent()).setup().get();
        BackendApp.waitFor(() -> main.findViewById(R.id.addMedalShowOne).getVisibility() == android.view.View.VISIBLE);
        assertEquals(url, App.getInstance().getCurrentUser().getMedalSmall());
        assertEquals(android.view.View.GONE, main.findViewById(R.id.addMedalShowTwo).getVisibility());
        // A heat of 150 on a medal with two pictures has no tier picture, so the heat page shows the default one
        Medal twoPictures = new Medal(new org.json.JSONObject("{\"mid\":2,\"minfo\":[{\"url\":\"a\"},{\"url\":\"b\"}]}"));
        org.junit.Assert.assertNull(im.xingzhe.util.MedalUtils.getMedalPicForLevel(150, twoPictures));
    }

    /** Two clubs are ranked by what their members rode: the club ranking screens list the busier club first. */
    @Test
    public void clubsRankedByMembersRides() throws Exception {
        Store st = BackendApp.server.store();
        JSONObject other = st.users.add(Store.obj("username", "fast"));
        JSONObject small = st.clubs.add(Store.obj("title", "Small club", "captain_id", me, "city_id", 0));
        JSONObject busy = st.clubs.add(Store.obj("title", "Busy club", "captain_id", other.getLongValue("userid"), "city_id", 0));
        st.set("club_members:" + small.getLongValue("id")).add(me);
        st.set("club_members:" + busy.getLongValue("id")).add(other.getLongValue("userid"));
        ride(me, 10000);
        ride(other.getLongValue("userid"), 30000);

        RankTeamActivity teams = Robolectric.buildActivity(RankTeamActivity.class, new Intent()).setup().get();
        ListView list = teams.findViewById(R.id.listView);
        BackendApp.waitFor(() -> list.getAdapter().getCount() >= 2);
        assertEquals("Busy club", ((im.xingzhe.model.json.RankTeam) list.getAdapter().getItem(list.getHeaderViewsCount())).getTeamTitle());

        App.getInstance().getCurrentUser().setMainTeam("Small club:" + small.getLongValue("id")); // as the profile gives it
        ClubRankListDetailActivity detail = Robolectric.buildActivity(ClubRankListDetailActivity.class,
                new Intent().putExtra("rank_type", ClubRankListDetailActivity.RANK_TYPE_MONTH).putExtra("area_id", 0)).setup().get();
        ListView clubs = detail.findViewById(R.id.listView);
        BackendApp.waitFor(() -> clubs.getAdapter().getCount() - clubs.getHeaderViewsCount() >= 2);
        assertEquals("Busy club", ((im.xingzhe.model.json.club.ClubV4) clubs.getAdapter().getItem(clubs.getHeaderViewsCount())).getTitle());
        assertEquals("Small club", ((android.widget.TextView) detail.findViewById(R.id.tv_club_name)).getText().toString());
        assertEquals("2", ((android.widget.TextView) detail.findViewById(R.id.tv_club_ranking)).getText().toString());

        RankListActivity ranks = Robolectric.buildActivity(RankListActivity.class, new Intent().putExtra("club_id", small.getLongValue("id"))).setup().get();
        android.widget.GridView grid = ranks.findViewById(R.id.gridView);
        BackendApp.waitFor(() -> grid.getAdapter().getCount() == 2);
    }

    /** A club-medal push (1016) opened from the message list opens its club, which shows the medal's popup once. */
    @Test
    public void clubMedalPushOpensItsPopup() throws Exception {
        JSONObject club = BackendApp.server.store().clubs.add(Store.obj("title", "Hill club", "captain_id", me));
        BackendApp.server.store().set("club_members:" + club.getLongValue("id")).add(me);
        im.xingzhe.chat.db.ChatMessage message = new im.xingzhe.chat.db.ChatMessage();
        message.setType(1016);
        message.setEventId(club.getIntValue("id"));
        message.setExtra("{\"event_id\":" + club.get("id") + ",\"pic\":\"\",\"title\":\"Club century\"}");
        Activity messages = Robolectric.buildActivity(im.xingzhe.chat.ui.NotificationActivity.class, new Intent()).setup().get();
        im.xingzhe.chat.jump.IntentJumper.jumpByMessage(messages, message); // as a tap on the message does
        Intent clubIntent = shadowOf(messages).getNextStartedActivity();
        org.robolectric.android.controller.ActivityController<ClubSimpleActivity> page = Robolectric.buildActivity(ClubSimpleActivity.class, clubIntent).setup();
        Activity clubPage = page.get();
        Intent popIntent = shadowOf(clubPage).getNextStartedActivity();
        assertEquals(im.xingzhe.activity.popup.PopClubMetalActivity.class.getName(), popIntent.getComponent().getClassName());
        Activity popup = Robolectric.buildActivity(im.xingzhe.activity.popup.PopClubMetalActivity.class, popIntent).setup().get();
        assertEquals("Club century", ((android.widget.TextView) popup.findViewById(R.id.pop_metal_title)).getText().toString());

        clubPage.recreate();
        assertEquals(null, shadowOf(clubPage).getNextStartedActivity());
        page.pause().stop().destroy(); // so that no later test's club event or answer reaches its pull-to-refresh list
    }

    /** Two comments written on a workout's detail and sent by the keyboard's send key go through the post queue to the stand-in and
     *  show when the screen opens again; the key on the empty box sends nothing. */
    @Test
    public void workoutCommentsArePostedAndListed() throws Exception {
        JSONObject server = ride(me, 12000);
        Workout w = new Workout();
        w.setUuid(server.getString("uuid"));
        w.setServerId(server.getLongValue("workout_id"));
        w.setUserId(me);
        w.setTitle("Lake ride");
        w.setSport(3);
        w.setStartTime(server.getLongValue("start_time"));
        w.setEndTime(server.getLongValue("end_time"));
        w.setDistance(12000);
        w.setWorkStatus(32);
        w.save();
        Intent open = new Intent().putExtra("workout", (Parcelable) w).putExtra("list_pos", -1);
        WorkoutDetailActivity detail = Robolectric.buildActivity(WorkoutDetailActivity.class, open).setup().get();
        HistoryMultiMapFragment map = null;
        for (android.support.v4.app.Fragment f : detail.getSupportFragmentManager().getFragments()) {
            if (f instanceof HistoryMultiMapFragment) map = (HistoryMultiMapFragment) f;
        }
        // The screen loads its workout off the main thread and posts no comment before it shows it.
        BackendApp.waitFor(() -> detail.getCurrentWorkout() != null);
        EditText box = map.getView().findViewById(R.id.comment_edit);
        for (String text : new String[]{"", "Nice loop", "Windy though"}) sendByKey(box, text);
        ListView shown = detail.findViewById(R.id.workout_comment_list); // both unsent comments show at once
        assertEquals(2, shown.getAdapter().getCount() - shown.getHeaderViewsCount() - shown.getFooterViewsCount());
        sendPosts();
        BackendApp.waitFor(() -> BackendApp.server.store().comments.where(c -> "workout".equals(c.get("kind"))).size() == 2);

        WorkoutDetailActivity again = Robolectric.buildActivity(WorkoutDetailActivity.class, open).setup().get();
        ListView comments = again.findViewById(R.id.workout_comment_list);
        BackendApp.await(() -> comments.getAdapter() != null && comments.getAdapter().getCount() - comments.getHeaderViewsCount() - comments.getFooterViewsCount() == 2);
        assertEquals(2, comments.getAdapter().getCount() - comments.getHeaderViewsCount() - comments.getFooterViewsCount());
        // Each shows today's date.
        String today = new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date());
        for (int i = 0; i < 2; i++) {
            android.view.View row = comments.getAdapter().getView(comments.getHeaderViewsCount() + i, null, comments);
            String date = ((android.widget.TextView) row.findViewById(R.id.createTimeView)).getText().toString();
            assertTrue(date, date.startsWith(today));
        }
        // On another rider's ride the sent comment's row shows its date, not "sending", once the post queue has sent it.
        im.xingzhe.model.database.WorkoutOther other = new im.xingzhe.model.database.WorkoutOther();
        other.setServerId(ride(999, 8000).getLongValue("workout_id"));
        WorkoutDetailActivity theirs = Robolectric.buildActivity(WorkoutDetailActivity.class, new Intent().putExtra("workout", (Parcelable) other)).setup().get();
        BackendApp.waitFor(() -> theirs.getCurrentWorkout() != null);
        for (android.support.v4.app.Fragment f : theirs.getSupportFragmentManager().getFragments()) {
            if (f instanceof HistoryMultiMapFragment) sendByKey(f.getView().findViewById(R.id.comment_edit), "Well ridden");
        }
        sendPosts();
        ListView theirComments = theirs.findViewById(R.id.workout_comment_list);
        BackendApp.waitFor(() -> theirComments.getAdapter() != null && theirComments.getAdapter().getCount() > theirComments.getHeaderViewsCount() && ((android.widget.TextView) theirComments.getAdapter()
                .getView(theirComments.getHeaderViewsCount(), null, theirComments).findViewById(R.id.createTimeView)).getText().toString().startsWith(today));
    }

    /** Types the text into a comment box as a keyboard does and presses the keyboard's action key, which on a one-line comment box
     *  is Send. */
    static void sendByKey(EditText box, String text) {
        EditorInfo info = new EditorInfo();
        InputConnection keyboard = box.onCreateInputConnection(info);
        int action = info.imeOptions & EditorInfo.IME_MASK_ACTION;
        assertTrue("action " + action + ", options " + Integer.toHexString(info.imeOptions) + ", input type " + Integer.toHexString(info.inputType),
                action == EditorInfo.IME_ACTION_SEND && (info.imeOptions & EditorInfo.IME_FLAG_NO_ENTER_ACTION) == 0
                        && (info.inputType & InputType.TYPE_TEXT_FLAG_MULTI_LINE) == 0);
        box.setText("");
        keyboard.commitText(text, 1);
        keyboard.performEditorAction(action);
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
    }

    /** Sends the posts that the app started its post queue service for: one service instance handles the started
     *  intents in order, as an IntentService does. */
    static void sendPosts() throws Exception {
        PostQueueService service = null;
        java.lang.reflect.Method handle = PostQueueService.class.getDeclaredMethod("onHandleIntent", Intent.class);
        handle.setAccessible(true);
        for (Intent started; (started = shadowOf(App.getInstance()).getNextStartedService()) != null; ) {
            if (started.getComponent() == null || !started.getComponent().getClassName().equals(PostQueueService.class.getName())) continue;
            if (service == null) service = Robolectric.buildIntentService(PostQueueService.class, started).create().get();
            handle.invoke(service, started);
        }
    }
}
