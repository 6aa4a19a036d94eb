/*
 * Holds one item of text content with optional images, a numeric type, a send state and a retry
 * counter as a Sugar ORM row. A new item starts in STATE_NONE with zero retries and the current
 * time. writeToParcel and the Parcel constructor also carry the Sugar id, using -1 for an unsaved
 * row, so a parceled item can still be matched to its stored row. buildCurrentUser is a separate
 * helper that reads the app's current user.
 */
package im.xingzhe.model.database;

import android.os.Parcel;
import android.os.Parcelable;

import com.orm.SugarRecord;

import im.xingzhe.App;
import im.xingzhe.model.json.ServerUser;

public class PostQueue extends SugarRecord implements Parcelable {

    public static final int STATE_NONE = 0;
    public static final int STATE_SENDING = 1;
    public static final int STATE_FAILED = 2;

    /**
     * Type values are distinct powers of two from 0x01 to 0x40, so each one sets a single bit.
     */
    public static final int TYPE_TOPIC = 0x01;
    public static final int TYPE_TOPIC_COMMENT = 0x02;
    public static final int TYPE_CLUB_NOTICE = 0x04;
    public static final int TYPE_CLUB_COMMENT = 0x08;
    public static final int TYPE_WORKOUT_COMMENT = 0x10;
    public static final int TYPE_LUSHU_COMMENT = 0x20;
    public static final int TYPE_SHOP_COMMENT = 0x40;

    public static final int MAX_RETRY_COUNT = 2;

    private long subId;
    private int type;
    private String content;
    private String images;
    /**
     * Initialized here so the no-argument constructor also starts in STATE_NONE; the Parcel
     * constructor overwrites it.
     */
    private int state = STATE_NONE;
    private int retryTimes;
    private long createTime;

    public PostQueue() {
    }

    /**
     * Stamps createTime with the wall clock in milliseconds and leaves images and state at their
     * defaults.
     */
    public PostQueue(long subId, int type, String content) {
        this.subId = subId;
        this.type = type;
        this.content = content;
        this.retryTimes = 0;
        this.createTime = System.currentTimeMillis();
    }

    protected PostQueue(Parcel in) {
        // A negative id marks a record that was never saved
        setId(in.readLong());
        if (getId() < 0) {
            setId(null);
        }
        subId = in.readLong();
        type = in.readInt();
        content = in.readString();
        images = in.readString();
        state = in.readInt();
        retryTimes = in.readInt();
        createTime = in.readLong();
    }

    /**
     * Copies uid, name, photo, plate number, level and small medal from the app's current user
     * into a new ServerUser; it needs a signed-in user, because a null current user makes the
     * first getter call throw NullPointerException.
     */
    public static ServerUser buildCurrentUser() {
        ServerUser user = new ServerUser();
        User currentUser = App.getInstance().getCurrentUser();
        user.setUserId(currentUser.getUid());
        user.setName(currentUser.getName());
        user.setPhotoUrl(currentUser.getPhotoUrl());
        user.setPlateNum(currentUser.getPlateNum());
        user.setLevel(currentUser.getLevel());
        user.setMedalSmall(currentUser.getMedalSmall());
        return user;
    }

    public long getSubId() {
        return subId;
    }

    public void setSubId(long subId) {
        this.subId = subId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getImages() {
        return images;
    }

    public void setImages(String images) {
        this.images = images;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getRetryTimes() {
        return retryTimes;
    }

    public void setRetryTimes(int retryTimes) {
        this.retryTimes = retryTimes;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // An unsaved row has a null id, which a long cannot hold, so -1 is written in its place.
        dest.writeLong(getId() == null ? -1 : getId());
        dest.writeLong(subId);
        dest.writeInt(type);
        dest.writeString(content);
        dest.writeString(images);
        dest.writeInt(state);
        dest.writeInt(retryTimes);
        dest.writeLong(createTime);
    }

    /**
     * Two unsaved items, both with null ids and the same subId, type and content, are equal;
     * images, state, retryTimes and createTime are ignored.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        PostQueue postQueue = (PostQueue) o;

        if (getId() != null ? !getId().equals(postQueue.getId()) : postQueue.getId() != null) return false;
        if (subId != postQueue.subId) return false;
        if (type != postQueue.type) return false;
        return !(content != null ? !content.equals(postQueue.content) : postQueue.content != null);

    }

    @Override
    public int hashCode() {
        // Folds the 64-bit subId into 32 bits by xoring its halves; for example subId 2^32 + 5
        // gives 1 ^ 5 = 4. The id is left out, and equal objects still get equal hashes.
        int result = (int) (subId ^ (subId >>> 32));
        result = 31 * result + type;
        result = 31 * result + (content != null ? content.hashCode() : 0);
        return result;
    }

    /**
     * Lets Android recreate PostQueue objects and arrays through the protected constructor.
     */
    public static final Creator<PostQueue> CREATOR = new Creator<PostQueue>() {
        @Override
        public PostQueue createFromParcel(Parcel in) {
            return new PostQueue(in);
        }

        @Override
        public PostQueue[] newArray(int size) {
            return new PostQueue[size];
        }
    };
}
