/*
 * Holds one group event as a Sugar ORM row in the event table, built from server JSON by
 * createByJson and read back through static queries. createByJson sets both the row id and eventId
 * to the server's activity id and stamps userId with the signed-in user, which the per-user
 * queries later filter on. The temp flag separates local drafts from submitted events:
 * getLastUncommit looks only at drafts, the list queries take only temp = 0 rows, and
 * getByActivityId ignores the flag. Level values index a localized name array and select a display
 * color.
 */
package im.xingzhe.model.database;

import android.content.Context;

import com.orm.SugarRecord;
import com.orm.dsl.Table;
import com.orm.query.Select;

import im.xingzhe.App;
import im.xingzhe.R;
import im.xingzhe.util.JsonUtils;

import java.io.Serializable;
import java.util.List;

import org.json.JSONObject;

/**
 * 活动
 */
@Table(name = "event")
public class Event extends SugarRecord implements Serializable {

    /**
     * Levels 0 to 4 serve both as indices into the event_level string array read by getLevelName
     * and as the cases of getLevelColor.
     */
    public static final int LEVEL_SIMPLE = 0;
    public static final int LEVEL_RELAX = 1;
    public static final int LEVEL_HARD = 2;
    public static final int LEVEL_CRAZY = 3;
    public static final int LEVEL_HELL = 4;
    /**
     * getCoverUrl splits photoUrl on this separator and uses the first piece.
     */
    public static final String IMAGE_SEPARETOR = ";";

    /* 活动ID */
    private long eventId;
    /* 所属用户ID */
    private long userId;
    /* 创建人的用户ID */
    private long createUserId;
    /* 图片地址, 以 ; 分隔 */
    private String photoUrl;
    /* 活动标题 */
    private String title;
    /* 成员数量 */
    private int memberCount;
    /* 成员限制 */
    private int memberLimit;
    /* 城市ID */
    private int cityId;
    /* 城市名称 */
    private String startCity;
    /* 起点 */
    private String startAddr;
    /* 手机号码 */
    private String phoneNumber;
    /* 公里数 */
    private double distance;
    /* 费用 */
    private int cost = -1;
    /* 级别 */
    private int level;
    /* 过滤 */
    private int filter;
    /* 出行时间 */
    private long startTime;
    /* 结束时间 */
    private long endTime;
    /* 是否评分 */
    private boolean isScored;
    /* 是否参加 */
    private boolean isJoined;
    /* 是否为我的活动 */
    private boolean isMine;
    /* 描述 */
    private String description;
    /* 路书ID */
    private long lushuId;
    /* 路书UUID */
    private String lushuUuid;
    /* 路书标题 */
    private String lushuTitle;
    /* 群组ID */
    private long groupId;
    /* 起点纬度 */
    private double startLat;
    /* 起点经度 */
    private double startLng;
    /* 活动分数 */
    private int score;
    /* 创建时间 */
    private long createTime;

    /*
    本地数据, 用于区分本地编辑未提交的活动
    */
    private boolean temp = false;


    /**
     * Sugar ORM builds query results through this no-argument constructor.
     */
    public Event() {

    }

