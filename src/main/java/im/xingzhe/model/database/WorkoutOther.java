/*
 * Holds one workout's summary as a Sugar ORM row in the workout_other table. Its fastjson field
 * names map server data, and a hand-written Parcel format carries it between components. It
 * answers questions about its recorded points by querying trackpoint_other for rows whose
 * workout_id equals this record's local getId(). Records are built from a Workout by copying
 * fields in from(), and turned back into one by a JSON round trip in to(). The raw-SQL methods
 * read cursors by fixed column position and close them before returning, so the column lists and
 * the cursor reads must change together. The point count is cached after the first lookup, and
 * resetLimitValues overwrites the cadence and heart-rate figures in memory.
 */
package im.xingzhe.model.database;

import im.xingzhe.model.SugarDatabase;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.annotation.JSONField;
import com.orm.SugarRecord;
import com.orm.dsl.Ignore;
import com.orm.dsl.Table;
import com.orm.query.Select;

import im.xingzhe.model.WorkoutDatabaseHelper;
import im.xingzhe.model.json.ServerUser;
import im.xingzhe.model.json.TrackSegment;
import im.xingzhe.model.json.WorkoutExtraInfo;
import im.xingzhe.util.Enums;
import im.xingzhe.util.AppUtils;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Table(name = "workout_other")
public class WorkoutOther extends SugarRecord implements Parcelable, IWorkout, Cloneable {

    /**
     * In JSON this value is named workout_id, but the trackpoint_other queries below filter their
     * own workout_id column by the local getId(), not by this value; getByServerId looks it up
     * through the server_id column.
     */
    @JSONField(name = "workout_id")
    private long serverId;
    //类型
    private int sport;
    @JSONField(name = "start_time")
    private long startTime;
    @JSONField(name = "end_time")
    private long endTime;
    //距离
    private double distance;
    //时长
    private long duration;
    @JSONField(name = "user")
    private long userId;
    private String title;
    @JSONField(name = "min_grade")
    private int minGrade;
    @JSONField(name = "max_grade")
    private int maxGrade;
    @JSONField(name = "elevation_gain")
    private float elevationGain;
    @JSONField(name = "elevation_loss")
    private float elevationLoss;
    @JSONField(name = "up_distance")
    private double upDistance;
    @JSONField(name = "up_duration")
    private long upDuration;
    @JSONField(name = "down_distance")
    private double downDistance;
    @JSONField(name = "down_duration")
    private long downDuration;
    @JSONField(name = "flat_distance")
    private double flatDistance;
    @JSONField(name = "flat_duration")
    private long flatDuration;
    private String uuid;
    @JSONField(name = "avg_speed")
    private double avgSpeed;
    @JSONField(name = "max_speed")
    private double maxSpeed;
    @JSONField(name = "avg_cadence")
    private int avgCadence;
    @JSONField(name = "max_cadence")
    private int maxCadence;
    @JSONField(name = "avg_heartrate")
    private int avgHeartrate;
    @JSONField(name = "max_heartrate")
    private int maxHeartrate;
    @JSONField(name = "start_cadence")
    private int startCadence;
    @JSONField(name = "end_cadence")
    private int endCadence;
    @JSONField(name = "start_wheel")
    private int startWheel;
    @JSONField(name = "end_wheel")
    private int endWheel;
    @JSONField(name = "max_wheel_rpm")
    private int maxWheelRevolution;
    //位置信息来源
    @JSONField(name = "loc_source")
    private int locSource = 1;
    //心率数据来源
    @JSONField(name = "heart_source")
    private int heartSource;
    //踏频数据来源
    @JSONField(name = "cadence_source")
    private int cadenceSource;
    //经纬度编码点
    @JSONField(name = "encoding_points")
    private String encodingPoints;
    //每公里标记点的Index
    @JSONField(name = "segment_index")
    private String segmentIndex;
    //每公里数据
    @JSONField(name = "segments_km")
    private String segmentKM;
    /**
     * The segment strings are stored and parceled as opaque text; of them only segmentKM is parsed
     * here, by savePacePoint.
     */
    @JSONField(name = "segments_sport")
    private String segmentSport;
    @JSONField(name = "segments_hr")
    private String segmentHr;
    @JSONField(name = "segments_ca")
    private String segmentCa;
    //该轨迹是否匹配到分段
    @JSONField(name = "is_segment")
    private int matchedSegments;
    /**
     * Any non-empty value makes isThreedWorkout return true.
     */
    @JSONField(name = "threed_workout")
    private String threedWorkout;
    @JSONField(name = "is_export")
    private boolean isExport;

    private int cadence;
    private int heartrate;
    @JSONField(name = "calories")
    private int calorie;
    private int step;
    /**
     * Stored as a double; getCreditsInt rounds it to an int.
     */
    @JSONField(name = "credits")
    private double points;
    @JSONField(name = "like_count")
    private int likeCount;
    @JSONField(name = "comment_count")
    private int commentCount;
    @JSONField(name = "is_valid")
    private boolean isValid;
    private String poi;
    @JSONField(name = "category")
    private int category = 0;
    @JSONField(name = "merge_record")
    private String mergeRecord;
    //功率数据来源
    @JSONField(name = "powerSource")
    private int powerSource;

    @JSONField(name = "max_altitude")
    private double maxAltitude;

    @JSONField(name = "powerMax")
    private double maxPower;
    @JSONField(name = "powerAvg")
    private double avgPower;


    @JSONField(name = "powerNP")
    private double powerNP;
    @JSONField(name = "powerIF")
    private double powerIF;
    @JSONField(name = "powerVI")
    private double powerVI;
    @JSONField(name = "powerTSS")
    private double powerTSS;
    @JSONField(name = "powerFTP")
    private double powerFTP;

