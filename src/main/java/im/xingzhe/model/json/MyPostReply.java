/*
 * Describes a reply that links a topic (id, title, content) and a comment (id, content) with two
 * users: the one under user_id and user_name, and the informed one under informed_user_id and
 * informed_user_name. Each field is bound by fastjson to the snake_case key in its JSONField
 * annotation, and has a plain getter and setter.
 */
package im.xingzhe.model.json;

import com.alibaba.fastjson.annotation.JSONField;

public class MyPostReply {

    /**
     * The name attribute, not the field name, decides which JSON key is read. Renaming a field is
     * harmless, but changing a name value breaks parsing of that key. A missing key leaves 0 for
     * ids and null for text.
     */
    @JSONField(name = "comment_content")
    private String commentContent;
    @JSONField(name = "comment_id")
    private long commentId;
    @JSONField(name = "informed_user_id")
    private long informedUserId;
    @JSONField(name = "informed_user_name")
    private String informedUserName;
    @JSONField(name = "topic_content")
    private String topicContent;
    @JSONField(name = "topic_id")
    private long topicId;
    @JSONField(name = "topic_title")
    private String topicTitle;
    @JSONField(name = "user_id")
    private long userId;
    @JSONField(name = "user_name")
    private String userName;

    public String getCommentContent() {
        return commentContent;
    }

    public long getCommentId() {
        return commentId;
    }

    public long getInformedUserId() {
        return informedUserId;
    }

    public String getInformedUserName() {
        return informedUserName;
    }

    public String getTopicContent() {
        return topicContent;
    }

    public long getTopicId() {
        return topicId;
    }

    public String getTopicTitle() {
        return topicTitle;
    }

    public long getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setCommentContent(String commentContent) {
        this.commentContent = commentContent;
    }

    public void setCommentId(long commentId) {
        this.commentId = commentId;
    }

    public void setInformedUserId(long informedUserId) {
        this.informedUserId = informedUserId;
    }

    public void setInformedUserName(String informedUserName) {
        this.informedUserName = informedUserName;
    }

    public void setTopicContent(String topicContent) {
        this.topicContent = topicContent;
    }

    public void setTopicId(long topicId) {
        this.topicId = topicId;
    }

    public void setTopicTitle(String topicTitle) {
        this.topicTitle = topicTitle;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }
}
