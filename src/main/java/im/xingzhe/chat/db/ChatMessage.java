/*
 * Stores system notifications that arrive as chat text messages in the chat_message table and
 * reads them back grouped for a message list. storeMessage copies the text body and attributes of
 * an incoming EMMessage into a new unread row owned by the current user. loadAllMessages and
 * getUnreadMergedMessageCount collapse rows that share a type and event id, and makeMergedContent
 * turns the text of grouped join/quit notices into an "N people" summary. Every query except
 * readMessage(long) filters on App.getInstance().getCurrentUserId() at call time, so results
 * follow whichever user is current at that moment.
 */
package im.xingzhe.chat.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.orm.SugarDb;
import com.orm.SugarRecord;
import com.orm.dsl.Table;
import com.orm.query.Select;

import im.xingzhe.App;
import im.xingzhe.model.SugarDatabase;
import im.xingzhe.settings.BikePlaceDiscountPrefs;
import im.xingzhe.util.BikeLogger;

import java.util.ArrayList;
import java.util.List;

/**
 * The raw SQL below names the table chat_message and the columns user_id, event_id, unread and
 * update_time directly, so renaming this table or these fields breaks those queries only at
 * runtime.
 */
@Table(name = "chat_message")
public class ChatMessage extends SugarRecord {

    /**
     * storeMessage falls back to 0 when the incoming message has no "type" attribute, so such rows
     * carry this value.
     */
    public static final int TYPE_DEFAULT = 0 ;


    public static final int MSG_TOPIC_NEW_REPLY = 1300 ; //星迹新回复
    public static final int MSG_TOPIC_NEW_REPLY_AT = 1301 ;

    public static final int TYPE_NEW_RELEASE_VERSION = 1200 ; //版本更新-正式
    public static final int TYPE_NEW_DEBUG_VERSION = 1201 ; //版本更新-测试
    //===============俱乐部================
    public static final int TYPE_CLUB_COLLECT_APPLY = 1000 ; //申请集合
    public static final int TYPE_CLUB_COLLECT_QUIT = 1001 ; //退出集合
    public static final int TYPE_CLUB_APPLY = 1002 ; //申请加入俱乐部
    public static final int TYPE_CLUB_REJECT = 1003 ; //拒绝加入俱乐部
    public static final int TYPE_CLUB_REMOVE = 1004 ; //踢出俱乐部
    public static final int TYPE_CLUB_NEWS = 1005 ; //俱乐部 新消息通知
    public static final int TYPE_CLUB_NEWS_COMMENT = 1006 ; //俱乐部有动态集合
    public static final int TYPE_CLUB_NEWS_REPLY = 1007 ; //俱乐部有动态集合回复
    public static final int TYPE_CLUB_SET_MANAGER = 1008 ; //成为俱乐部管理员
    public static final int TYPE_CLUB_REMOVE_MANAGER = 1009 ; //离开俱乐部管理员
    public static final int TYPE_CLUB_FEED_LIKE = 1010 ; //俱乐部动态点赞
    public static final int TYPE_CLUB_FEED_DYNAMIC = 1011 ; //俱乐部动态评价
    public static final int TYPE_CLUB_FEED_ACTIVITY = 1015 ; //俱乐部活动集合
    public static final int TYPE_POP_CLUB_MEDAL = 1016 ; //俱乐部弹出徽章动画

    //===============活动================
    public static final int TYPE_EVENT_COLLECT_JOIN = 1100 ; //参加活动成功 加入集合
    public static final int TYPE_EVENT_COLLECT_QUIT = 1101 ; //退出活动
    public static final int TYPE_EVENT_START = 1102 ; //活动开始等待文案
    public static final int TYPE_EVENT_DELETE = 1103 ; //活动已删除
    public static final int TYPE_EVENT_FINISH = 1104 ; //活动已完成
    public static final int TYPE_EVENT_RECOMMEND = 1105 ; //活动推荐

    //===============积分================
    public static final int TYPE_COMPETITION_RANK = 1500 ; //积分排名变动/赛事

    //===============运动轨迹================
    public static final int TYPE_TRACK_COMMENT = 1400 ; //轨迹有新点评
    public static final int TYPE_TRACK_COMMENT_REPLY = 1401 ;//轨迹评论回复
    public static final int TYPE_TRACK_SEGMENT_MATCHED = 1402 ;
    public static final int TYPE_TRACK_WORKOUT_LIKE = 1403 ;

