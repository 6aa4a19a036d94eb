/*
 * Holds an id, a title, a count and a rank, and lets an instance travel between Android components
 * inside a Parcel. writeToParcel and the Parcel constructor must handle the four fields in the
 * same order (int, string, int, int), and CREATOR uses that constructor to rebuild instances and
 * arrays.
 */
package im.xingzhe.activity.clubHonor.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class ClubHonorWallLuckyBagBean implements Parcelable {
    private int id;

    private String title;

    private int count;

    private int rank;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getRank() {
        return rank;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order is the wire format. The Parcel constructor reads id, title, count and rank in
        // exactly this sequence, so adding or reordering a field means changing both places, or
        // every later value is read into the wrong field.
        dest.writeInt(this.id);
        dest.writeString(this.title);
        dest.writeInt(this.count);
        dest.writeInt(this.rank);
    }

    /**
     * Leaves id, count and rank at 0 and title null until the setters are called.
     */
    public ClubHonorWallLuckyBagBean() {
    }

    /**
     * Rebuilds an instance from a Parcel filled by writeToParcel; a null title that was written
     * comes back as null.
     */
    protected ClubHonorWallLuckyBagBean(Parcel in) {
        this.id = in.readInt();
        this.title = in.readString();
        this.count = in.readInt();
        this.rank = in.readInt();
    }

    /**
     * Android uses this to recreate single instances and typed arrays when they are read back from
     * a Parcel.
     */
    public static final Parcelable.Creator<ClubHonorWallLuckyBagBean> CREATOR = new Parcelable.Creator<ClubHonorWallLuckyBagBean>() {
        @Override
        public ClubHonorWallLuckyBagBean createFromParcel(Parcel source) {
            return new ClubHonorWallLuckyBagBean(source);
        }

        @Override
        public ClubHonorWallLuckyBagBean[] newArray(int size) {
            return new ClubHonorWallLuckyBagBean[size];
        }
    };
}
