/*
 * Summarizes a workout's social state: its id, comment and like counts, a like flag, a segment
 * flag, a URL string and credits. It is filled either by fastjson through the field annotations or
 * by the JSONObject constructor through JsonUtils. It round-trips through a Parcel, with
 * writeToParcel and the public Parcel constructor using the same order.
 */
package im.xingzhe.model.json;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.annotation.JSONField;

import im.xingzhe.util.JsonUtils;

import java.io.Serializable;

import org.json.JSONObject;

public class WorkoutInfo implements Parcelable, Serializable {

    @JSONField(name = "id")
    private long workoutId;

    /**
     * The 0 initializers only matter when a count is never set, as with the no-arg constructor.
     * The JSONObject constructor overwrites both counts with whatever JsonUtils returns.
     */
    @JSONField(name = "comment_count")
    private int workoutCommentCount = 0;

    @JSONField(name = "like_count")
    private int workoutLikeCount = 0;

    @JSONField(name = "is_segment")
    private int isSegment;

    @JSONField(name = "is_like")
    private int isLike;

    @JSONField(name = "threed_workout")
    private String threadLushuUrl;

    @JSONField(name = "credits")
    private int credits;

    public WorkoutInfo() {}

    public WorkoutInfo(JSONObject jsonObject) throws JSONException {
        setWorkoutId(JsonUtils.getLong("id", jsonObject));
        setWorkoutCommentCount(JsonUtils.getInt("comment_count", jsonObject));
        setWorkoutLikeCount(JsonUtils.getInt("like_count", jsonObject));
        // The setter is named setLike, not setIsLike; it takes the raw int flag that isLike()
        // later compares with 1.
        setLike(JsonUtils.getInt("is_like", jsonObject));
        setIsSegment(JsonUtils.getInt("is_segment", jsonObject));
        setThreadLushuUrl(JsonUtils.getString("threed_workout", jsonObject));
        setCredits(JsonUtils.getInt("credits", jsonObject));
    }

    public WorkoutInfo(Parcel in) {
        // Reads isLike before isSegment, matching writeToParcel rather than the field declaration
        // order. Swapping the order on either side would exchange the two flags.
        workoutId = in.readLong();
        workoutCommentCount = in.readInt();
        workoutLikeCount = in.readInt();
        isLike = in.readInt();
        isSegment = in.readInt();
        threadLushuUrl = in.readString();
        credits = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(workoutId);
        dest.writeInt(workoutCommentCount);
        dest.writeInt(workoutLikeCount);
        dest.writeInt(isLike);
        dest.writeInt(isSegment);
        dest.writeString(threadLushuUrl);
        dest.writeInt(credits);
    }

    public static final Parcelable.Creator<WorkoutInfo> CREATOR = new Parcelable.Creator<WorkoutInfo>() {
        @Override
        public WorkoutInfo createFromParcel(Parcel source) {
            return new WorkoutInfo(source);
        }

        @Override
        public WorkoutInfo[] newArray(int size) {
            return new WorkoutInfo[size];
        }
    };

    public long getWorkoutId() {
        return workoutId;
    }

    public int getWorkoutCommentCount() {
        return workoutCommentCount;
    }

    public int getWorkoutLikeCount() {
        return workoutLikeCount;
    }

    /**
     * Returns true only when the stored flag is exactly 1; 0, 2 and -1 all give false.
     */
    public boolean isLike() {
        return isLike == 1;
    }

    /**
     * Returns the raw is_segment integer without turning it into a boolean, unlike isLike().
     */
    public int getSegment() {
        return isSegment;
    }

    public String getThreadLushuUrl() {
        return threadLushuUrl;
    }

    public int getCredits() {
        return credits;
    }

    public void setWorkoutId(long workoutId) {
        this.workoutId = workoutId;
    }

    public void setWorkoutCommentCount(int workoutCommentCount) {
        this.workoutCommentCount = workoutCommentCount;
    }

    public void setWorkoutLikeCount(int workoutLikeCount) {
        this.workoutLikeCount = workoutLikeCount;
    }

    public void setLike(int isLike) {
        this.isLike = isLike;
    }

    public void setIsSegment(int isSegment) {
        this.isSegment = isSegment;
    }

    public void setThreadLushuUrl(String threadLushuUrl) {
        this.threadLushuUrl = threadLushuUrl;
    }

    public void setCredits(int credits) {
        this.credits = credits;
    }
}
