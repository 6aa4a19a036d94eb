/*
 * A launch-screen banner that is a Sugar ORM row in launch_banner, a fastjson target for the
 * server's banner list, a BannerModel for display and a Parcelable. Server values arrive under
 * their @JSONField names. launchCount and showTime are kept out of JSON both ways, so they are
 * only set locally, stored with the row and carried in parcels. The server's id lands in serverId,
 * apart from the local row id, and getBannerImageFile names the cached image by serverId.
 */
package im.xingzhe.model.database;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.alibaba.fastjson.annotation.JSONField;
import com.orm.SugarRecord;
import com.orm.dsl.Table;

import im.xingzhe.model.BannerModel;
import im.xingzhe.util.FileUtils;

import java.io.File;

/**
 * A launch-screen banner of the server's "home_page_online" list (type 2300 is a video), kept
 * with how often it has been shown. Times are in ms.
 */
@Table(name = "launch_banner")
public class LaunchBanner extends SugarRecord implements BannerModel, Parcelable {

    /**
     * setId below is hidden from fastjson, so parsing a banner never touches the row id; the json
     * id only reaches this field.
     */
    @JSONField(name = "id")
    private long serverId;
    @JSONField(name = "image_url")
    private String imageUrl;
    @JSONField(name = "url")
    private String bannerUrl;
    private int type;
    private String name;
    @JSONField(name = "event_id")
    private long eventId;
    @JSONField(name = "show_count")
    private int showCount;
    @JSONField(name = "start_time")
    private long startTime;
    @JSONField(name = "end_time")
    private long endTime;
    @JSONField(name = "create_time")
    private long createTime;
    /**
     * A freshly parsed banner has 0 here and in showTime; only the setters change them.
     */
    @JSONField(serialize = false, deserialize = false)
    private int launchCount;
    @JSONField(serialize = false, deserialize = false)
    private long showTime;

    /** The json "id" is the server id, not the local row id. */
    @Override
    @JSONField(serialize = false, deserialize = false)
    public void setId(Long id) {
        // Only delegates; the override exists to carry the annotation that hides it from fastjson.
        super.setId(id);
    }

    /** Where the banner image is kept: the banner directory, named by the server id. */
    public File getBannerImageFile() {
        // Returns null when the directory path is null or empty or the banner has no image URL;
        // otherwise a File such as banner_42 for server id 42, which need not exist yet.
        String dir = FileUtils.buildExternalDirectoryPath("banner");
        if (TextUtils.isEmpty(dir) || TextUtils.isEmpty(imageUrl)) {
            return null;
        }
        return new File(dir, "banner_" + serverId);
    }

    @Override
    public int getBannerType() { return type; }

    @Override
    public String getName() { return name; }

    public void setName(String name) { this.name = name; }

    @Override
    public long getEventId() { return eventId; }

    public void setEventId(long eventId) { this.eventId = eventId; }

    public long getServerId() { return serverId; }
    public void setServerId(long serverId) { this.serverId = serverId; }
    public String getImageUrl() { return imageUrl; }
    public void setImageUrl(String imageUrl) { this.imageUrl = imageUrl; }
    @Override
    public String getBannerUrl() { return bannerUrl; }
    public void setBannerUrl(String bannerUrl) { this.bannerUrl = bannerUrl; }
    public int getType() { return type; }
    public void setType(int type) { this.type = type; }
    public int getShowCount() { return showCount; }
    public void setShowCount(int showCount) { this.showCount = showCount; }
    public long getStartTime() { return startTime; }
    public void setStartTime(long startTime) { this.startTime = startTime; }
    public long getEndTime() { return endTime; }
    public void setEndTime(long endTime) { this.endTime = endTime; }
    public long getCreateTime() { return createTime; }
    public void setCreateTime(long createTime) { this.createTime = createTime; }
    public int getLaunchCount() { return launchCount; }
    public void setLaunchCount(int launchCount) { this.launchCount = launchCount; }
    public long getShowTime() { return showTime; }
    public void setShowTime(long showTime) { this.showTime = showTime; }

    public LaunchBanner() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeValue lets the nullable Long id, null before the first save, go through; the Parcel
        // constructor reads the same fields in the same order.
        dest.writeValue(getId());
        dest.writeLong(serverId);
        dest.writeString(imageUrl);
        dest.writeString(bannerUrl);
        dest.writeInt(type);
        dest.writeString(name);
        dest.writeLong(eventId);
        dest.writeInt(showCount);
        dest.writeLong(startTime);
        dest.writeLong(endTime);
        dest.writeLong(createTime);
        dest.writeInt(launchCount);
        dest.writeLong(showTime);
    }

    protected LaunchBanner(Parcel in) {
        // readValue returns the boxed Long or null, matching what writeValue stored.
        setId((Long) in.readValue(Long.class.getClassLoader()));
        serverId = in.readLong();
        imageUrl = in.readString();
        bannerUrl = in.readString();
        type = in.readInt();
        name = in.readString();
        eventId = in.readLong();
        showCount = in.readInt();
        startTime = in.readLong();
        endTime = in.readLong();
        createTime = in.readLong();
        launchCount = in.readInt();
        showTime = in.readLong();
    }

    public static final Creator<LaunchBanner> CREATOR = new Creator<LaunchBanner>() {
        @Override
        public LaunchBanner createFromParcel(Parcel source) {
            return new LaunchBanner(source);
        }

        @Override
        public LaunchBanner[] newArray(int size) {
            return new LaunchBanner[size];
        }
    };
}
