/*
 * Models one entry of the discovery feed and the content types it can carry. A regular entry pairs
 * an integer type, an id, a trace id and an author User with a FeedItemContent; an ad entry pairs
 * the type with an AdResponseBean instead. Every nested content class extends
 * DefaultFeedItemContent, which supplies the shared id. Most of them only expose Gson-mapped
 * fields. Route and Topic format values for display, and User joins its medal URLs into one
 * string.
 */
package im.xingzhe.model.json.discovery;

import com.google.gson.annotations.SerializedName;

import im.xingzhe.model.BannerModel;
import im.xingzhe.model.json.AdResponseBean;
import im.xingzhe.model.json.UserAvatarMedal;
import im.xingzhe.util.AppUtils;
import im.xingzhe.util.text.TextSpanUtils;

import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

/**
 * 发现页Feed
 */
public class DiscoveryFeedItem {

    /**
     * Shared instance with every field null or 0; all references to EMPTY see the same object.
     */
    public static DiscoveryFeedItem EMPTY = new DiscoveryFeedItem();

    //Trace ID for users tracking
    String traceId;
    String id;
    /**
     * Kind of entry. For ad entries it is set together with adResponseBean; for all others it is
     * set together with item.
     */
    int type;
    User user;
    /**
     * Declared as the interface, so it can hold any nested content class below. Code needs the
     * concrete class to reach the type-specific getters.
     */
    FeedItemContent item;
    AdResponseBean adResponseBean;

    /**
     * Builds a regular content entry; adResponseBean stays null.
     */
    public DiscoveryFeedItem(String id, String traceId, int type, User user, FeedItemContent item) {
        this.id = id;
        this.traceId = traceId;
        this.type = type;
        this.user = user;
        this.item = item;
    }

    /**
     * Builds an ad entry; id, traceId, user and item stay null.
     */
    public DiscoveryFeedItem(int type, AdResponseBean adResponseBean) {
        this.type = type;
        this.adResponseBean = adResponseBean;
    }

    /**
     * Leaves every field at its default; EMPTY is built this way.
     */
    public DiscoveryFeedItem() {

    }

    public String getTraceId() {
        return traceId;
    }

    public String getId() {
        return id;
    }

    public int getType() {
        return type;
    }

    public User getUser() {
        return user;
    }

    public FeedItemContent getItem() {
        return item;
    }

    public AdResponseBean getAdResponseBean() {
        return adResponseBean;
    }

    /**
     * Author of a feed entry. "userid" maps to id, "medal_small" to the avatar medal list, and
     * "pro_name" and "main_team" to their fields; the remaining fields match by name.
     */
    public static class User {
        @SerializedName("userid")
        private long id;
        private String username;
        private String avatar;
        private int ulevel;
        private String province;
        private String city;

        @SerializedName("medal_small")
        private List<UserAvatarMedal> userAvatarMedals;
        /**
         * Recomputed by getMedal on every call, so a value parsed from a "medal" key is never what
         * getMedal returns.
         */
        private String medal;

        @SerializedName("pro_name")
        private String proName;

        @SerializedName("main_team")
        private String mainTeam;

        public String getProvince() {
            return province;
        }

        public String getCity() {
            return city;
        }

        public long getId() {
            return id;
        }

        public String getUsername() {
            return username;
        }

        public String getAvatar() {
            return avatar;
        }

        public List<UserAvatarMedal> getUserAvatarMedals() {
            return userAvatarMedals;
        }

        /**
         * Joins the medal URLs with ";" and stores the result in medal before returning it. Two
         * medals with URLs "x" and "y" give "x;y", an empty list gives "" and a null list gives
         * null.
         */
        public String getMedal() {
            if (userAvatarMedals != null) {
                String s = "";
                //处理徽章数组  用  分号 隔开
                for (int i=0;i<userAvatarMedals.size();i++){
                    if (i==userAvatarMedals.size()-1){ //如果是数组的最后一个,不加 分号
                        s += userAvatarMedals.get(i).getUrl();
                    }else {
                        s += userAvatarMedals.get(i).getUrl() + ";";
                    }
                }
                medal = s;
            }else {
                medal = null;
            }
            return medal;
        }

        /**
         * Returns the value read from "ulevel".
         */
        public int getLevel() {
            return ulevel;
        }

        public String getMainTeam() {
            return mainTeam;
        }

        public String getProName() {
            return proName;
        }
    }

    /**
     * Activity card: title, cover, participant count and list, "activity_miles", meeting address,
     * capacity and level.
     */
    public static class Activity extends DefaultFeedItemContent {

        private String title;
        @SerializedName("pic_url")
        private String picUrl;
        @SerializedName("user_count")
        private int userCount;
        @SerializedName("user_list")
        private List<String> users;
        @SerializedName("activity_miles")
        private int activityMiles;
        @SerializedName("mass_address")
        private String address;

        @SerializedName("user_max_count")
        private int maxUserCount;
        private int level;

        public int getLevel() {
            return level;
        }

