/*
 * Holds one recommendation: its text and picture, its author (id, name, avatar, plate, medals), a
 * like count, a style and a list of Lushu. Gson fills the snake_case keys through the
 * SerializedName annotations, and the class is Serializable so it can be passed whole; serializing
 * it also serializes the lushuList and userAvatarMedals elements.
 */
package im.xingzhe.model.json;

import com.google.gson.annotations.SerializedName;
import im.xingzhe.model.database.Lushu;

import java.io.Serializable;
import java.util.List;

public class RecommendationLushu implements Serializable {

    private String description;
    private long id;
    /**
     * Each SerializedName value must match the server key exactly as spelled, including
     * "user_avator" below; the Java field name does not matter to Gson.
     */
    @SerializedName("like_count")
    private int likeCount;
    @SerializedName("lushu_list")
    private List<Lushu> lushuList;
    @SerializedName("medal_small")
    private String medalSmall;
    private String pic;
    @SerializedName("plate_num")
    private String plateNum;
    private int style;
    private long time;
    private String title;
    @SerializedName("user_avatar_medals")
    private List<UserAvatarMedal> userAvatarMedals;
    @SerializedName("user_avator")
    private String userAvator;
    @SerializedName("user_id")
    private long userId;
    @SerializedName("user_name")
    private String userName;

    public String getDescription() {
        return description;
    }

    public long getId() {
        return id;
    }

    public int getLikeCount() {
        return likeCount;
    }

    /**
     * Only likeCount, lushuList and style have setters, so these are the values that can change
     * after parsing, for example after a like.
     */
    public void setLikeCount(int likeCount) {
        this.likeCount = likeCount;
    }

    public List<Lushu> getLushuList() {
        return lushuList;
    }

    public void setLushuList(List<Lushu> lushuList) {
        this.lushuList = lushuList;
    }

    public String getMedalSmall() {
        return medalSmall;
    }

    public String getPic() {
        return pic;
    }

    public String getPlateNum() {
        return plateNum;
    }

    public int getStyle() {
        return style;
    }

    public void setStyle(int style) {
        this.style = style;
    }

    public long getTime() {
        return time;
    }

    public String getTitle() {
        return title;
    }

    public List<UserAvatarMedal> getUserAvatarMedals() {
        return userAvatarMedals;
    }

    public String getUserAvator() {
        return userAvator;
    }

    public long getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }
}
