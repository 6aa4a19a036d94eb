/*
 * Holds the honor wall data: total cups, star cups and a list of function entries, read from the
 * JSON keys "all_cups", "start_cups" and "function". It parcels the two counts and then the list.
 * The Parcel constructor reads them back in the same order, rebuilding each entry through
 * ClubHonorWallFunctionBean.CREATOR.
 */
package im.xingzhe.activity.clubHonor.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 荣耀墙
 */

public class ClubHonorWallBean implements Parcelable {
    @SerializedName("all_cups")
    private int allCups;//总杯数
    @SerializedName("start_cups")
    private int startCups;//明星杯数
    /**
     * The JSON key is the singular "function" while the field name is plural. Gson binds by the
     * annotation, so renaming the field does not change the key.
     */
    @SerializedName("function")
    private List<ClubHonorWallFunctionBean> functions;

    public int getAllCups() {
        return allCups;
    }

    public void setAllCups(int allCups) {
        this.allCups = allCups;
    }

    public int getStartCups() {
        return startCups;
    }

    public void setStartCups(int startCups) {
        this.startCups = startCups;
    }

    public List<ClubHonorWallFunctionBean> getFunctions() {
        return functions;
    }

    public void setFunctions(List<ClubHonorWallFunctionBean> functions) {
        this.functions = functions;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.allCups);
        dest.writeInt(this.startCups);
        // A null functions list is parcelled as a null marker and reads back as null, not as an
        // empty list.
        dest.writeTypedList(this.functions);
    }

    public ClubHonorWallBean() {
    }

    protected ClubHonorWallBean(Parcel in) {
        this.allCups = in.readInt();
        this.startCups = in.readInt();
        this.functions = in.createTypedArrayList(ClubHonorWallFunctionBean.CREATOR);
    }

    public static final Parcelable.Creator<ClubHonorWallBean> CREATOR = new Parcelable.Creator<ClubHonorWallBean>() {
        @Override
        public ClubHonorWallBean createFromParcel(Parcel source) {
            return new ClubHonorWallBean(source);
        }

        @Override
        public ClubHonorWallBean[] newArray(int size) {
            return new ClubHonorWallBean[size];
        }
    };
}
