/*
 * Drives the community screens under Robolectric against the server held by BackendApp, whose
 * Store each test seeds and inspects directly. Each test builds an activity, clicks its views and
 * uses ClubEventJobsTest.await to wait for asynchronous loads to reach the views. The Intent one
 * screen starts is fed into the next activity the test builds, so screens run in the order a user
 * reaches them. Queued replies are not sent on their own: the test drains the started services and
 * runs each PostQueueService by hand, then checks both the store and the screen.
 */
package im.xingzhe.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.view.menu.ActionMenuItemView;
import android.support.v7.widget.ActionMenuView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import backend.Store;
import im.xingzhe.App;
import im.xingzhe.R;
import im.xingzhe.StartApp;
import im.xingzhe.activity.relation.FriendActivity;
import im.xingzhe.model.database.User;
import im.xingzhe.model.json.Comment;
import im.xingzhe.model.json.ServerUser;
import im.xingzhe.mvp.BackendApp;
import im.xingzhe.mvp.presetner.TopicsDataUtils;
import im.xingzhe.service.PostQueueService;
import im.xingzhe.util.UserImageHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import static im.xingzhe.activity.ClubEventJobsTest.await;
import static im.xingzhe.activity.ClubEventJobsTest.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Topics, news and following, through their screens against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BackendApp.class)
public class CommunityJobsTest {

    /**
     * Runs before every test, because each test builds its activities directly and so never passes
     * through a screen that would set up the image loader.
     */
    @Before
    public void setUp() {
        App.getInstance().initImageLoader(App.getInstance()); // as the launch screen does
    }

