/*
 * Carries a month's task list, heat data and cup count, read from the JSON keys "tasks",
 * "month_hot" and "month_cups", and makes them Parcelable. writeToParcel stores tasks as a typed
 * list, monthHot as a nested Parcelable and monthCups as an int. The Parcel constructor reads them
 * in the same order, so the two methods must change together.
 */
package im.xingzhe.activity.clubHonor.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 月度任务及热力值
 */

public class ClubHonorMonthBean implements Parcelable{

    @SerializedName("tasks")
    private List<ClubHonorMonthTaskBean> tasks;
    @SerializedName("month_hot")
    private ClubHonorMonthHotBean monthHot;
    @SerializedName("month_cups")
    private int monthCups;

    public List<ClubHonorMonthTaskBean> getTasks() {
        return tasks;
    }

    public void setTasks(List<ClubHonorMonthTaskBean> tasks) {
        this.tasks = tasks;
    }

    public ClubHonorMonthHotBean getMonthHot() {
        return monthHot;
    }

    public void setMonthHot(ClubHonorMonthHotBean monthHot) {
        this.monthHot = monthHot;
    }

    public int getMonthCups() {
        return monthCups;
    }

    public void setMonthCups(int monthCups) {
        this.monthCups = monthCups;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(tasks);
        // writeParcelable also records the class name, so readParcelable needs a class loader that
        // can find ClubHonorMonthHotBean. A null monthHot round-trips as null.
        dest.writeParcelable(this.monthHot, flags);
        dest.writeInt(this.monthCups);
    }

    public ClubHonorMonthBean() {
    }

    protected ClubHonorMonthBean(Parcel in) {
        // Each task is rebuilt through ClubHonorMonthTaskBean.CREATOR, matching the typed list
        // written first.
        this.tasks = in.createTypedArrayList(ClubHonorMonthTaskBean.CREATOR);
        this.monthHot = in.readParcelable(ClubHonorMonthHotBean.class.getClassLoader());
        this.monthCups = in.readInt();
    }

    public static final Parcelable.Creator<ClubHonorMonthBean> CREATOR = new Parcelable.Creator<ClubHonorMonthBean>() {
        @Override
        public ClubHonorMonthBean createFromParcel(Parcel source) {
            return new ClubHonorMonthBean(source);
        }

        @Override
        public ClubHonorMonthBean[] newArray(int size) {
            return new ClubHonorMonthBean[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