    private String description;

    //服务器的信息, 下列字段不需要存入数据库， 只是返回信息用
    @JSONField(name = "is_like")
    @Ignore
    private int isLike;
    @JSONField(name = "server_user")
    @Ignore
    private ServerUser user;
    @JSONField(name = "segments")
    @Ignore
    private List<TrackSegment> trackSegments;

    @Ignore
    private long pointCounts = -1;

    @JSONField(name = "map_hidden")
    private int mapHidden; //是否隐藏显示地图，默认不隐藏
    @JSONField(name = "map_id")
    private int mapId; //地图ID, 默认未赋值

    /**
     * The cursor loops read these columns by index (0 id, 1 latitude, 2 longitude, 3 altitude, 4
     * time), so reordering this list breaks them; only the sampled query reads time.
     */
    private static String COLUMNS_FOR_MAP = "id,latitude,longitude,altitude,time";
    /**
     * getTrackPointsForChart reads these eight columns by position in exactly this order: id,
     * altitude, speed, cadence, heartrate, power, latitude, longitude.
     */
    private static String COLUMNS_FOR_CHART = "id, altitude, speed, cadence, heartrate,power,latitude,longitude";

    public WorkoutOther() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; a field added, removed or moved
     * on one side must change at the same position on the other, or every later value is misread.
     */
    protected WorkoutOther(Parcel in) {
        sport = in.readInt();
        startTime = in.readLong();
        endTime = in.readLong();
        distance = in.readDouble();
        duration = in.readLong();
        userId = in.readLong();
        serverId = in.readLong();
        title = in.readString();
        minGrade = in.readInt();
        maxGrade = in.readInt();
        elevationGain = in.readFloat();
        elevationLoss = in.readFloat();
        upDistance = in.readDouble();
        upDuration = in.readLong();
        downDistance = in.readDouble();
        downDuration = in.readLong();
        flatDistance = in.readDouble();
        flatDuration = in.readLong();
        uuid = in.readString();
        avgSpeed = in.readDouble();
        maxSpeed = in.readDouble();
        avgCadence = in.readInt();
        maxCadence = in.readInt();
        avgHeartrate = in.readInt();
        maxHeartrate = in.readInt();
        startCadence = in.readInt();
        endCadence = in.readInt();
        startWheel = in.readInt();
        endWheel = in.readInt();
        maxWheelRevolution = in.readInt();
        locSource = in.readInt();
        heartSource = in.readInt();
        cadenceSource = in.readInt();
        encodingPoints = in.readString();
        segmentIndex = in.readString();
        segmentKM = in.readString();
        segmentSport = in.readString();
        segmentHr = in.readString();
        segmentCa = in.readString();
        matchedSegments = in.readInt();
        threedWorkout = in.readString();
        // Booleans travel as a single byte, non-zero meaning true.
        isExport = in.readByte() != 0;
        cadence = in.readInt();
        heartrate = in.readInt();
        calorie = in.readInt();
        step = in.readInt();
        points = in.readDouble();
        maxAltitude = in.readDouble();
        likeCount = in.readInt();
        commentCount = in.readInt();
        isValid = in.readByte() != 0;
        poi = in.readString();
        category = in.readInt();
        mergeRecord = in.readString();
        powerSource = in.readInt();
        maxPower = in.readDouble();
        avgPower = in.readDouble();
        powerNP = in.readDouble();
        powerIF = in.readDouble();
        powerVI = in.readDouble();
        powerTSS = in.readDouble();
        powerFTP = in.readDouble();

        description = in.readString();
        isLike = in.readInt();
        user = in.readParcelable(ServerUser.class.getClassLoader());
        // A list written as null by writeTypedList comes back as null here, not as an empty list.
        trackSegments = in.createTypedArrayList(TrackSegment.CREATOR);
        pointCounts = in.readLong();
        mapHidden = in.readInt();
        mapId = in.readInt();
    }

    /**
     * Copies a Workout's summary, including its local id, so the new object addresses the same id
     * for its trackpoint_other queries. Power metrics, maximum altitude, matched segment count,
     * map settings, server user and track segments are not set here and keep their field defaults.
     */
    public static WorkoutOther from(Workout workout) {
        WorkoutOther other = new WorkoutOther();
        other.setId(workout.getId());
        other.setServerId(workout.getServerId());
        other.setSport(workout.getSport());
        other.setStartTime(workout.getStartTime());
        other.setEndTime(workout.getEndTime());
        other.setDistance(workout.getDistance());
        other.setUserId(workout.getUserId());
        other.setDuration(workout.getDuration());
        other.setTitle(workout.getTitle());
        other.setMinGrade(workout.getMinGrade());
        other.setMaxGrade(workout.getMaxGrade());
        other.setElevationGain(workout.getElevationGain());
        other.setElevationLoss(workout.getElevationLoss());
        other.setUpDistance(workout.getUpDistance());
        other.setUpDuration(workout.getUpDuration());
        other.setDownDistance(workout.getDownDistance());
        other.setDownDuration(workout.getDownDuration());
        other.setFlatDistance(workout.getFlatDistance());
        other.setFlatDuration(workout.getFlatDuration());
        other.setUuid(workout.getUuid());
        other.setAvgSpeed(workout.getAvgSpeed());
        other.setMaxSpeed(workout.getMaxSpeed());
        other.setAvgCadence(workout.getAvgCadence());
        other.setMaxCadence(workout.getMaxCadence());
        other.setAvgHeartrate(workout.getAvgHeartrate());
        other.setMaxHeartrate(workout.getMaxHeartrate());
        other.setStartCadence(workout.getStartCadence());
        other.setEndCadence(workout.getEndCadence());
        other.setStartWheel(workout.getStartWheel());
        other.setEndWheel(workout.getEndWheel());
        other.setMaxWheelRevolution(workout.getMaxWheelRevolution());
        other.setLocSource(workout.getLocSource());
        other.setHeartSource(workout.getHeartSource());
        other.setCadenceSource(workout.getCadenceSource());
        other.setEncodingPoints(workout.getEncodingPoints());
        other.setSegmentCa(workout.getSegmentCa());
        other.setSegmentHr(workout.getSegmentHr());
        other.setSegmentIndex(workout.getSegmentIndex());
        other.setSegmentKM(workout.getSegmentKM());
        other.setSegmentSport(workout.getSegmentSport());
        other.setThreedWorkout(workout.getThreedWorkout());
        other.setIsExport(workout.isExport());
        other.setCadence(workout.getCadence());
        other.setHeartrate(workout.getHeartrate());
        other.setCalorie(workout.getCalorie());
        other.setStep(workout.getStep());
        // points receives the Workout's integer credits value, so any fraction that value lacks is
        // not restored here.
        other.setPoints(workout.getCreditsInt());
        other.setCommentCount(workout.getCommentCount());
        other.setLikeCount(workout.getLikeCount());
        // Workout exposes a boolean, stored here as 1 or 0.
        other.setIsLike(workout.isLike() ? 1 : 0);
        other.setValid(workout.isValid());
        other.setPoi(workout.getPoi());
        other.setCategory(workout.getCategory());
        other.setMergeRecord(workout.getMergeRecord());

        other.setDescription(workout.getDescription());

        return other;
    }