    /** The topic list shows a channel's topic, and on a 480 x 800 screen its bar the new-reply mark and count, which opens Edit and Essence; its detail takes a reply by its Send and one by the keyboard's send key (which on the empty box sends nothing), which the post queue sends and the detail lists. */
    @Test
    @Config(qualifiers = "w480dp-h800dp")
    public void listsTopicAndPostsReply() throws Exception {
        User author = BackendApp.signUp("author");
        // The topic goes straight into the store under channel 1 and is not pinned, so it is a
        // plain row that the topic list must load from the server.
        BackendApp.server.store().topics.add(Store.obj("channel_id", 1, "user_id", author.getUid(), "title", "Best climbs",
                "content", "Which hill?", "view_count", 0, "created", 1000L, "updated", 1000L, "top", false));
        // The server config, fetched as the app's start does, now has a newer xzb_update_time: a new reply.
        App.getInstance().fetchServerConfig();
        // Waiting for the flag before building the list means the bar's new-reply mark is already
        // decided when the menu inflates.
        await(TopicsDataUtils::hasNewReply);
        Activity topics = Robolectric.buildActivity(TopicListActivity.class, new Intent()).setup().get();
        final Menu menu = ((Toolbar) topics.findViewById(R.id.toolbar)).getMenu();
        // The toolbar menu is filled asynchronously, so the items cannot be looked up until
        // action_more exists.
        await(() -> menu.findItem(R.id.action_more) != null);
        ActionMenuView bar = find(topics.findViewById(R.id.toolbar), ActionMenuView.class);
        ActionMenuItemView more = null;
        // For each item, the icon must be a bitmap with a positive size, and the bar button for
        // that item must show that same drawable as its left compound drawable. Since action_more
        // comes last, more ends up holding its button.
        for (int id : new int[]{R.id.action_mine_invitation, R.id.action_more}) {
            Drawable icon = menu.findItem(id).getIcon();
            assertTrue(icon instanceof BitmapDrawable && icon.getIntrinsicWidth() > 0 && icon.getIntrinsicHeight() > 0);
            ActionMenuItemView shown = null; // the item's button on the bar, showing that icon
            for (int i = 0; i < bar.getChildCount(); i++) {
                if (bar.getChildAt(i) instanceof ActionMenuItemView && ((ActionMenuItemView) bar.getChildAt(i)).getItemData().getItemId() == id) shown = (ActionMenuItemView) bar.getChildAt(i);
            }
            assertTrue(shown != null && shown.isShown() && shown.getCompoundDrawables()[0] == icon);
            more = shown;
        }
        // With exactly two children, the bar holds only these two buttons.
        assertEquals(2, bar.getChildCount()); // no second, system overflow beside them
        // A one-element array lets the lambda store the list it finds, because a lambda can only
        // capture effectively final locals.
        final ListView[] list = new ListView[1];
        await(() -> (list[0] = find(topics.getWindow().getDecorView(), ListView.class)) != null
                && list[0].getAdapter() != null && list[0].getAdapter().getCount() > 0);
        more.performClick(); // the count opens Edit and Essence
        ListView popup = null;
        // The popup is found as any window other than the activity's own decor view that contains
        // a ListView.
        for (View window : ((ShadowWindowManagerImpl) Shadow.extract(topics.getWindowManager())).getViews()) {
            if (window != topics.getWindow().getDecorView() && find(window, ListView.class) != null) popup = find(window, ListView.class);
        }
        assertEquals("Edit", popup.getAdapter().getItem(0).toString());
        assertEquals("Essence", popup.getAdapter().getItem(1).toString());
        // Position 1 is Essence, so the next activity started must be TopicEssenceActivity.
        popup.performItemClick(null, 1, 0);
        assertEquals(TopicEssenceActivity.class.getName(), shadowOf(topics).getNextStartedActivity().getComponent().getClassName());
        // Header views come first in the adapter, so the first topic row sits at the index equal
        // to the header count.
        int at = list[0].getHeaderViewsCount();
        list[0].performItemClick(null, at, list[0].getAdapter().getItemId(at));
        Intent open = shadowOf(topics).getNextStartedActivity();
        assertEquals(TopicDetailActivity.class.getName(), open.getComponent().getClassName());

        // The detail is built from the Intent the list started, so it receives the clicked topic.
        Activity detail = Robolectric.buildActivity(TopicDetailActivity.class, open).setup().get();
        final TextView title = detail.findViewById(R.id.titleView);
        await(() -> "Best climbs".equals(title.getText().toString()));
        EditText box = detail.findViewById(R.id.comment_edit);
        box.setText("The west one");
        detail.findViewById(R.id.comment_send).performClick();
        // MedalRankCommentJobsTest.sendByKey presses send with the empty text first, then with
        // real text; only the second should add a reply.
        for (String text : new String[]{"", "Steep but short"}) MedalRankCommentJobsTest.sendByKey(box, text); // the keyboard's send key
        Intent service;
        // Each reply is queued as a started service; the loop handles every one synchronously
        // until none remain, so both posts reach the server.
        while ((service = shadowOf(detail).getNextStartedService()) != null) {
            Robolectric.buildIntentService(PostQueueService.class, service).create().handleIntent();
        }
        // Exactly two topic comments are expected: the Send button's and the key-sent one. Had the
        // empty box posted, the count would be three.
        await(() -> BackendApp.server.store().comments.where(c -> "topic".equals(c.get("kind"))).size() == 2);
        final ListView replies = detail.findViewById(R.id.listView);
        for (final String reply : new String[]{"The west one", "Steep but short"}) {
            assertTrue(BackendApp.server.store().comments.first(c -> reply.equals(c.getString("content"))) != null);
            // A matching row only counts once it carries a positive server id, so text that exists
            // only locally does not pass.
            await(() -> {
                for (int i = 0; i < replies.getAdapter().getCount(); i++) {
                    Object item = replies.getAdapter().getItem(i);
                    if (item instanceof Comment && reply.equals(((Comment) item).getContent())
                            && ((Comment) item).getServerId() > 0) return true;
                }
                return false;
            });
        }
    }

    /** The news screen shows the news the operators published, by type. */
    @Test
    public void listsNews() throws Exception {
        // Publishes one news item with a title, a body and type 1.
        BackendApp.server.addNews("Spring race open", "Sign up now", 1);
        // The title extra is passed because the news screen is opened with a title.
        Activity news = Robolectric.buildActivity(CycleNewsActivity.class, new Intent().putExtra("title", "News")).setup().get();
        final ListView[] list = new ListView[1];
        await(() -> (list[0] = find(news.getWindow().getDecorView(), ListView.class)) != null
                && list[0].getAdapter() != null && list[0].getAdapter().getCount() > 0);
        // A TextView inside the list shows that at least one row has actually been rendered.
        await(() -> find(list[0], TextView.class) != null);
    }

