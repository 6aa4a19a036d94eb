/*
 * Carries the summary of one workout used in a merge: its server id, distance, title, uuid,
 * duration and start and end times. It also holds the start and end values of its track and pace.
 * fastjson fills and writes it through the @JSONField key names, and it is passed between Android
 * components as a Parcel. It has no logic beyond accessors and Parcel handling, so the JSON key
 * mapping and the Parcel field order are the contract to keep.
 */
package im.xingzhe.model.json;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.annotation.JSONField;

public class WorkoutMergeInfo implements Parcelable {

    /**
     * The JSON key workout_id maps to serverId, so renaming either side breaks parsing without an
     * error; the field keeps a default of 0.
     */
    @JSONField(name = "workout_id")
    private long serverId;

    @JSONField(name = "distance")
    private double distance;

    @JSONField(name = "title")
    private String title;

    @JSONField(name = "uuid")
    private String uuid;

    /**
     * These four ints are carried as given from track_start, track_end, pace_start and pace_end;
     * no check ties start to end.
     */
    @JSONField(name = "track_start")
    private int trackStart;

    @JSONField(name = "track_end")
    private int trackEnd;

    @JSONField(name = "pace_start")
    private int paceStart;

    @JSONField(name = "pace_end")
    private int paceEnd;

    @JSONField(name = "duration")
    private long duration;

    @JSONField(name = "start_time")
    private long startTime;

    @JSONField(name = "end_time")
    private long endTime;

    /**
     * fastjson builds objects through this no-argument constructor and then the setters, so it
     * must stay public.
     */
    public WorkoutMergeInfo() {
    }

    public long getServerId() {
        return serverId;
    }

    public void setServerId(long serverId) {
        this.serverId = serverId;
    }

    public double getDistance() {
        return distance;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public int getTrackStart() {
        return trackStart;
    }

    public void setTrackStart(int trackStart) {
        this.trackStart = trackStart;
    }

    public int getTrackEnd() {
        return trackEnd;
    }

    public void setTrackEnd(int trackEnd) {
        this.trackEnd = trackEnd;
    }

    public int getPaceStart() {
        return paceStart;
    }

    public void setPaceStart(int paceStart) {
        this.paceStart = paceStart;
    }

    public int getPaceEnd() {
        return paceEnd;
    }

    public void setPaceEnd(int paceEnd) {
        this.paceEnd = paceEnd;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    /**
     * Returns 0 because no file descriptors are written.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The eleven fields are written in declaration order; the Parcel constructor must read the
     * same types in the same sequence, with long, double, two Strings, four ints and three longs.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.serverId);
        dest.writeDouble(this.distance);
        dest.writeString(this.title);
        dest.writeString(this.uuid);
        dest.writeInt(this.trackStart);
        dest.writeInt(this.trackEnd);
        dest.writeInt(this.paceStart);
        dest.writeInt(this.paceEnd);
        dest.writeLong(this.duration);
        dest.writeLong(this.startTime);
        dest.writeLong(this.endTime);
    }

    /**
     * Must mirror writeToParcel exactly; adding a field means adding it at the same position in
     * both places.
     */
    protected WorkoutMergeInfo(Parcel in) {
        this.serverId = in.readLong();
        this.distance = in.readDouble();
        this.title = in.readString();
        this.uuid = in.readString();
        this.trackStart = in.readInt();
        this.trackEnd = in.readInt();
        this.paceStart = in.readInt();
        this.paceEnd = in.readInt();
        this.duration = in.readLong();
        this.startTime = in.readLong();
        this.endTime = in.readLong();
    }

    /**
     * Android uses this static CREATOR to rebuild objects and arrays from a Parcel; Parcelable
     * requires it.
     */
    public static final Parcelable.Creator<WorkoutMergeInfo> CREATOR = new Parcelable.Creator<WorkoutMergeInfo>() {
        @Override
        public WorkoutMergeInfo createFromParcel(Parcel source) {
            return new WorkoutMergeInfo(source);
        }

        @Override
        public WorkoutMergeInfo[] newArray(int size) {
            return new WorkoutMergeInfo[size];
        }
    };
}