    public Workout to() {
        String json = JSON.toJSONString(this);
        Workout workout = JSON.parseObject(json, Workout.class);
        return workout;
    }

    @Override
    public WorkoutOther clone() {
        WorkoutOther other = null;

        try {
            other = (WorkoutOther) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }

        return other;
    }

    /**
     * 获取分段终点的轨迹点
     */
    public ITrackPoint getSegmentDestination(TrackSegment segment) {
        if (segment == null) {
            return null;
        }
        // Maps the segment's end index to a row offset by (end - 1) / 2 with integer division. For
        // example, end 201 gives offset 100, the 101st point by time; end 0 gives (-1) / 2, which
        // Java truncates to 0.
        int end = segment.getEnd();
        SQLiteDatabase db = SugarDatabase.getSugarDb().getDB();
        Cursor cursor = db.rawQuery("SELECT " + COLUMNS_FOR_MAP +
                " FROM trackpoint_other WHERE workout_id = ? order by time asc limit?,1", new String[]{String.valueOf(this.getId()), String.valueOf((end - 1) / 2)});

        TrackPointOther trackPoint = null;
        // With no row at that offset the method returns null; only id and position are filled,
        // while the time column is selected but not read.
        if (cursor.moveToFirst()) {
            trackPoint = new TrackPointOther();
            trackPoint.setId(cursor.getLong(0));
            trackPoint.setLatitude(cursor.getDouble(1));
            trackPoint.setLongitude(cursor.getDouble(2));
            trackPoint.setAltitude(cursor.getDouble(3));
        }

        cursor.close();
        return trackPoint;
    }

    public static WorkoutOther getByServerId(long serverId) {
        // Returns the first match when several rows share the server id, and null when none do.
        List<WorkoutOther> workouts = WorkoutOther.find(WorkoutOther.class, "server_id = ?", String.valueOf(serverId));
        if (workouts.size() > 0) {
            return workouts.get(0);
        } else {
            return null;
        }
    }

    @Override
    public List<ITrackPoint> getByWorkout() {
        // Loads full TrackPointOther rows ordered by time; they are copied into a new list only to
        // widen the element type to ITrackPoint.
        List<TrackPointOther> trackPoints = TrackPointOther.find(TrackPointOther.class, "workout_id=? order by time asc", this.getId().toString());
        List<ITrackPoint> list = new ArrayList<>(trackPoints.size());
        list.addAll(trackPoints);
        return list;
    }

    @Override
    public List<ITrackPoint> getByWorkoutForMap() {
        // Sort type 1 falls into the order-by-time branch.
        return getByWorkoutForMap(1);
    }

    @Override
    public List<ITrackPoint> getByWorkoutForWatermark() {
        // Uses the same time-ordered, coordinate-filtered points as the map.
        return getByWorkoutForMap(1);
    }

    /**
     * The sort column is chosen from two fixed literals, so the concatenated ORDER BY never
     * contains caller text.
     */
    @Override
    public List<ITrackPoint> getByWorkoutForMap(int sortType) {
        SQLiteDatabase db = SugarDatabase.getSugarDb().getDB();
        List<ITrackPoint> list = new LinkedList<>();
        // sort type 2 orders by wheel revolutions, anything else by time
        String sortColumn = sortType == 2 ? "sum_wheel" : "time";
        Cursor cursor = db.rawQuery("SELECT " + COLUMNS_FOR_MAP +" FROM trackpoint_other WHERE workout_id = ? order by " + sortColumn + " asc", new String[]{String.valueOf(this.getId())});
        while (cursor.moveToNext()) {
            TrackPointOther trackPoint = new TrackPointOther();
            trackPoint.setId(cursor.getLong(0));
            trackPoint.setLatitude(cursor.getDouble(1));
            trackPoint.setLongitude(cursor.getDouble(2));
            trackPoint.setAltitude(cursor.getDouble(3));

            // Points whose coordinates AppUtils.isValidCoordinate rejects are dropped, so the
            // result can be shorter than the stored count and even empty.
            if (AppUtils.isValidCoordinate(trackPoint.getLatitude(), trackPoint.getLongitude()))
                list.add(trackPoint);
        }
        cursor.close();
        return list;
    }

