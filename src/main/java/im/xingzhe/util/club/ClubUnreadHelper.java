package im.xingzhe.util.club;

import android.content.Context;
import android.content.SharedPreferences;

import com.orm.query.Select;

import im.xingzhe.App;
import im.xingzhe.chat.db.ChatMessage;
import im.xingzhe.mvp.view.fragment.BaseTabFragment;

/**
 * Unread club news for the badges: the club's unread pushed messages (ChatMessage, by club id as
 * event id) and each club's count of pending notifications, kept on the device. The sum shows on
 * the club badge of the tab bar (tab position 6).
 */
public class ClubUnreadHelper {

    public static final int[] clubMessageTypes = {
            ChatMessage.TYPE_CLUB_COLLECT_APPLY, ChatMessage.TYPE_CLUB_COLLECT_QUIT, ChatMessage.TYPE_CLUB_APPLY,
            ChatMessage.TYPE_CLUB_REJECT, ChatMessage.TYPE_CLUB_REMOVE, ChatMessage.TYPE_CLUB_NEWS,
            ChatMessage.TYPE_CLUB_NEWS_COMMENT, ChatMessage.TYPE_CLUB_NEWS_REPLY, ChatMessage.TYPE_CLUB_SET_MANAGER,
            ChatMessage.TYPE_CLUB_REMOVE_MANAGER, ChatMessage.TYPE_CLUB_FEED_LIKE, ChatMessage.TYPE_CLUB_FEED_DYNAMIC,
            ChatMessage.TYPE_CLUB_FEED_ACTIVITY
    };

    private static final int TAB_CLUB = 6;
    private static final String PREFS = "club_unread";
    private static final String KEY_NOTICE = "notice_";

    /**
     * Unread messages of the club, of the given types (of any type when none are given).
     */
    public static int countUnreadEventMessages(long clubId, int[] types) {
        return (int) Select.from(ChatMessage.class)
                .where("event_id = ? and unread = 1 and user_id = ?" + typeClause(types), args(clubId, types)).count();
    }

    /**
     * Unread messages of one type, of all clubs.
     */
    public static int countUnreadEventMessages(long type) {
        return (int) Select.from(ChatMessage.class)
                .where("type = ? and unread = 1 and user_id = ?", new String[]{String.valueOf(type), userId()}).count();
    }

    /**
     * Message threads (type and club) with unread club messages.
     */
    public static int countUnreadConversations() {
        int count = 0;
        for (int type : clubMessageTypes) {
            count += Select.from(ChatMessage.class)
                    .where("type = ? and unread = 1 and user_id = ? group by event_id", new String[]{String.valueOf(type), userId()})
                    .list().size();
        }
        return count;
    }

    public static void markEventMessagesRead(long clubId, int[] types) {
        for (int type : types) {
            ChatMessage.readMessage(type, clubId);
        }
    }

    public static void markReadAndRefreshBadge(BaseTabFragment.TabInteractionListener listener, long clubId, int type) {
        ChatMessage.readMessage(type, clubId);
        refreshBadge(listener);
    }

    public static void refreshBadge(BaseTabFragment.TabInteractionListener listener) {
        if (listener == null) {
            return;
        }
        int count = (int) Select.from(ChatMessage.class)
                .where("unread = 1 and user_id = ?" + typeClause(clubMessageTypes), args(null, clubMessageTypes)).count();
        for (Object notices : prefs().getAll().values()) {
            count += (Integer) notices;
        }
        listener.onTabChanged(TAB_CLUB, count, count > 0);
    }

    public static int getNotificationCount(long clubId) {
        return prefs().getInt(KEY_NOTICE + clubId, 0);
    }

    public static void setNotificationCount(long clubId, int count) {
        prefs().edit().putInt(KEY_NOTICE + clubId, Math.max(0, count)).apply();
    }

    public static void incrementNotificationCount(long clubId) {
        setNotificationCount(clubId, getNotificationCount(clubId) + 1);
    }

    public static void decrementNotificationCount(long clubId) {
        setNotificationCount(clubId, getNotificationCount(clubId) - 1);
    }

    public static void disableNotification(long clubId) {
        setNotificationCount(clubId, 0);
    }

    private static String typeClause(int[] types) {
        if (types.length == 0) {
            return "";
        }
        StringBuilder clause = new StringBuilder(" and type in (?");
        for (int i = 1; i < types.length; i++) {
            clause.append(",?");
        }
        return clause.append(')').toString();
    }

    private static String[] args(Long clubId, int[] types) {
        int first = clubId != null ? 2 : 1;
        String[] args = new String[first + types.length];
        if (clubId != null) {
            args[0] = String.valueOf(clubId);
        }
        args[first - 1] = userId();
        for (int i = 0; i < types.length; i++) {
            args[first + i] = String.valueOf(types[i]);
        }
        return args;
    }

    private static String userId() {
        return String.valueOf(App.getInstance().getUserId());
    }

    private static SharedPreferences prefs() {
        return App.getInstance().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
