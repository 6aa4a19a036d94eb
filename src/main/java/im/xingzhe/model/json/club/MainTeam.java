/*
 * Parcelable record of two numbers whose field names, left_time and is_main, match their JSON keys
 * directly. writeToParcel writes the long and then the int, and the Parcel constructor reads them
 * back in the same order. Adding a field means changing both methods together, or later reads
 * return the wrong values.
 */
package im.xingzhe.model.json.club;

import android.os.Parcel;
import android.os.Parcelable;

public class MainTeam implements Parcelable{

    private long left_time;
    private int is_main;

    public MainTeam() {
    }

    protected MainTeam(Parcel in) {
        left_time = in.readLong();
        is_main = in.readInt();
    }

    /**
     * Android uses this to rebuild instances and arrays from a Parcel.
     */
    public static final Parcelable.Creator<MainTeam> CREATOR = new Parcelable.Creator<MainTeam>() {
        @Override
        public MainTeam createFromParcel(Parcel in) {
            return new MainTeam(in);
        }

        @Override
        public MainTeam[] newArray(int size) {
            return new MainTeam[size];
        }
    };

    public long getLeft_time() {
        return left_time;
    }
    public void setLeft_time(long left_time) {
        this.left_time = left_time;
    }
    public int getIs_main() {
        return is_main;
    }
    public void setIs_main(int is_main) {
        this.is_main = is_main;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(left_time);
        dest.writeInt(is_main);
    }

    @Override
    public int describeContents() {
        return 0;
    }

}
