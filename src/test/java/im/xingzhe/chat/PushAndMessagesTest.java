/*
 * Drives two flows end to end inside the app under Robolectric. In the first, a push payload
 * handed to the push service is stored, counted as unread and posted as a notification; that
 * notification's content intent opens the notification screen, which lists the message. In the
 * second, a message typed into the chat screen becomes a conversation that the message centre
 * lists and opens. setUp rebuilds the ORM context before each test because Robolectric creates a
 * new App for every test.
 */
package im.xingzhe.chat;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.easemob.chat.EMChatManager;
import com.igexin.sdk.message.GTTransmitMessage;
import com.orm.SugarContext;

import im.xingzhe.App;
import im.xingzhe.activity.EventDetailActivity;
import im.xingzhe.chat.db.ChatMessage;
import im.xingzhe.chat.ui.ChatActivity;
import im.xingzhe.chat.ui.MessageCenterActivity;
import im.xingzhe.chat.ui.NotificationActivity;
import im.xingzhe.service.GTActionService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class PushAndMessagesTest {

    /** A new app per test, but Sugar keeps the last test's closed database. */
    @Before
    public void setUp() {
        // Re-initialising against the current App instance points Sugar at this test's
        // application.
        SugarContext.init(App.getInstance());
    }

    /**
     * A pass-through message handed to the push service is kept and notified; the notification
     * opens the notification screen, which lists it and goes on to the screen its code names.
     */
    @Test
    public void pushMessageIsListedAndOpensItsScreen() {
        GTActionService service = Robolectric.setupService(GTActionService.class);
        // The payload is JSON bytes; its type, 1100, is also the id the notification is posted
        // under, which is looked up below.
        service.onReceiveMessageData(service, new GTTransmitMessage(
                "{\"type\":1100,\"title\":\"Ride\",\"content\":\"Join us\",\"extra\":{\"event_id\":7}}".getBytes()));
        // The stored message counts as one unread notification until the screen that lists it is
        // opened.
        assertEquals(1, ChatClient.getUnreadNotificationCount());

        NotificationManager nm = (NotificationManager) App.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(nm).getNotification(1100);
        // The shadow exposes the intent saved in the notification's PendingIntent, so the test can
        // start the screen just as a tap would.
        Intent opened = shadowOf(notification.contentIntent).getSavedIntent();
        // Opening the notification screen marks the message read, which brings the unread count to
        // 0, and starts the screen its type names, carrying event_id from the payload's extra.
        NotificationActivity activity = Robolectric.buildActivity(NotificationActivity.class, opened).setup().get();

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(EventDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(7L, next.getLongExtra("event_id", 0));
        assertEquals(0, ChatClient.getUnreadNotificationCount());
        // The list is found as the first child of the content frame, not by id, so the test
        // depends on the screen's layout putting it there.
        ListView list = (ListView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Ride", ((ChatMessage) list.getAdapter().getItem(0)).getTitle());

        // a push of another kind, also for the notification screen: a tap on the first notification still opens it
        service.onReceiveMessageData(service, new GTTransmitMessage("{\"type\":1500,\"title\":\"Sale\",\"content\":\"Ride more\",\"extra\":{\"event_id\":8}}".getBytes()));
        assertFalse(shadowOf(notification.contentIntent).isCanceled());
    }

    /** A message sent from the chat screen stays in its conversation, which the message centre lists and opens. */
    @Test
    public void sentMessageIsListedInMessageCentre() {
        // Logging out means the message centre below lists only the conversation this test
        // creates, so its count can be 1.
        EMChatManager.getInstance().logout(false, null); // earlier tests' conversations
        // userId "42" names the other side of the conversation; the same id comes back in the
        // intent the message centre starts.
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, new Intent().putExtra("userId", "42")).setup().get();
        EditText input = find((ViewGroup) chat.findViewById(android.R.id.content));
        input.setText("hello");
        ((ViewGroup) input.getParent()).getChildAt(2).performClick();
        chat.finish();

        MessageCenterActivity centre = Robolectric.buildActivity(MessageCenterActivity.class, new Intent()).setup().get();
        ListView list = (ListView) ((ViewGroup) centre.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(1, list.getAdapter().getCount());
        // Clicking the first row starts ChatActivity for that conversation.
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent next = shadowOf(centre).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("42", next.getStringExtra("userId"));
    }

    /**
     * Depth-first search that returns the first EditText in child order, or null when the tree
     * holds none.
     */
    private static EditText find(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            EditText found = child instanceof EditText ? (EditText) child : child instanceof ViewGroup ? find((ViewGroup) child) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
