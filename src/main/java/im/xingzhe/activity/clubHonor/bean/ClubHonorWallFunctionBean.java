/*
 * Describes one entry on the honor wall. It holds the entry's name, the amount it adds, text for
 * the normal and top-level cases, the cup count for the next level, and the max and now values.
 * Each field is bound to a JSON key by SerializedName. The seven fields are parcelled as strings
 * and ints in a fixed order that the Parcel constructor reads back the same way. ClubHonorWallBean
 * rebuilds its function list through this CREATOR.
 */
package im.xingzhe.activity.clubHonor.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * 荣耀墙模块具体信息
 */

public class ClubHonorWallFunctionBean implements Parcelable {
    @SerializedName("func_type")
    private String funcType;//俱乐部权益名称
    @SerializedName("add")
    private int addCount;//增加的数值
    @SerializedName("normal_desc")
    private String normalDesc;//正常情况描述
    @SerializedName("max_desc")
    private String maxDesc;//达到最高级情况下的描述
    @SerializedName("next_level_cups")
    private int nextLevelCups;//下一等级的荣耀杯数
    /**
     * Stored as received under the keys "max" and "now". A missing key leaves 0, since these are
     * plain ints.
     */
    @SerializedName("max")
    private int max;
    @SerializedName("now")
    private int now;

    public String getFuncType() {
        return funcType;
    }

    public void setFuncType(String funcType) {
        this.funcType = funcType;
    }

    public int getAddCount() {
        return addCount;
    }

    public void setAddCount(int addCount) {
        this.addCount = addCount;
    }

    public String getNormalDesc() {
        return normalDesc;
    }

    public void setNormalDesc(String normalDesc) {
        this.normalDesc = normalDesc;
    }

    public String getMaxDesc() {
        return maxDesc;
    }

    public void setMaxDesc(String maxDesc) {
        this.maxDesc = maxDesc;
    }

    public int getNow() {
        return now;
    }

    public void setNow(int now) {
        this.now = now;
    }

    public int getNextLevelCups() {
        return nextLevelCups;
    }

    public void setNextLevelCups(int nextLevelCups) {
        this.nextLevelCups = nextLevelCups;
    }

    /**
     * Gson can use this no-arg constructor when building the bean from JSON, so fields absent from
     * the JSON keep their defaults.
     */
    public ClubHonorWallFunctionBean() {
    }

    public int getMax() {
        return max;
    }

    public void setMax(int max) {
        this.max = max;
    }

    /**
     * The three strings and four ints are written in a mixed sequence. The Parcel constructor must
     * match both the type and the position of each one, because reading an int where a string was
     * written shifts every later field.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.funcType);
        dest.writeInt(this.addCount);
        dest.writeString(this.normalDesc);
        dest.writeString(this.maxDesc);
        dest.writeInt(this.nextLevelCups);
        dest.writeInt(this.max);
        dest.writeInt(this.now);
    }

    protected ClubHonorWallFunctionBean(Parcel in) {
        this.funcType = in.readString();
        this.addCount = in.readInt();
        this.normalDesc = in.readString();
        this.maxDesc = in.readString();
        this.nextLevelCups = in.readInt();
        this.max = in.readInt();
        this.now = in.readInt();
    }

    public static final Parcelable.Creator<ClubHonorWallFunctionBean> CREATOR = new Parcelable.Creator<ClubHonorWallFunctionBean>() {
        @Override
        public ClubHonorWallFunctionBean createFromParcel(Parcel source) {
            return new ClubHonorWallFunctionBean(source);
        }

        @Override
        public ClubHonorWallFunctionBean[] newArray(int size) {
            return new ClubHonorWallFunctionBean[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
