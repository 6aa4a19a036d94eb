/*
 * Wraps the chat SDK behind one lazily created instance: init(Context) stores the application
 * context used by the database lookups and by reset, init() registers this instance for new and
 * offline message events after login, and reset unregisters it and logs out. Each incoming message
 * goes through handleNewMessage, which either stores an event message as a notification and posts
 * the unread notification count, or posts the unread chat count and a ChatInfoEvent, then tells
 * every registered listener. Listing, lookup and unread counts all walk the conversations the SDK
 * holds, which connect loads.
 */
package im.xingzhe.chat;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.easemob.EMCallBack;
import com.easemob.EMEventListener;
import com.easemob.EMNotifierEvent;
import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;

import im.xingzhe.chat.db.ChatMessage;
import im.xingzhe.chat.db.DemoDbHelper;
import im.xingzhe.chat.domain.ChatInfoEvent;
import im.xingzhe.chat.domain.RobotUser;
import im.xingzhe.model.event.UnReadNotificationEvent;
import im.xingzhe.model.event.UnreadChatMessageEvent;
import im.xingzhe.util.SharedHolder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The app's face over the chat SDK: the signed-in chat user, the conversations, sending, and the
 * event messages (messages carrying a "type" attribute), which are kept as notifications.
 */
public class ChatClient implements EMEventListener {

    public interface MessageListener {
        void onMessage(EMMessage message);
    }

    private static ChatClient instance;

    private Context context;
    private String username;
    /**
     * Copy-on-write, so a listener may add or remove listeners while handleNewMessage iterates,
     * without a ConcurrentModificationException.
     */
    private final List<MessageListener> listeners = new CopyOnWriteArrayList<>();

    /**
     * Synchronized so that two threads making the first call still share one instance.
     */
    public static synchronized ChatClient getInstance() {
        if (instance == null) {
            instance = new ChatClient();
        }
        return instance;
    }

    /** At the app's start. */
    public void init(Context context) {
        // Only the application context is kept, so this long-lived singleton holds no activity.
        this.context = context.getApplicationContext();
    }