        /**
         * The only setter in Activity; it lets code change the capacity after parsing.
         */
        public void setMaxUserCount(int maxUserCount) {
            this.maxUserCount = maxUserCount;
        }

        public String getTitle() {
            return title;
        }

        public int getUserCount() {
            return userCount;
        }

        public int getMaxUserCount() {
            return maxUserCount;
        }

        public String getPicUrl() {
            return picUrl;
        }

        public String getAddress() {
            return address;
        }

        public int getActivityMiles() {
            return activityMiles;
        }

        public List<String> getUsers() {
            return users;
        }
    }

    /**
     * Club card. "member_count", "all_cups", "year_hot", "month_hot", "city_name" and "is_partner"
     * map onto members, cups, yearHot, monthHot, city and isPartner.
     */
    public static class Club extends DefaultFeedItemContent {

        private String description;
        private String title;
        @SerializedName("member_count")
        private int members;
        @SerializedName("all_cups")
        private int cups;
        @SerializedName("pic_url")
        private String picUrl;
        @SerializedName("year_hot")
        private int yearHot;
        @SerializedName("month_hot")
        private int monthHot;
        private int status;
        @SerializedName("city_name")
        private String city;
        /**
         * An int flag rather than a boolean, matching the JSON number; setIsPartner is its only
         * setter.
         */
        @SerializedName("is_partner")
        private int isPartner;

        public String getDescription() {
            return description;
        }

        public String getCity() {
            return city;
        }

        public String getTitle() {
            return title;
        }

        public String getPicUrl() {
            return picUrl;
        }

        public int getYearHot() {
            return yearHot;
        }

        public int getMonthHot() {
            return monthHot;
        }

        public int getMembers() {
            return members;
        }

        public int getCups() {
            return cups;
        }

        public int getStatus() {
            return status;
        }

        public int getIsPartner() {
            return isPartner;
        }

        public void setIsPartner(int isPartner) {
            this.isPartner = isPartner;
        }
    }

    /**
     * Competition card with a link URL, a cover, and the participant count and list.
     */
    public static class Competition extends DefaultFeedItemContent {

        private String title;
        private String url;
        @SerializedName("pic_url")
        private String picUrl;
        @SerializedName("user_count")
        private int userCount;
        @SerializedName("user_list")
        private List<String> users;

        public String getUrl() {
            return url;
        }

        public String getTitle() {
            return title;
        }

        public String getPicUrl() {
            return picUrl;
        }

        public int getUserCount() {
            return userCount;
        }

        public List<String> getUsers() {
            return users;
        }
    }

    /**
     * Route collection card: cover, title, description and like count.
     */
    public static class RouteSet extends DefaultFeedItemContent {

        @SerializedName("pic_url")
        private String picUrl;
        private String title;
        private String description;
        @SerializedName("like_count")
        private int likeCount;

        public String getTitle() {
            return title;
        }

        public String getDescription() {
            return description;
        }

        public int getLikeCount() {
            return likeCount;
        }

        public String getPicUrl() {
            return picUrl;
        }
    }

    /**
     * Single route card with distance, sport, slope thumbnail and elevation figures, plus string
     * formatters for display.
     */
    public static class Route extends DefaultFeedItemContent {

        private String title;
        @SerializedName("pic_url")
        private String picUrl;
        @SerializedName("slope_thumbnail")
        private String slopeThumbnail;
        private float distance;
        private int sport;
        /**
         * The route's own "type" key, separate from the enclosing DiscoveryFeedItem's type.
         */
        private int type;
        @SerializedName("elevation_gain")
        private float elevationGain;
        @SerializedName("elevation_loss")
        private float elevationLoss;
        @SerializedName("min_altitude")
        private float minAltitude;
        @SerializedName("max_altitude")
        private float maxAltitude;
        @SerializedName("avg_grade")
        private float avgGrade;

        public String getSlopeThumbnail() {
            return slopeThumbnail;
        }

        public String getTitle() {
            return title;
        }

        public float getDistance() {
            return distance;
        }

        public int getSport() {
            return sport;
        }

        public int getType() {
            return type;
        }

        public float getElevationGain() {
            return elevationGain;
        }

        public float getAvgGrade() {
            return avgGrade;
        }

        public float getElevationLoss() {
            return elevationLoss;
        }

        public String getPicUrl() {
            return picUrl;
        }

        /**
         * Leaves all formatting to AppUtils.formatDistance, which receives the raw distance value.
         */
        public String getFormattedDistance() {
            return AppUtils.formatDistance(distance);
        }

        /**
         * Casts first, which truncates toward zero, and then drops the sign: -12.7 becomes -12 and
         * then "12".
         */
        public String getFormattedElevationGain() {
            return String.valueOf(Math.abs((int) elevationGain));
        }

        /**
         * Uses the same truncate-then-abs rule as the gain, so 8.9 gives "8".
         */
        public String getFormattedElevationLoss() {
            return String.valueOf(Math.abs((int) elevationLoss));
        }

