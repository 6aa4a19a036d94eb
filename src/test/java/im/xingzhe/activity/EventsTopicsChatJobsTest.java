package im.xingzhe.activity;

import android.app.Activity;
import android.support.v7.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import backend.Store;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.CoordinateConverter;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.ImageMessageBody;

import im.xingzhe.App;
import im.xingzhe.StartApp;
import im.xingzhe.R;
import im.xingzhe.activity.map.MultiMapPointDisplayActivity;
import im.xingzhe.activity.map.MultiMapPointSelectActivity;
import im.xingzhe.chat.ui.ChatActivity;
import im.xingzhe.chat.ui.ChatFragment;
import im.xingzhe.chat.ui.ShareConversationSelectListActivity;
import im.xingzhe.chat.widget.ChatRowShare;
import im.xingzhe.chat.widget.ChatRowShareClub;
import im.xingzhe.model.database.Lushu;
import im.xingzhe.model.json.BiciLatlng;
import im.xingzhe.model.map.IGeoPoint;
import im.xingzhe.model.database.User;
import im.xingzhe.model.json.Topic;
import im.xingzhe.mvp.BackendApp;
import im.xingzhe.mvp.view.activity.MainTabActivity;
import im.xingzhe.service.DownloadService;
import im.xingzhe.settings.AppSettings;
import im.xingzhe.util.TimeFormatter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import static im.xingzhe.activity.ClubEventJobsTest.await;
import static im.xingzhe.activity.ClubEventJobsTest.click;
import static im.xingzhe.activity.ClubEventJobsTest.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Events, topics, chat shares and downloads, through their screens against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BackendApp.class)
public class EventsTopicsChatJobsTest {

    private static BiciLatlng point(String name, String city, double lat, double lng) {
        BiciLatlng p = new BiciLatlng();
        p.setName(name);
        p.setCity(city);
        p.setLatitude(lat);
        p.setLongitude(lng);
        return p;
    }

    /** The picker's places stay in the search stand-in's statics: the next test's searches must not find them. */
    @After
    public void forgetPlaces() throws Exception {
        RouteWayPointJobsTest.forgetPlaces();
    }

    @Before
    public void setUp() {
        App.getInstance().initImageLoader(App.getInstance()); // as the launch screen does
    }

