/*
 * Carries one discovery-page banner and exposes it through BannerModel. It can be filled two ways:
 * by fastjson, using the @JSONField key names on the fields and the no-argument constructor, or by
 * the org.json constructor, which reads the same keys through JsonUtils. The key names in the
 * annotations and in the constructor must stay in step, or the two paths will fill different
 * fields.
 */
package im.xingzhe.model.json;

import com.alibaba.fastjson.annotation.JSONField;

import im.xingzhe.model.BannerModel;
import im.xingzhe.util.JsonUtils;

import java.io.Serializable;

import org.json.JSONObject;

public class DiscoveryBanner implements BannerModel, Serializable {

    @JSONField(name = "name")
    private String name;

    @JSONField(name = "badge_name")
    private String badgeName;

    @JSONField(name = "detail")
    private String detail;

    @JSONField(name = "badge_type")
    private int badgeType;

    @JSONField(name = "time")
    private long time;

    @JSONField(name = "icon")
    private String icon;

    /**
     * The JSON key "url" is stored as bannerUrl and served through the BannerModel getter.
     */
    @JSONField(name = "url")
    private String bannerUrl;

    /**
     * The JSON key "type" becomes bannerType, which is separate from badgeType.
     */
    @JSONField(name = "type")
    private int bannerType;

    @JSONField(name = "event_id")
    private long eventId;


    /**
     * Lets the object be created with no JSON at hand, as fastjson binding and setter-based
     * filling need.
     */
    public DiscoveryBanner(){}

    /**
     * Reads every field through JsonUtils helpers rather than throwing org.json getters, so the
     * constructor declares no JSONException.
     */
    public DiscoveryBanner(JSONObject json) {
        setName(JsonUtils.getString("name",json));
        setBadgeName(JsonUtils.getString("badge_name",json));
        setDetail(JsonUtils.getString("detail",json));
        setBadgeType(JsonUtils.getInt("badge_type", json));

        setTime(JsonUtils.getLong("time",json));

        setIcon(JsonUtils.getString("icon",json));

        setBannerUrl(JsonUtils.getString("url", json));
        setBannerType(JsonUtils.getInt("type", json));
        setEventId(JsonUtils.getLong("event_id", json));
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setBadgeName(String badge_name) {
        this.badgeName = badge_name;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public void setBadgeType(int badge_type) {
        this.badgeType = badge_type;
    }

    public void setTime(long time) {
        this.time = time;
    }

    /**
     * This getter and the url, type and event id getters below implement BannerModel; the badge,
     * detail, time and icon accessors are specific to this class.
     */
    @Override
    public String getName() {
        return name;
    }

    public String getBadgeName() {
        return badgeName;
    }

    public String getDetail() {
        return detail;
    }

    public int getBadgeType() {
        return badgeType;
    }

    public long getTime() {
        return time;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    @Override
    public String getBannerUrl() {
        return bannerUrl;
    }

    @Override
    public int getBannerType() {
        return bannerType;
    }

    @Override
    public long getEventId() {
        return eventId;
    }

    public void setBannerUrl(String bannerUrl) {
        this.bannerUrl = bannerUrl;
    }

    public void setBannerType(int bannerType) {
        this.bannerType = bannerType;
    }

    public void setEventId(long eventId) {
        this.eventId = eventId;
    }
}
