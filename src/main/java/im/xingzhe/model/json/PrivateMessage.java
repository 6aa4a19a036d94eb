/*
 * Holds one private message parsed from a server JSON object. The JSON constructor reads the id,
 * content, creation time and the read and hidden flags through JsonUtils. It then wraps the nested
 * sender and receiver objects in ServerUser instances. Every value goes through its setter, so the
 * creation time is converted by setCreateTime's string parsing rather than stored as-is.
 */
package im.xingzhe.model.json;

import im.xingzhe.util.JsonUtils;
import im.xingzhe.util.TimeFormatter;

import java.io.Serializable;
import java.util.Date;

import org.json.JSONObject;

/**
 * 站内信
 */
public class PrivateMessage implements Serializable {

    /**
     * Server-side message id, read from the "id" key.
     */
    private int serverId;
    private ServerUser sender;
    private ServerUser receiver;
    private String content;
    private Date createTime;
    private boolean read;
    private boolean hidden;

    /**
     * Fixed at 1 so Java serialization does not derive a version id from the class shape, which
     * would change whenever members change.
     */
    private static final long serialVersionUID = 1L;

    public PrivateMessage() {

    }

    /**
     * Sender and receiver are both wrapped in a new ServerUser, whatever getJSONObject returns for
     * their keys.
     */
    public PrivateMessage(JSONObject jsonObject) {
        setServerId(JsonUtils.getInt("id", jsonObject));
        setContent(JsonUtils.getString("content", jsonObject));
        setCreateTime(JsonUtils.getString("create_time", jsonObject));
        setRead(JsonUtils.getBoolean("read", jsonObject));
        setHidden(JsonUtils.getBoolean("hidden", jsonObject));
        setSender(new ServerUser(JsonUtils.getJSONObject("sender", jsonObject)));
        setReceiver(new ServerUser(JsonUtils.getJSONObject("receiver", jsonObject)));
    }

    public int getServerId() {
        return serverId;
    }

    public void setServerId(int serverId) {
        this.serverId = serverId;
    }

    public ServerUser getSender() {
        return sender;
    }

    public void setSender(ServerUser sender) {
        this.sender = sender;
    }

    public ServerUser getReceiver() {
        return receiver;
    }

    public void setReceiver(ServerUser receiver) {
        this.receiver = receiver;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public Date getCreateTime() {
        return createTime;
    }

    /**
     * Takes the server's time string, not a Date, so the setter and getter types differ. The
     * parsed value is passed to new Date(long), so TimeFormatter.parseTime with format code 3
     * must yield epoch milliseconds.
     */
    public void setCreateTime(String createTime) {
        long timeStamp = TimeFormatter.parseTime(createTime, 3);
        this.createTime = new Date(timeStamp);
    }

    public boolean isRead() {
        return read;
    }

    public void setRead(boolean read) {
        this.read = read;
    }

    public boolean isHidden() {
        return hidden;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }
}