    /**
     * From the event list's menu an event is created with a route chosen on the route screen and the last of the five
     * levels the chooser names; the stand-in stores it with that route, and the list's search (after one with no match)
     * finds it, its level's badge before its whole title; a tap on its row opens it.
     */
    @Test
    public void createsEventWithChosenRouteAndFindsIt() throws Exception {
        BackendApp.signUp("organiser");
        Lushu route = new Lushu();
        route.setTitle("Coast road");
        route.setServerId(77);
        route.setServerType(1);
        route.setDistance(42000);
        route.save();

        Activity list = Robolectric.buildActivity(NewEventActivity.class, new Intent()).setup().get();
        list.onOptionsItemSelected(new RoboMenuItem(R.id.event_create));
        Activity create = Robolectric.buildActivity(EventCreateActivity.class,
                shadowOf(list).getNextStartedActivity()).setup().get();
        ((EditText) create.findViewById(R.id.titleEdit)).setText("Dawn climb");
        ((EditText) create.findViewById(R.id.descptionEdit)).setText("Up the west hill");
        ((TextView) create.findViewById(R.id.phoneView)).setText("13800000000");
        click(create, R.id.lushuContainer);
        Intent choose = shadowOf(create).getNextStartedActivity();
        Activity chooser = Robolectric.buildActivity(LushuChooseActivity.class, choose).setup().get();
        ListView routes = chooser.findViewById(R.id.listView);
        await(() -> routes.getAdapter().getCount() == 1);
        routes.performItemClick(null, 0, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await(chooser::isFinishing);
        shadowOf(create).receiveResult(choose, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
        assertEquals("#77", ((TextView) create.findViewById(R.id.lushuView)).getText().toString());
        click(create, R.id.levelContainer); // the chooser names the five levels; the last is picked
        ListView levels = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        String[] names = create.getResources().getStringArray(R.array.event_level);
        assertEquals(Arrays.asList(names), Arrays.asList(levels.getAdapter().getItem(0), levels.getAdapter().getItem(1),
                levels.getAdapter().getItem(2), levels.getAdapter().getItem(3), levels.getAdapter().getItem(4)));
        assertEquals(5, new java.util.HashSet<>(Arrays.asList(names)).size());
        levels.performItemClick(null, 4, 4);
        assertEquals(names[4], ((TextView) create.findViewById(R.id.levelView)).getText().toString());

        click(create, R.id.startPointContainer);
        shadowOf(create).receiveResult(shadowOf(create).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("bici_latlng", point("West gate", "Chengdu", 30.66, 104.07)));
        for (int id : new int[]{R.id.startTimeContainer, R.id.endTimeContainer}) {
            click(create, id);
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            Calendar day = Calendar.getInstance();
            day.add(Calendar.DAY_OF_MONTH, id == R.id.startTimeContainer ? 1 : 2);
            ((DatePicker) dialog.findViewById(R.id.datePicker)).updateDate(day.get(Calendar.YEAR),
                    day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        click(create, R.id.tv_create_event);
        await(create::isFinishing);
        assertEquals(77L, BackendApp.server.store().events.first(e -> "Dawn climb".equals(e.getString("activityTitle")))
                .getLongValue("activityLushuId"));

        list.onOptionsItemSelected(new RoboMenuItem(R.id.event_search));
        Activity search = Robolectric.buildActivity(EventSearchActivity.class,
                shadowOf(list).getNextStartedActivity()).setup().visible().get();
        ((EditText) search.findViewById(R.id.searchEdit)).setText("Noon"); // no such event
        click(search, R.id.searchBtn);
        await(() -> ShadowToast.showedToast(search.getString(R.string.event_search_toast_no_result)));
        ((EditText) search.findViewById(R.id.searchEdit)).setText("Dawn");
        click(search, R.id.searchBtn);
        ListView found = find(search.getWindow().getDecorView(), ListView.class);
        await(() -> found.getAdapter() != null && found.getAdapter().getCount() == 1 && found.getChildCount() == 1);
        assertBadged(found.getChildAt(0), "Dawn climb", 4); // an event of the last level lists
        ScreenControlsJobsTest.tap(found.getChildAt(0));
        assertOpens(search, "Dawn climb");
    }

    /** A row's title: the level's name (as the create screen's chooser shows it) under a badge, then the whole title. */
    static void assertBadged(View row, String title, int level) {
        assertBadged((TextView) row.findViewById(R.id.event_title), title, level);
    }

    /** A title view of an event: the level's name under a badge, then the whole title. */
    static void assertBadged(TextView view, String title, int level) {
        android.text.Spanned text = (android.text.Spanned) view.getText();
        String name = view.getResources().getStringArray(R.array.event_level)[level];
        assertEquals(name + title, text.toString());
        android.text.style.ImageSpan[] badge = text.getSpans(0, text.length(), android.text.style.ImageSpan.class);
        assertEquals(1, badge.length);
        assertEquals(name, text.subSequence(text.getSpanStart(badge[0]), text.getSpanEnd(badge[0])).toString());
    }

    /** The screen opened the page of the stored event of this title. */
    static void assertOpens(Activity screen, String title) throws Exception {
        await(() -> shadowOf(screen).peekNextStartedActivity() != null); // once the row's pressed state has shown
        Intent page = shadowOf(screen).getNextStartedActivity();
        assertEquals(EventDetailActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(BackendApp.server.store().events.first(e -> title.equals(e.getString("activityTitle"))).getLongValue("activityId"),
                page.getLongExtra("event_id", 0));
    }

    /**
     * With five events of the rider's own on the stand-in, one per level, the Discovery tab shows its feed, each event's
     * own level badge before its whole title; the menu's Events item opens the event list, and an event row's tag opens
     * the recent events list once, which lists the events; a tap on a row opens it.
     */
    @Test
    public void discoveryShowsEventFeedAndOpensEventList() throws Exception {
        User organiser = BackendApp.signUp("organiser");
        String[] titles = {"Dawn climb", "Lake loop", "Hill loop", "Dusk loop", "Park loop"}; // of levels 0 to 4
        for (int level = 0; level < 5; level++) {
            BackendApp.server.store().events.add(Store.obj("activityUserId", (long) organiser.getUid(), "activityTitle", titles[level],
                    "activityType", level, "activityStartTime", System.currentTimeMillis() + 86_400_000L + level * 60_000L, "activityUserMaxCount", 10));
        }
        MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class, new Intent()).setup().get();
        main.switchTabAndSelect(1);
        RecyclerView[] found = new RecyclerView[1];
        // The Discovery tab's own list (other tabs' lists may be in the window too).
        await(() -> main.getSupportFragmentManager().findFragmentById(R.id.main_container).getView() != null
                && (found[0] = find(main.getSupportFragmentManager().findFragmentById(R.id.main_container).getView(), RecyclerView.class)) != null
                && found[0].getAdapter() != null && found[0].getAdapter().getItemCount() >= 3);
        RecyclerView feed = found[0];
        feed.scrollToPosition(1); // the banner fills the screen
        await(() -> text(feed, "Events") != null);
        while (shadowOf(main).getNextStartedActivity() != null) ;

        View item = text(main.getWindow().getDecorView(), "Events");
        while (!(item.getParent() instanceof RecyclerView)) item = (View) item.getParent();
        item.performClick();
        assertEquals(NewEventActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        for (int p = 2; p < 7; p++) { // after the banner and the menu, the events: the latest start (level 4) first
            int at = p;
            feed.scrollToPosition(at);
            await(() -> feed.findViewHolderForAdapterPosition(at) != null);
            assertBadged((TextView) feed.findViewHolderForAdapterPosition(at).itemView.findViewById(R.id.tv_title), titles[6 - p], 6 - p);
        }

        feed.scrollToPosition(2);
        await(() -> main.findViewById(R.id.discovery_item_tag) != null);
        main.findViewById(R.id.discovery_item_tag).performClick();
        Intent list = shadowOf(main).getNextStartedActivity();
        assertEquals(NewEventActivity.class.getName(), list.getComponent().getClassName());
        assertNull(shadowOf(main).getNextStartedActivity());
        Activity events = Robolectric.buildActivity(NewEventActivity.class, list).setup().visible().get();
        ListView rows = events.findViewById(R.id.listView);
        await(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 5 && rows.getChildCount() > 0);
        assertTrue(BackendApp.server.store().callsToday(organiser.getUid(), "get_activities") > 0); // the recent list
        ScreenControlsJobsTest.tap(rows.getChildAt(0));
        assertOpens(events, "Dawn climb");
    }

    /** The tag of a topic, news, route and club row in the Discovery feed opens the list of its kind, once. */
    @Test
    public void discoveryFeedTagsOpenTheirListsOnce() throws Exception {
        User rider = BackendApp.signUp("rider"); // the club ranking is for a signed-in rider
        Store st = BackendApp.server.store();
        long now = System.currentTimeMillis();
        BackendApp.server.addNews("Spring tour", "Three days south", 1);
        st.topics.add(Store.obj("channel_id", 1, "user_id", rider.getUid(), "title", "Gear check", "content", "Which lights?", "created", now, "updated", now));
        st.lushus.add(Store.obj("title", "Hill loop", "uuid", "hill", "user_id", (long) rider.getUid(), "distance", 2000, "create_time", now / 1000));
        st.clubs.add(Store.obj("title", "Lake riders", "captain_id", (long) rider.getUid(), "create_time", now));
        MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class, new Intent()).setup().get();
        main.switchTabAndSelect(1);
        RecyclerView[] found = new RecyclerView[1];
        await(() -> main.getSupportFragmentManager().findFragmentById(R.id.main_container).getView() != null
                && (found[0] = find(main.getSupportFragmentManager().findFragmentById(R.id.main_container).getView(), RecyclerView.class)) != null
                && found[0].getAdapter() != null && found[0].getAdapter().getItemCount() >= 6); // banner, menu and the four rows
        RecyclerView feed = found[0];
        while (shadowOf(main).getNextStartedActivity() != null) ;
        List<String> opened = new ArrayList<>();
        for (int p = 0, rows = feed.getAdapter().getItemCount(); p < rows; p++) { // not the loading footer, which comes and goes
            final int at = p;
            feed.scrollToPosition(at);
            await(() -> feed.findViewHolderForAdapterPosition(at) != null);
            View tag = feed.findViewHolderForAdapterPosition(at).itemView.findViewById(R.id.discovery_item_tag);
            if (tag == null) continue;
            tag.performClick();
            opened.add(shadowOf(main).getNextStartedActivity().getComponent().getClassName());
            assertNull(shadowOf(main).getNextStartedActivity());
        }
        Collections.sort(opened);
        assertEquals(Arrays.asList(ClubRankListDetailActivity.class.getName(), CycleNewsActivity.class.getName(),
                LushuListActivity.class.getName(), TopicListActivity.class.getName()), opened);
    }

    private static TextView text(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return (TextView) view;
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                TextView found = text(((android.view.ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** A topic shows the time it was posted; the essence list shows the topic that has replies, not the other. */
    @Test
    public void topicShowsItsTimeAndEssencesList() throws Exception {
        User author = BackendApp.signUp("author");
        long posted = System.currentTimeMillis() - 3 * 3600_000L;
        long id = BackendApp.server.store().topics.add(Store.obj("channel_id", 1, "user_id", author.getUid(), "title", "Best climbs",
                "content", "Which hill?", "view_count", 0, "created", posted, "updated", posted, "top", false)).getLongValue("id");
        BackendApp.server.store().topics.add(Store.obj("channel_id", 1, "user_id", author.getUid(), "title", "Quiet one",
                "content", "No replies", "view_count", 0, "created", posted, "updated", posted, "top", false));
        BackendApp.server.store().comments.add(Store.obj("kind", "topic", "target", id, "user_id", author.getUid(),
                "content", "The west one", "created", posted));

        Activity detail = Robolectric.buildActivity(TopicDetailActivity.class, new Intent().putExtra("topic_id", id)).setup().get();
        final TextView title = detail.findViewById(R.id.titleView);
        await(() -> "Best climbs".equals(title.getText().toString()));
        TextView time = detail.findViewById(R.id.createTimeView);
        assertEquals(TimeFormatter.format(posted, 13), time.getText().toString());

        Activity essences = Robolectric.buildActivity(TopicEssenceActivity.class, new Intent()).setup().get();
        ListView list = find(essences.getWindow().getDecorView(), ListView.class);
        await(() -> list.getAdapter() != null && list.getAdapter().getCount() - list.getHeaderViewsCount()
                - list.getFooterViewsCount() == 1);
        assertEquals("Best climbs", ((Topic) list.getAdapter().getItem(list.getHeaderViewsCount())).getTitle());
    }

    /** A club shared in a chat shows as its row, and the conversation reopens with it. */
    @Test
    public void clubShareShowsAndReopens() throws Exception {
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, new Intent().putExtra("userId", "42")).setup().get();
        ChatFragment fragment = (ChatFragment) chat.getSupportFragmentManager().findFragmentById(android.R.id.content);
        fragment.onActivityResult(24, Activity.RESULT_OK, new Intent().putExtra("club_server_id", 9L)
                .putExtra("club_title", "Hill club").putExtra("club_thumb", ""));
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(find(chat.getWindow().getDecorView(), ChatRowShareClub.class));
        chat.finish();

        ChatActivity again = Robolectric.buildActivity(ChatActivity.class, new Intent().putExtra("userId", "42")).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ListView rows = find(again.getWindow().getDecorView(), ListView.class);
        rows.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 480, 800);
        assertNotNull(find(rows, ChatRowShareClub.class));
    }

    /**
     * An event's page: Share → the chat entry lists the rider's two conversations; a tap on one sends the event's card
     * (its title and #id readable on a light ground) and opens that chat, which shows it and opens again; a tap on the
     * card opens the event. A second event goes to the other conversation with its own card; WeChat fails as on the
     * route page (its share service is out of reach); backing out of the list sends nothing.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void eventSharedToChatShowsItsCard() throws Exception {
        EMChatManager.getInstance().logout(false, null); // earlier tests' conversations
        User owner = BackendApp.signUp("organiser");
        String[] users = {"42", "43"}, titles = {"Dawn climb", "Dusk climb"};
        for (String user : users) {
            ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, new Intent().putExtra("userId", user)).setup().get();
            EditText input = find(chat.getWindow().getDecorView(), EditText.class);
            input.setText("hello");
            ((android.view.ViewGroup) input.getParent()).getChildAt(2).performClick();
            chat.finish();
        }
        Bitmap[] cards = new Bitmap[2];
        for (int n = 0; n < 2; n++) {
            String title = titles[n], to = users[n];
            long id = BackendApp.server.store().events.add(Store.obj("activityUserId", (long) owner.getUid(), "activityTitle", title,
                    "activityStartTime", System.currentTimeMillis() + 86_400_000L, "activityUserMaxCount", 10)).getLongValue("activityId");
            Activity page = Robolectric.buildActivity(EventDetailActivity.class, new Intent().putExtra("event_id", id)).setup().visible().get();
            await(() -> title.equals(((TextView) page.findViewById(R.id.eventTitle)).getText().toString()));
            ShareConversationSelectListActivity select = shareToChat(page);
            ListView list = find(select.getWindow().getDecorView(), ListView.class);
            assertEquals(2, list.getAdapter().getCount());
            int row = to.equals(((EMConversation) list.getAdapter().getItem(0)).getUserName()) ? 0 : 1;
            ScreenControlsJobsTest.tap(list.getChildAt(row));
            await(select::isFinishing); // the list's click comes once the row's pressed state has shown
            EMMessage sent = EMChatManager.getInstance().getConversation(to).getLastMessage();
            assertEquals(3, sent.getIntAttribute("share_type", 0));
            assertEquals(id, sent.getIntAttribute("share_event_id", 0));
            Bitmap card = cards[n] = BitmapFactory.decodeFile(((ImageMessageBody) sent.getBody()).getLocalUrl());
            int ground = card.getPixel(1, 1), text = 0;
            for (int y = 0; y < card.getHeight(); y++) {
                for (int x = 0; x < card.getWidth(); x++) {
                    if (Math.abs(Color.luminance(card.getPixel(x, y)) - Color.luminance(ground)) > 0.5f) text |= y < card.getHeight() / 2 ? 1 : 2;
                }
            }
            assertTrue("ground " + Integer.toHexString(ground), Color.luminance(ground) > 0.8f);
            assertEquals(3, text); // the title's line and the #id's line
            Intent open = shadowOf(select).getNextStartedActivity();
            assertEquals(to, open.getStringExtra("userId"));
            for (int time = 0; time < 2; time++) { // it opens, and again
                ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, open).setup().visible().get();
                ChatRowShare shown = find(chat.getWindow().getDecorView(), ChatRowShare.class);
                ImageView image = shown.findViewById(R.id.image);
                await(() -> image.getDrawable() instanceof android.graphics.drawable.BitmapDrawable);
                assertEquals(card.getWidth(), ((android.graphics.drawable.BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
                ScreenControlsJobsTest.tap(image);
                Intent event = shadowOf(chat).getNextStartedActivity();
                assertEquals(EventDetailActivity.class.getName(), event.getComponent().getClassName());
                assertEquals(id, event.getLongExtra("event_id", 0));
                chat.finish();
            }
        }
        assertFalse(cards[0].sameAs(cards[1]));

        Activity page = Robolectric.buildActivity(EventDetailActivity.class, new Intent().putExtra("event_id",
                BackendApp.server.store().events.first(e -> true).getLongValue("activityId"))).setup().visible().get();
        await(() -> ((TextView) page.findViewById(R.id.eventTitle)).getText().length() > 0);
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        shadowOf(page.getPackageManager()).installPackage(wechat);
        share(page, 2); // WeChat
        await(() -> ShadowToast.showedToast(page.getString(R.string.toast_share_failed)));

        ShareConversationSelectListActivity select = shareToChat(page);
        select.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(select.isFinishing());
        assertNull(shadowOf(select).getNextStartedActivity());
        for (String user : users) {
            assertEquals(2, EMChatManager.getInstance().getConversation(user).getAllMessages().size());
        }
    }

    /** On an event's page: the menu's Share, then a tap on the share panel's item at that place. */
    private static void share(Activity page, int item) {
        ((android.support.v7.widget.Toolbar) page.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_share, 0);
        shadowOf(Looper.getMainLooper()).idle();
        ScreenControlsJobsTest.tap(find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), GridView.class).getChildAt(item));
    }

    /** Share → the chat entry on an event's page: the conversation list it opens. */
    private static ShareConversationSelectListActivity shareToChat(Activity page) throws Exception {
        share(page, 5);
        await(() -> shadowOf(page).peekNextStartedActivity() != null); // once the item's pressed state has shown
        return Robolectric.buildActivity(ShareConversationSelectListActivity.class, shadowOf(page).getNextStartedActivity()).setup().visible().get();
    }

    /**
     * "+" → Event in a chat lists the rider's events, each level's badge before its whole title; a tap on a row asks to
     * share that event, and Share sends it into the chat.
     */
    @Test
    public void chatEventPickerSharesTappedEvent() throws Exception {
        User me = BackendApp.signUp("rider");
        String[] titles = {"Park loop", "Lake loop", "Hill loop", "Dusk loop", "Dawn loop"}; // of levels 0 to 4
        for (int level = 0; level < 5; level++) {
            long id = BackendApp.server.store().events.add(Store.obj("activityUserId", (long) me.getUid(), "activityTitle", titles[level],
                    "activityType", level, "activityStartTime", System.currentTimeMillis() + 86_400_000L)).getLongValue("activityId");
            BackendApp.server.store().set("event_users:" + id).add((long) me.getUid());
        }
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, new Intent().putExtra("userId", "44")).setup().visible().get();
        View window = chat.getWindow().getDecorView();
        ScreenControlsJobsTest.tap(text(window, "+"));
        ScreenControlsJobsTest.tap(text(window, chat.getString(R.string.event)));
        Intent toPicker = shadowOf(chat).getNextStartedActivity();
        Activity picker = Robolectric.buildActivity(EventActivity.class, toPicker).setup().visible().get();
        ListView rows = find(picker.getWindow().getDecorView(), ListView.class);
        await(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 5 && rows.getChildCount() > 0);
        for (int p = 0; p < 5; p++) {
            int level = ((im.xingzhe.model.database.Event) rows.getAdapter().getItem(p)).getLevel();
            assertBadged(rows.getAdapter().getView(p, null, rows), titles[level], level);
        }
        String title = ((im.xingzhe.model.database.Event) rows.getAdapter().getItem(rows.getFirstVisiblePosition())).getTitle();
        ScreenControlsJobsTest.tap(rows.getChildAt(0));
        await(() -> ShadowDialog.getLatestDialog() != null);
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(text(ask.getWindow().getDecorView(), chat.getString(R.string.dialog_content_share_event, title)));
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await(picker::isFinishing);
        shadowOf(chat).receiveResult(toPicker, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        EMMessage sent = EMChatManager.getInstance().getConversation("44").getLastMessage();
        assertEquals(BackendApp.server.store().events.first(e -> title.equals(e.getString("activityTitle"))).getLongValue("activityId"),
                sent.getIntAttribute("share_event_id", 0));
    }

    /**
     * "+" → Location in a chat opens the map picker; Confirm with no place under its pin sends nothing and says so, a
     * drag that brings a place under the pin and Confirm send it as a row, which opens on a map with an area, its pin
     * there and the map's buttons on screen.
     */
    @Test
    public void chatPlaceOpensOnItsMap() throws Exception {
        AppSettings.getInstance().setCurLocationInfo(30.66, 104.07, "Chengdu"); // where the picker opens
        IGeoPoint gate = RouteWayPointJobsTest.place("West gate", "1 West Road", 30.6606, 104.0703);
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, new Intent().putExtra("userId", "42")).setup().visible().get();
        View window = chat.getWindow().getDecorView();
        ListView rows = find(window, ListView.class);
        int before = rows.getAdapter().getCount(); // the conversation's earlier messages
        ScreenControlsJobsTest.tap(text(window, "+"));
        TextView location = text(window, chat.getString(R.string.attach_location));
        Rect menu = ScreenControlsJobsTest.shownAt((View) location.getParent().getParent());
        // Location is past the window's edge: the menu is dragged to its end, held still there before the finger lifts (no fling)
        long t = SystemClock.uptimeMillis();
        int y = menu.centerY();
        window.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, menu.right - 5, y, 0));
        for (int i = 1; i <= 5; i++) {
            window.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 50, MotionEvent.ACTION_MOVE, menu.right - 5 - i * 60, y, 0));
        }
        window.dispatchTouchEvent(MotionEvent.obtain(t, t + 800, MotionEvent.ACTION_MOVE, menu.right - 305, y, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(t, t + 850, MotionEvent.ACTION_UP, menu.right - 305, y, 0));
        StartApp.run(1000);
        Intent picked = null;
        for (boolean drag : new boolean[]{false, true}) {
            ScreenControlsJobsTest.tap(location);
            Intent toPicker = shadowOf(chat).getNextStartedActivity();
            assertEquals(MultiMapPointSelectActivity.class.getName(), toPicker.getComponent().getClassName());
            Activity picker = Robolectric.buildActivity(MultiMapPointSelectActivity.class, toPicker).setup().visible().get();
            StartApp.run(500);
            if (drag) {
                RouteWayPointJobsTest.dragUnderPin(picker, picker.findViewById(R.id.pointMarker), gate,
                        R.id.mapChangeBtn, R.id.zoomIn, R.id.zoomOut, R.id.searchText, R.id.searchBtn);
            }
            shadowOf(picker).clickMenuItem(R.id.point_select_confirm);
            picked = shadowOf(picker).getResultIntent();
            shadowOf(chat).receiveResult(toPicker, shadowOf(picker).getResultCode(), picked);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(before + (drag ? 1 : 0), rows.getAdapter().getCount());
            if (!drag) {
                assertEquals(chat.getString(R.string.unable_to_get_loaction), ShadowToast.getTextOfLatestToast());
            }
        }
        ScreenControlsJobsTest.tap(text(rows, "1 West Road (!)")); // marked unsent: the chat stand-in's server is out of reach
        Intent open = shadowOf(chat).getNextStartedActivity();
        assertEquals(MultiMapPointDisplayActivity.class.getName(), open.getComponent().getClassName());

        Activity place = Robolectric.buildActivity(MultiMapPointDisplayActivity.class, open).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        MapView mapView = find(place.getWindow().getDecorView(), MapView.class);
        assertTrue("map " + mapView.getHeight() + " high", mapView.getHeight() > 200);
        for (int id : new int[]{R.id.mapChangeBtn, R.id.zoomIn, R.id.zoomOut}) {
            View button = place.findViewById(id);
            assertTrue(button.isShown() && button.getBottom() <= ((View) button.getParent()).getHeight());
        }
        Marker pin = (Marker) ((List<?>) ReflectionHelpers.getField(mapView.getMap(), "overlays")).get(0);
        assertEquals(new CoordinateConverter().from(CoordinateConverter.CoordType.GPS).coord(new LatLng(
                picked.getDoubleExtra("latitude", 0), picked.getDoubleExtra("longitude", 0))).convert(), pin.getPosition());
        assertEquals(gate.getLatitude(), pin.getPosition().latitude, 5e-5); // the place under the picker's pin
        assertEquals(gate.getLongitude(), pin.getPosition().longitude, 5e-5);
        Point at = mapView.getMap().getProjection().toScreenLocation(pin.getPosition());
        assertTrue(at.x > 0 && at.x < mapView.getWidth() && at.y > 0 && at.y < mapView.getHeight());
    }