    /**
     * 根据JSON创建Event对象
     * @param json 数据
     * @return Event对象，id 与 eventId 均设置为活动ID
     */
    public static Event createByJson(JSONObject json) {
        // The activity id becomes both the Sugar row id and eventId, so a saved copy shares its
        // local id with the server's id and getByActivityId can find it by event_id.
        long eventId = JsonUtils.getLong("activityId", json);

        Event event = new Event();
        event.setId(eventId);
        event.setEventId(eventId);
        // userId comes from the signed-in user rather than from the JSON, so each parsed event is
        // attributed to whoever was logged in when it was parsed.
        event.setUserId(App.getInstance().getCurrentUserId());
        /* 活动信息 */
        event.setCreateUserId(JsonUtils.getLong("activityUserId", json));
        event.setPhotoUrl(JsonUtils.getString("activityCoverPic", json));
        event.setTitle(JsonUtils.getString("activityTitle", json));
        event.setMemberCount(JsonUtils.getInt("activityUsersCount", json));
        event.setMemberLimit(JsonUtils.getInt("activityUserMaxCount", json));
        event.setCityId(JsonUtils.getInt("activityCity", json));
        event.setStartCity(JsonUtils.getString("activityCityName", json));
        event.setStartAddr(JsonUtils.getString("activityAddress", json));
        event.setPhoneNumber(JsonUtils.getString("activityContactMobile", json));
        // activityMiles is divided by 1000 in floating point, e.g. 25000 becomes 25.0 and 1500
        // becomes 1.5.
        event.setDistance(JsonUtils.getDouble("activityMiles", json) / 1000);
        event.setCost(JsonUtils.getInt("activityCost", json));
        event.setLevel(JsonUtils.getInt("activityType",json));
        event.setFilter(JsonUtils.getInt("activityFilterType",json));
        event.setStartTime(JsonUtils.getLong("activityStartTime", json));
        event.setEndTime(JsonUtils.getLong("activityEndTime", json));
        // These three flags are true only when the JSON int equals exactly 1; 0 or any other value
        // gives false.
        event.setIsScored(JsonUtils.getInt("activityIsScored", json) == 1);
        event.setIsJoined(JsonUtils.getInt("activityIsJoin", json) == 1);
        event.setIsMine(JsonUtils.getInt("activityIsMyself", json) == 1);


        // Keys from here on are read only when present, so a missing key leaves the field at its
        // Java default: null for strings, 0 for numbers.
        if (json.has("activityContent"))
            event.setDescription(JsonUtils.getString("activityContent", json));
        if (json.has("activityLushuId"))
            event.setLushuId(JsonUtils.getLong("activityLushuId", json));
        if (json.has("activityLushuUuid"))
            event.setLushuUuid(JsonUtils.getString("activityLushuUuid", json));
        if (json.has("activityLushuTitle"))
            event.setLushuTitle(JsonUtils.getString("activityLushuTitle", json));
        if (json.has("activityGroupId"))
            event.setGroupId(JsonUtils.getLong("activityGroupId", json));
        if (json.has("activityLat"))
            event.setStartLat(JsonUtils.getDouble("activityLat", json));
        if (json.has("activityLon"))
            event.setStartLng(JsonUtils.getDouble("activityLon", json));
        if (json.has("activityScore"))
            event.setScore(JsonUtils.getInt("activityScore", json));
        if (json.has("activityCreateTime"))
            event.setCreateTime(JsonUtils.getLong("activityCreateTime", json));
        return event;
    }

    /**
     * Matches on event_id alone, without user or temp filters, so it can return a draft or a row
     * saved under another user.
     */
    public static Event getByActivityId(long activityId) {
        return Select.from(Event.class)
                .where("event_id = ?", new String[]{String.valueOf(activityId)})
                .first();
    }

    /**
     * 获取最新一条尚未提交的活动
     */
    public static Event getLastUncommit() {
        // Booleans are stored as integers, so temp > 0 selects drafts. Ordering by id descending
        // makes the first row the current user's draft with the highest id.
        return Select.from(Event.class)
                .where("user_id = ? and temp > 0", new String[]{String.valueOf(App.getInstance().getCurrentUserId())})
                .orderBy("id DESC")
                .first();
    }

    /**
     * 获取最新活动
     * @param limit 数量
     * @return 活动列表
     */
    public static List<Event> getNearbyEvent(int limit) {
        // The offset skips all but the last limit rows of the table, counted over submitted events.
        // With 30 rows and limit 10 the clause is "20 , 10". When limit is larger than the count,
        // the offset clamps to 0.
        int offset = (int) Math.max(0, count(Event.class, "temp = 0", new String[0]) - limit);
        // There is no ORDER BY and no user filter, so which rows count as last depends on the
        // order SQLite returns them, and the result spans every user's submitted events.
        return Select.from(Event.class)
                .where("temp = 0")
                .limit(offset + " , " + limit)
                .list();
    }

    /**
     * 获取当前用户的活动
     * @param limit 数量
     * @return 我的活动列表
     */
    public static List<Event> getMyEvent(int limit) {
        // Takes the first limit rows of the current user's own submitted events, with no explicit
        // ordering.
        return Select.from(Event.class)
                .where("user_id = ? and is_mine = 1 and temp = 0", new String[]{String.valueOf(App.getInstance().getCurrentUserId())})
                .limit("0 , " + limit)
                .list();
    }

    /**
     * 获取我的尚未结束的活动
     */
    public static List<Event> getMyJoinedValidEvent() {
        // end_time is compared with the current time in milliseconds. An event whose end_time
        // equals that instant is excluded, and no limit applies.
        return Select.from(Event.class)
                .where("user_id = ? and is_mine = 1 and temp = 0 and end_time > ?",
                        new String[]{String.valueOf(App.getInstance().getCurrentUserId()), String.valueOf(System.currentTimeMillis())})
                .list();
    }

    public static List<Event> getRecentlyEvent(int limit) {
        // Rows are sorted by event_id descending before the limit applies, so limit 5 returns the
        // current user's five submitted events with the highest event ids.
        return Select.from(Event.class)
                .where("user_id = ? and temp = 0", new String[]{String.valueOf(App.getInstance().getCurrentUserId())})
                .limit("0 , " + limit)
                .orderBy("event_id DESC")
                .list();
    }