    /**
     * Bounds are exclusive, so points exactly at startTime or endTime are left out. When more than
     * sampleSize points match, every step-th id is kept instead; sampleSize must then be positive,
     * because zero would divide by zero.
     */
    @Override
    public List<ITrackPoint> getByWorkoutForStartEndTimeSample(long startTime, long endTime, int sortType, int sampleSize) {
        SQLiteDatabase db = SugarDatabase.getSugarDb().getDB();
        List<ITrackPoint> list = new LinkedList<>();

        String sortColumn = sortType == 2 ? "sum_wheel" : "time";
        String sql = "SELECT " + COLUMNS_FOR_MAP +" FROM trackpoint_other WHERE workout_id = ? AND time > ? AND time < ? order by " + sortColumn + " asc";

        Cursor tempCursor = db.rawQuery(sql, new String[] {String.valueOf(this.getId()), String.valueOf(startTime), String.valueOf(endTime)});
        int count = tempCursor.getCount();

        if (count == 0) {
            // retry with the times narrowed to int
            startTime = (int)startTime;
            endTime = (int)endTime;

            tempCursor.close();
            tempCursor = db.rawQuery(sql, new String[] {String.valueOf(this.getId()), String.valueOf(startTime), String.valueOf(endTime)});
            count = tempCursor.getCount();
        }

        Cursor cursor = null;
        if (count > sampleSize) {
            // Rounds count / sampleSize up. For example, 1000 points with sampleSize 300 give step
            // 999 / 300 + 1 = 4, and the id % 4 = 0 filter keeps roughly 250 points, assuming ids
            // are spread evenly across the range.
            int step = (count - 1) / sampleSize + 1;
            // The counting cursor is closed before the sampled query replaces it; in the else
            // branch it is reused directly and closed after the loop.
            tempCursor.close();

            sql = "SELECT " + COLUMNS_FOR_MAP +" FROM trackpoint_other WHERE workout_id = ? AND time > ? AND time < ? AND id % ? = 0 order by " + sortColumn + " asc";
            cursor = db.rawQuery(sql, new String[] {String.valueOf(this.getId()), String.valueOf(startTime), String.valueOf(endTime), String.valueOf(step)});
        } else {
            cursor = tempCursor;
        }

        while (cursor.moveToNext()) {
            TrackPointOther trackPoint = new TrackPointOther();
            trackPoint.setId(cursor.getLong(0));
            trackPoint.setLatitude(cursor.getDouble(1));
            trackPoint.setLongitude(cursor.getDouble(2));
            trackPoint.setAltitude(cursor.getDouble(3));
            // Only this query reads the time column at index 4.
            trackPoint.setTime(cursor.getLong(4));
            if (AppUtils.isValidCoordinate(trackPoint.getLatitude(), trackPoint.getLongitude())) {
                list.add(trackPoint);
            }
        }
        cursor.close();
        return list;
    }

    @Override
    public List<ITrackPoint> getTrackPointsForChart() {
        // An empty condition returns every point of the workout.
        return getTrackPointsForChart("");
    }

    /**
     * orCondition is appended directly to the WHERE clause and must begin with a connector such as
     * " and ". The query has no ORDER BY, so rows come back in SQLite's own order, and no
     * coordinate filtering is applied.
     */
    public List<ITrackPoint> getTrackPointsForChart(String orCondition) {
        SQLiteDatabase db = SugarDatabase.getSugarDb().getDB();
        List<ITrackPoint> list = new LinkedList<>();
        Cursor cursor = db.rawQuery("SELECT " + COLUMNS_FOR_CHART + " FROM trackpoint_other WHERE workout_id = ?" + orCondition, new String[]{String.valueOf(this.getId())});

        while (cursor.moveToNext()) {
            TrackPointOther trackPoint = new TrackPointOther();
            trackPoint.setId(cursor.getLong(0));
            trackPoint.setAltitude(cursor.getDouble(1));
            trackPoint.setSpeed(cursor.getFloat(2));
            trackPoint.setCadence(cursor.getInt(3));
            trackPoint.setHeartrate(cursor.getInt(4));
            trackPoint.setPower(cursor.getDouble(5));
            trackPoint.setLatitude(cursor.getDouble(6));
            trackPoint.setLongitude(cursor.getDouble(7));

            list.add(trackPoint);
        }
        cursor.close();
        return list;
    }

    @Override
    public List<ITrackPoint> getTrackPointsForChartAbove0Speed() {
        // Keeps only points with positive speed.
        return getTrackPointsForChart(" and speed > 0");
    }

    @Override
    public List<ITrackPoint> getTrackPointsForChartAbove30Heartrate() {
        // Heart rates of 30 or below are left out of this chart data.
        return getTrackPointsForChart(" and heartrate > 30");
    }

    @Override
    public long getCountByWorkout() {
        // Counts every stored point of this workout, including those with invalid coordinates that
        // the map queries drop.
        return Select.from(TrackPointOther.class).where("workout_id = ? ", new String[]{String.valueOf(this.getId())}).count();
    }

    @Override
    public long getPointCounts() {
        // Counts only on the first call or after a negative value is set; a count of 0 is cached
        // like any other.
        if (pointCounts < 0) {
            pointCounts = getCountByWorkout();
        }
        return pointCounts;
    }

    /**
     * A negative value forces the next getPointCounts call to query again.
     */
    public void setPointCounts(long pointCounts) {
        this.pointCounts = pointCounts;
    }

    @Override
    public long getHeartrateCountByWorkout() {
        return Select.from(TrackPointOther.class).where("workout_id = ? and heartrate > 0",
                new String[]{String.valueOf(this.getId())}).count();
    }

