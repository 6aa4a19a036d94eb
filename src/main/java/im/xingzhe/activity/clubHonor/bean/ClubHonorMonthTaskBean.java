/*
 * Describes one monthly task with its text and two counts, read from the JSON keys "desc",
 * "target" and "now", and parcels them in that order. ClubHonorMonthBean holds a list of these and
 * rebuilds it through this CREATOR.
 */
package im.xingzhe.activity.clubHonor.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * 月度任务
 */

public class ClubHonorMonthTaskBean implements Parcelable{

    @SerializedName("desc")
    private String desc;
    /**
     * Plain ints, so a key missing from the JSON leaves the value at 0.
     */
    @SerializedName("target")
    private int target;
    @SerializedName("now")
    private int now;

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public int getTarget() {
        return target;
    }

    public void setTarget(int target) {
        this.target = target;
    }

    public int getNow() {
        return now;
    }

    public void setNow(int now) {
        this.now = now;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.desc);
        dest.writeInt(this.target);
        dest.writeInt(this.now);
    }

    public ClubHonorMonthTaskBean() {
    }

    /**
     * Must read the fields in writeToParcel's order; reading now before target would swap the two
     * counts.
     */
    protected ClubHonorMonthTaskBean(Parcel in) {
        this.desc = in.readString();
        this.target = in.readInt();
        this.now = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<ClubHonorMonthTaskBean> CREATOR = new Parcelable.Creator<ClubHonorMonthTaskBean>() {
        @Override
        public ClubHonorMonthTaskBean createFromParcel(Parcel source) {
            return new ClubHonorMonthTaskBean(source);
        }

        @Override
        public ClubHonorMonthTaskBean[] newArray(int size) {
            return new ClubHonorMonthTaskBean[size];
        }
    };
}