    /**
     * level indexes the resource array directly with no bounds check, so a value outside the
     * array's length throws ArrayIndexOutOfBoundsException. getLevelColor, by contrast, falls back
     * to a default.
     */
    public static String getLevelName(Context context, int level) {
        String[] levels = context.getResources().getStringArray(R.array.event_level);
        return levels[level];
    }

    public void setEventId(long eventId) {
        this.eventId = eventId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public void setCreateUserId(long createUserId) {
        this.createUserId = createUserId;
    }

    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setMemberCount(int memberCount) {
        this.memberCount = memberCount;
    }

    public void setMemberLimit(int memberLimit) {
        this.memberLimit = memberLimit;
    }

    public void setCityId(int cityId) {
        this.cityId = cityId;
    }

    public void setStartCity(String startCity) {
        this.startCity = startCity;
    }

    public void setStartAddr(String startAddr) {
        this.startAddr = startAddr;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    public void setCost(int cost) {
        this.cost = cost;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setFilter(int filter) {
        this.filter = filter;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public void setIsScored(boolean isScored) {
        this.isScored = isScored;
    }

    public void setIsJoined(boolean isJoined) {
        this.isJoined = isJoined;
    }

    public void setIsMine(boolean isMine) {
        this.isMine = isMine;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setLushuId(long lushuId) {
        this.lushuId = lushuId;
    }

    public void setLushuUuid(String lushuUuid) {
        this.lushuUuid = lushuUuid;
    }

    public void setLushuTitle(String lushuTitle) {
        this.lushuTitle = lushuTitle;
    }

    public void setGroupId(long groupId) {
        this.groupId = groupId;
    }

    public void setStartLat(double startLat) {
        this.startLat = startLat;
    }

    public void setStartLng(double startLng) {
        this.startLng = startLng;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    /**
     * Marking a row temp hides it from the list queries and makes it a candidate for
     * getLastUncommit once saved.
     */
    public void setTemp(boolean temp) {
        this.temp = temp;
    }

    public long getEventId() {
        return eventId;
    }

    public long getUserId() {
        return userId;
    }

    public long getCreateUserId() {
        return createUserId;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public String getTitle() {
        return title;
    }

    public int getMemberCount() {
        return memberCount;
    }

    public int getMemberLimit() {
        return memberLimit;
    }

    public int getCityId() {
        return cityId;
    }

    public String getStartCity() {
        return startCity;
    }

    public String getStartAddr() {
        return startAddr;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public double getDistance() {
        return distance;
    }

    public int getCost() {
        return cost;
    }

    public int getLevel() {
        return level;
    }

    public int getFilter() {
        return filter;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public boolean isScored() {
        return isScored;
    }

    public boolean isJoined() {
        return isJoined;
    }

    public boolean isMine() {
        return isMine;
    }

    public String getDescription() {
        return description;
    }

    public long getLushuId() {
        return lushuId;
    }

    public String getLushuUuid() {
        return lushuUuid;
    }

    public String getLushuTitle() {
        return lushuTitle;
    }

    public long getGroupId() {
        return groupId;
    }

    public double getStartLat() {
        return startLat;
    }

    public double getStartLng() {
        return startLng;
    }

    public int getScore() {
        return score;
    }

    public long getCreateTime() {
        return createTime;
    }

    public boolean isTemp() {
        return temp;
    }

    /**
     * 根据强度获取颜色
     * @param level 强度
     * @return 颜色
     */
    public static int getLevelColor(int level) {
        // Colors are ARGB ints with full alpha. Any unknown level, including a negative one, gets
        // the same color as LEVEL_SIMPLE.
        switch (level) {
            case LEVEL_SIMPLE: return 0xFF4A90E2;
            case LEVEL_RELAX: return 0xFF189ADB;
            case LEVEL_HARD: return 0xFFFF9F00;
            case LEVEL_CRAZY: return 0xFFFF0000;
            case LEVEL_HELL: return 0xFF000000;
            default: return 0xFF4A90E2;
        }
    }

    /**
     * Returns the first image in photoUrl with "!eventSmall" appended, e.g. "a.jpg;b.jpg" gives
     * "a.jpg!eventSmall". A null photoUrl returns null.
     */
    public String getCoverUrl() {
        if (photoUrl != null) {
            String[] images = photoUrl.split(IMAGE_SEPARETOR);
            if (images != null && images.length > 0) {
                return images[0] + "!eventSmall";
            }
        }
        return null;
    }
}