    @Override
    public long getPowerCountByWorkout() {
        return Select.from(TrackPointOther.class).where("workout_id = ? and power > 0",
                new String[]{String.valueOf(this.getId())}).count();
    }


    @Override
    public long getCadenceCountByWorkout() {
        return Select.from(TrackPointOther.class).where("workout_id = ? and cadence > 0", new String[]{String.valueOf(this.getId())}).count();
    }

    @Override
    public long getCountInHeartrateSection(int startHeartrate, int endHeartrate) {
        if (startHeartrate < 0) {
            startHeartrate = 0;
        }
        if (endHeartrate < 0) {
            return Select.from(TrackPointOther.class).where("workout_id = ? and heartrate > ?",
                    new String[]{String.valueOf(this.getId()), String.valueOf(startHeartrate)}).count();
        } else {
            return Select.from(TrackPointOther.class).where("workout_id = ? and heartrate > ? and heartrate <= ?",
                    new String[]{String.valueOf(this.getId()), String.valueOf(startHeartrate), String.valueOf(endHeartrate)}).count();
        }
    }

    @Override
    public long getCountInPowerSection(int startPower, int endPower) {
        if (startPower < 0) {
            startPower = 0;
        }
        if (endPower < 0) {
            return Select.from(TrackPointOther.class).where("workout_id = ? and power > ?",
                    new String[]{String.valueOf(this.getId()), String.valueOf(startPower)}).count();
        } else {
            return Select.from(TrackPointOther.class).where("workout_id = ? and power > ? and power <= ?",
                    new String[]{String.valueOf(this.getId()), String.valueOf(startPower), String.valueOf(endPower)}).count();
        }
    }


    @Override
    public long getCountInCadenceSection(int startCadence, int endCadence) {
        if (startCadence < 0) {
            startCadence = 0;
        }
        if (endCadence < 0) {
            return Select.from(TrackPointOther.class).where("workout_id = ? and cadence > ?", new String[]{String.valueOf(this.getId()), String.valueOf(startCadence)}).count();
        } else {
            return Select.from(TrackPointOther.class).where("workout_id = ? and cadence > ? and cadence <= ?", new String[]{String.valueOf(this.getId()), String.valueOf(startCadence), String.valueOf(endCadence)}).count();
        }
    }

    @Override
    public long getCadenceSumByWorkout() {
        SQLiteDatabase db = SugarDatabase.getSugarDb().getDB();
        // SUM over the workout's points; the single result row is read with getInt and widened to
        // long.
        Cursor cursor = db.rawQuery("select sum(cadence) from trackpoint_other where workout_id = ?", new String[]{String.valueOf(this.getId())});
        long count = 0;
        if (cursor.moveToFirst()) {
            count = cursor.getInt(0);
        }
        cursor.close();
        return count;
    }

    @Override
    public WorkoutExtraInfo getWorkoutExtraInfo() {
        SQLiteDatabase db = SugarDatabase.getSugarDb().getDB();
        // An aggregate query without GROUP BY always returns exactly one row, so extraInfo is
        // created even when the workout has no points, holding whatever the cursor reads for the
        // NULL aggregates.
        Cursor cursor = db.rawQuery("select MAX(speed) as max_speed, MIN(altitude) as min_altitude, MAX(altitude) as max_altitude, MAX(power) as max_power, AVG(power) as avg_power from trackpoint_other where workout_id = ?", new String[]{String.valueOf(this.getId())});
        WorkoutExtraInfo extraInfo = null;
        if (cursor.moveToFirst()){
            extraInfo = new WorkoutExtraInfo();
            extraInfo.setMaxSpeed(cursor.getDouble(cursor.getColumnIndex("max_speed")));
            extraInfo.setMaxAltitude(cursor.getDouble(cursor.getColumnIndex("max_altitude")));
            extraInfo.setMinAltitude(cursor.getDouble(cursor.getColumnIndex("min_altitude")));
            extraInfo.setMaxPower(cursor.getDouble(cursor.getColumnIndex("max_power")));
            extraInfo.setAvgPower(cursor.getDouble(cursor.getColumnIndex("avg_power")));
            // These stored power fields replace the max and average just read from the points, so
            // the result reports the record's own power figures.
            extraInfo.setMaxPower( maxPower);
            extraInfo.setAvgPower( avgPower);
        }
        cursor.close();
        return extraInfo;
    }

    public WorkoutExtraInfo getWorkoutExtraInfo(int offset, int endPosition) {
        // endPosition is inclusive. For example, offset 10 and endPosition 19 give limit 10, rows
        // 10 to 19. If endPosition is offset - 2 the limit is -1, which SQLite treats as no limit.
        int limit = endPosition - offset + 1;
        SQLiteDatabase db = SugarDatabase.getSugarDb().getDB();
        // The subquery has no ORDER BY, so row positions follow SQLite's row order rather than an
        // explicit sort.
        Cursor cursor = db.rawQuery("select MAX(speed) as max_speed, MIN(altitude) as min_altitude, MAX(altitude) as max_altitude from (select * from trackpoint_other where workout_id = ? limit ?,?)", new String[]{String.valueOf(this.getId()), String.valueOf(offset), String.valueOf(limit)});
        WorkoutExtraInfo extraInfo = null;
        if (cursor.moveToFirst()){
            extraInfo = new WorkoutExtraInfo();
            extraInfo.setMaxSpeed(cursor.getDouble(cursor.getColumnIndex("max_speed")));
            extraInfo.setMaxAltitude(cursor.getDouble(cursor.getColumnIndex("max_altitude")));
            extraInfo.setMinAltitude(cursor.getDouble(cursor.getColumnIndex("min_altitude")));
        }
        cursor.close();
        return extraInfo;
    }

