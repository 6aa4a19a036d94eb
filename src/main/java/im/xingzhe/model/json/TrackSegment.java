/*
 * Models a segment or match record from the server and turns it into local objects. fastjson fills
 * the fields by their JSON names. getWorkout then lazily builds and caches a WorkoutOther from the
 * flat workout fields. querySegmentPoint uses that workout's local id, together with start and
 * end, to read the matching run of points from the trackpoint_other table. The whole object,
 * including the cached workout, the route, the point list and the nested BestWorkout, goes through
 * a Parcel whose write and read order must stay identical.
 */
package im.xingzhe.model.json;

import im.xingzhe.model.SugarDatabase;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.annotation.JSONField;
import com.orm.SugarRecord;
import com.orm.dsl.Ignore;

import im.xingzhe.model.database.ITrackPoint;
import im.xingzhe.model.database.Lushu;
import im.xingzhe.model.database.TrackPointOther;
import im.xingzhe.model.database.WorkoutOther;
import im.xingzhe.util.AppUtils;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * 服务器返回的片段或匹配数据;
 * {@link #getWorkout()} 返回 WorkoutOther对象
 * {@link #getLushu()} 返回 Lushu对象
 * {@link #querySegmentPoint()} 返回前台需要显示和比对的TrackPoint原始点
 */
public class TrackSegment implements Parcelable, ITrackSegment {

    /**
     * The column order here is the index order the cursor reads in querySegmentPoint, from 0 for
     * id to 7 for time. Reordering one without the other puts values into the wrong setters.
     */
    private static final String COLUMNS_FOR_SEGMENT = "id, latitude, longitude, altitude, speed, cadence, heartrate, time";

    /**
     * Defaults to -1 and is copied into the workout that getWorkout builds.
     */
    private int sport = -1;
    @Ignore
    private List<ITrackPoint> pointList;

    private int id;

    @JSONField(name = "workout_id")
    private long workoutId;
    @JSONField(name = "uuid")
    private String workoutUuid;
    @JSONField(name = "user_id")
    private long userId;
    @JSONField(name = "pic_url")
    private String userAvatar;
    @JSONField(name = "user_name")
    private String userName;

    @JSONField(name = "ulevel")
    private int level;

    @JSONField(name = "lushu_id")
    private long lushuId;


    @JSONField(name = "lushu_title")
    private String lushuTitle;

    @JSONField(name = "lushu_distance")
    private double lushuDistance;

    /**
     * start and end are zero-based positions in the workout's points sorted by time, and both are
     * included. querySegmentPoint turns them into the offset and count of its LIMIT clause.
     */
    @JSONField(name = "segment_start")
    private int start;

    @JSONField(name = "segment_end")
    private int end;


    private double avs;

    private int duration;

    private double similarity;

    private int rank;

    private double distance;

    /**
     * 当前用户的挑战次数
     */
    @JSONField(name = "count")
    private int challengeCount;
    /**
     * 当前用户的最佳成绩
     */
    @JSONField(name = "best_rank")
    private BestWorkout bestWorkout;

    @JSONField(name = "start_time")
    private long startTime;
    private String workout_title;
    private int heart_source;
    private int cadence_source;
    private int max_cadence;
    private int avg_cadence;
    private int max_heartrate;
    private int avg_heartrate;
    private int locSource;
    private double max_altitude;
    private double max_speed;
    private int comment_count;
    private int like_count;
    private int is_like;
    /**
     * Kept out of persistence. setUserAvatarMedals fills it with the medal URLs joined by
     * semicolons.
     */
    @Ignore
    private String medalSmall;
    @JSONField(name = "medal_small")
    private List<UserAvatarMedal> userAvatarMedals;
    @JSONField(name = "license_number")
    private String plateNum;
    @JSONField(name = "pro_name")
    private String proName;

    /**
     * Read from the segment_loop_count key. It is parcelled separately from the workoutLaps list,
     * so the two are not kept in step by this class.
     */
    @JSONField(name = "segment_loop_count")
    private int lapCount;

    private List<WorkoutLap> workoutLaps;

    /**
     * Cached by getWorkout after its first call. It can also be set directly or restored from a
     * parcel.
     */
    private WorkoutOther workout;
    private Lushu lushu;


    public TrackSegment() {
    }

    /**
     * 获取轨迹点
     */
    public List<ITrackPoint> querySegmentPoint() {
        // Builds the workout on first use if none was set. This class gives a built workout a
        // server id but no local id, so the method goes on only when the workout carries a local
        // id, for example one passed to setWorkout.
        WorkoutOther realWorkout = getWorkout();
        if (realWorkout.getId() == null) {
            return null;
        }

        // A null return above means there is no local workout to read from. An empty list here
        // means the query found no rows, or every row had invalid coordinates.
        List<ITrackPoint> list = new LinkedList<>();

        // Binds the workout id, the offset and the row count. For start 10 and end 19 this gives
        // LIMIT 10,10, which returns the 11th through 20th points by time. If end is below start
        // the count is zero or negative.
        String[] params = new String[]{String.valueOf(realWorkout.getId()), String.valueOf(start),
                String.valueOf(end - start + 1)};
        // Rows are sorted by time before the offset applies, so start and end count positions in
        // time order, not row ids.
        Cursor cursor = SugarDatabase.getSugarDb().getDB().rawQuery("SELECT " + COLUMNS_FOR_SEGMENT + " FROM trackpoint_other WHERE workout_id = ? order by time asc limit ?,?", params);
        while (cursor.moveToNext()) {
            TrackPointOther point = new TrackPointOther();
            point.setId(cursor.getLong(0));
            point.setLatitude(cursor.getDouble(1));
            point.setLongitude(cursor.getDouble(2));
            point.setAltitude(cursor.getDouble(3));
            point.setSpeed(cursor.getDouble(4));
            point.setCadence(cursor.getInt(5));
            point.setHeartrate(cursor.getInt(6));
            point.setTime(cursor.getLong(7));

            // Points with invalid coordinates are dropped after the LIMIT has counted them. The
            // result can therefore hold fewer than end - start + 1 points, and it has no gaps
            // marking where points were removed.
            if (AppUtils.isValidCoordinate(point.getLatitude(), point.getLongitude())) {
                list.add(point);
            }
        }
        cursor.close();

        return list;
    }

    public List<ITrackPoint> getPointList() {
        return pointList;
    }

    public void setPointList(List<ITrackPoint> pointList) {
        this.pointList = pointList;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public long getWorkoutId() {
        return workoutId;
    }

    public void setWorkoutId(long workoutId) {
        this.workoutId = workoutId;
    }

    public String getWorkoutUuid() {
        return workoutUuid;
    }

    public void setWorkoutUuid(String workoutUuid) {
        this.workoutUuid = workoutUuid;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public String getUserAvatar() {
        return userAvatar;
    }

    public void setUserAvatar(String userAvatar) {
        this.userAvatar = userAvatar;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getLevel() {
        return level;
    }

    public List<UserAvatarMedal> getUserAvatarMedals() {
        return userAvatarMedals;
    }

    /**
     * Also rebuilds medalSmall by joining the URLs with semicolons, with none after the last. URLs
     * a, b, c give a;b;c, an empty list gives an empty string, and null gives null.
     */
    public void setUserAvatarMedals(List<UserAvatarMedal> userAvatarMedals) {
        this.userAvatarMedals = userAvatarMedals;
        if (userAvatarMedals != null) {
            String medal = "";
            for (int i = 0; i < userAvatarMedals.size(); i++) {
                if (i == userAvatarMedals.size() - 1) {
                    medal += userAvatarMedals.get(i).getUrl();
                } else {
                    medal += userAvatarMedals.get(i).getUrl() + ";";
                }
            }
            setMedalSmall(medal);
        } else {
            setMedalSmall(null);
        }
    }

    /**
     * Overwrites the joined string directly. A later setUserAvatarMedals call replaces it again.
     */
    public void setMedalSmall(String medalSmall) {
        this.medalSmall = medalSmall;
    }

    public String getMedalSmall() {
        return medalSmall;
    }

    public void setPlateNum(String plateNum) {
        this.plateNum = plateNum;
    }

    public String getPlateNum() {
        return plateNum;
    }

    public String getProName() {
        return proName;
    }

    public void setProName(String proName) {
        this.proName = proName;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public long getLushuId() {
        return lushuId;
    }

    public void setLushuId(long lushuId) {
        this.lushuId = lushuId;
    }

    public int getStart() {
        return start;
    }

    public void setStart(int start) {
        this.start = start;
    }

    public int getEnd() {
        return end;
    }

    public void setEnd(int end) {
        this.end = end;
    }

    public double getAvs() {
        return avs;
    }

    public void setAvs(double avs) {
        this.avs = avs;
    }

    @Override
    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public double getSimilarity() {
        return similarity;
    }

    public void setSimilarity(double similarity) {
        this.similarity = similarity;
    }

    public int getRank() {
        return rank;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    @Override
    public double getDistance() {
        return distance;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    public int getChallengeCount() {
        return challengeCount;
    }

    public void setChallengeCount(int challengeCount) {
        this.challengeCount = challengeCount;
    }

    public String getLushuTitle() {
        return lushuTitle;
    }

    public void setLushuTitle(String lushuTitle) {
        this.lushuTitle = lushuTitle;
    }

    public double getLushuDistance() {
        return lushuDistance;
    }

    public void setLushuDistance(double lushuDistance) {
        this.lushuDistance = lushuDistance;
    }

    public String getWorkout_title() {
        return workout_title;
    }

    public void setWorkout_title(String workout_title) {
        this.workout_title = workout_title;
    }

    public int getHeart_source() {
        return heart_source;
    }

    public void setHeart_source(int heart_source) {
        this.heart_source = heart_source;
    }

    public int getCadence_source() {
        return cadence_source;
    }

    public void setCadence_source(int cadence_source) {
        this.cadence_source = cadence_source;
    }

    public int getMax_cadence() {
        return max_cadence;
    }

    public void setMax_cadence(int max_cadence) {
        this.max_cadence = max_cadence;
    }

    public int getAvg_cadence() {
        return avg_cadence;
    }

    public void setAvg_cadence(int avg_cadence) {
        this.avg_cadence = avg_cadence;
    }

    public int getMax_heartrate() {
        return max_heartrate;
    }

    public void setMax_heartrate(int max_heartrate) {
        this.max_heartrate = max_heartrate;
    }

    public int getAvg_heartrate() {
        return avg_heartrate;
    }

    public void setAvg_heartrate(int avg_heartrate) {
        this.avg_heartrate = avg_heartrate;
    }

    public double getMax_altitude() {
        return max_altitude;
    }

    public void setMax_altitude(double max_altitude) {
        this.max_altitude = max_altitude;
    }

    public double getMax_speed() {
        return max_speed;
    }

    public void setMax_speed(double max_speed) {
        this.max_speed = max_speed;
    }

    public int getComment_count() {
        return comment_count;
    }

    public void setComment_count(int comment_count) {
        this.comment_count = comment_count;
    }

    public int getLike_count() {
        return like_count;
    }

    public void setLike_count(int like_count) {
        this.like_count = like_count;
    }

    public int getIs_like() {
        return is_like;
    }

    public void setIs_like(int is_like) {
        this.is_like = is_like;
    }

    public int getLocSource() {
        return locSource;
    }

    public void setLocSource(int locSource) {
        this.locSource = locSource;
    }

    public int getSport() {
        return sport;
    }

    public void setSport(int sport) {
        this.sport = sport;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public int getLapCount() {
        return lapCount;
    }

    public void setLapCount(int lapCount) {
        this.lapCount = lapCount;
    }

    public List<WorkoutLap> getWorkoutLaps() {
        return workoutLaps;
    }

    public void setWorkoutLaps(List<WorkoutLap> workoutLaps) {
        this.workoutLaps = workoutLaps;
    }

    public BestWorkout getBestWorkout() {
        return bestWorkout;
    }

    public void setBestWorkout(BestWorkout bestWorkout) {
        this.bestWorkout = bestWorkout;
    }

    /////////////////数据内容转变/////////////////////////////
    public WorkoutOther getWorkout() {
        // The workout is built only once. Later changes to these segment fields do not reach the
        // cached object unless setWorkout replaces it.
        if (workout == null) {
            workout = new WorkoutOther();
            workout.setServerId(workoutId);
            workout.setTitle(workout_title);
            workout.setHeartSource(heart_source);
            workout.setCadenceSource(cadence_source);
            workout.setMaxCadence(max_cadence);
            workout.setAvgCadence(avg_cadence);
            workout.setMaxHeartrate(max_heartrate);
            workout.setAvgHeartrate(avg_heartrate);
            workout.setMaxSpeed(max_speed);
            workout.setMaxAltitude(max_altitude);
            workout.setCommentCount(comment_count);
            workout.setLocSource(locSource);
            workout.setLikeCount(like_count);
            workout.setIsLike(is_like);
            workout.setSport(3);
            // Marks the built workout as having one matched segment.
            workout.setMatchedSegments(1);

            // This segment's sport field decides the workout's sport, so a segment whose sport was
            // never set yields -1.
            workout.setSport(sport);

            workout.setAvgSpeed(avs);
            workout.setDistance(distance);
            workout.setDuration(duration);

            workout.setStartTime(startTime);
            // Start is in ms and duration in seconds, e.g. start 1000 and duration 60 give 61000.
            workout.setEndTime(startTime + duration * 1000L);
            // The uuid comes from the JSON key uuid. The workout's end time below is derived from
            // startTime and duration.
            workout.setUuid(workoutUuid);
        }
        return workout;
    }

    public void setWorkout(WorkoutOther workout) {
        this.workout = workout;
    }

    public Lushu getLushu() {
        return lushu;
    }

    public void setLushu(Lushu lushu) {
        this.lushu = lushu;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The field order must match the TrackSegment(Parcel) constructor one for one. Any added
        // field needs the same position in both, or each later value shifts into the wrong field.
        dest.writeInt(id);
        dest.writeLong(workoutId);
        dest.writeString(workoutUuid);
        dest.writeLong(userId);
        dest.writeString(userAvatar);
        dest.writeString(userName);
        dest.writeInt(level);
        dest.writeLong(lushuId);
        dest.writeString(lushuTitle);
        dest.writeDouble(lushuDistance);
        dest.writeInt(start);
        dest.writeInt(end);
        dest.writeDouble(avs);
        dest.writeInt(duration);
        dest.writeDouble(similarity);
        dest.writeInt(rank);
        dest.writeDouble(distance);
        dest.writeInt(challengeCount);
        dest.writeParcelable(bestWorkout, flags);
        dest.writeLong(startTime);
        dest.writeString(workout_title);
        dest.writeInt(heart_source);
        dest.writeInt(cadence_source);
        dest.writeInt(max_cadence);
        dest.writeInt(avg_cadence);
        dest.writeInt(max_heartrate);
        dest.writeInt(avg_heartrate);
        dest.writeInt(locSource);
        dest.writeDouble(max_altitude);
        dest.writeDouble(max_speed);
        dest.writeInt(comment_count);
        dest.writeInt(like_count);
        dest.writeInt(is_like);
        dest.writeInt(sport);
        // Elements go through Parcel.writeList, so each point must be a type that Parcel can write
        // as a value.
        dest.writeList(pointList);
        dest.writeString(medalSmall);
        dest.writeTypedList(userAvatarMedals);
        dest.writeString(plateNum);
        dest.writeString(proName);
        dest.writeInt(lapCount);
        dest.writeTypedList(workoutLaps);
        // The cached workout and the route are sent as well, so the receiver does not rebuild
        // them.
        dest.writeParcelable(this.workout, flags);
        dest.writeParcelable(this.lushu, flags);
    }

    protected TrackSegment(Parcel in) {
        id = in.readInt();
        workoutId = in.readLong();
        workoutUuid = in.readString();
        userId = in.readLong();
        userAvatar = in.readString();
        userName = in.readString();
        level = in.readInt();
        lushuId = in.readLong();
        lushuTitle = in.readString();
        lushuDistance = in.readDouble();
        start = in.readInt();
        end = in.readInt();
        avs = in.readDouble();
        duration = in.readInt();
        similarity = in.readDouble();
        rank = in.readInt();
        distance = in.readDouble();
        challengeCount = in.readInt();
        bestWorkout = in.readParcelable(BestWorkout.class.getClassLoader());
        startTime = in.readLong();
        workout_title = in.readString();
        heart_source = in.readInt();
        cadence_source = in.readInt();
        max_cadence = in.readInt();
        avg_cadence = in.readInt();
        max_heartrate = in.readInt();
        avg_heartrate = in.readInt();
        locSource = in.readInt();
        max_altitude = in.readDouble();
        max_speed = in.readDouble();
        comment_count = in.readInt();
        like_count = in.readInt();
        is_like = in.readInt();
        sport = in.readInt();
        // A fresh list is always created, so a null list that was written comes back as an empty
        // list.
        pointList = new ArrayList<>();
        in.readList(pointList, ITrackPoint.class.getClassLoader());
        medalSmall = in.readString();
        // createTypedArrayList returns null when null was written, so the medal and lap lists can
        // be null after unparcelling.
        userAvatarMedals = in.createTypedArrayList(UserAvatarMedal.CREATOR);
        plateNum = in.readString();
        proName = in.readString();
        lapCount = in.readInt();
        workoutLaps = in.createTypedArrayList(WorkoutLap.CREATOR);
        // Restores the cached workout, so getWorkout returns it as is instead of building one from
        // the fields. A null written here lets getWorkout build a new one.
        workout = in.readParcelable(WorkoutOther.class.getClassLoader());
        lushu = in.readParcelable(Lushu.class.getClassLoader());
    }

    /**
     * Android uses this to rebuild segments, and arrays of them, from a Parcel.
     */
    public static final Parcelable.Creator<TrackSegment> CREATOR = new Parcelable.Creator<TrackSegment>() {
        @Override
        public TrackSegment createFromParcel(Parcel source) {
            return new TrackSegment(source);
        }

        @Override
        public TrackSegment[] newArray(int size) {
            return new TrackSegment[size];
        }
    };

    /**
     * Nested value read from the best_rank JSON object. It holds a workout id, a rank and a
     * duration; its duration is a long while the segment's own duration is an int.
     */
    public static class BestWorkout implements Parcelable {

        @JSONField(name = "workout_id")
        private long workoutId;
        private int rank;
        private long duration;

        public BestWorkout() {
        }

        public long getWorkoutId() {
            return workoutId;
        }

        public void setWorkoutId(long workoutId) {
            this.workoutId = workoutId;
        }

        public int getRank() {
            return rank;
        }

        public void setRank(int rank) {
            this.rank = rank;
        }

        public long getDuration() {
            return duration;
        }

        public void setDuration(long duration) {
            this.duration = duration;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The write order workoutId, rank, duration must match the parcel constructor below.
            dest.writeLong(this.workoutId);
            dest.writeInt(this.rank);
            dest.writeLong(this.duration);
        }

        protected BestWorkout(Parcel in) {
            this.workoutId = in.readLong();
            this.rank = in.readInt();
            this.duration = in.readLong();
        }

        public static final Creator<BestWorkout> CREATOR = new Creator<BestWorkout>() {
            @Override
            public BestWorkout createFromParcel(Parcel source) {
                return new BestWorkout(source);
            }

            @Override
            public BestWorkout[] newArray(int size) {
                return new BestWorkout[size];
            }
        };
    }
}
