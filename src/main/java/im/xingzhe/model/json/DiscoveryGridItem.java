/*
 * Describes one item in the discovery grid, bound from JSON by fastjson through the @JSONField key
 * names. The item carries an icon, a name, a red-point/new-label display flag, badge data, a link
 * and an unread count. The TYPE_ constants mark the first value of each category's numeric range,
 * and the DISPLAY_TYPE_ constants give the meaning of displayType.
 */
package im.xingzhe.model.json;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

public class DiscoveryGridItem implements Serializable {

    public static final int DISPLAY_TYPE_NONE = 0;      //default, not display any red point or text
    public static final int DISPLAY_TYPE_NEW_POINT = 1;
    public static final int DISPLAY_TYPE_NEW_TEXT = 2;
    /**
     * Combines the point and the text marks, the two flags above.
     */
    public static final int DISPLAY_TYPE_NEW_POINT_TEXT = 3;


    //1000~1099 比赛圈类型
    public static final int TYPE_DISCOVERY_ITEM_CHALLENGE = 1000;   //挑战
    //1100~1199 活动
    public static final int TYPE_DISCOVERY_ITEM_ACTIVITY = 1100;
    //1200~1299 话题
    public static final int TYPE_DISCOVERY_ITEM_TOPIC = 1200;
    //1300~1399 优惠
    public static final int TYPE_DISCOVERY_ITEM_COUPONS = 1300;
    //1400~1499 排行
    public static final int TYPE_DISCOVERY_ITEM_RANKING = 1400;
    //1500~1599 电商
    public static final int TYPE_DISCOVERY_ITEM_SHOP = 1500;
    //1600~1699 资讯
    public static final int TYPE_DISCOVERY_ITEM_NEWS = 1600;

    //1700~1799 游戏
    public static final int TYPE_DISCOVERY_ITEM_GAME = 1700;

    //1800~1999 webView类型
    public static final int TYPE_DISCOVERY_ITEM_WEB = 1800;






    @JSONField(name = "icon")
    private String displayIcon;         //grid item icon 图标

    @JSONField(name = "name")
    private String displayName;         //grid item text 名称

    /**
     * The JSON key "type" fills displayType, which holds a DISPLAY_TYPE_ value and not one of the
     * TYPE_DISCOVERY_ITEM_ categories.
     */
    @JSONField(name = "type")
    private int displayType;                //grid item 显示红点或新样
                                        //(0: 表示不显示红点或新样, 1: 显示红点, 2显示新样, 3: 表示红点和新样都显示)

    @JSONField(name = "id")
    private int id;     //区分

    /**
     * Starts as an empty string rather than null, so reading it before binding gives a non-null
     * value.
     */
    @JSONField(name = "badge_name")
    private String badgeName = "";

    @JSONField(name = "badge_type")
    private int badgeType;

    @JSONField(name = "detail")
    private String detail;

    @JSONField(name = "time")
    private long time = 0;

    @JSONField(name = "url")
    private String url;

    /**
     * Bound from "is_show" by this annotation, while the accessors are named setIsShow and
     * getIsShow.
     */
    @JSONField(name = "is_show")
    private boolean isShow;

    /**
     * Filled from the JSON key "flag_count" and starts at 0 when the key is absent.
     */
    @JSONField(name = "flag_count")
    private int messageCount = 0;   //"flag_count":6 小红点未阅读消息数量


    public int getMessageCount() {
        return messageCount;
    }

    public void setMessageCount(int messageCount) {
        this.messageCount = messageCount;
    }

    public void setIsShow(boolean isShow){
        this.isShow = isShow;
    }


    public boolean getIsShow(){
        return this.isShow;
    }

    public void setId(int id){
        this.id = id;
    }

    public void setDetail(String detail){
        this.detail = detail;
    }

    public void setBadgeType(int badgeType){
        this.badgeType = badgeType;
    }

    public void setTime(long time){
        this.time = time;
    }

    public void setBadgeName(String name){
        this.badgeName = name;
    }

    public String getBadgeName(){
        return this.badgeName;
    }
    public String getDetail(){
        return detail;
    }
    public int getBadgeType(){
        return badgeType;
    }



    public long getTime(){
        return time;
    }

    public int getId(){
        return id;
    }

    public String getDisplayName(){
        return displayName;
    }

    public String getDisplayIcon(){
        return displayIcon;
    }

    //获取显示红点还是新样(DISPLAY_TYPE_NONE,DISPLAY_TYPE_NEW_POINT,DISPLAY_TYPE_NEW_TEXT,DISPLAY_TYPE_NEW_POINT_TEXT)
    public int getDisplayType(){
        return displayType;
    }

    public void setDisplayName(String name){
        this.displayName = name;
    }
    public void setDisplayIcon(String icon){
        this.displayIcon = icon;
    }
    public void setDisplayType(int state){
        this.displayType = state;
    }

    public String getUrl(){
        return url;
    }

    public void setUrl(String url){
        this.url = url;
    }
}
