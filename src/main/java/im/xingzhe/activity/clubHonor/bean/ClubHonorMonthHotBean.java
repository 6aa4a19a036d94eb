/*
 * Holds the heat value and its rule array from the JSON keys "hot" and "rule", and parcels them as
 * an int array followed by an int.
 */
package im.xingzhe.activity.clubHonor.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * 热力
 */

public class ClubHonorMonthHotBean implements Parcelable {

    @SerializedName("rule")
    private int[] rule;
    @SerializedName("hot")
    private int hot;

    public int[] getRule() {
        return rule;
    }

    public void setRule(int[] rule) {
        this.rule = rule;
    }

    public int getHot() {
        return hot;
    }

    public void setHot(int hot) {
        this.hot = hot;
    }

    public ClubHonorMonthHotBean() {
    }

    protected ClubHonorMonthHotBean(Parcel in) {
        // The read order mirrors writeToParcel: the array first, then hot. A null rule array is
        // written as a null marker and comes back as null from createIntArray.
        this.rule = in.createIntArray();
        this.hot = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeIntArray(this.rule);
        dest.writeInt(this.hot);
    }


    @Override
    public int describeContents() {
        return 0;
    }
    /**
     * ClubHonorMonthBean's readParcelable uses this to rebuild the nested heat object.
     */
    public static final Parcelable.Creator<ClubHonorMonthHotBean> CREATOR = new Parcelable.Creator<ClubHonorMonthHotBean>() {
        @Override
        public ClubHonorMonthHotBean createFromParcel(Parcel source) {
            return new ClubHonorMonthHotBean(source);
        }

        @Override
        public ClubHonorMonthHotBean[] newArray(int size) {
            return new ClubHonorMonthHotBean[size];
        }
    };
}