    /** A user's profile shows the user; following adds the viewer to the user's fans, which the fans list shows. */
    @Test
    public void profileShowsUserAndFollowAddsFan() throws Exception {
        User climber = BackendApp.signUp("Climber");
        // The fans list below is expected to show Fan, so the follow is made as the user signed up
        // last.
        BackendApp.signUp("Fan");
        // A bare activity serves only as the caller, so the Intent that openUserProfile starts can
        // be captured and used to build the profile.
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        UserImageHelper.getInstance().openUserProfile(caller, climber.getUid());
        Activity profile = Robolectric.buildActivity(UserProfileActivity.class, shadowOf(caller).getNextStartedActivity()).setup().get();
        final TextView name = profile.findViewById(R.id.nameView);
        await(() -> "Climber".equals(name.getText().toString()));
        // One click follows the user. The fan count then becomes "1" and the button switches to
        // the cancel-follow text.
        profile.findViewById(R.id.relation_state).performClick();
        final TextView fans = profile.findViewById(R.id.user_fans_num);
        await(() -> "1".equals(fans.getText().toString()));
        assertEquals(profile.getString(R.string.relation_follow_cancel), ((TextView) profile.findViewById(R.id.relation_state)).getText().toString());

        // The fans entry opens FriendActivity, which is built from the captured Intent.
        profile.findViewById(R.id.user_fans).performClick();
        Intent open = shadowOf(profile).getNextStartedActivity();
        Activity fanList = Robolectric.buildActivity(FriendActivity.class, open).setup().get();
        final ListView[] list = new ListView[1];
        await(() -> (list[0] = find(fanList.getWindow().getDecorView(), ListView.class)) != null
                && list[0].getAdapter() != null && list[0].getAdapter().getCount() == 1);
        assertEquals("Fan", ((ServerUser) list[0].getAdapter().getItem(0)).getName());
    }

    /** A fans list loaded to its second page keeps both pages after a row's follow button follows that fan. */
    @Test
    public void followFromFansListKeepsLoadedPages() throws Exception {
        User climber = BackendApp.signUp("Climber");
        // 25 new users are added straight into the set "fans:<uid>". That is one full page of 20
        // plus a second page of 5.
        for (int i = 0; i < 25; i++) {
            BackendApp.server.store().set("fans:" + climber.getUid()).add(BackendApp.server.store().users
                    .add(Store.obj("username", "Fan " + i)).getLongValue("userid"));
        }
        final User viewer = BackendApp.signUp("Viewer");
        // The extras type 1 and a long user_id choose the climber's fans list.
        Activity fanList = Robolectric.buildActivity(FriendActivity.class,
                new Intent().putExtra("type", 1).putExtra("user_id", (long) climber.getUid())).setup().get();
        final ListView[] list = new ListView[1];
        await(() -> (list[0] = find(fanList.getWindow().getDecorView(), ListView.class)) != null
                && list[0].getAdapter() != null && list[0].getAdapter().getCount() == 20);
        // Rendering row 19, the last row of the first page, makes the adapter request page two.
        // Once it loads, the count grows to 25.
        list[0].getAdapter().getView(19, null, list[0]); // the last rows ask for the next page
        await(() -> list[0].getAdapter().getCount() == 25);
        // Row 22 lies on the second page (rows 20 to 24), so the follow is made on a row that was
        // loaded later.
        final ServerUser fan = (ServerUser) list[0].getAdapter().getItem(22);
        list[0].getAdapter().getView(22, null, list[0]).findViewById(R.id.friend_follow_btn).performClick();
        // Relation 1 is the state the row takes once the follow succeeds.
        await(() -> fan.getRelation() == 1);
        StartApp.run(1500);
        // The follow must be recorded in the viewer's "follows:<uid>" set.
        assertTrue(BackendApp.server.store().set("follows:" + viewer.getUid()).contains(fan.getUserId()));
        // The count is still 25 rather than 20, so the follow did not reload the list back to its
        // first page.
        assertEquals(25, list[0].getAdapter().getCount());
    }
}
