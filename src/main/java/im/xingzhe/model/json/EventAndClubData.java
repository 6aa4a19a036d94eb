/*
 * Wraps either a club, an event, or a fixed label entry so that tabs and rows of both kinds can
 * share one list. Each constructor sets isTab, type and data, and most then call init, which fills
 * the title and id from a fixed label or from the wrapped Event or Club. The JSON constructor
 * instead takes id and title straight from the payload. Equality depends only on type, id and
 * isTab.
 */
package im.xingzhe.model.json;

import im.xingzhe.model.database.Event;
import im.xingzhe.util.JsonUtils;

import org.json.JSONObject;

/**
 * 活动/车队数据类
 * 用于统一处理活动/车队数据，避免添加额外的标签页而导致代码变得不好理解和维护
 * 其中，活动标题和车队标题的显示应在UI层进行控制，此处只保留两者相同的 title 字段内容（该字段在两者表中名字相同）
 * 方便在 HorizontalScrollView 中显示数据描述
 */
public class EventAndClubData {

    // 空（预留的类型）
    public static final int TYPE_NONE = 0;
    // 车队Tab
    public static final int TYPE_CLUB = 1;
    // 活动Tab
    public static final int TYPE_EVENT = 2;
    // 隐藏所有位置
    public static final int TYPE_HIDE_ALL = 3;
    // 车队余下功能Item
    public static final int TYPE_CLUB_FUNCTION = 4;

    // 不显示队友所有位置标签页标题
    private static final String ITEM_TITLE_HIDE_ALL = "不显示队友位置";
    private static final String TAB_TITLE_EVENT = "活动";
    private static final String TAB_TITLE_CLUB = "俱乐部";

    // 活动/车队唯一标识
    private long id;
    // 活动标题或者车队标题（各自应该包含属性变量，然后通过具体方法或者 toString 接口进行获取）
    private String title;
    // 数据类型
    private int type = TYPE_NONE;
    // 是否是Tab（本类中的数据作为标题或者标签页）
    private boolean isTab = false;
    // 是否是Item
    private boolean isClubFunction = false;

    /**
     * The wrapped Event or Club; any other object leaves type, title and id at their defaults
     * after init.
     */
    private Object data;

    public EventAndClubData(int type, boolean isTab) {
        this.isTab = isTab;
        this.type = type;
        init();
    }

    public EventAndClubData(int type, boolean isTab, boolean isClubFunction){
        this.isTab = isTab;
        this.type = type;
        this.isClubFunction = isClubFunction;
        init();
    }

    /**
     * type is left at TYPE_NONE here and is decided by init from the class of data.
     */
    public EventAndClubData(Object data) {
        this.isTab = false;
        this.data = data;
        init();
    }

    /**
     * Does not call init, so id comes from "taid", title comes from the JSON, and data stays null.
     */
    public EventAndClubData(JSONObject params, int type){
        isTab = false;
        id = JsonUtils.getLong("taid", params);
        title = JsonUtils.getString("title", params);
        this.type = type;
    }

    /**
     * Tab entries get a fixed title for the event or club type, and any other type keeps a null
     * title. Non-tab entries get the hide-all label, or take their type, title and id from an
     * Event or Club in data. The hide-all check comes first, so it wins over data.
     */
    private void init() {
        if (isTab) {
            if (type == TYPE_EVENT) {
                title = TAB_TITLE_EVENT;
            } else if (type == TYPE_CLUB) {
                title = TAB_TITLE_CLUB;
            }
        } else {
            // 标签页标题
            if (type == TYPE_HIDE_ALL) {
                title = ITEM_TITLE_HIDE_ALL;
            }
            // 活动或者车队
            else if (data instanceof Event) {
                Event x = (Event) data;
                type = TYPE_EVENT;
                title = x.getTitle();
                id = x.getId();
            } else if (data instanceof Club) {
                Club x = (Club) data;
                type = TYPE_CLUB;
                title = x.getTitle();
                id = x.getId();
            }
        }
    }

    /**
     * Compares only type, id and isTab, ignoring title, data and isClubFunction, so two tabs of
     * the same type are equal even if one is a club function entry.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        EventAndClubData that = (EventAndClubData) o;

        if (type != that.type) return false;
        if (id != that.id) return false;
        return isTab == that.isTab;

    }

    @Override
    public int hashCode() {
        int result = type;
        // Folds the 64-bit id into an int by XORing its high and low halves, matching the fields
        // used in equals.
        result = 31 * result + (int) (id ^ (id >>> 32));
        result = 31 * result + (isTab ? 1 : 0);
        return result;
    }

    public void setData(Object data) {
        this.data = data;
    }

    public Object getData() {
        return data;
    }

    public int getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public long getId() {
        return id;
    }

    public boolean isTab() {
        return isTab;
    }
    public boolean isClubFunction() {return isClubFunction;}
}
