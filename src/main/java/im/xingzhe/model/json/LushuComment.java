/*
 * Holds one comment on a route book, parsed from a server JSON object into plain fields and kept
 * Serializable so it can be passed around whole. The JSON constructor first reads the basic
 * fields. It then optionally builds the medal list and a semicolon-joined string of medal image
 * URLs. Last, it optionally takes the replied-to user from "reply_user". Other code reads the
 * result through the getters; nothing here writes JSON back.
 */
package im.xingzhe.model.json;

import im.xingzhe.util.JsonUtils;
import im.xingzhe.util.MedalUtils;

import java.io.Serializable;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 路书评论记录
 *
 */
public class LushuComment  implements Serializable {

    private long userId;           //评论的用户ID，
    /**
     * Defaults of "" and 0 remain when the JSON has no "reply_user" array or the array is empty.
     */
    private String informedUserName = ""; //被回复的用户的user_name
    private long informedUserId = 0;     //被回复的用户的user_id
    private int type;
    private String imageUrl;        //评论时配有的图片
    private String content;        //评论的文字内容
    private String userPic;
    private long time;
    private String userName;
    private int id;
    private int level;
    private String medalSmall;
    /**
     * Same medals as medalSmall, kept as objects; null when parsing yields no list.
     */
    private List<UserAvatarMedal> userAvatarMedals;
    private String plateNum; //车牌号
    private String proName; //车型名称

    //实例化实体对象
    public LushuComment(JSONObject json) throws JSONException {
        setUserId(JsonUtils.getLong("user_id", json));
        setType(JsonUtils.getInt("type", json));
        setImageUrl(JsonUtils.getString("image", json));
        setContent(JsonUtils.getString("content", json));
        setUserPic(JsonUtils.getString("user_pic", json));
        setTime(JsonUtils.getLong("time", json));
        setUserName(JsonUtils.getString("user_name", json));
        setId(JsonUtils.getInt("id", json));
        setLevel(JsonUtils.getInt("ulevel", json));
        // Both medal fields stay null when the key is absent or its array is null.
        if(json.has("medal_small")){
            JSONArray medalsJson = JsonUtils.getJSONArray("medal_small", json);
            if (medalsJson!=null){
                List<UserAvatarMedal> userAvatarMedals = MedalUtils.parseUserAvatarMedals(medalsJson);
                if(userAvatarMedals != null){
                    // Joins URLs with ";" and no trailing separator: medals with URLs "a", "b",
                    // "c" give "a;b;c", one medal gives just its URL, and an empty list gives "".
                    String url = "";
                    for (int i = 0; i < userAvatarMedals.size();i++){
                        if(i == (userAvatarMedals.size() - 1)){
                            url = url + userAvatarMedals.get(i).getUrl();
                        }else {
                            url = url + userAvatarMedals.get(i).getUrl() +";";
                        }
                    }
                    setMedalSmall(url);
                }else {
                    // A null parse result clears both medalSmall and, just below, the medal list.
                    setMedalSmall(null);
                }
                setUserAvatarMedals(userAvatarMedals);
            }
        }
        // Uses json.getJSONArray directly, so a "reply_user" value that is not an array throws
        // JSONException out of the constructor.
        if(json.has("reply_user")){
            JSONArray infoUser = json.getJSONArray("reply_user");
            if(infoUser != null){
                // Each entry overwrites the previous one, so only the last replied-to user in the
                // array is kept.
                for (int j = 0; j< infoUser.length(); j++) {
                    JSONObject replyUserJson = infoUser.getJSONObject(j);
                    setInformedUserId(JsonUtils.getLong("user_id", replyUserJson));
                    setInformedUserName(JsonUtils.getString("user_name", replyUserJson));
                }
            }
        }

        setPlateNum(JsonUtils.getString("license_number",json));
        setProName(JsonUtils.getString("pro_name",json));
    }

    /**
     * Leaves every field at its default, with informedUserName starting as "" and informedUserId
     * as 0.
     */
    public LushuComment() {

    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getLevel() {
        return level;

    }

    public void setMedalSmall(String medalSmall) {
        this.medalSmall = medalSmall;
    }

    public String getMedalSmall() {
        return medalSmall;
    }

    public List<UserAvatarMedal> getUserAvatarMedals() {
        return userAvatarMedals;
    }

    public void setUserAvatarMedals(List<UserAvatarMedal> userAvatarMedals) {
        this.userAvatarMedals = userAvatarMedals;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setUserPic(String userPic) {
        this.userPic = userPic;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setId(int id) {
        this.id = id;
    }

    public long getUserId() {
        return userId;
    }

    public int getType() {
        return type;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getContent() {
        return content;
    }

    public String getUserPic() {
        return userPic;
    }

    public long getTime() {
        return time;
    }

    public String getUserName() {
        return userName;
    }

    public int getId() {
        return id;
    }

    public long getInformedUserId() {
        return informedUserId;
    }

    public String getInformedUserName() {
        return informedUserName;
    }

    public void setInformedUserId(long informedUserId) {
        this.informedUserId = informedUserId;
    }

    public void setInformedUserName(String informedUserName) {
        this.informedUserName = informedUserName;
    }

    public String getPlateNum() {
        return plateNum;
    }

    public void setPlateNum(String plateNum) {
        this.plateNum = plateNum;
    }

    public String getProName() {
        return proName;
    }

    public void setProName(String proName) {
        this.proName = proName;
    }
}
