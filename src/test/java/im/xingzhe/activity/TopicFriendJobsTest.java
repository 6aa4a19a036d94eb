/*
 * Robolectric tests that drive the user's topic lists and the friend search screen against the
 * in-process server that BackendApp exposes. Each test signs up a user, seeds the server store
 * with users, topics, comments or fan and follow sets, and opens the screen. It then polls with
 * await until the screen's adapter shows the seeded data, because the lists fill in
 * asynchronously. ContactsProvider replaces the system contacts provider with a fixed address book
 * that the search screen reads, and the @After hook hands cleanup to a shared helper.
 */
package im.xingzhe.activity;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;

import im.xingzhe.App;
import im.xingzhe.R;
import im.xingzhe.activity.relation.FriendSearchActivity;
import im.xingzhe.model.database.User;
import im.xingzhe.model.json.MyPostReply;
import im.xingzhe.model.json.ServerUser;
import im.xingzhe.model.json.Topic;
import im.xingzhe.mvp.BackendApp;

import backend.Store;

import org.junit.Before;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static im.xingzhe.activity.ClubEventJobsTest.await;
import static im.xingzhe.activity.ClubMemberNewsJobsTest.show;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The user's own topics and the replies to them, and finding riders, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BackendApp.class)
public class TopicFriendJobsTest {

    @After
    public void destroyShown() {
        ClubMemberNewsJobsTest.destroyAll();
    }

    @Before
    public void setUp() {
        // Runs before each test so the image loader is ready when the screens build their rows, a
        // step normally done at app launch.
        App.getInstance().initImageLoader(App.getInstance());
    }

    /**
     * Stores a user that has only a username and returns the id the store assigned, read back from
     * the record's "userid" field.
     */
    private static long rider(String name) {
        return BackendApp.server.store().users.add(Store.obj("username", name)).getLongValue("userid");
    }

    /** Two topics of the user's are listed under my posts; another rider's reply to one is listed under my replies. */
    @Test
    public void listsMyTopicsAndRepliesToThem() throws Exception {
        User me = BackendApp.signUp("Author");
        long other = rider("Bob Climber");
        Store st = BackendApp.server.store();
        // All three topics share one timestamp, so the expected order below, with "Night loop"
        // first, can't come from the times.
        long now = System.currentTimeMillis();
        for (String title : new String[]{"Gear check", "Night loop"}) {
            st.topics.add(Store.obj("channel_id", 1, "user_id", me.getUid(), "title", title, "content", title, "created", now, "updated", now));
        }
        // Another rider's topic: the count of 2 below proves it is left out of my posts.
        st.topics.add(Store.obj("channel_id", 1, "user_id", other, "title", "Not mine", "content", "", "created", now, "updated", now));
        // Target 1 is the first topic added, "Gear check", which the reply's title assertion
        // relies on.
        st.comments.add(Store.obj("kind", "topic", "target", 1, "user_id", other, "content", "Nice gear", "created", now));

        Activity posts = show(TopicMyPostActivity.class, new Intent());
        final ListView postList = posts.findViewById(R.id.listView);
        await(() -> postList.getAdapter() != null && postList.getAdapter().getCount() == 2);
        assertEquals("Night loop", ((Topic) postList.getAdapter().getItem(0)).getTitle());

        // The same activity, with intent_type 2, lists replies to my topics instead of my posts.
        Activity replies = show(TopicMyPostActivity.class, new Intent().putExtra("intent_type", 2));
        final ListView replyList = replies.findViewById(R.id.listView);
        await(() -> replyList.getAdapter() != null && replyList.getAdapter().getCount() == 1);
        MyPostReply reply = (MyPostReply) replyList.getAdapter().getItem(0);
        assertEquals("Nice gear", reply.getCommentContent());
        assertEquals("Gear check", reply.getTopicTitle());
    }