    /**
     * Recomputes max and average cadence and heart rate over the inclusive row range
     * offset..endPosition. It changes only the in-memory fields; nothing is saved here, so a
     * caller must save the record to keep them.
     */
    public void resetLimitValues(int offset, int endPosition) {
        int limit = endPosition - offset + 1;
        SQLiteDatabase db = SugarDatabase.getSugarDb().getDB();
        Cursor cursor = db.rawQuery("select MAX(cadence) as max_cadence, AVG(cadence) as avg_cadence, MAX(heartrate) as max_heartrate," +
                " AVG(heartrate) as avg_heartrate from (select * from trackpoint_other where workout_id = ? limit ?,?)",
                new String[]{String.valueOf(this.getId()), String.valueOf(offset), String.valueOf(limit)});
        if (cursor.moveToFirst()) {
            maxCadence = cursor.getInt(cursor.getColumnIndex("max_cadence"));
            // Averages are read with getInt, so fractional results lose their fraction.
            avgCadence = cursor.getInt(cursor.getColumnIndex("avg_cadence"));
            maxHeartrate = cursor.getInt(cursor.getColumnIndex("max_heartrate"));
            avgHeartrate = cursor.getInt(cursor.getColumnIndex("avg_heartrate"));
        }
        cursor.close();
    }

