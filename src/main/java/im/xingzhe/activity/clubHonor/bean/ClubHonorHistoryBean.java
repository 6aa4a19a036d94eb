/*
 * Holds one honor record, filled from JSON through the SerializedName keys and passed between
 * components as a Parcelable. writeToParcel writes type, team id, create time, title and cup count
 * in that order, and the Parcel constructor must read them back in that same order. A field added
 * to one side has to be added to the other at the same position.
 */
package im.xingzhe.activity.clubHonor.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * 荣耀历史
 */

public class ClubHonorHistoryBean implements Parcelable {
    @SerializedName("create_time")
    private long createTime;//创建时间
    @SerializedName("title")
    private String title;
    @SerializedName("cup_num")
    private int cupNum;
    /**
     * This field has no SerializedName, so Gson matches it by its own name, "type".
     */
    private int type;
    @SerializedName("team_id")
    private long teamId;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public long getTeamId() {
        return teamId;
    }

    public void setTeamId(long teamId) {
        this.teamId = teamId;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getCupNum() {
        return cupNum;
    }

    public void setCupNum(int cupNum) {
        this.cupNum = cupNum;
    }

    /**
     * The order differs from the field declarations; it only has to match the Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.type);
        dest.writeLong(this.teamId);
        dest.writeLong(this.createTime);
        dest.writeString(this.title);
        dest.writeInt(this.cupNum);
    }

    public ClubHonorHistoryBean() {
    }

    protected ClubHonorHistoryBean(Parcel in) {
        this.type = in.readInt();
        this.teamId = in.readLong();
        this.createTime = in.readLong();
        this.title = in.readString();
        this.cupNum = in.readInt();
    }

    /**
     * Rebuilds records read from a Parcel, including each element of the typed honor list in
     * ClubHonorHistoryGroupBean.
     */
    public static final Parcelable.Creator<ClubHonorHistoryBean> CREATOR = new Parcelable.Creator<ClubHonorHistoryBean>() {
        @Override
        public ClubHonorHistoryBean createFromParcel(Parcel source) {
            return new ClubHonorHistoryBean(source);
        }

        @Override
        public ClubHonorHistoryBean[] newArray(int size) {
            return new ClubHonorHistoryBean[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