    /**
     * A download that a web page starts reaches the download service by its action, which fetches
     * the file with a notification that opens it; a crash report reaches its receiver by its action.
     */
    @Test
    public void webPageDownloadRunsWithNotification() throws Exception {
        long id = BackendApp.server.store().lushus.add(Store.obj("title", "Hill", "point",
                java.util.Arrays.asList(Store.obj("lat", 30d, "lng", 120d), Store.obj("lat", 30.01, "lng", 120d)))).getLongValue("id");
        File out = new File(App.getInstance().getCacheDir(), "download/hill.gpx");
        Context app = App.getInstance();
        DownloadService.startDownload(app, BackendApp.server.baseUrl() + "files/lushu/" + id + ".gpxtest", out.getAbsolutePath(), false);
        Intent started = shadowOf(App.getInstance()).getNextStartedService();
        ResolveInfo service = app.getPackageManager().resolveService(started, 0);
        assertEquals(DownloadService.class.getName(), service.serviceInfo.name);

        Robolectric.buildIntentService(DownloadService.class, started).create().handleIntent();
        assertTrue(out.length() > 0);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification done = shadowOf(nm).getAllNotifications().get(0);
        assertEquals(app.getString(R.string.toast_download_finish), shadowOf(done).getContentTitle().toString());
        Uri opened = shadowOf(done.contentIntent).getSavedIntent().getData(); // a tap opens the file, not its folder
        assertTrue(String.valueOf(opened), opened.getPath().endsWith("/hill.gpx"));

        // a crash report broadcast reaches its receiver by its action
        assertEquals(im.xingzhe.receiver.UmengReportReceiver.class.getName(), app.getPackageManager()
                .queryBroadcastReceivers(new Intent("ACTION_PROCESS_CRASH_RECEIVE").setPackage(app.getPackageName()), 0)
                .get(0).activityInfo.name);
    }
}