    /** The search screen first offers a fan as a possible friend, then finds a rider by part of the name. */
    @Test
    public void findsRiderByName() throws Exception {
        User me = BackendApp.signUp("Alice Rider");
        long fan = rider("Bob Climber");
        rider("Carol Sprinter");
        BackendApp.server.store().set("fans:" + me.getUid()).add(fan);
        BackendApp.server.store().set("follows:" + fan).add((long) me.getUid());
        Activity search = Robolectric.buildActivity(FriendSearchActivity.class, new Intent()).setup().get();
        final ListView possible = search.findViewById(R.id.possibleList);
        await(() -> possible.getAdapter().getCount() == 1 && "Bob Climber".equals(((ServerUser) possible.getAdapter().getItem(0)).getName()));
        final ListView list = search.findViewById(R.id.listView);
        EditText input = search.findViewById(R.id.searchInput);
        // Setting the text alone doesn't search; the IME search action below does. The lowercase
        // "sprint" must match "Carol Sprinter".
        input.setText("sprint");
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        await(() -> list.getAdapter().getCount() == 1 && "Carol Sprinter".equals(((ServerUser) list.getAdapter().getItem(0)).getName()));
    }

    /** A rider the user follows, found by search, is unfollowed by a tap on the row's follow button. */
    @Test
    public void unfollowsFoundRider() throws Exception {
        User me = BackendApp.signUp("Alice Rider");
        long carol = rider("Carol Sprinter");
        BackendApp.server.store().set("follows:" + me.getUid()).add(carol);
        BackendApp.server.store().set("fans:" + carol).add((long) me.getUid());
        Activity search = Robolectric.buildActivity(FriendSearchActivity.class, new Intent()).setup().get();
        final ListView list = search.findViewById(R.id.listView);
        EditText input = search.findViewById(R.id.searchInput);
        input.setText("sprint");
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // Waits for a laid-out child as well as the data, since getChildAt(0) below needs a real
        // row view to click.
        await(() -> list.getChildCount() == 1 && ((ServerUser) list.getAdapter().getItem(0)).getRelation() == 1);
        list.getChildAt(0).findViewById(R.id.friend_follow_btn).performClick();
        // The tap succeeds only once Carol is gone from my follows set in the store.
        await(() -> !BackendApp.server.store().set("follows:" + me.getUid()).contains(carol));
    }

    /** With two contacts in the phone, one a rider, the search screen lists that rider under the contact's name. */
    @Test
    public void listsContactWhoRides() throws Exception {
        BackendApp.signUp("Alice Rider");
        // Bob's phone number matches the contact "Bobby". Dan's number matches no user, so exactly
        // one row is expected.
        BackendApp.server.store().users.add(Store.obj("username", "Bob Climber", "phone", "13800000001"));
        // Registers the provider under the contacts authority so the resolver's queries reach it;
        // create runs onCreate, which builds an empty cursor before the rows are added.
        Robolectric.buildContentProvider(ContactsProvider.class).create(ContactsContract.AUTHORITY);
        ContactsProvider.contacts.addRow(new Object[]{1, "Bobby", "13800000001", Phone.TYPE_MOBILE, null, null});
        ContactsProvider.contacts.addRow(new Object[]{2, "Dan", "13900000002", Phone.TYPE_MOBILE, null, null});
        // The permission must be granted before the activity is built, so that it reads the
        // contacts at all.
        shadowOf(App.getInstance()).grantPermissions(Manifest.permission.READ_CONTACTS);
        Activity search = Robolectric.buildActivity(FriendSearchActivity.class, new Intent()).setup().get();
        final ListView list = search.findViewById(R.id.listView);
        // Both counts are needed: the adapter must hold the match and the row must be laid out
        // before its name view is read.
        await(() -> list.getAdapter().getCount() == 1 && list.getChildCount() == 1);
        assertEquals("Bob Climber" + search.getString(R.string.brackets_container_comment, "Bobby"),
                ((TextView) list.getChildAt(0).findViewById(R.id.user_name)).getText().toString());
    }

    /** The phone's address book as the contacts provider answers a query of its phone numbers. */
    public static class ContactsProvider extends ContentProvider {
        /**
         * Static, so the test can add rows after the framework creates the provider; each onCreate
         * replaces it with an empty cursor.
         */
        static MatrixCursor contacts;

        @Override
        public boolean onCreate() {
            // The column order must match the arrays passed to addRow: id, name, number, type,
            // thumbnail URI and photo URI.
            contacts = new MatrixCursor(new String[]{Phone.CONTACT_ID, Phone.DISPLAY_NAME, Phone.NUMBER,
                    Phone.TYPE, Phone.PHOTO_THUMBNAIL_URI, Phone.PHOTO_URI});
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Only a query of the phone-number URI returns the address book; any other URI gets
            // null.
            return Phone.CONTENT_URI.equals(uri) ? contacts : null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        /**
         * Read-only: insert, delete and update change nothing and report no row.
         */
        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
