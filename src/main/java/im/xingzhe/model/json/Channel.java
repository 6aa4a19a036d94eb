/*
 * Describes a channel with a server id, name, description, a nearby flag, and view and topic
 * counters. It is built from an org.json object or from a Parcel. When fastjson serializes it,
 * only the id (under "id") and the name are written, because every other field is marked serialize
 * = false. It is also Java-Serializable with a fixed serialVersionUID.
 */
package im.xingzhe.model.json;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.annotation.JSONField;

import im.xingzhe.util.JsonUtils;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class Channel implements Parcelable, Serializable {

    private static final long serialVersionUID = 1;

    /**
     * Bound to the JSON key "id", which is how fastjson writes it out.
     */
    @JSONField(name = "id")
    private int serverId;
    private String name;
    @JSONField(serialize = false)
    private String description;
    @JSONField(serialize = false)
    private boolean showNearby;
    @JSONField(serialize = false)
    private long viewCount;
    @JSONField(serialize = false)
    private long topicCount;

    public Channel() {

    }

    /**
     * Reads "id", "name", "description", "view_count" and "topic_count" through JsonUtils;
     * showNearby is not read from this JSON, so it stays false.
     */
    public Channel(JSONObject jsonObject) throws JSONException {
        this.setServerId(JsonUtils.getInt("id", jsonObject));
        this.setName(JsonUtils.getString("name", jsonObject));
        this.setDescription(JsonUtils.getString("description", jsonObject));
        this.setViewCount(JsonUtils.getLong("view_count", jsonObject));
        this.setTopicCount(JsonUtils.getLong("topic_count", jsonObject));
    }

    public long getViewCount() {
        return viewCount;
    }

    public void setViewCount(long viewCount) {
        this.viewCount = viewCount;
    }

    public long getTopicCount() {
        return topicCount;
    }

    public void setTopicCount(long topicCount) {
        this.topicCount = topicCount;
    }

    public int getServerId() {
        return serverId;
    }

    public void setServerId(int serverId) {
        this.serverId = serverId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public boolean isShowNearby() {
        return showNearby;
    }

    public void setShowNearby(boolean showNearby) {
        this.showNearby = showNearby;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Parcel reads are positional, so this order must match the Parcel constructor; the
        // boolean is packed as byte 1 or 0.
        dest.writeInt(this.serverId);
        dest.writeString(this.name);
        dest.writeString(this.description);
        dest.writeByte(this.showNearby ? (byte) 1 : (byte) 0);
        dest.writeLong(this.viewCount);
        dest.writeLong(this.topicCount);
    }

    protected Channel(Parcel in) {
        this.serverId = in.readInt();
        this.name = in.readString();
        this.description = in.readString();
        // Any non-zero byte reads back as true.
        this.showNearby = in.readByte() != 0;
        this.viewCount = in.readLong();
        this.topicCount = in.readLong();
    }

    public static final Parcelable.Creator<Channel> CREATOR = new Parcelable.Creator<Channel>() {
        @Override
        public Channel createFromParcel(Parcel source) {
            return new Channel(source);
        }

        @Override
        public Channel[] newArray(int size) {
            return new Channel[size];
        }
    };
}
