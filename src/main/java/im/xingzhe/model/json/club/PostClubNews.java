/*
 * Request body for posting a club news entry. It is built either through the full constructor or
 * through the empty one plus setters. Gson writes action and content under their field names and
 * the rest under the snake_case keys in the annotations. Values are stored exactly as given, with
 * no checks.
 */
package im.xingzhe.model.json.club;

import com.google.gson.annotations.SerializedName;

public class PostClubNews {
    /**
     * Not annotated, so it is serialized as "action"; no values for it are defined in this class.
     */
    private int action;
    private String content; // 消息内容
    @SerializedName("team_id")
    private long teamId;   // 俱乐部ID
    @SerializedName("informed_user_id")
    private long informedUserId; //被通知用户ID
    @SerializedName("informed_user_name")
    private String informedUserName;//被通知用户姓名
    /**
     * Sent as "flow_id"; it is 0 when never set, since it is a primitive long.
     */
    @SerializedName("flow_id")
    private long flowId;
    @SerializedName("pic_url")
    private String picUrl;

    /**
     * The pic_url argument lands in picUrl, which is serialized back out as "pic_url".
     */
    public PostClubNews(int action, String content, long teamId, long informedUserId, String informedUserName, long flowId, String pic_url) {
        this.action = action;
        this.content = content;
        this.teamId = teamId;
        this.informedUserId = informedUserId;
        this.informedUserName = informedUserName;
        this.flowId = flowId;
        this.picUrl = pic_url;
    }

    /**
     * Leaves every field at its default of 0 or null, so setters or Gson fill it afterwards.
     */
    public PostClubNews(){

    }

    public int getAction() {
        return action;
    }

    public void setAction(int action) {
        this.action = action;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public long getTeamId() {
        return teamId;
    }

    public void setTeamId(long teamId) {
        this.teamId = teamId;
    }

    public long getInformedUserId() {
        return informedUserId;
    }

    public void setInformedUserId(long informedUserId) {
        this.informedUserId = informedUserId;
    }

    public String getInformedUserName() {
        return informedUserName;
    }

    public void setInformedUserName(String informedUserName) {
        this.informedUserName = informedUserName;
    }

    public long getFlowId() {
        return flowId;
    }

    public void setFlowId(long flowId) {
        this.flowId = flowId;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }
}