        /**
         * Rounds the range to the nearest whole number: a max of 350.6 and a min of 120.2 give
         * 230.4 and so "230". When both altitudes are missing they default to 0, which gives "0".
         */
        public String getFormattedAltitudeDiff() {
            return String.valueOf(Math.round(maxAltitude - minAltitude));
        }

        /**
         * MessageFormat runs the float through the default locale's number format, so 2.5 shows as
         * "2.5 %" in an English locale, and the decimal separator follows the locale elsewhere.
         */
        public String getFormattedAvgGrade() {
            return MessageFormat.format("{0} %", avgGrade);
        }
    }

    /**
     * Topic card with a cover, title, content, medal and creation time.
     */
    public static class Topic extends DefaultFeedItemContent {
        @SerializedName("pic_url")
        private String picUrl;
        @SerializedName("create_time")
        private long createTime;
        private String title;
        private String content;
        private String medal;

        /**
         * Falls back to the creation time when TextSpanUtils.isEmptyOrNull reports the title as
         * missing. Long.valueOf makes SimpleDateFormat read createTime as milliseconds since the
         * epoch, shown as "yyyy-MM-dd" plus the weekday name in the default locale. A new
         * formatter on each call means no SimpleDateFormat instance is shared between threads.
         */
        public String getTitle() {
            return TextSpanUtils.isEmptyOrNull(title)
                    ? new SimpleDateFormat("yyyy-MM-dd E", Locale.getDefault())
                    .format(Long.valueOf(createTime))
                    : title;
        }

        public String getContent() {
            return content;
        }

        public String getPicUrl() {
            return picUrl;
        }

        public String getMedal() {
            return medal;
        }
    }

    /**
     * Coupon card: cover, title, original and current price as floats, and a credits count.
     */
    public static class Coupon extends DefaultFeedItemContent {
        @SerializedName("pic_url")
        private String picUrl;

        @SerializedName("price_origin")
        private float priceOrigin;

        @SerializedName("price_now")
        private float priceNow;

        private String title;

        private int credits;

        public String getTitle() {
            return title;
        }

        public String getPicUrl() {
            return picUrl;
        }

        public float getPriceOrigin() {
            return priceOrigin;
        }

        public float getPriceNow() {
            return priceNow;
        }

        public int getCredits() {
            return credits;
        }
    }

    /**
     * Advertisement card that also serves as a BannerModel. bannerType comes from redirectType,
     * eventId from redirectId, name from title and bannerUrl from url, so banner code and feed
     * code read the same fields.
     */
    public static class Advertisement extends DefaultFeedItemContent implements BannerModel {
        private String title;
        private String content;
        private String url;
        @SerializedName("pic_url")
        private String picUrl;
        private long time;
        @SerializedName("redirect_type")
        private int redirectType;
        @SerializedName("redirect_id")
        private long redirectId;

        public String getTitle() {
            return title;
        }

        public String getUrl() {
            return url;
        }

        public String getPicUrl() {
            return picUrl;
        }

        public String getContent() {
            return content;
        }

        public int getRedirectType() {
            return redirectType;
        }

        public long getRedirectId() {
            return redirectId;
        }

        public long getTime() {
            return time;
        }

        @Override
        public int getBannerType() {
            return getRedirectType();
        }

        @Override
        public long getEventId() {
            return getRedirectId();
        }

        @Override
        public String getName() {
            return getTitle();
        }

        @Override
        public String getBannerUrl() {
            return getUrl();
        }
    }

    /**
     * Adds nothing; it differs from Advertisement only by its class.
     */
    public static class Top extends Advertisement {

    }

    /**
     * News card. date and publicTime both describe the publish time: one as a string, the other as
     * the "publish_time" number.
     */
    public static class News extends DefaultFeedItemContent {
        private String title;
        private  int click;
        private String date;//发布时间
        private String content;//内容
        private String url;//访问地址
        @SerializedName("pic_url")
        private String picUrl;//封面图片，可能为空
        @SerializedName("publish_time")
        private long publicTime;//发布时间戳

        public String getDate() {
            return date;
        }

        /**
         * The only setter in News; it lets code replace the date string after parsing.
         */
        public void setDate(String date) {
            this.date = date;
        }

        public int getClick() {
            return click;
        }

        public long getPublicTime() {
            return publicTime;
        }

        public String getUrl() {
            return url;
        }

        public String getTitle() {
            return title;
        }

        public String getContent() {
            return content;
        }

        public String getPicUrl() {
            return picUrl;
        }
    }

    /**
     * Carries only the inherited id.
     */
    public static class TopicReply extends DefaultFeedItemContent {

    }

    /**
     * Carries only the inherited id.
     */
    public static class Segment extends DefaultFeedItemContent {

    }

    /**
     * Base of every content class above. It supplies getId from an unannotated "id" key, so every
     * card exposes its id through FeedItemContent.
     */
    public static class DefaultFeedItemContent implements FeedItemContent{

        private long id;

        @Override
        public long getId() {
            return id;
        }
    }
}