    //===============等级================
    public static final int TYPE_LEVEL_UPGRADE = 1600 ; //等级更新

    //================达人标记================
    public static final int TYPE_USER_FOLLOW = 1701 ; //关注我推送
    // ===============优惠券================
    public static final int TYPE_COUPON_GET = 1800 ; //领取到一张新的优惠券
    public static final int TYPE_COUPON_NEW = 1801 ; //有新的优惠券可领取
    public static final int TYPE_COUPON_EXPIRED = 1802 ; //优惠券即将过期
    // ===============地图自行车铺================
    public static final int TYPE_BIKT_PLACE_COUPON = 1900 ; //地图自行车优惠券
    public static final int TYPE_BIKT_PLACE_COMMENT = 1901 ; //地图自行车评论
    public static final int TYPE_BIKT_PLACE_COLLECTION = 1902 ; //地图自行车收藏
    public static final int TYPE_BIKT_PLACE_REPLAY_COMMENT = 1903 ; //地图自行车回复评论
    // ===============陆书================
    public static final int TYPE_LUSHU_COMMENT = 2200 ; //陆书评论
    public static final int TYPE_LUSHU_COMMENT_REPLY = 2201 ; //陆书评论回复
    //================勋章=================
    public static final int TYPE_GET_NEW_METAL = 2000 ; // 获得新勋章
    //================新挑战================
    public static final int TYPE_CHALLENGE_RECOMMEND = 2100 ; // 新挑战
    public static final int TYPE_CHALLENGE_NEW = 2101 ; // 挑战预告心

    public static final int TYPE_INNER_APP_CLUB_LIST = 5001 ; // 跳转与俱乐部列表

    public static final int TYPE_INNER_APP_LUSHU_TAB = 5002 ; // 跳转 与陆书tab

    public static final int TYPE_INNER_APP_HISTORY_LIST = 5003 ; // 跳转与历史轨迹

    public static final int TYPE_INNER_APP_MADEL_HANG_LIST = 5004 ; // 跳转勋章墙

    public static final int TYPE_INNER_APP_TIRO_COUPON_LIST = 5005 ;

    public static final int TYPE_POP_VIEW_AD = 6000 ; //广告弹框

    public static final int TYPE_PUSH_BANNER = 7000 ;

