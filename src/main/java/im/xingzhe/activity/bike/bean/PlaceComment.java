/*
 * Holds one comment on a place. fastjson fills it from server JSON through the snake_case names in
 * the JSONField annotations, and it travels between components as a Parcelable. selected is a
 * local flag: it is left out of JSON output but is written to the parcel. informedUserId and
 * informedUserName keep 0 and an empty string when the JSON lacks those keys.
 */
package im.xingzhe.activity.bike.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.annotation.JSONField;

import im.xingzhe.model.json.ServerUser;

public class PlaceComment implements Parcelable {

    /**
     * serialize = false keeps the flag out of JSON output only; a JSON key named selected would
     * still be read in.
     */
    @JSONField(serialize = false)
    private boolean selected;

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    @JSONField(name = "user_detail")
    private ServerUser userDetail;
    @JSONField(name = "comment_pics")
    private String commentPics;
    @JSONField(name = "content")
    private String content;
    @JSONField(name = "create_time")
    private long createTime;
    @JSONField(name = "id")
    private int id;

    /* 被回复人id + 被回复人昵称 */
    @JSONField(name = "informed_user_id")
    private long informedUserId = 0;
    @JSONField(name = "informed_user_name")
    private String informedUserName = "";

    /**
     * The no-argument constructor lets fastjson create an instance before setting its fields.
     */
    public PlaceComment() {
    }

    public ServerUser getUserDetail() {
        return userDetail;
    }

    public void setUserDetail(ServerUser userDetail) {
        this.userDetail = userDetail;
    }

    public void setCommentPics(String commentPics) {
        this.commentPics = commentPics;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setId(int id) {
        this.id = id;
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

    public String getCommentPics() {
        return commentPics;
    }

    public String getContent() {
        return content;
    }

    public long getCreateTime() {
        return createTime;
    }

    public int getId() {
        return id;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order must match PlaceComment(Parcel). userDetail is written after selected, not in
        // declaration order.
        dest.writeString(this.commentPics);
        dest.writeString(this.content);
        dest.writeLong(this.createTime);
        dest.writeInt(this.id);
        dest.writeByte(this.selected ? (byte) 1 : (byte) 0);
        dest.writeParcelable(this.userDetail, flags);
        dest.writeLong(this.informedUserId);
        dest.writeString(this.informedUserName);
    }

    protected PlaceComment(Parcel in) {
        this.commentPics = in.readString();
        this.content = in.readString();
        this.createTime = in.readLong();
        this.id = in.readInt();
        this.selected = in.readByte() != 0;
        // Rebuilt with ServerUser's class loader; it comes back null if null was written.
        this.userDetail = in.readParcelable(ServerUser.class.getClassLoader());
        this.informedUserId = in.readLong();
        // readString returns null when null was written, so a parceled comment can carry a null
        // name despite the empty-string default.
        this.informedUserName = in.readString();
    }

    public static final Creator<PlaceComment> CREATOR = new Creator<PlaceComment>() {
        @Override
        public PlaceComment createFromParcel(Parcel source) {
            return new PlaceComment(source);
        }

        @Override
        public PlaceComment[] newArray(int size) {
            return new PlaceComment[size];
        }
    };
}
