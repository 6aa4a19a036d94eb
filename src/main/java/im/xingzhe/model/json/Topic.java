/*
 * Holds one topic from the server and moves it between parts of the app. It can be filled in three
 * ways: by fastjson through the annotated JSON names, by the JSONObject constructor that reads
 * each key in turn and builds the nested user and channel, or from a Parcel. It is also
 * Java-serializable. The parcel writer and the parcel constructor share one fixed field order.
 * getContentWithTop combines the top flag with the content for display.
 */
package im.xingzhe.model.json;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.annotation.JSONField;

import im.xingzhe.util.JsonUtils;
import im.xingzhe.util.TimeFormatter;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class Topic implements Parcelable, Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Server id, mapped from the JSON key id. The JSONObject constructor reads it with getInt, so
     * on that path it arrives as an int widened to long.
     */
    @JSONField(name = "id")
    private long serverId;

    @JSONField(name = "channel_id")
    private int channelId;

    @JSONField(name = "user")
    private ServerUser serverUser;

    /**
     * Unlike most fields it has no JSON name annotation. The JSONObject constructor fills it from
     * the channel key.
     */
    private Channel channel;


    private String title;

    /**
     * content
     */
    private String content;

    private double latitude;

    private double longitude;

    @JSONField(name = "view_count")
    private int viewCount;


    /**
     * Starts at -1 and keeps that value unless a t_state key is present. The JSONObject
     * constructor sets it only when the key exists, and the parcel carries it as the last value.
     */
    @JSONField(name = "t_state")
    private int topicState = -1;
    /**
     * comment count
     */
    @JSONField(name = "comment_count")
    private int commentCount;

    /**
     * Held as a long although the JSON value is a date-time string. fastjson uses the pattern
     * given here to convert between the two.
     */
    @JSONField(name = "create_time", format = "yyyy-MM-dd'T'HH:mm:ss")
    private long createTime;

    @JSONField(name = "update_time", format = "yyyy-MM-dd'T'HH:mm:ss")
    private long updateTime;

    @JSONField(name = "top")
    private boolean isTop;

    /**
     * url of the topic photo
     */
    @JSONField(name = "pic_url")
    private String photoUrl;


    public Topic() {
    }

    /**
     * Time strings go through TimeFormatter with mode 3; a null string leaves the time at 0. User
     * and channel stay null when their objects are absent.
     */
    public Topic(JSONObject json) throws JSONException {
        setServerId(JsonUtils.getInt("id", json));
        setChannelId(JsonUtils.getInt("channel_id", json));
        setTitle(JsonUtils.getString("title", json));
        setContent(JsonUtils.getString("content", json));
        setLatitude(JsonUtils.getDouble("latitude", json));
        setLongitude(JsonUtils.getDouble("longitude", json));
        setCreateTime(JsonUtils.getString("create_time", json));
        setUpdateTime(JsonUtils.getString("update_time", json));
        setViewCount(JsonUtils.getInt("view_count", json));
        setCommentCount(JsonUtils.getInt("comment_count", json));
        setTop(JsonUtils.getBoolean("top", json));
        // The has check keeps the default -1 when the key is missing, instead of taking whatever
        // getInt yields for it.
        if (json.has("t_state")) {
            setTopicState(JsonUtils.getInt("t_state", json));
        }
        setPhotoUrl(JsonUtils.getString("pic_url", json));

        JSONObject userJson = JsonUtils.getJSONObject("user", json);
        if (userJson != null) {
            setServerUser(new ServerUser(userJson));
        }
        JSONObject channelJson = JsonUtils.getJSONObject("channel", json);
        if (channelJson != null) {
            setChannel(new Channel(channelJson));
        }

    }

    public long getServerId() {
        return serverId;
    }

    public void setServerId(long serverId) {
        this.serverId = serverId;
    }

    public ServerUser getServerUser() {
        return serverUser;
    }

    public void setServerUser(ServerUser serverUser) {
        this.serverUser = serverUser;
    }

    public Channel getChannel() {
        return channel;
    }

    public void setChannel(Channel channel) {
        this.channel = channel;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public int getViewCount() {
        return viewCount;
    }

    public void setViewCount(int viewCount) {
        this.viewCount = viewCount;
    }

    public int getTopicState() {
        return topicState;
    }

    public void setTopicState(int topicState) {
        this.topicState = topicState;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
    }

    public long getCreateTime() {
        return createTime;
    }

    /**
     * Only a non-null string is parsed. Null keeps whatever value the field already has rather
     * than resetting it. There is no long overload for the creation time.
     */
    public void setCreateTime(String createTime) {
        if (createTime != null) {
            this.createTime = TimeFormatter.parseTime(createTime, 3);
        }
    }

    public long getUpdateTime() {
        return updateTime;
    }

    /**
     * Overload for a time that is already a long. The String overload below parses first and
     * ignores null.
     */
    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public void setUpdateTime(String updateTime) {
        if (updateTime != null) {
            this.updateTime = TimeFormatter.parseTime(updateTime, 3);
        }
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }

    public boolean isTop() {
        return isTop;
    }

    public void setTop(boolean top) {
        isTop = top;
    }

    /**
     * Puts a fixed marker string before the content when the topic is pinned to the top; otherwise
     * it returns the content alone. A null content is appended as the text null by string
     * concatenation.
     */
    public String getContentWithTop() {
        return (isTop() ? "【置顶】" : "") + getContent();
    }

    /**
     * Returns the int field widened to long.
     */
    public long getChannelId() {
        return channelId;
    }

    public void setChannelId(int channelId) {
        this.channelId = channelId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here must match the Topic(Parcel) constructor exactly. A new field has to be
        // written and read at the same position in both, or every later value is read into the
        // wrong field.
        dest.writeLong(serverId);
        dest.writeInt(channelId);
        dest.writeParcelable(serverUser, flags);
        dest.writeParcelable(channel, flags);
        dest.writeString(title);
        dest.writeString(content);
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
        dest.writeInt(viewCount);
        dest.writeInt(commentCount);
        dest.writeLong(createTime);
        dest.writeLong(updateTime);
        // The boolean travels as a single byte, 1 or 0, and is read back as true only for 1.
        dest.writeByte((byte) (isTop ? 1 : 0));
        dest.writeString(photoUrl);
        dest.writeInt(topicState);
    }

    protected Topic(Parcel in) {
        serverId = in.readLong();
        channelId = in.readInt();
        // Both nested objects are read with this class's class loader and come back null if null
        // was written.
        serverUser = in.readParcelable(Topic.class.getClassLoader());
        channel = in.readParcelable(Topic.class.getClassLoader());
        title = in.readString();
        content = in.readString();
        latitude = in.readDouble();
        longitude = in.readDouble();
        viewCount = in.readInt();
        commentCount = in.readInt();
        createTime = in.readLong();
        updateTime = in.readLong();
        isTop = in.readByte() == 1;
        photoUrl = in.readString();
        topicState = in.readInt();
    }

    /**
     * Android uses this to rebuild Topic objects, and arrays of them, from a Parcel.
     */
    public static final Creator<Topic> CREATOR = new Creator<Topic>() {
        @Override
        public Topic createFromParcel(Parcel in) {
            return new Topic(in);
        }

        @Override
        public Topic[] newArray(int size) {
            return new Topic[size];
        }
    };
}
