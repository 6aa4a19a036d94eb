/*
 * Groups the honors of one year and month for the history list, where each group becomes a section
 * and its honors become the rows. It parcels month, then year, then the honor list. The Parcel
 * constructor reads them in the same order, rebuilding each honor through
 * ClubHonorHistoryBean.CREATOR.
 */
package im.xingzhe.activity.clubHonor.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * 荣耀历史分组
 */

public class ClubHonorHistoryGroupBean implements Parcelable {
    /**
     * Kept as text. ClubHonorHistoryAdapter compares it with the current month number as a string,
     * so "3" matches March and "03" does not.
     */
    private String month;
    private String year;
    private List<ClubHonorHistoryBean> honors;

    public String getYear() {
        return year;
    }

    public void setYear(String year) {
        this.year = year;
    }

    public String getMonth() {
        return month;
    }

    public void setMonth(String month) {
        this.month = month;
    }

    public List<ClubHonorHistoryBean> getHonors() {
        return honors;
    }

    public void setHonors(List<ClubHonorHistoryBean> honors) {
        this.honors = honors;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.month);
        dest.writeString(this.year);
        // A null list is parcelled as a null marker, and createTypedArrayList returns null for it.
        // The adapter counts that as an empty section.
        dest.writeTypedList(this.honors);
    }

    public ClubHonorHistoryGroupBean() {
    }

    protected ClubHonorHistoryGroupBean(Parcel in) {
        this.month = in.readString();
        this.year = in.readString();
        this.honors = in.createTypedArrayList(ClubHonorHistoryBean.CREATOR);
    }

    public static final Parcelable.Creator<ClubHonorHistoryGroupBean> CREATOR = new Parcelable.Creator<ClubHonorHistoryGroupBean>() {
        @Override
        public ClubHonorHistoryGroupBean createFromParcel(Parcel source) {
            return new ClubHonorHistoryGroupBean(source);
        }

        @Override
        public ClubHonorHistoryGroupBean[] newArray(int size) {
            return new ClubHonorHistoryGroupBean[size];
        }
    };
}
