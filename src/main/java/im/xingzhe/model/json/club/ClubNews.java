/*
 * Holds one club feed entry: the poster, content, comments, likes, linked event and display flags.
 * Fields are package-private with no mapping annotations, so JSON keys must match the field or
 * property names exactly. eventId, eventName, eventPic, feedLevel, id, proName and
 * userAvatarMedals have getters only, so only the parser or code in this package can fill them.
 */
package im.xingzhe.model.json.club;

import im.xingzhe.model.json.UserAvatarMedal;

import java.util.List;

public class ClubNews {

    /**
     * Although the name is singular, it is a list of NewsComment. getComment returns this same
     * list, so changes made to it show up in this entry.
     */
    List<NewsComment> comment;
    NewsContent content;
    long eventId;
    String eventName;
    String eventPic;
    int feedLevel;
    long id;
    /**
     * Read by isLiked() and written by setLiked(). Neither touches likerCount or likerList, so
     * code that toggles a like must update those as well.
     */
    boolean isLiked;
    /**
     * Set on its own through setLikerCount, so the count and likerList.size() can differ; nothing
     * here keeps them equal.
     */
    int likerCount;
    List<NewsLiker> likerList;
    String picUrl;
    String plateNum;
    String proName;
    long teamId;
    long time;
    /**
     * Marks the entry as pinned through isTop and setTop; the flag has no effect inside this
     * class.
     */
    boolean top;
    int type;
    /**
     * userAvatarMedals holds parsed medal objects, while medals below holds text. Each is set
     * separately, and nothing here derives one from the other.
     */
    List<UserAvatarMedal> userAvatarMedals;
    long userId;
    int userLevel;
    String userName;
    String userPicUrl;
    String medals;

    public List<NewsComment> getComment() {
        return comment;
    }

    public void setComment(List<NewsComment> comment) {
        this.comment = comment;
    }

    public NewsContent getContent() {
        return content;
    }

    public void setContent(NewsContent content) {
        this.content = content;
    }

    public long getEventId() {
        return eventId;
    }

    public String getEventName() {
        return eventName;
    }

    public String getEventPic() {
        return eventPic;
    }

    public int getFeedLevel() {
        return feedLevel;
    }

    public long getId() {
        return id;
    }

    public boolean isLiked() {
        return isLiked;
    }

    public void setLiked(boolean v) {
        this.isLiked = v;
    }

    public void setLikerCount(int likerCount) {
        this.likerCount = likerCount;
    }

    public int getLikerCount() {
        return likerCount;
    }

    public List<NewsLiker> getLikerList() {
        return likerList;
    }

    public void setLikerList(List<NewsLiker> likerList) {
        this.likerList = likerList;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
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

    public long getTeamId() {
        return teamId;
    }

    public void setTeamId(long teamId) {
        this.teamId = teamId;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public boolean isTop() {
        return top;
    }

    public void setTop(boolean top) {
        this.top = top;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public List<UserAvatarMedal> getUserAvatarMedals() {
        return userAvatarMedals;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public int getUserLevel() {
        return userLevel;
    }

    public void setUserLevel(int userLevel) {
        this.userLevel = userLevel;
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

    public void setUserPicUrl(String userPicUrl) {
        this.userPicUrl = userPicUrl;
    }

    public String getMedals() {
        return medals;
    }

    public void setMedals(String medals) {
        this.medals = medals;
    }

}