    /** After the chat login: receives the SDK's message events from now on. */
    public void init() {
        // Only these two event kinds are registered, and they are exactly the two that onEvent's
        // switch handles.
        EMChatManager.getInstance().registerEventListener(this, new EMNotifierEvent.Event[]{
                EMNotifierEvent.Event.EventNewMessage, EMNotifierEvent.Event.EventOfflineMessage});
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getCurrentUserName() {
        return username;
    }

    /** Loads the conversations kept on this device for the signed-in user. */
    public void connect() {
        EMChatManager.getInstance().loadAllConversations();
    }

    public boolean isLoggedIn() {
        return EMChat.getInstance().isLoggedIn();
    }

    public void logout(boolean unbindDeviceToken, EMCallBack callback) {
        reset(unbindDeviceToken, callback);
    }

    /** Signs the chat user out and forgets what was kept for it. */
    public void reset(boolean unbindDeviceToken, EMCallBack callback) {
        EMChatManager.getInstance().unregisterEventListener(this);
        EMChatManager.getInstance().logout(unbindDeviceToken, callback);
        // The database helper is released only when init(Context) ran and a user was set; clearing
        // username below makes a second reset skip the release.
        if (context != null && username != null) {
            DemoDbHelper.getInstance(context).releaseInstance();
        }
        username = null;
    }

    /** The robot accounts of this user's chat database, by user name. */
    public Map<String, RobotUser> getRobotUsers() {
        Map<String, RobotUser> robots = new HashMap<>();
        // Relies on the context stored by init(Context).
        SQLiteDatabase db = DemoDbHelper.getInstance(context).getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT username, nick, avatar FROM robots", null);
        while (cursor.moveToNext()) {
            // Keyed by column 0, the user name; if two rows share a name, the later row wins.
            robots.put(cursor.getString(0), new RobotUser(cursor.getString(0), cursor.getString(1), cursor.getString(2)));
        }
        cursor.close();
        return robots;
    }

    public void addMessageListener(MessageListener listener) {
        listeners.add(listener);
    }

    public void removeMessageListener(MessageListener listener) {
        listeners.remove(listener);
    }

    /** The conversations that hold messages, the latest first. */
    public List<EMConversation> loadConversations() {
        List<EMConversation> list = new ArrayList<>();
        for (EMConversation conversation : EMChatManager.getInstance().getAllConversations().values()) {
            // Conversations with no last message are left out, which also keeps the comparator
            // from reading a null message.
            if (conversation.getLastMessage() != null) {
                list.add(conversation);
            }
        }
        Collections.sort(list, new Comparator<EMConversation>() {
            @Override
            public int compare(EMConversation a, EMConversation b) {
                // Compares b before a, so the order is descending: last-message times 200 and 100
                // put the 200 conversation first.
                return Long.compare(b.getLastMessage().getMsgTime(), a.getLastMessage().getMsgTime());
            }
        });
        return list;
    }

    public EMMessage findMessage(String msgId) {
        for (EMConversation conversation : EMChatManager.getInstance().getAllConversations().values()) {
            for (EMMessage message : conversation.getAllMessages()) {
                // Searches every message of every conversation and returns the first match; a null
                // msgId matches nothing, so the result is null.
                if (message.getMsgId().equals(msgId)) {
                    return message;
                }
            }
        }
        return null;
    }

    public void sendMessage(EMMessage message) {
        // No callback is passed, so this method does not report whether the send succeeded.
        EMChatManager.getInstance().sendMessage(message, null);
    }

    @Override
    public void onEvent(EMNotifierEvent event) {
        switch (event.getEvent()) {
            case EventNewMessage:
                // The event data is a plain Object whose class depends on the event kind, hence
                // the casts.
                handleNewMessage((EMMessage) event.getData());
                break;
            case EventOfflineMessage:
                handleOfflineMessages((List<EMMessage>) event.getData());
                break;
        }
    }

    /** Event messages are kept as notifications; the others are chat messages. */
    public static void handleNewMessage(EMMessage message) {
        // The counts are posted after storing, so the posted count already includes this message.
        if (isEventMessage(message)) {
            ChatMessage.storeMessage(message);
            SharedHolder.getInstance().post(new UnReadNotificationEvent(getUnreadNotificationCount()));
        } else {
            SharedHolder.getInstance().post(new UnreadChatMessageEvent(getUnreadMessageCount()));
            SharedHolder.getInstance().post(new ChatInfoEvent(1));
        }
        // Reached through getInstance because this method is static; listeners get every message,
        // event or chat.
        for (MessageListener listener : getInstance().listeners) {
            listener.onMessage(message);
        }
    }

    public static void handleOfflineMessages(List<EMMessage> messages) {
        for (EMMessage message : messages) {
            handleNewMessage(message);
        }
    }

    public static boolean isEventMessage(EMMessage message) {
        // A missing attribute defaults to 0, so only positive types count as event messages.
        return message.getIntAttribute("type", 0) > 0;
    }

    /** Club events have types 1000 to 1099. */
    public static boolean isClubMessage(EMMessage message) {
        // Integer division by 100: type 1050 gives 10 and matches, while 950 gives 9 and 1100
        // gives 11, so neither matches.
        return isEventMessage(message) && message.getIntAttribute("type", 0) / 100 == 10;
    }

    public static int getUnreadMessageCount() {
        int count = 0;
        for (EMConversation conversation : EMChatManager.getInstance().getAllConversations().values()) {
            // The total is the sum of each conversation's own unread count.
            count += conversation.getUnreadMsgCount();
        }
        return count;
    }

    public static int getUnreadNotificationCount() {
        return ChatMessage.getUnreadMergedMessageCount();
    }
}
