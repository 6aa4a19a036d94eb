package im.xingzhe.activity;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;

import im.xingzhe.App;
import im.xingzhe.R;
import im.xingzhe.model.database.User;
import im.xingzhe.mvp.BackendApp;
import im.xingzhe.util.ClubNavigator;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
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

    /** Screens opened by show(); destroyed after each test, so that none answers a later test's club events or pages. */
    private static final List<ActivityController<?>> shown = new ArrayList<>();

    @After
    public void destroyShown() {
        destroyAll();
    }

    static void destroyAll() {
        for (ActivityController<?> screen : shown) {
            screen.pause().stop().destroy();
        }
        shown.clear();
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
        ActivityController<T> screen = Robolectric.buildActivity(type, intent);
        shown.add(screen);
        T activity = screen.create().start().postCreate(null).resume().get();
        ReflectionHelpers.setField(activity, "mDecor", activity.getWindow().getDecorView());
        ReflectionHelpers.callInstanceMethod(activity, "makeVisible");
        return activity;
    }

    private static Intent started(Runnable opener, Activity caller) {
        opener.run();
        return shadowOf(caller).getNextStartedActivity();
    }

    /** "Hill club" of a new captain, with two more members: Alice Rider and Bob Climber. */
    private static JSONObject clubOfTwoMembers() throws Exception {
        JSONObject c = club("Hill club", BackendApp.signUp("Captain").getUid());
        for (String name : new String[]{"Alice Rider", "Bob Climber"}) {
            members(c).add(BackendApp.server.store().users.add(new JSONObject().fluentPut("username", name)).getLongValue("userid"));
        }
        return c;
    }

    /** The club's manager screen, as its captain opens it from the club's page. */
    private static Activity managerScreen(JSONObject c) {
        im.xingzhe.model.json.club.ClubV4 club = im.xingzhe.mvp.presetner.ClubPresenter.gson.fromJson(
                "{\"id\":" + c.get("id") + ",\"title\":\"" + c.getString("title") + "\",\"level\":0}", im.xingzhe.model.json.club.ClubV4.class);
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        return Robolectric.buildActivity(ClubManagerActivity.class,
                started(() -> ClubNavigator.openClubManager(caller, club), caller)).setup().get();
    }

    /** The pages of this route that the user asked the stand-in for, from page from to page to. */
    static int pages(long uid, String route, int from, int to) {
        int n = 0;
        for (int page = from; page <= to; page++) n += BackendApp.server.store().callsToday(uid, route + "/" + page);
        return n;
    }

    /** A finger drags the list up by dy (down for dy < 0) through its window, and the app runs on for 2 s. */
    public static void drag(View list, int dy) throws Exception {
        int[] at = new int[2];
        list.getLocationInWindow(at);
        int x = at[0] + list.getWidth() / 2, y = at[1] + list.getHeight() / 2 + dy / 2;
        long t = android.os.SystemClock.uptimeMillis();
        list.getRootView().dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        for (int d = 1; d <= 10; d++) {
            list.getRootView().dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + d * 20, android.view.MotionEvent.ACTION_MOVE, x, y - dy * d / 10, 0));
        }
        list.getRootView().dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 220, android.view.MotionEvent.ACTION_UP, x, y - dy, 0));
        im.xingzhe.StartApp.run(2000);
    }

    /** A finger drags the list up until it is at its end and has asked for no more (40 drags at most), then back a little and to its end again. */
    static void dragToEnd(RecyclerView list, java.util.concurrent.Callable<Integer> asked) throws Exception {
        for (int i = 0, n = -1; i < 40 && (list.canScrollVertically(1) || asked.call() > n); i++) {
            n = asked.call();
            drag(list, list.getHeight() * 9 / 10);
        }
        drag(list, -list.getHeight() / 4);
        drag(list, list.getHeight() / 2);
    }

    /** The captain opens the page of a club of 25 news items and drags it to its end: all 25 show, each page asked once, the empty page at most once,
     *  each later page told to the list as rows inserted within its rows; so again once pulled to refresh. */
    @Test
    @Config(qualifiers = "w480dp-h800dp")
    public void newsOf25AsksEachPageOnce() throws Exception {
        User captain = BackendApp.signUp("Captain");
        long id = club("Hill club", captain.getUid()).getLongValue("id");
        for (int i = 1; i <= 25; i++) {
            BackendApp.server.store().flows.add(new JSONObject().fluentPut("team_id", id).fluentPut("type", 0)
                    .fluentPut("user_id", captain.getUid()).fluentPut("content", "Ride " + i).fluentPut("time", System.currentTimeMillis()));
        }
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        Activity home = show(ClubSimpleActivity.class, started(() -> ClubNavigator.openClubSimple(caller, id), caller));
        final RecyclerView list = home.findViewById(R.id.rv_club_news);
        in.srain.cube.views.ptr.PtrFrameLayout refresh = find(home.getWindow().getDecorView(), in.srain.cube.views.ptr.PtrFrameLayout.class);
        long uid = captain.getUid();
        List<String> pastTheEnd = new ArrayList<>();
        for (int round = 1; round <= 2; round++) { // then pulled to refresh, the same again
            int r = round;
            await(() -> pages(uid, "new_team_info", 0, 0) == r && !refresh.isRefreshing() && list.findViewHolderForAdapterPosition(1) != null);
            if (round == 1) list.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
                @Override
                public void onItemRangeInserted(int start, int count) {
                    if (start + count > list.getAdapter().getItemCount()) pastTheEnd.add(start + "+" + count);
                }
            });
            dragToEnd(list, () -> pages(uid, "new_team_info", 0, 40));
            assertEquals(1 + 25, list.getAdapter().getItemCount()); // the header and the news
            assertEquals("[" + r + ", " + r + "]", "[" + pages(uid, "new_team_info", 0, 0) + ", " + pages(uid, "new_team_info", 1, 1) + "]");
            assertTrue("empty pages asked: " + pages(uid, "new_team_info", 2, 40), pages(uid, "new_team_info", 2, 40) <= r);
            if (round == 1) refresh.autoRefresh(); // as a pull does
        }
        assertEquals("inserted past the end: " + pastTheEnd, 0, pastTheEnd.size());
    }

    /** A rider searches clubs from the clubs list's search entry: a name of no club shows the recommendations (the three tags; a tap on
     *  one opens the recommended clubs); "Hill", two clubs, lists both, hides the tags and asks at most one next page; with 25 Hill clubs,
     *  dragged to its end it lists 25, each page asked once, the empty page at most once; then a tap on the search button, still on the
     *  screen, sends "Lake": its two clubs are listed. */
    @Test
    @Config(qualifiers = "w480dp-h800dp")
    public void searchesClubsAskingEachPageOnce() throws Exception {
        long uid = BackendApp.signUp("Rider").getUid();
        for (String title : new String[]{"Hill club", "Lake club", "Hill riders", "Lake riders"}) club(title, 0);
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        Activity search = show(ClubSearchActivity.class, started(() -> ClubNavigator.openClubSearch(caller, ""), caller));
        final RecyclerView list = search.findViewById(R.id.listView);
        searchFor(search, "Mountain");
        // The tags show before any search too: wait for the empty result itself.
        await(() -> search.findViewById(R.id.ct_recommended).isShown() && pages(uid, "team_search", 0, 0) == 1
                && search.getString(R.string.club_search_toast_no_result).equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
        int[] tags = {R.id.tv_local_hot, R.id.tv_nearby, R.id.tv_nationwide};
        for (int tag : tags) assertTrue("a tag is hidden with no match", search.findViewById(tag).isShown());
        ScreenControlsJobsTest.tap(search.findViewById(R.id.tv_nearby));
        assertEquals(RecommendedClubsActivity.class.getName(), shadowOf(search).getNextStartedActivity().getComponent().getClassName());
        searchFor(search, "Hill");
        await(() -> list.isShown() && list.getAdapter().getItemCount() == 2 && pages(uid, "team_search", 0, 0) == 2);
        for (int tag : tags) assertTrue("a tag shows with the clubs found", !search.findViewById(tag).isShown());
        im.xingzhe.StartApp.run(5000);
        assertTrue("next pages asked: " + pages(uid, "team_search", 1, 40), pages(uid, "team_search", 1, 1) <= 1 && pages(uid, "team_search", 2, 40) == 0);
        for (int i = 3; i <= 25; i++) club("Hill club " + i, 0);
        int next = pages(uid, "team_search", 1, 1);
        searchFor(search, "Hill");
        await(() -> pages(uid, "team_search", 0, 0) == 3 && list.getAdapter().getItemCount() >= 20);
        dragToEnd(list, () -> pages(uid, "team_search", 0, 40));
        assertEquals(25, list.getAdapter().getItemCount());
        assertEquals(next + 1, pages(uid, "team_search", 1, 1));
        assertTrue("empty pages asked: " + pages(uid, "team_search", 2, 40), pages(uid, "team_search", 2, 40) <= 1);
        View act = search.findViewById(R.id.search_act);
        int[] at = new int[2];
        act.getLocationInWindow(at);
        assertTrue("search button at y " + at[1] + ", " + act.getHeight() + " px high", act.getHeight() > 0 && at[1] + act.getHeight() <= act.getRootView().getHeight());
        searchFor(search, "Lake");
        await(() -> pages(uid, "team_search", 0, 0) == 4 && list.getAdapter().getItemCount() == 2 && texts(list, R.id.tv_club_name).size() == 2);
        List<String> names = texts(list, R.id.tv_club_name);
        java.util.Collections.sort(names);
        assertEquals("[Lake club, Lake riders]", names.toString());
    }

    /** With 25 Hill clubs found, the first 20 listed, the next page fails for want of the network: the 20 stay listed, the tags stay hidden. */
    @Test
    @Config(qualifiers = "w480dp-h800dp")
    public void searchKeepsClubsWhenNextPageFails() throws Exception {
        long uid = BackendApp.signUp("Rider").getUid();
        for (int i = 1; i <= 25; i++) club("Hill club " + i, 0);
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        Activity search = show(ClubSearchActivity.class, started(() -> ClubNavigator.openClubSearch(caller, ""), caller));
        RecyclerView list = search.findViewById(R.id.listView);
        searchFor(search, "Hill");
        await(() -> pages(uid, "team_search", 0, 0) == 1 && list.getAdapter().getItemCount() >= 20);
        int listed = list.getAdapter().getItemCount();
        BackendApp.server.stop();
        dragToEnd(list, () -> 0);
        assertTrue("the list is hidden", list.isShown());
        assertTrue("the tags show", !search.findViewById(R.id.tv_nearby).isShown());
        assertEquals(listed, list.getAdapter().getItemCount());
    }

    /** Types the text into the search box and taps the search button. */
    private static void searchFor(Activity search, String text) throws Exception {
        ((im.xingzhe.view.NewSearchView) search.findViewById(R.id.search_view)).getSearchBox().setText(text);
        await(() -> search.findViewById(R.id.search_act).getWidth() > 0 && !search.isFinishing());
        ScreenControlsJobsTest.tap(search.findViewById(R.id.search_act));
    }

    /** With 25 Hill clubs listed, the keyboard offers a search key on a one-line box: pressed on an empty box it asks nothing; "Lake" typed, it lists the two Lake clubs. */
    @Test
    @Config(qualifiers = "w480dp-h800dp")
    public void searchesClubsAgainByKeyboardSearchKey() throws Exception {
        long uid = BackendApp.signUp("Rider").getUid();
        for (int i = 1; i <= 25; i++) club("Hill club " + i, 0);
        for (String title : new String[]{"Lake club", "Lake riders"}) club(title, 0);
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        Activity search = show(ClubSearchActivity.class, started(() -> ClubNavigator.openClubSearch(caller, ""), caller));
        RecyclerView list = search.findViewById(R.id.listView);
        searchFor(search, "Hill");
        await(() -> pages(uid, "team_search", 0, 0) == 1 && list.getAdapter().getItemCount() >= 20);
        android.widget.EditText box = ((im.xingzhe.view.NewSearchView) search.findViewById(R.id.search_view)).getSearchBox();
        android.view.inputmethod.EditorInfo info = new android.view.inputmethod.EditorInfo();
        android.view.inputmethod.InputConnection keyboard = box.onCreateInputConnection(info);
        int action = info.imeOptions & android.view.inputmethod.EditorInfo.IME_MASK_ACTION;
        assertTrue("action " + action + ", input type " + Integer.toHexString(info.inputType), (action == android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH
                || action == android.view.inputmethod.EditorInfo.IME_ACTION_GO) && (info.inputType & android.text.InputType.TYPE_TEXT_FLAG_MULTI_LINE) == 0);
        box.setText("");
        keyboard.performEditorAction(action);
        im.xingzhe.StartApp.run(2000);
        assertEquals(1, pages(uid, "team_search", 0, 0));
        keyboard.commitText("Lake", 1);
        keyboard.performEditorAction(action);
        await(() -> pages(uid, "team_search", 0, 0) == 2 && list.getAdapter().getItemCount() == 2 && texts(list, R.id.tv_club_name).size() == 2);
        List<String> shown = texts(list, R.id.tv_club_name);
        java.util.Collections.sort(shown);
        assertEquals("[Lake club, Lake riders]", shown.toString());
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
        // The header and the two items; a load-more footer may follow them.
        await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() >= 3 && list.findViewHolderForAdapterPosition(2) != null);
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

    /** A club with a medal, shared twice (its picture loaded the first time, in memory the second), gives the same image, medal included, both times. */
    @Test
    public void sharedClubImageKeepsMedalWhenPictureIsInMemory() throws Exception {
        java.io.File picture = new java.io.File(App.getInstance().getCacheDir(), "club.png");
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(picture)) {
            android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        String url = "file://" + picture.getAbsolutePath();
        im.xingzhe.model.json.club.ClubV4 club = im.xingzhe.mvp.presetner.ClubPresenter.gson.fromJson("{\"id\":7,\"title\":\"Hill club\",\"pic_url\":\""
                + url + "\",\"team_partner\":{},\"medals\":[{\"url\":\"" + url + "\"}]}", im.xingzhe.model.json.club.ClubV4.class);
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        List<android.graphics.Bitmap> shared = new ArrayList<>();
        im.xingzhe.util.ClubShareUtil.getInstance().shareClubBitmap(screen, club, shared::add);
        await(() -> shared.size() == 1);
        im.xingzhe.util.ClubShareUtil.getInstance().shareClubBitmap(screen, club, shared::add);
        await(() -> shared.size() == 2);
        assertEquals(shared.get(0).getHeight(), shared.get(1).getHeight());
    }

    /** A rider asks to join from the club's page; the captain sees the request and accepts it, and the rider is a member. */
    @Test
    public void captainAcceptsJoinRequest() throws Exception {
        User rider = BackendApp.signUp("Alice Rider");
        JSONObject c = club("Lake club", BackendApp.server.store().users.add(new JSONObject().fluentPut("username", "Founder")).getLongValue("userid"));
        long id = c.getLongValue("id");
        Activity detail = Robolectric.buildActivity(ClubDetailActivity.class, new Intent().putExtra("club_id", id)).setup().get();
        await(() -> "Lake club".equals(((TextView) detail.findViewById(R.id.clubTitleView)).getText().toString()));
        detail.findViewById(R.id.joinBtn).performClick();
        await(() -> !BackendApp.server.store().applies.all().isEmpty());
        assertTrue(!members(c).contains((long) rider.getUid()));

        User captain = BackendApp.signUp("Captain");
        c.put("captain_id", captain.getUid());
        members(c).add((long) captain.getUid());
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        Activity notify = show(ClubNotifyActivity.class, started(() -> ClubNavigator.openClubNotify(caller, id), caller));
        final RecyclerView list = notify.findViewById(R.id.recyclerView);
        await(() -> list.findViewHolderForAdapterPosition(0) != null && "Alice Rider".equals(
                ((TextView) list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.nameView)).getText().toString()));
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.acceptBtn).performClick();
        await(() -> members(c).contains((long) rider.getUid()) && notify.getString(R.string.club_notify_accepted).equals(
                ((TextView) list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.acceptBtn)).getText().toString()));
    }

    /** A member of two clubs picks the second as main club; the stand-in and the user record hold it. */
    @Test
    public void setsMainClub() throws Exception {
        User user = BackendApp.signUp("Rider");
        club("North club", user.getUid());
        JSONObject south = club("South club", user.getUid());
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        Activity main = Robolectric.buildActivity(MainClubActivity.class,
                started(() -> ClubNavigator.openMainClub(caller), caller)).setup().get();
        final ListView list = main.findViewById(R.id.listView);
        await(() -> list.getAdapter().getCount() == 2);
        list.performItemClick(null, 1, 1);
        await(main::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(main).getResultCode());
        assertEquals("South club:" + south.get("id"), BackendApp.server.store().users.get(user.getUid()).getString("main_team"));
        assertEquals(south.getLongValue("id"), im.xingzhe.mvp.presetner.ClubPresenter.getMainTeamId());
    }

    /** The captain searches the club's members by part of a name, from the member management's search button: "limb" lists Bob
     *  Climber; with 25 Riders listed, the search button is still on the window: "Anan", a name of no member, is sent, and keeps
     *  them; "Anna" then lists her. */
    @Test
    @Config(qualifiers = "w480dp-h800dp")
    public void findsMemberByPartOfName() throws Exception {
        JSONObject c = clubOfTwoMembers();
        for (int i = 2; i <= 25; i++) members(c).add(BackendApp.server.store().users.add(new JSONObject().fluentPut("username", "Rider " + i)).getLongValue("userid"));
        members(c).add(BackendApp.server.store().users.add(new JSONObject().fluentPut("username", "Anna Hill")).getLongValue("userid"));
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        Activity management = show(ClubMemberManagementActivity.class, started(() -> ClubNavigator.openClubMemberManagement(caller, c.getLongValue("id"), 2, 0), caller));
        await(() -> management.findViewById(R.id.ct_search_btn).getWidth() > 0);
        ScreenControlsJobsTest.tap(management.findViewById(R.id.ct_search_btn));
        Activity search = show(MemberSearchActivity.class, shadowOf(management).getNextStartedActivity());
        final RecyclerView list = search.findViewById(R.id.list_view);
        final im.xingzhe.adapter.MemberListAdapter members = (im.xingzhe.adapter.MemberListAdapter) list.getAdapter();
        searchFor(search, "limb");
        await(() -> list.getAdapter().getItemCount() == 1);
        assertEquals("Bob Climber", members.getMember(0).getUserName());
        searchFor(search, "Rider");
        await(() -> list.getAdapter().getItemCount() == 25 && list.getChildCount() > 0);
        View act = search.findViewById(R.id.search_act);
        int[] at = new int[2];
        act.getLocationInWindow(at);
        assertTrue("search button at y " + at[1] + ", " + act.getHeight() + " px high", act.getHeight() > 0 && at[1] + act.getHeight() <= act.getRootView().getHeight());
        searchFor(search, "Anan");
        await(() -> search.getString(R.string.club_member_search_not_fount).equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
        assertEquals(25, list.getAdapter().getItemCount());
        searchFor(search, "Anna");
        await(() -> list.getAdapter().getItemCount() == 1 && texts(list, R.id.tv_user_name).size() == 1);
        assertEquals("[Anna Hill]", texts(list, R.id.tv_user_name).toString());
        assertTrue(!search.isFinishing());
    }

    /** The captain opens "set manager" from the manager screen and makes one of two members a manager; the managers page then lists him. */
    @Test
    @Config(qualifiers = "h1600dp")
    public void captainMakesMemberManager() throws Exception {
        JSONObject c = clubOfTwoMembers();
        Activity manager = managerScreen(c);
        manager.findViewById(R.id.ct_manager_menu_set_manager).performClick();
        Activity edit = show(ClubEditManagerActivity.class, shadowOf(manager).getNextStartedActivity());
        android.support.v4.view.ViewPager pager = edit.findViewById(R.id.view_pager);
        pager.setCurrentItem(1);
        await(() -> pager.getChildCount() == 2);
        // The pager's pages: 0 the managers, 1 the other members.
        android.support.v4.app.FragmentManager pages = ((android.support.v4.app.FragmentActivity) edit).getSupportFragmentManager();
        final RecyclerView managers = pages.findFragmentByTag("android:switcher:" + R.id.view_pager + ":0").getView().findViewById(R.id.rv_list);
        final RecyclerView members = pages.findFragmentByTag("android:switcher:" + R.id.view_pager + ":1").getView().findViewById(R.id.rv_list);
        await(() -> members.getChildCount() == 2 && managers.getAdapter().getItemCount() == 0);
        int row = "Bob Climber".equals(((TextView) members.getChildAt(0).findViewById(R.id.tv_user_name)).getText().toString()) ? 0 : 1;
        members.getChildAt(row).findViewById(R.id.tv_remove).performClick();
        long bobId = BackendApp.server.store().users.first(u -> "Bob Climber".equals(u.get("username"))).getLongValue("userid");
        await(() -> members.getChildCount() == 1 && managers.getChildCount() == 1);
        assertTrue(BackendApp.server.store().set("club_admins:" + c.getLongValue("id")).contains(bobId));
        assertEquals("Bob Climber", ((TextView) managers.getChildAt(0).findViewById(R.id.tv_user_name)).getText().toString());
    }

    /** The texts of the shown views with this id under the view. */
    private static List<String> texts(View view, int id) {
        List<String> out = new ArrayList<>();
        if (view.getId() == id && view.isShown()) out.add(((TextView) view).getText().toString());
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) out.addAll(texts(((ViewGroup) view).getChildAt(i), id));
        return out;
    }

    /** A club of 3: the member list and the member management list, both tabs of each, show the members and, once they have asked for the next page, no footer. */
    @Test
    @Config(qualifiers = "h2000dp")
    public void memberListsOfThreeShowNoFailedFooter() throws Exception {
        JSONObject c = clubOfTwoMembers();
        long id = c.getLongValue("id");
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        View list = show(MemberListActivity.class, started(() -> ClubNavigator.openMemberListOrdered(caller, id, 0), caller)).getWindow().getDecorView();
        View management = show(ClubMemberManagementActivity.class, started(() -> ClubNavigator.openClubMemberManagement(caller, id, 2, 0), caller)).getWindow().getDecorView();
        // Each of the 4 pages asks for its first page and then the next.
        await(() -> BackendApp.server.store().callsToday(c.getLongValue("captain_id"), "team") >= 8
                && java.util.Collections.frequency(texts(list, R.id.tv_user_name), "Bob Climber") == 2
                && java.util.Collections.frequency(texts(management, R.id.tv_user_name), "Bob Climber") == 2
                && !texts(list, R.id.loading_text).contains("List loading") && !texts(management, R.id.loading_text).contains("List loading"));
        assertEquals("[][]", texts(list, R.id.loading_text) + "" + texts(management, R.id.loading_text));
    }

    /** A club of 25 with one admin: scrolled to its end, the member list lists the 25 and the admin once and stops
     *  asking; pulled to refresh, it lists the 25 again the same way. */
    @Test
    @Config(qualifiers = "h2000dp")
    public void memberListOf25WithAnAdminRefreshesWholeAndStops() throws Exception {
        JSONObject c = club("Big club", BackendApp.signUp("Captain").getUid());
        long id = c.getLongValue("id");
        for (int i = 1; i <= 24; i++) {
            members(c).add(BackendApp.server.store().users.add(new JSONObject().fluentPut("username", "Rider " + i)).getLongValue("userid"));
        }
        BackendApp.server.store().set("club_admins:" + id).add(BackendApp.server.store().users.first(u -> "Rider 1".equals(u.get("username"))).getLongValue("userid"));
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        View list = show(MemberListActivity.class, started(() -> ClubNavigator.openMemberListOrdered(caller, id, 0), caller)).getWindow().getDecorView();
        long captain = c.getLongValue("captain_id");
        await(() -> BackendApp.server.store().callsToday(captain, "team") >= 1 && find(list, RecyclerView.class) != null);
        RecyclerView rows = find(list, RecyclerView.class);
        for (int round = 0; round < 2; round++) {
            int asked;
            do { // scrolled to the end until it asks no more
                asked = BackendApp.server.store().callsToday(captain, "team");
                rows.scrollBy(0, 100000);
                im.xingzhe.StartApp.run(1000);
                await(() -> !texts(list, R.id.loading_text).contains("List loading"));
            } while (BackendApp.server.store().callsToday(captain, "team") > asked && asked < 20);
            // the captain and the admin head the list, then its 25 under three section titles
            assertEquals(30, rows.getAdapter().getItemCount());
            assertTrue(asked < 20);
            find(list, in.srain.cube.views.ptr.PtrFrameLayout.class).autoRefresh(); // as a pull does
            int before = asked;
            await(() -> BackendApp.server.store().callsToday(captain, "team") > before && !texts(list, R.id.loading_text).contains("List loading"));
        }
    }

    /** Two stored clubs are listed as nearby recommendations. */
    @Test
    public void listsRecommendedClubs() throws Exception {
        BackendApp.signUp("Rider");
        club("Far club", 0);
        club("Near club", 0);
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        Activity recommended = Robolectric.buildActivity(RecommendedClubsActivity.class,
                started(() -> ClubNavigator.openRecommendedClubs(caller, 1), caller)).setup().get();
        final ListView list = recommended.findViewById(R.id.listView);
        await(() -> list.getAdapter().getCount() == 2);
        Set<String> titles = new java.util.HashSet<>();
        for (int i = 0; i < 2; i++) titles.add(((im.xingzhe.model.json.club.ClubV4) list.getAdapter().getItem(i)).getTitle());
        assertEquals(new java.util.HashSet<>(java.util.Arrays.asList("Far club", "Near club")), titles);
    }

    /** The club's data page shows the hot its members' rides earned this month and the club's place among the clubs. */
    @Test
    public void statisticShowsHotAndRank() throws Exception {
        User captain = BackendApp.signUp("Captain");
        JSONObject c = club("Hill club", captain.getUid());
        long member = BackendApp.server.store().users.add(new JSONObject().fluentPut("username", "Alice Rider")).getLongValue("userid");
        members(c).add(member);
        JSONObject other = club("Lake club", BackendApp.server.store().users.add(new JSONObject().fluentPut("username", "Bob")).getLongValue("userid"));
        long now = System.currentTimeMillis();
        for (Object[] ride : new Object[][]{{(long) captain.getUid(), 30}, {member, 20}, {other.getLongValue("captain_id"), 80}}) {
            BackendApp.server.store().workouts.add(new JSONObject().fluentPut("user", ride[0]).fluentPut("start_time", now).fluentPut("credits", ride[1]));
        }
        Activity data = show(ClubDataStatisticActivity.class, new Intent().putExtra("club_id", c.getLongValue("id")));
        await(() -> data.findViewById(R.id.tv_club_data_statistic_hots_in_this_month) != null && data.getString(R.string.club_home_club_hots_fm, 50).equals(
                ((TextView) data.findViewById(R.id.tv_club_data_statistic_hots_in_this_month)).getText().toString()));
        assertEquals("2", ((TextView) data.findViewById(R.id.tv_club_data_statistic_active_peoples_today)).getText().toString());
        assertEquals("2", ((TextView) data.findViewById(R.id.tv_club_data_statistic_nationwide_rank)).getText().toString());
    }

    /** The captain picks 8 of the 16 events organised from the manager screen, a list longer than the screen whose rows show each event's
     *  own level's badge before its whole title, each row tapped once
     *  (and one more tapped twice, picked and unpicked) with a finger on the row; only the picked rows show a tick, and the 8 are published into the club's news. */
    @Test
    public void publishesEventToClubNews() throws Exception {
        User captain = BackendApp.signUp("Captain");
        JSONObject c = club("Hill club", captain.getUid());
        for (int i = 0; i < 16; i++) {
            BackendApp.server.store().events.add(new JSONObject().fluentPut("activityTitle", "Ride " + i).fluentPut("activityUserId", captain.getUid())
                    .fluentPut("activityStartTime", System.currentTimeMillis()).fluentPut("activityType", i % 5));
        }
        Activity manager = managerScreen(c);
        manager.findViewById(R.id.ct_manager_menu_send_activity).performClick();
        Intent pick = shadowOf(manager).getNextStartedActivity();
        Activity selection = Robolectric.buildActivity(SelectionEventActivity.class, pick).setup().visible().get();
        final ListView list = selection.findViewById(R.id.listView);
        await(() -> list.getAdapter().getCount() == 16 && list.getChildCount() > 0);
        assertTrue(list.getLastVisiblePosition() < 15);
        for (int p = 0; p < 5; p++) EventsTopicsChatJobsTest.assertBadged(row(list, p), "Ride " + p, p); // levels 0 to 4, each its own badge
        int[] picks = {0, 2, 5, 7, 9, 11, 13, 15};
        for (int p : new int[]{0, 2, 3, 3, 5, 7, 9, 11, 13, 15}) { // row 3 by mistake, tapped again
            android.widget.CheckBox box = row(list, p).findViewById(R.id.select_event);
            boolean was = box.isChecked();
            ScreenControlsJobsTest.tap(row(list, p));
            await(() -> box.isChecked() != was); // once the row's pressed state has shown
        }
        Set<String> picked = new java.util.TreeSet<>();
        for (int p = 15; p >= 0; p--) { // back up the list: ticks only on the picked rows
            boolean wanted = java.util.Arrays.binarySearch(picks, p) >= 0;
            if (wanted) picked.add(((im.xingzhe.model.database.Event) list.getAdapter().getItem(p)).getTitle());
            assertEquals("row " + p, wanted, ((android.widget.CheckBox) row(list, p).findViewById(R.id.select_event)).isChecked());
        }
        ScreenControlsJobsTest.tap(selection.findViewById(R.id.confirmBtn));
        shadowOf(manager).receiveResult(pick, Activity.RESULT_OK, shadowOf(selection).getResultIntent());
        await(() -> BackendApp.server.store().flows.where(f -> f.getIntValue("type") == 2).size() >= 8);
        await(manager::isFinishing); // the answer reaches the screen, which closes
        Set<String> published = new java.util.TreeSet<>();
        for (JSONObject f : BackendApp.server.store().flows.where(f -> f.getIntValue("type") == 2)) published.add(f.getJSONObject("feed_info").getString("event_title"));
        assertEquals(picked, published);
    }

    /** The captain writes an announcement from the manager screen and takes a photo for it from the add tile's menu, then turns the
     *  phone: the screen, made anew, still lists the photo, and its file is still there to publish. */
    @Test
    public void announcementKeepsCameraPhotoWhenTurned() throws Exception {
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        Robolectric.buildContentProvider(MediaStoreHost.class).create(android.provider.MediaStore.AUTHORITY);
        Activity manager = managerScreen(club("Hill club", BackendApp.signUp("Captain").getUid()));
        manager.findViewById(R.id.ct_manager_menu_send_announcement).performClick();
        ActivityController<AnnouncementActivity> screen = Robolectric.buildActivity(AnnouncementActivity.class,
                shadowOf(manager).getNextStartedActivity()).setup().visible();
        shown.add(screen);
        RecyclerView photos = screen.get().findViewById(R.id.rv_photo);
        await(() -> photos.getChildCount() == 1);
        ScreenControlsJobsTest.tap(photos.getChildAt(0)); // the add tile opens its menu
        android.widget.ListView menu = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), android.widget.ListView.class);
        menu.performItemClick(menu.getChildAt(0), 0, menu.getItemIdAtPosition(0)); // take a picture
        Intent camera = shadowOf(screen.get()).getNextStartedActivity();
        java.io.File shot = new java.io.File(((android.net.Uri) camera.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT)).getPath());
        java.nio.file.Files.write(shot.toPath(), new byte[]{1, 2, 3}); // as the camera writes it
        shadowOf(screen.get()).receiveResult(camera, Activity.RESULT_OK, null);
        screen.recreate();
        RecyclerView turned = screen.get().findViewById(R.id.rv_photo);
        assertEquals("[" + shot.getAbsolutePath() + "]", String.valueOf(((im.xingzhe.adapter.PhotoSelectionAdapter) turned.getAdapter()).getPhotos()));
        assertTrue("the photo's file is gone", shot.exists());
    }

    /** The system's media store, as far as the camera intent asks it: it scans the file handed to the camera. */
    public static class MediaStoreHost extends android.content.ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public android.os.Bundle call(String method, String path, android.os.Bundle extras) {
            android.os.Bundle out = new android.os.Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, android.net.Uri.fromFile(new java.io.File(path)));
            return out;
        }
        @Override public android.database.Cursor query(android.net.Uri u, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(android.net.Uri u) { return null; }
        @Override public android.net.Uri insert(android.net.Uri u, android.content.ContentValues v) { return null; }
        @Override public int delete(android.net.Uri u, String s, String[] a) { return 0; }
        @Override public int update(android.net.Uri u, android.content.ContentValues v, String s, String[] a) { return 0; }
    }

    /** The list's row for this position, scrolled into view. */
    private static View row(ListView list, int position) throws Exception {
        list.setSelection(position);
        await(() -> list.getFirstVisiblePosition() <= position && position <= list.getLastVisiblePosition());
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }
}