    /**
     * Owner of the row; each query except readMessage(long) restricts itself to rows whose owner
     * is the current user.
     */
    private long userId;
    private int type;
    private String title;
    private String content;
    /**
     * Together with type, this forms the grouping key for merged list entries, unread counts and
     * read marking.
     */
    private long eventId;
    /**
     * New rows start unread; it is stored as 1 or 0, which the raw SQL compares against.
     */
    private boolean unread = true;
    /**
     * Holds the message time from the chat message, not the local clock, and loadAllMessages sorts
     * on it.
     */
    private long updateTime;
    private String extra;

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public long getUserId() {
        return userId;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getContent() {
        return content;
    }

    /**
     * Accepts an int although the field is a long; loadAllMessages assigns the field directly from
     * a long column instead.
     */
    public void setEventId(int eventId) {
        this.eventId = eventId;
    }

    public long getEventId() {
        return eventId;
    }

    public void setUnread(boolean unread) {
        this.unread = unread;
    }

    public boolean isUnread() {
        return unread;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }


    /**
     * The body is cast to TextMessageBody, so a message with another body type throws here.
     * Missing int attributes become 0 and missing string attributes become null. The icon
     * attribute is read and logged but not stored.
     */
    public static void storeMessage(EMMessage message) {
        BikeLogger.logBike("storeMessage, message = " + message);
        String msg = ((TextMessageBody) message.getBody()).getMessage();
        long updateTime = message.getMsgTime();

        BikeLogger.logBike("storeMessage, msg = " + msg + ", updateTime = " + updateTime);

        int type = message.getIntAttribute("type", 0);
        String title = message.getStringAttribute("title", null);
        String iconUrl = message.getStringAttribute("icon", null);
        String extra = message.getStringAttribute("extra", null);
        int eventId = message.getIntAttribute("eventId", 0);

        BikeLogger.logDebug("hh", "receive the event : type = " + type + ", title = " + title + ", icon = " + iconUrl + ", eventId = " + eventId + ", extra = " + extra);

        ChatMessage cm = new ChatMessage();
        cm.setUserId(App.getInstance().getCurrentUserId());
        cm.setType(type);
        // For bike-shop coupons, a preference flag and a timestamp taken from the device clock are
        // set as well, in addition to saving the row.
        if (type == TYPE_BIKT_PLACE_COUPON){
            //地图自行车，领取到最新的红包后对应做处理
            BikePlaceDiscountPrefs.getInstance().setHasNewDiscount(true);
            BikePlaceDiscountPrefs.getInstance().setLastDiscountTime(System.currentTimeMillis());
        }
        cm.setTitle(title);
        cm.setContent(msg);
        cm.setEventId(eventId);
        cm.setUnread(true);
        cm.setUpdateTime(updateTime);
        cm.setExtra(extra);
        // Always inserts a new row with no duplicate check, so storing the same message twice adds
        // one to that group's count.
        cm.save();
    }

    /**
     * Deletes every row of the current user matching the type, event id and read state. The
     * boolean is passed as "1" or "0" to match how unread is stored.
     */
    public static void deleteMessage(int type, long eventId, boolean unread) {
        deleteAll(ChatMessage.class, "type = ? and event_id = ? and unread = ? and user_id = ?",
                String.valueOf(type), String.valueOf(eventId), unread ? "1" : "0", String.valueOf(App.getInstance().getCurrentUserId()));
    }

    /**
     * Leaves other users' rows in place.
     */
    public static void clearAllMessages() {
        deleteAll(ChatMessage.class, "user_id = ?", String.valueOf(App.getInstance().getCurrentUserId()));
    }

    /**
     * Groups by type, event id and read state, so unread and read rows of the same pair show up as
     * two entries. SQLite fills the non-aggregated columns from one row of each group, which need
     * not be the newest. Ordering uses that row's update_time.
     */
    public static List<ChatMessage> loadAllMessages() {
        List<ChatMessage> list = new ArrayList<>();
        SugarDb db = SugarDatabase.getSugarDb();
        SQLiteDatabase sqldb = db.getDB();
        Cursor cursor = sqldb.rawQuery("SELECT *, count(*) as COUNT FROM chat_message where user_id = ? group by type, event_id, unread order by update_time DESC",
                new String[]{String.valueOf(App.getInstance().getCurrentUserId())});
        while (cursor.moveToNext()) {
            ChatMessage cm = new ChatMessage();
            cm.userId = cursor.getInt(cursor.getColumnIndex("USER_ID"));
            cm.type = cursor.getInt(cursor.getColumnIndex("TYPE"));
            cm.title = cursor.getString(cursor.getColumnIndex("TITLE"));
            cm.content = cursor.getString(cursor.getColumnIndex("CONTENT"));
            cm.eventId = cursor.getLong(cursor.getColumnIndex("EVENT_ID"));
            cm.unread = cursor.getInt(cursor.getColumnIndex("UNREAD")) == 1;
            cm.updateTime = cursor.getLong(cursor.getColumnIndex("UPDATE_TIME"));
            cm.extra = cursor.getString(cursor.getColumnIndex("EXTRA"));
            // Number of rows in the group; it drives the merged text below.
            int count = cursor.getInt(cursor.getColumnIndex("COUNT"));
            BikeLogger.logBike("getAllMessages, type = " + cm.type + ", title = " + cm.title + ", content = " + cm.content + ", eventId = " + cm.eventId + ", updateTime = " + cm.updateTime + ", itemCount = " + count + ", extra = " + cm.extra);

            // For example, three unread TYPE_EVENT_COLLECT_JOIN rows for event 42 give count 3, so
            // the content becomes "3人加入了您的活动".
            cm.content = makeMergedContent(cm.content, cm.type, count);
            list.add(cm);
        }
        cursor.close();
        return list;
    }

    /**
     * Only the four join/quit collect types are merged. For them, this counts the current user's
     * unread rows with this type and event id and rewrites the content. Any other type returns the
     * content unchanged without a query.
     */
    public static String getLastUnreadMergedMessageContent(String content, int type, long eventId) {
        if (type == TYPE_CLUB_COLLECT_APPLY || type == TYPE_CLUB_COLLECT_QUIT || type == TYPE_EVENT_COLLECT_JOIN || type == TYPE_EVENT_COLLECT_QUIT) {

            Select<ChatMessage> select = Select.from(ChatMessage.class);

            // 未读记录数
            long count = select.where("type = ? and event_id = ? and unread = 1 and user_id = ?",
                    new String[]{String.valueOf(type), String.valueOf(eventId), String.valueOf(App.getInstance().getCurrentUserId())}).count();

            return makeMergedContent(content, type, (int) count);
        } else {
            return content;
        }
    }

    /**
     * A count of 1 or less, including 0, leaves the content untouched, as does any type outside
     * the four handled here. For example, TYPE_CLUB_COLLECT_QUIT with 5 gives "5人退出了俱乐部".
     */
    public static String makeMergedContent(String content, int type, int itemCount) {
        if (itemCount <= 1) {
            return content;
        }
        if (type == TYPE_CLUB_COLLECT_APPLY) {
            content = String.format("%d人申请加入俱乐部", itemCount);
        } else if (type == TYPE_CLUB_COLLECT_QUIT) {
            content = String.format("%d人退出了俱乐部", itemCount);
        } else if (type == TYPE_EVENT_COLLECT_JOIN) {
            content = String.format("%d人加入了您的活动", itemCount);
        } else if (type == TYPE_EVENT_COLLECT_QUIT) {
            content = String.format("%d人退出了您的活动", itemCount);
        }
        return content;
    }

    /**
     * Returns true when the current user has no unread row for this pair, which includes the case
     * where no row exists at all.
     */
    public static boolean isMessageRead(int type, long eventId) {
        Select<ChatMessage> select = Select.from(ChatMessage.class);
        long count = select.where("type = ? AND event_id = ? AND unread = 1 AND user_id = ?",
                new String[]{String.valueOf(type), String.valueOf(eventId), String.valueOf(App.getInstance().getCurrentUserId())}).count();
        return count <= 0;
    }

    /**
     * Marks every unread row of this pair as read. Afterwards they fall into the read group in
     * loadAllMessages, and isMessageRead returns true for the pair.
     */
    public static void readMessage(int type, long eventId) {
        SugarDb db = SugarDatabase.getSugarDb();
        SQLiteDatabase sqldb = db.getDB();
        sqldb.execSQL("UPDATE chat_message SET unread = 0 WHERE type = ? AND event_id = ? AND unread = 1 AND user_id = ?",
                new String[] {String.valueOf(type), String.valueOf(eventId), String.valueOf(App.getInstance().getCurrentUserId())});
    }

    /**
     * Covers all of the current user's rows, whatever their type.
     */
    public static void markAsRead() {
        SugarDb db = SugarDatabase.getSugarDb();
        SQLiteDatabase sqldb = db.getDB();
        sqldb.execSQL("UPDATE chat_message SET unread = 0 WHERE user_id = ?",
                new String[] {String.valueOf(App.getInstance().getCurrentUserId())});
    }

    /**
     * Targets one row by primary key with no user filter.
     */
    public static void readMessage(long recordId) {
        SugarDb db = SugarDatabase.getSugarDb();
        SQLiteDatabase sqldb = db.getDB();
        sqldb.execSQL("UPDATE chat_message SET unread = 0 WHERE id = ?",
                new String[] {String.valueOf(recordId)});
    }

    /**
     * Counts distinct (type, event id) pairs among the current user's unread rows. For example,
     * three unread join rows for one event plus one unread coupon give 2. Returns 0 for a null or
     * empty cursor.
     */
    public static int getUnreadMergedMessageCount() {
        SugarDb db = SugarDatabase.getSugarDb();
        SQLiteDatabase sqldb = db.getDB();
        Cursor cursor = sqldb.rawQuery("SELECT count(*) from (SELECT * FROM chat_message where user_id = ? and unread = 1 group by type, event_id)",
                new String[]{String.valueOf(App.getInstance().getCurrentUserId())});
        int count = 0;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                count = cursor.getInt(0);
            }
            cursor.close();
        }
        return count;
    }
}
