/*
 * Extends the club record with detail fields that Gson fills from JSON: the news flow, hot and cup
 * counts, main-team data, the notice count and the level rules. Its Parcel constructor hands the
 * whole parcel to the superclass, and CREATOR builds instances through that constructor.
 */
package im.xingzhe.model.json.club;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ClubInfoV4 extends ClubV4 {
    protected ClubInfoV4(Parcel in) {

        super(in);
    }

    /**
     * Lets Android rebuild ClubInfoV4 objects, and arrays of them, from a Parcel as this subclass
     * type.
     */
    public static final Parcelable.Creator<ClubInfoV4> CREATOR = new Parcelable.Creator<ClubInfoV4>() {
        @Override
        public ClubInfoV4 createFromParcel(Parcel in) {
            return new ClubInfoV4(in);
        }

        @Override
        public ClubInfoV4[] newArray(int size) {
            return new ClubInfoV4[size];
        }
    };

    /**
     * Has no SerializedName, so Gson reads it from the key "flow". It is the only field here with
     * a setter, which lets callers replace the news list after parsing.
     */
    private List<ClubNews> flow;

    @SerializedName("all_hots")
    private float allHots;
    @SerializedName("main_team")
    private MainTeam mainTeam;
    @SerializedName("month_cups")
    private int monthCups;
    private int notice;
    private List<Integer> rules;

    public float getAllHots() {
        return allHots;
    }

    public MainTeam getMainTeam() {
        return mainTeam;
    }

    public int getMonthCups() {
        return monthCups;
    }

    /** The number of unread club notices. */
    public int getNotice() {
        return notice;
    }

    /** The hot values of the club levels. */
    public List<Integer> getRules() {
        return rules;
    }

    public List<ClubNews> getFlow() {
        return flow;
    }

    public void setFlow(List<ClubNews> flow) {
        this.flow = flow;
    }
}
