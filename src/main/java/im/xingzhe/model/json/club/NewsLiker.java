/*
 * Holds one user in a list of likers as Gson reads it: @SerializedName maps the snake_case keys,
 * while ulevel and username are matched by their own names. Only userId, username and flowId can
 * be changed through setters.
 */
package im.xingzhe.model.json.club;

import com.google.gson.annotations.SerializedName;
import im.xingzhe.model.json.UserAvatarMedal;

import java.util.List;

public class NewsLiker {

    @SerializedName("city_name")
    private String cityName;
    /**
     * Gson builds a list of UserAvatarMedal from the json array; the field stays null when the key
     * is absent.
     */
    @SerializedName("medal_list")
    private List<UserAvatarMedal> medalList;
    @SerializedName("medal_small")
    private String medalSmall;
    @SerializedName("plate_num")
    private String plateNum;
    @SerializedName("pro_name")
    private String proName;
    private int ulevel;
    @SerializedName("user_id")
    private long userId;
    @SerializedName("user_pic")
    private String userPic;
    private String username;
    @SerializedName("flow_id")
    private long flowId;

    public String getCityName() {
        return cityName;
    }

    public List<UserAvatarMedal> getMedalList() {
        return medalList;
    }

    public String getMedalSmall() {
        return medalSmall;
    }

    public String getPlateNum() {
        return plateNum;
    }

    public String getProName() {
        return proName;
    }

    public int getUlevel() {
        return ulevel;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public String getUserPic() {
        return userPic;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setFlowId(long flowId) {
        this.flowId = flowId;
    }
}