    /**
     * Android uses this creator to rebuild instances through the Parcel constructor.
     */
    public static final Parcelable.Creator<WorkoutOther> CREATOR = new Parcelable.Creator<WorkoutOther>() {
        @Override
        public WorkoutOther createFromParcel(Parcel in) {
            return new WorkoutOther(in);
        }

        @Override
        public WorkoutOther[] newArray(int size) {
            return new WorkoutOther[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public int getSport() {
        return sport;
    }

    public void setSport(int sport) {
        this.sport = sport;
    }

    @Override
    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    @Override
    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    @Override
    public double getDistance() {
        return distance;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    @Override
    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    @Override
    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    @Override
    public long getServerId() {
        return serverId;
    }

    public void setServerId(long serverId) {
        this.serverId = serverId;
    }

    @Override
    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public int getMinGrade() {
        return minGrade;
    }

    public void setMinGrade(int minGrade) {
        this.minGrade = minGrade;
    }

    @Override
    public int getMaxGrade() {
        return maxGrade;
    }

    public void setMaxGrade(int maxGrade) {
        this.maxGrade = maxGrade;
    }

    @Override
    public float getElevationGain() {
        return elevationGain;
    }

    public void setElevationGain(float elevationGain) {
        this.elevationGain = elevationGain;
    }

    @Override
    public float getElevationLoss() {
        return elevationLoss;
    }

    public void setElevationLoss(float elevationLoss) {
        this.elevationLoss = elevationLoss;
    }

    @Override
    public double getUpDistance() {
        return upDistance;
    }

    public void setUpDistance(double upDistance) {
        this.upDistance = upDistance;
    }

    @Override
    public long getUpDuration() {
        return upDuration;
    }

    public void setUpDuration(long upDuration) {
        this.upDuration = upDuration;
    }

    @Override
    public double getDownDistance() {
        return downDistance;
    }

    public void setDownDistance(double downDistance) {
        this.downDistance = downDistance;
    }

    @Override
    public long getDownDuration() {
        return downDuration;
    }

    public void setDownDuration(long downDuration) {
        this.downDuration = downDuration;
    }

    @Override
    public double getFlatDistance() {
        return flatDistance;
    }

    public void setFlatDistance(double flatDistance) {
        this.flatDistance = flatDistance;
    }

    @Override
    public long getFlatDuration() {
        return flatDuration;
    }

    public void setFlatDuration(long flatDuration) {
        this.flatDuration = flatDuration;
    }

    @Override
    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    @Override
    public double getAvgSpeed() {
        return avgSpeed;
    }

    public void setAvgSpeed(double avgSpeed) {
        this.avgSpeed = avgSpeed;
    }

    @Override
    public double getMaxSpeed() {
        return maxSpeed;
    }

    @Override
    public void setMaxSpeed(double maxSpeed) {
        this.maxSpeed = maxSpeed;
    }

    @Override
    public int getAvgCadence() {
        return avgCadence;
    }

    public void setAvgCadence(int avgCadence) {
        this.avgCadence = avgCadence;
    }

    @Override
    public int getMaxCadence() {
        return maxCadence;
    }

    public void setMaxCadence(int maxCadence) {
        this.maxCadence = maxCadence;
    }

    @Override
    public int getAvgHeartrate() {
        return avgHeartrate;
    }

    public void setAvgHeartrate(int avgHeartrate) {
        this.avgHeartrate = avgHeartrate;
    }

    @Override
    public int getMaxHeartrate() {
        return maxHeartrate;
    }

    public void setMaxHeartrate(int maxHeartrate) {
        this.maxHeartrate = maxHeartrate;
    }

    @Override
    public int getStartCadence() {
        return startCadence;
    }

    public void setStartCadence(int startCadence) {
        this.startCadence = startCadence;
    }

    @Override
    public int getEndCadence() {
        return endCadence;
    }

    public void setEndCadence(int endCadence) {
        this.endCadence = endCadence;
    }

    @Override
    public int getStartWheel() {
        return startWheel;
    }

    public void setStartWheel(int startWheel) {
        this.startWheel = startWheel;
    }

    @Override
    public int getEndWheel() {
        return endWheel;
    }

    public void setEndWheel(int endWheel) {
        this.endWheel = endWheel;
    }

    @Override
    public int getMaxWheelRevolution() {
        return maxWheelRevolution;
    }

    public void setMaxWheelRevolution(int maxWheelRevolution) {
        this.maxWheelRevolution = maxWheelRevolution;
    }

    @Override
    public int getLocSource() {
        return locSource;
    }

    public void setLocSource(int locSource) {
        this.locSource = locSource;
    }

    @Override
    public int getHeartSource() {
        return heartSource;
    }

    public void setHeartSource(int heartSource) {
        this.heartSource = heartSource;
    }

    @Override
    public int getCadenceSource() {
        return cadenceSource;
    }

    public void setCadenceSource(int cadenceSource) {
        this.cadenceSource = cadenceSource;
    }

    @Override
    public String getEncodingPoints() {
        return encodingPoints;
    }

    public void setEncodingPoints(String encodingPoints) {
        this.encodingPoints = encodingPoints;
    }

    @Override
    public String getSegmentIndex() {
        return segmentIndex;
    }

    public void setSegmentIndex(String segmentIndex) {
        this.segmentIndex = segmentIndex;
    }

    @Override
    public String getSegmentKM() {
        return segmentKM;
    }

    public void setSegmentKM(String segmentKM) {
        this.segmentKM = segmentKM;
    }

    @Override
    public String getSegmentSport() {
        return segmentSport;
    }

    public void setSegmentSport(String segmentSport) {
        this.segmentSport = segmentSport;
    }

    @Override
    public String getSegmentHr() {
        return segmentHr;
    }

    @Override
    public void setSegmentHr(String segmentHr) {
        this.segmentHr = segmentHr;
    }
    @Override
    public String getSegmentCa() {
        return segmentCa;
    }

    @Override
    public void setSegmentCa(String segmentCa) {
        this.segmentCa = segmentCa;
    }

    @Override
    public int getCadence() {
        return cadence;
    }

    @Override
    public void setCadence(int cadence) {
        this.cadence = cadence;
    }

    @Override
    public int getHeartrate() {
        return heartrate;
    }

    public void setHeartrate(int heartrate) {
        this.heartrate = heartrate;
    }

    @Override
    public int getCalorie() {
        return calorie;
    }

    public void setCalorie(int calorie) {
        this.calorie = calorie;
    }

    @Override
    public int getStep() {
        return step;
    }

    public void setStep(int step) {
        this.step = step;
    }

    public double getPoints() {
        return points;
    }

    public void setPoints(double points) {
        this.points = points;
    }

    @Override
    public boolean isValid() {
        return isValid;
    }

    public void setValid(boolean valid) {
        isValid = valid;
    }

    @Override
    public String getPoi() {
        return poi;
    }

    public void setPoi(String poi) {
        this.poi = poi;
    }

    @Override
    public int getCategory() {
        return category;
    }

    public void setCategory(int category) {
        this.category = category;
    }

    @Override
    public String getMergeRecord() {
        return mergeRecord;
    }

    public void setMergeRecord(String mergeRecord) {
        this.mergeRecord = mergeRecord;
    }

    @Override
    public int getPowerSource() {
        return powerSource;
    }

    public void setPowerSource(int powerSource) {
        this.powerSource = powerSource;
    }

    public double getMaxPower() {
        return maxPower;
    }

    public void setMaxPower(double maxPower) {
        this.maxPower = maxPower;
    }

    public double getAvgPower() {
        return avgPower;
    }

    public void setAvgPower(double avgPower) {
        this.avgPower = avgPower;
    }

    @Override
    public double getPowerNP() {
        return powerNP;
    }

    public void setPowerNP(double powerNP) {
        this.powerNP = powerNP;
    }

    @Override
    public double getPowerIF() {
        return powerIF;
    }

    public void setPowerIF(double powerIF) {
        this.powerIF = powerIF;
    }

    @Override
    public double getPowerVI() {
        return powerVI;
    }

    public void setPowerVI(double powerVI) {
        this.powerVI = powerVI;
    }

    @Override
    public double getPowerTSS() {
        return powerTSS;
    }

    public void setPowerTSS(double powerTSS) {
        this.powerTSS = powerTSS;
    }

    @Override
    public double getPowerFTP() {
        return powerFTP;
    }

    public void setPowerFTP(double powerFTP) {
        this.powerFTP = powerFTP;
    }

    @Override
    public String getDescription() {
        return description;
    }

    @Override
    public int getLikeCount() {
        return likeCount;
    }

    @Override
    public void setLikeCount(int likeCount) {
        this.likeCount = likeCount;
    }

    @Override
    public int getCommentCount() {
        return commentCount;
    }

    @Override
    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
    }


    @Override
    public boolean hasMatchedSegment() {
        // True when the stored count is positive or the server sent a non-empty segment list;
        // either source alone is enough.
        return matchedSegments > 0 || (trackSegments != null && trackSegments.size() > 0);
    }

    public void setMatchedSegments(int matchedSegments) {
        this.matchedSegments = matchedSegments;
    }


    @Override
    public String getThreedWorkout() {
        return threedWorkout;
    }

    @Override
    public void setThreedWorkout(String threedWorkout) {
        this.threedWorkout = threedWorkout;
    }

    @Override
    public boolean isThreedWorkout() {
        // A null or empty string both count as not three-dimensional.
        return !TextUtils.isEmpty(threedWorkout);
    }

    @Override
    public boolean isExport() {
        return isExport;
    }

    public void setIsExport(boolean export) {
        isExport = export;
    }

    @Override
    public int getCreditsInt(){
        // Math.round rounds halves up, so 2.5 gives 3 and -2.5 gives -2, before narrowing to int.
        return (int)Math.round(points);
    }

    @Override
    public int getMapId() {
        return mapId;
    }

    @Override
    public Enums.UploadStatus getUploadStatus() {
        // Always reports Uploaded, whatever the record's contents.
        return Enums.UploadStatus.Uploaded;
    }

    @Override
    public void setMapId(int mapId) {
        this.mapId = mapId;
    }


    @Override
    public void checkPacePoint() {
        // Pace points already saved for this uuid are never rebuilt, so repeated calls do not
        // duplicate them.
        if (WorkoutDatabaseHelper.countPacePoint(uuid) > 0) {
            return;
        }
        if (TextUtils.isEmpty(segmentKM)) {
            return;
        }
        try {
            savePacePoint();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * Parses segmentKM as a JSON array of objects, builds one PacePoint per element from it and
     * this workout, and saves them all in one call. It does not check for existing pace points, so
     * calling it directly can save duplicates; checkPacePoint does that check first.
     */
    public void savePacePoint() throws JSONException {
        if(TextUtils.isEmpty(segmentKM)){
            return;
        }

        // Throws JSONException when the text is not an array or any element is not an object,
        // before anything is saved.
        JSONArray segmentJson = new JSONArray(segmentKM);
        ArrayList<PacePoint> pacePoints = new ArrayList<PacePoint>(segmentJson.length());
        for(int i = 0; i < segmentJson.length(); i++){
            JSONObject jsonObject = segmentJson.getJSONObject(i);
            pacePoints.add( new PacePoint(jsonObject, this));
        }
        WorkoutDatabaseHelper.savePacePoints(pacePoints);
    }


    public void setDescription(String description) {
        this.description = description;
    }

    @Override
    public List<TrackSegment> getTrackSegments() {
        return trackSegments;
    }

    @Override
    public void setIsLike(boolean like) {
        // Stored as 1 or 0 to match the integer form used by the Parcel and JSON.
        isLike = like ? 1: 0;
    }

    public void setTrackSegments(List<TrackSegment> segmentWorkoutList) {
        this.trackSegments = segmentWorkoutList;
    }

    @Override
    public boolean isLike() {
        // Any positive value counts as liked, not only 1.
        return isLike > 0;
    }

    /**
     * Accepts the raw integer, so values other than 0 and 1 are kept as given.
     */
    public void setIsLike(int like) {
        isLike = like;
    }

    public ServerUser getUser() {
        return user;
    }

    public void setUser(ServerUser user) {
        this.user = user;
    }

    public double getMaxAltitude() {
        return maxAltitude;
    }

    public void setMaxAltitude(double maxAltitude) {
        this.maxAltitude = maxAltitude;
    }

    @Override
    public int getMapHidden() {
        return mapHidden;
    }

    public void setMapHidden(int mapHidden) {
        this.mapHidden = mapHidden;
    }

    /**
     * Writes fields in the exact order the Parcel constructor reads them, and the two must be kept
     * in step. The Sugar id is not part of this sequence.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(sport);
        dest.writeLong(startTime);
        dest.writeLong(endTime);
        dest.writeDouble(distance);
        dest.writeLong(duration);
        dest.writeLong(userId);
        dest.writeLong(serverId);
        dest.writeString(title);
        dest.writeInt(minGrade);
        dest.writeInt(maxGrade);
        dest.writeFloat(elevationGain);
        dest.writeFloat(elevationLoss);
        dest.writeDouble(upDistance);
        dest.writeLong(upDuration);
        dest.writeDouble(downDistance);
        dest.writeLong(downDuration);
        dest.writeDouble(flatDistance);
        dest.writeLong(flatDuration);
        dest.writeString(uuid);
        dest.writeDouble(avgSpeed);
        dest.writeDouble(maxSpeed);
        dest.writeInt(avgCadence);
        dest.writeInt(maxCadence);
        dest.writeInt(avgHeartrate);
        dest.writeInt(maxHeartrate);
        dest.writeInt(startCadence);
        dest.writeInt(endCadence);
        dest.writeInt(startWheel);
        dest.writeInt(endWheel);
        dest.writeInt(maxWheelRevolution);
        dest.writeInt(locSource);
        dest.writeInt(heartSource);
        dest.writeInt(cadenceSource);
        dest.writeString(encodingPoints);
        dest.writeString(segmentIndex);
        dest.writeString(segmentKM);
        dest.writeString(segmentSport);
        dest.writeString(segmentHr);
        dest.writeString(segmentCa);
        dest.writeInt(matchedSegments);
        dest.writeString(threedWorkout);
        dest.writeByte((byte) (isExport ? 1 : 0));
        dest.writeInt(cadence);
        dest.writeInt(heartrate);
        dest.writeInt(calorie);
        dest.writeInt(step);
        dest.writeDouble(points);
        dest.writeDouble(maxAltitude);
        dest.writeInt(likeCount);
        dest.writeInt(commentCount);
        dest.writeByte((byte) (isValid ? 1 : 0));
        dest.writeString(poi);
        dest.writeInt(category);
        dest.writeString(mergeRecord);
        dest.writeInt(powerSource);
        dest.writeDouble(maxPower);
        dest.writeDouble(avgPower);
        dest.writeDouble(powerNP);
        dest.writeDouble(powerIF);
        dest.writeDouble(powerVI);
        dest.writeDouble(powerTSS);
        dest.writeDouble(powerFTP);

        dest.writeString(description);

        dest.writeInt(isLike);
        dest.writeParcelable(user, flags);
        // A null list is written as a marker that createTypedArrayList turns back into null.
        dest.writeTypedList(trackSegments);
        // Carries the cached count, including -1 when no count has been taken yet.
        dest.writeLong(pointCounts);
        dest.writeInt(mapHidden);
        dest.writeInt(mapId);
    }
}
