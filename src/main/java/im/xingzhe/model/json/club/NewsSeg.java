/*
 * Carries a member's result on one segment as Gson reads it: elapsed time, rank, a percent figure,
 * average speed, distance, title, picture and rider count. It also holds the "workout_id" and
 * "lushu_id" ids the entry links to. Every field is read-only after parsing.
 */
package im.xingzhe.model.json.club;

import com.google.gson.annotations.SerializedName;

public class NewsSeg implements NewsContent{

    @SerializedName("seg_use_time")
    private long segUseTime;
    @SerializedName("seg_id")
    private long segId;
    @SerializedName("seg_rank")
    private int segRank;
    @SerializedName("seg_title")
    private String segTitle;
    @SerializedName("seg_avg_speed")
    private double segAvgSpeed;
    @SerializedName("seg_pic")
    private String segPic;
    /**
     * An int percent value taken straight from "seg_percent"; nothing here converts or bounds it.
     */
    @SerializedName("seg_percent")
    private int segPercent;
    @SerializedName("seg_distance")
    private double segDistance;
    @SerializedName("seg_users")
    private int segUsers;

    @SerializedName("workout_id")
    private long workoutId;
    /**
     * Read from the "lushu_id" key and exposed only through getLuhsuId.
     */
    @SerializedName("lushu_id")
    private long luhsuId;

    public long getSegUseTime() {
        return segUseTime;
    }

    public long getSegId() {
        return segId;
    }

    public int getSegRank() {
        return segRank;
    }

    public String getSegTitle() {
        return segTitle;
    }

    public double getSegAvgSpeed() {
        return segAvgSpeed;
    }

    public String getSegPic() {
        return segPic;
    }

    public int getSegPercent() {
        return segPercent;
    }

    public double getSegDistance() {
        return segDistance;
    }

    public int getSegUsers() {
        return segUsers;
    }

    public long getWorkoutId() {
        return workoutId;
    }

    public long getLuhsuId() {
        return luhsuId;
    }
}
