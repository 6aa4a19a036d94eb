/*
 * Holds one comment as fastjson reads it: the @JSONField names map snake_case keys such as flow_id
 * onto the camelCase fields, and content and id are matched by their own names. Every field has
 * both a getter and a setter.
 */
package im.xingzhe.model.json.club;

import com.alibaba.fastjson.annotation.JSONField;

public class NewsComment {

    private String content;
    @JSONField(name = "flow_id")
    private long flowId;
    private int id;
    @JSONField(name = "informed_user_id")
    private long informedUserId;
    @JSONField(name = "informed_user_name")
    private String informedUserName;
    @JSONField(name = "team_id")
    private long teamId;
    @JSONField(name = "user_id")
    private long userId;
    @JSONField(name = "user_name")
    private String userName;
    @JSONField(name = "user_pic_url")
    private String userPicUrl;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public long getFlowId() {
        return flowId;
    }

    public void setFlowId(long flowId) {
        this.flowId = flowId;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public long getInformedUserId() {
        return informedUserId;
    }

    public String getInformedUserName() {
        return informedUserName;
    }

    public long getTeamId() {
        return teamId;
    }

    public void setTeamId(long teamId) {
        this.teamId = teamId;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserPicUrl() {
        return userPicUrl;
    }

    public void setInformedUserId(long informedUserId) {
        this.informedUserId = informedUserId;
    }

    public void setInformedUserName(String informedUserName) {
        this.informedUserName = informedUserName;
    }

    public void setUserPicUrl(String userPicUrl) {
        this.userPicUrl = userPicUrl;
    }
}
