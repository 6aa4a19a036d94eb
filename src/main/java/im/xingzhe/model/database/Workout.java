/*
 * Holds one workout as a Sugar ORM record of the workout table and moves it between four forms: a
 * server JSON object (read by the JSONObject constructor), SQLite rows (written by
 * toContentValues, read by parseCursor and getByKeyword), Android Parcels (writeToParcel paired
 * with the Parcel constructor and CREATOR) and plain field access. Static finders run Sugar Select
 * queries or raw SQL on the shared Sugar database, and every per-user query also matches rows
 * whose user_id is 0. Per-workout helpers pass this record's id or uuid to Trackpoint, Segment,
 * PacePoint and WorkoutDatabaseHelper, so their results depend on the record having been saved.
 * The static db handle is reassigned by each raw-SQL method just before use and is shared by all
 * instances.
 */
package im.xingzhe.model.database;

import im.xingzhe.model.SugarDatabase;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.orm.SugarDb;
import com.orm.SugarRecord;
import com.orm.dsl.Ignore;
import com.orm.dsl.Table;
import com.orm.query.Select;

import im.xingzhe.model.WorkoutDatabaseHelper;
import im.xingzhe.model.json.ServerUser;
import im.xingzhe.model.json.TrackSegment;
import im.xingzhe.model.json.WorkoutExtraInfo;
import im.xingzhe.util.BikeLogger;
import im.xingzhe.util.CalorieUtils;
import im.xingzhe.util.Enums;
import im.xingzhe.util.JsonUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Desc: 锻炼记录
 * <p/>
 */

@Table(name = "workout")
public class Workout extends SugarRecord implements Parcelable, IWorkout, Serializable, Cloneable {
    private static final String TAG = "Workout=======";

    /**
     * Sport codes kept in the sport field and passed to CalorieUtils.calcCaloriesByLevel by
     * getCalorie. The JSON constructor copies the server's "sport" integer unchanged, so no
     * constant exists for 7 and any other number passes through without a check.
     */
    public static final int TYPE_OTHER = 0;
    public static final int TYPE_WALKING = 1;
    public static final int TYPE_RUNNING = 2;
    public static final int TYPE_CYCLING = 3;
    public static final int TYPE_HIKING = 4;
    public static final int TYPE_SWIMMING = 5;
    public static final int TYPE_SKIING = 6;
    public static final int TYPE_TRAINING = 8;

    /**
     * Values for workStatus; written in decimal, the paused and stopped codes are 18 and 32, the
     * numbers used in the comment on the workStatus field. getLastExceptionWorkout treats only
     * STATUS_STOPED as finished, so every other value, STATUS_UNSTART included, counts as an
     * unfinished workout.
     */
    public static final int STATUS_UNSTART = 0;
    public static final int STATUS_PAUSED = 0x12;
    public static final int STATUS_STOPED = 0x20;
    public static final int STATUS_GPS_SEARCHING = 16;
    public static final int STATUS_WORKING = 17;

    /**
     * Codes for locSource. All three constructors preset locSource to 1, which is
     * LOCATION_SOURCE_PHONE; getLastByUser keeps only rows with that value and
     * getUnuploadCountByUser leaves out rows whose loc_source is 2. Both constants are
     * concatenated straight into the SQL text rather than bound as parameters.
     */
    public static final int LOCATION_SOURCE_OTHER = -1;
    public static final int LOCATION_SOURCE_NONE = 0;
    public static final int LOCATION_SOURCE_PHONE = 1;
    public static final int LOCATION_SOURCE_BICI = 2;
    public static final int LOCATION_SOURCE_IGPS = 3;
    public static final int LOCATION_SOURCE_BRYTON = 4;
    public static final int LOCATION_SOURCE_MAGENE = 5;
    public static final int LOCATION_SOURCE_GARMIN = 6;
    public static final int LOCATION_SOURCE_THINKRIDER = 7;
    public static final int LOCATION_SOURCE_TIC_WATCH = 8;//TIC Watch
    public static final int LOCATION_SOURCE_ANDROID_WEAR = 9;//Android Wear
    public static final int LOCATION_SOURCE_SPRINT = 10;
    public static final int LOCATION_SOURCE_DISCOVERY = 11;
    public static final int LOCATION_SOURCE_XPLOVA = 12; //xplova定位
    public static final int LOCATION_SOURCE_SUUNTO = 13; //suunto定位
    public static final int LOCATION_SOURCE_XOSS_G = 14;

    // 心率来源
    public static final int HEARTRATE_SOURCE_OTHER = -1;
    /**
     * Codes for heartSource. They are stored, parcelled and compared as plain ints; nothing in
     * this class branches on a particular value.
     */
    public static final int HEARTRATE_SOURCE_NONE = 0;
    public static final int HEARTRATE_SOURCE_BICI = 1;
    public static final int HEARTRATE_SOURCE_BLE = 2;
    public static final int HEARTRATE_SOURCE_IGPS = 3;
    public static final int HEARTRATE_SOURCE_BRYTON = 4;
    public static final int HEARTRATE_SOURCE_GARMIN = 5;
    public static final int HEARTRATE_SOURCE_THINKRIDER = 6;
    public static final int HEARTRATE_SOURCE_SPRINT = 7;

    // 步频来源
    public static final int CADENCE_SOURCE_OTHER = -1;
    /**
     * Codes for cadenceSource. Their numbering is not the same as the heart-rate list above: the
     * same device name can carry a different number in each list, so a value from one list must
     * not be stored in the other field.
     */
    public static final int CADENCE_SOURCE_NONE = 0;
    public static final int CADENCE_SOURCE_BICI = 1;
    public static final int CADENCE_SOURCE_BLE = 2;
    public static final int CADENCE_SOURCE_IGPS = 3;
    public static final int CADENCE_SOURCE_QI = 4;
    public static final int CADENCE_SOURCE_BRYTON = 5;
    public static final int CADENCE_SOURCE_MAGENE = 6;
    public static final int CADENCE_SOURCE_GARMIN = 7;
    public static final int CADENCE_SOURCE_THINKRIDER = 8;
    public static final int CADENCE_SOURCE_SPRINT = 9;

    // 功率来源
    public static final int POWER_SOURCE_QI = 1;
    /**
     * Only two powerSource codes are named; the JSON constructor copies "powerSource" from the
     * server without mapping it onto them.
     */
    public static final int POWER_SOURCE_OTHER = 100;

    private int sport;
    /**
     * Start and end times. getTodaysWorkouts compares start_time against a Calendar value in
     * milliseconds, and getLastByUser and getByKeyword sort on it, so these fields are handled as
     * epoch milliseconds.
     */
    private long startTime;
    private long endTime;
    private double distance;  // 总距离
    private long duration;  // 总时间
    private long userId;
    /**
     * Stored as 0, 1 or 2 through ParseUploadStatus. getUploadStatus maps those numbers back to
     * the enum and reads any other number, including the -1 that ParseUploadStatus returns for an
     * unknown or null status, as NotUpload.
     */
    private int uploadStatus;
    private long lastUpload;
    private long serverId;
    private String title;
    private int minGrade;
    private int maxGrade;
    private float elevationGain;  // 上升高程
    private float elevationLoss;  // 下降高程
    private double upDistance;  // 上坡距离
    private long upDuration;  // 上坡时间
    private double downDistance;  // 下坡距离
    private long downDuration;  // 下坡时间
    private double flatDistance;  // 水平距离
    private long flatDuration;  // 水平时间
    /**
     * Key that checkPacePoint and getSegmentKMSample use to find this workout's pace points, and
     * that getByUuid searches on; getByUuid returns only the first matching row.
     */
    private String uuid;
    /**
     * Kept as 0 or 1; the JSON constructor turns the server boolean "hidden" into 1 for true and 0
     * for false.
     */
    private int hidden;
    private double avgSpeed;
    private double maxSpeed;
    private double realtimeSpeed;
    private long pauseDuration;
    private int avgCadence;
    private int maxCadence;
    private int avgHeartrate;
    private int maxHeartrate;
    private int startCadence;
    private int startWheel;
    private int endCadence;
    private int endWheel;
    private int maxWheelRevolution;  // 最大轮转
    private int locSource;  // 定位来源
    private int heartSource;  // 心率来源
    private int cadenceSource;  // 步频来源
    /**
     * Filled by saveSegmentAndPoints from Trackpoint.getPolyline, or copied from the server's
     * "encoding_points" string. pointCounts beside it is set in the same method to the number of
     * stored track points.
     */
    private String encodingPoints;
    private long pointCounts;
    /**
     * Used as a flag: hasMatchedSegment reports true for any value above 0. The JSON constructor
     * first copies "is_segment" and then forces 1 when a non-empty "segments" array parses.
     */
    private int matchedSegments;
    /**
     * These segment fields are JSON text kept as strings. saveSegmentAndPoints builds segmentIndex
     * as an array of Segment.toJson objects, and savePacePoint parses segmentKM as an array of
     * objects, one per pace point.
     */
    private String segmentIndex;
    private String segmentKM;
    private String segmentSport;
    private String segmentHr;
    private String segmentCa;
    private int cadence;
    private int heartrate;
    /**
     * Read through getCalorie, which replaces any value below 1000 with a CalorieUtils estimate
     * and writes that estimate back into this field.
     */
    private int calorie;
    private int step;
    /**
     * Kept as doubles; getCreditsInt and getCreditsDvalueInt round them with Math.round when an
     * int is needed.
     */
    private double credits;
    private double creditsDvalue;
    private String avgHeatKmRate;
    private double avgHeatKm;
    private int likeCount; // 记录点赞数
    private int commentCount; // 记录评论数
    private boolean isLike; // 记录是否点赞
    private String threedWorkout;
    private boolean isExport;  // 是否已导出三维地图
    private boolean isValid;
    private String poi;
    private boolean synchronise;
    @Ignore
    private ServerUser serverUser;
    private String mapUrl;  // 本地轨迹图
    private String thumbnail;  // 服务器轨迹图
    private String description;
    private boolean fullData;  // 是否有完整数据
    private long uploadTime;  // 上传时间
    private long modifyTime;  // 修改时间
    /**
     * The JSON constructor never sets it, so a record built from server data keeps 0 until a
     * caller sets it.
     */
    private int workStatus; // 运动状态，0无状态 16搜索卫星 17开始运动一直（含暂停） 18暂停运动 32停止运动
    // 功率
    private int powerSource;
    private double maxPower;
    private double avgPower;
    // 计算功率
    private double powerNP;
    private double powerIF;
    private double powerVI;
    private double powerTSS;
    private double powerFTP;
    /**
     * canChangeType allows a sport change only while this is below 1; nothing in this class raises
     * it apart from setTypeChangeCount and the server value "sport_change_count".
     */
    private int typeChangeCount; // 运动类型改变的次数，只能修改0或1次
    private int category; // 运动类别
    private String mergeRecord;   // 合并运动的记录

    private String fitPath;
    private String equipmentInfo;

    /**
     * Not a column. Set from the "segments" JSON text by the JSON constructor or through
     * setTrackSegments, not parcelled, but part of equals and hashCode.
     */
    @Ignore
    private List<TrackSegment> trackSegments;
    @Ignore
    private float grade;  // 坡度
    /**
     * The JSON constructor copies "map_hidden"; this field and mapId travel through the Parcel,
     * while toContentValues and parseCursor leave both out.
     */
    private int mapHidden;  // 地图是否隐藏
    /**
     * Held only in memory: not parcelled and not written by toContentValues. It is part of equals
     * and hashCode, so two records with the same stored values differ when only one of them has
     * loaded points.
     */
    @Ignore
    private List<Trackpoint> trackPoints;
    private int mapId;  // 地图id

    /**
     * Same value as the literal returned by getSerialVersionUID; the two must be changed together
     * or they disagree.
     */
    private static final long serialVersionUID = 1L;
    /**
     * Twenty-three column names that getByKeyword reads by position 0 to 22; for example title is
     * ninth and read with getString(8), and is_export is last and read with getInt(22). Inserting,
     * removing or reordering a name here shifts every later read.
     */
    private static String COLUMNS_FOR_HISTORY_LIST = "id, sport, start_time, distance, duration, upload_status, uuid, server_id, title, synchronise, loc_source, calorie, "
            + "elevation_gain, " + "hidden, cadence_source, heart_source, is_valid, credits, matched_segments, threed_workout, "
            + "like_count, comment_count, is_export";  // 需要和下面getByKeyword中的列序号对应
    /**
     * Static handle shared by every instance; getByKeyword, getTrackPointForPower and
     * queryPowerAvgAndMax each reassign it from SugarDatabase right before their query instead of
     * relying on an earlier value.
     */
    private static SQLiteDatabase db;

    public static final int LEGAL_BREAK_TIME_INTERVAL = 60 * 60 * 1000;  // 1小时

    /**
     * Presets locSource to LOCATION_SOURCE_PHONE, fullData to true, and synchronise, category and
     * mapHidden to their zero values. The Parcel and JSON constructors repeat the same five
     * assignments, and parseCursor relies on these defaults for any column its cursor lacks.
     */
    public Workout(){
        locSource = 1;
        synchronise = false;
        fullData = true;
        category = 0;
        mapHidden = 0;
    }

    /**
     * Rebuilds a workout from a Parcel, reading fields in exactly the order writeToParcel writes
     * them. Adding, removing or reordering a field in one of the two methods without the other
     * shifts every later read and corrupts the result.
     */
    protected Workout(Parcel in) {
        locSource = 1;
        synchronise = false;
        fullData = true;
        category = 0;
        mapHidden = 0;
        setId(in.readLong());
        // writeToParcel encodes a null id as -1; any negative id read back is turned into null
        // here, so a record that was unsaved when parcelled stays without an id.
        if (getId() < 0)
            setId(null);
        sport = in.readInt();
        startTime = in.readLong();
        endTime = in.readLong();
        distance = in.readDouble();
        duration = in.readLong();
        userId = in.readLong();
        uploadStatus = in.readInt();
        lastUpload = in.readLong();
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
        hidden = in.readInt();
        avgSpeed = in.readDouble();
        maxSpeed = in.readDouble();
        realtimeSpeed = in.readDouble();
        pauseDuration = in.readLong();
        avgCadence = in.readInt();
        maxCadence = in.readInt();
        avgHeartrate = in.readInt();
        maxHeartrate = in.readInt();
        startCadence = in.readInt();
        startWheel = in.readInt();
        endCadence = in.readInt();
        endWheel = in.readInt();
        maxWheelRevolution = in.readInt();
        locSource = in.readInt();
        heartSource = in.readInt();
        cadenceSource = in.readInt();
        encodingPoints = in.readString();
        pointCounts = in.readLong();
        matchedSegments = in.readInt();
        segmentIndex = in.readString();
        segmentKM = in.readString();
        segmentSport = in.readString();
        segmentHr = in.readString();
        segmentCa = in.readString();
        cadence = in.readInt();
        heartrate = in.readInt();
        calorie = in.readInt();
        step = in.readInt();
        credits = in.readDouble();
        creditsDvalue = in.readDouble();
        // avgHeatKm is read before avgHeatKmRate, the reverse of their declaration order, because
        // writeToParcel writes them in that order.
        avgHeatKm = in.readDouble();
        avgHeatKmRate = in.readString();
        likeCount = in.readInt();
        commentCount = in.readInt();
        isLike = in.readByte() != 0;
        threedWorkout = in.readString();
        isExport = in.readByte() != 0;
        isValid = in.readByte() != 0;
        poi = in.readString();
        synchronise = in.readByte() != 0;
        // Uses ServerUser's class loader to rebuild the nested user written by writeParcelable; a
        // null user written there comes back as null.
        serverUser = in.readParcelable(ServerUser.class.getClassLoader());
        mapUrl = in.readString();
        thumbnail = in.readString();
        description = in.readString();
        fullData = in.readByte() != 0;
        uploadTime = in.readLong();
        modifyTime = in.readLong();
        workStatus = in.readInt();
        powerSource = in.readInt();
        maxPower = in.readDouble();
        avgPower = in.readDouble();
        powerNP = in.readDouble();
        powerIF = in.readDouble();
        powerVI = in.readDouble();
        powerTSS = in.readDouble();
        powerFTP = in.readDouble();
        typeChangeCount = in.readInt();
        category = in.readInt();
        mergeRecord = in.readString();
        fitPath = in.readString();
        equipmentInfo = in.readString();
        // grade is restored even though it has no database column; trackSegments and trackPoints
        // are not in the Parcel, so a copy built here has both lists null.
        grade = in.readFloat();
        mapHidden = in.readInt();
        mapId = in.readInt();
    }

    /**
     * Builds a workout from a server JSON object and marks it Uploaded. isResult selects the key
     * set: true reads "workout_id", "user" and "segments_km"; false reads "id", "user_id" and an
     * optional nested "user" object. For example, with isResult true the serverId comes from
     * "workout_id" and "id" is never read. The constructor declares JSONException for failures
     * while reading the object.
     */
    public Workout(JSONObject workout, boolean isResult) throws JSONException {
        locSource = 1;
        synchronise = false;
        fullData = true;
        category = 0;
        mapHidden = 0;
        // Only this branch sets segmentKM; when isResult is false it stays null, and savePacePoint
        // then has nothing to save.
        if (isResult) {
            setServerId(JsonUtils.getLong("workout_id", workout));
            setUserId(JsonUtils.getLong("user", workout));
            setSegmentKM(JsonUtils.getString("segments_km", workout));
        } else {
            setServerId(JsonUtils.getLong("id", workout));
            setUserId(JsonUtils.getLong("user_id", workout));

            // The nested user object is optional; when it is absent serverUser stays null.
            JSONObject jsonUser = JsonUtils.getJSONObject("user", workout);
            if (jsonUser != null) {
                setServerUser(new ServerUser(jsonUser));
            }
        }
        setSport(JsonUtils.getInt("sport", workout));
        setStartTime(JsonUtils.getLong("start_time", workout));
        setEndTime(JsonUtils.getLong("end_time", workout));

        setDistance(JsonUtils.getDouble("distance", workout));
        setDuration(JsonUtils.getLong("duration", workout));

        // Every workout built here gets upload status Uploaded, stored as 2.
        setUploadStatus(Enums.UploadStatus.Uploaded);
        setTitle(JsonUtils.getString("title", workout));
        setMinGrade(JsonUtils.getInt("min_grade", workout));
        setMaxGrade(JsonUtils.getInt("max_grade", workout));
        // Elevation gain and loss are read with getInt and widened into the float fields.
        setElevationGain(JsonUtils.getInt("elevation_gain", workout));
        setElevationLoss(JsonUtils.getInt("elevation_loss", workout));
        setUpDistance(JsonUtils.getDouble("up_distance", workout));
        setUpDuration(JsonUtils.getLong("up_duration", workout));
        setDownDistance(JsonUtils.getDouble("down_distance", workout));
        setDownDuration(JsonUtils.getLong("down_duration", workout));
        setFlatDistance(JsonUtils.getDouble("flat_distance", workout));
        setFlatDuration(JsonUtils.getLong("flat_duration", workout));
        setUuid(JsonUtils.getString("uuid", workout));
        setHidden(JsonUtils.getBoolean("hidden", workout)?1:0);
        setAvgSpeed(JsonUtils.getDouble("avg_speed", workout));
        setMaxSpeed(JsonUtils.getDouble("max_speed", workout));
        setDescription(JsonUtils.getString("desc", workout));

        setMaxCadence(JsonUtils.getInt("max_cadence", workout));
        setAvgCadence(JsonUtils.getInt("avg_cadence", workout));
        setStartCadence(JsonUtils.getInt("start_cadence", workout));
        setEndCadence(JsonUtils.getInt("end_cadence", workout));
        setMaxHeartrate(JsonUtils.getInt("max_heartrate", workout));
        setAvgHeartrate(JsonUtils.getInt("avg_heartrate", workout));
        setStartWheel(JsonUtils.getInt("start_wheel", workout));
        setEndWheel(JsonUtils.getInt("end_wheel", workout));
        setMaxWheelRevolution(JsonUtils.getInt("max_wheel_rpm", workout));
        setLocSource(JsonUtils.getInt("loc_source", workout));
        setHeartSource(JsonUtils.getInt("heart_source", workout));
        setCadenceSource(JsonUtils.getInt("cadence_source", workout));

        setEncodingPoints(JsonUtils.getString("encoding_points", workout));
        setSegmentIndex(JsonUtils.getString("segment_index", workout));
        setSegmentSport(JsonUtils.getString("segments_sport", workout));
        setSegmentHr(JsonUtils.getString("segments_hr", workout));
        setSegmentCa(JsonUtils.getString("segments_ca", workout));

        setCalorie(JsonUtils.getInt("calories", workout));
        setCredits(JsonUtils.getDouble("credits", workout));
        setCreditsDvalue(JsonUtils.getDouble("credits_dvalue", workout));
        setAvgHeatKmRate(JsonUtils.getString("avg_heat_km_rate", workout));
        setAvgHeatKm(JsonUtils.getDouble("avg_heat_km", workout));
        setStep(JsonUtils.getInt("step", workout));
        // is_valid, is_like and is_export arrive as ints; any non-zero value becomes true and 0
        // becomes false.
        setIsValid(JsonUtils.getInt("is_valid", workout) != 0);
        setPoi(JsonUtils.getString("poi", workout));

        // This value can be overwritten by the "segments" check below.
        setMatchedSegments(JsonUtils.getInt("is_segment", workout));
        setIsLike(JsonUtils.getInt("is_like", workout) != 0);
        setLikeCount(JsonUtils.getInt("like_count", workout));
        setCommentCount(JsonUtils.getInt("comment_count", workout));
        setThreedWorkout(JsonUtils.getString("threed_workout", workout));
        setIsExport(JsonUtils.getInt("is_export", workout) != 0);
        setThumbnail(JsonUtils.getString("thumbnail", workout));
        setModifyTime(JsonUtils.getLong("modify_time", workout));
        // The "segments" entry is itself JSON text that fastjson parses into TrackSegment objects.
        // When the string is null or empty, trackSegments stays null and matchedSegments keeps the
        // "is_segment" value.
        String segmentsStr = JsonUtils.getString("segments", workout);
        if (!TextUtils.isEmpty(segmentsStr)) {
            trackSegments = JSON.parseArray(segmentsStr, TrackSegment.class);
            if (trackSegments != null && !trackSegments.isEmpty()) {
                // A non-empty parsed list forces matchedSegments to 1 so hasMatchedSegment reports
                // true; an empty list leaves the earlier value.
                setMatchedSegments(1);
            }
        }
        // 功率
        setPowerSource(JsonUtils.getInt("powerSource", workout));
        setMaxPower(JsonUtils.getDouble("powerMax", workout));
        setAvgPower(JsonUtils.getDouble("powerAvg", workout));
        setPowerNP(JsonUtils.getDouble("powerNP", workout));
        setPowerIF(JsonUtils.getDouble("powerIF", workout));
        setPowerVI(JsonUtils.getDouble("powerVI", workout));
        setPowerTSS(JsonUtils.getDouble("powerTSS", workout));
        // powerFTP is set only when the key is present; otherwise the field keeps its default of
        // 0.0.
        if (workout.has("powerFTP")) {
            setPowerFTP(JsonUtils.getDouble("powerFTP", workout));
        }
        // The server's "sport_change_count" becomes typeChangeCount, which canChangeType reads.
        setTypeChangeCount(JsonUtils.getInt("sport_change_count", workout));

        setCategory(JsonUtils.getInt("category", workout));
        setMergeRecord(JsonUtils.getString("merge_record", workout));
        setMapHidden(JsonUtils.getInt("map_hidden", workout));
        setMapId(JsonUtils.getInt("map_id", workout));
    }

    /**
     * 一个运动只能改一次运动类型
     * @return true 可以改，false 不能改
     */
    public boolean canChangeType() {
        // 0 gives true, 1 or more gives false. Nothing is incremented here, so the code that
        // changes the sport must also raise typeChangeCount for the one-change limit to hold.
        return typeChangeCount < 1;
    }

    /**
     * Returns a copy made by super.clone and cast to Workout. This method copies no list or nested
     * object itself. If CloneNotSupportedException is raised, the stack trace is printed and null
     * is returned.
     */
    @Override
    public Workout clone() {
        Workout o = null;
        try {
            o = (Workout) super.clone();
            return o;
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return o;
    }

    /**
     * Turns the record into a ContentValues map keyed by upper-case column names. Some text fields
     * are put only when non-null, and in an update a missing key leaves the stored column as it
     * was. Other text fields are put even when null, which writes SQL NULL. Booleans go in as 1 or
     * 0. grade, serverUser, trackSegments, trackPoints, mapHidden and mapId are not included.
     */
    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        // An unsaved record has a null id, and then the map carries no ID key at all.
        if (this.getId() != null) {
            values.put("ID", this.getId());
        }
        values.put("SPORT", this.sport);
        values.put("START_TIME", this.startTime);
        values.put("END_TIME", this.endTime);
        values.put("DISTANCE", this.distance);
        values.put("DURATION", this.duration);
        values.put("USER_ID", this.userId);
        values.put("UPLOAD_STATUS", this.uploadStatus);
        values.put("LAST_UPLOAD", this.lastUpload);
        values.put("SERVER_ID", this.serverId);
        // title, uuid, encodingPoints and the five segment strings follow this pattern: a null
        // field is left out, not written as NULL.
        if (this.title != null) {
            values.put("TITLE", this.title);
        }
        values.put("MIN_GRADE", this.minGrade);
        values.put("MAX_GRADE", this.maxGrade);
        values.put("ELEVATION_GAIN", this.elevationGain);
        values.put("ELEVATION_LOSS", this.elevationLoss);
        values.put("UP_DISTANCE", this.upDistance);
        values.put("UP_DURATION", this.upDuration);
        values.put("DOWN_DISTANCE", this.downDistance);
        values.put("DOWN_DURATION", this.downDuration);
        values.put("FLAT_DISTANCE", this.flatDistance);
        values.put("FLAT_DURATION", this.flatDuration);
        if (this.uuid != null) {
            values.put("UUID", this.uuid);
        }
        values.put("HIDDEN", this.hidden);
        values.put("AVG_SPEED", this.avgSpeed);
        values.put("MAX_SPEED", this.maxSpeed);
        values.put("REALTIME_SPEED", this.realtimeSpeed);
        values.put("PAUSE_DURATION", this.pauseDuration);
        values.put("AVG_CADENCE", this.avgCadence);
        values.put("MAX_CADENCE", this.maxCadence);
        values.put("AVG_HEARTRATE", this.avgHeartrate);
        values.put("MAX_HEARTRATE", this.maxHeartrate);
        values.put("START_CADENCE", this.startCadence);
        values.put("START_WHEEL", this.startWheel);
        values.put("END_CADENCE", this.endCadence);
        values.put("END_WHEEL", this.endWheel);
        values.put("MAX_WHEEL_REVOLUTION", this.maxWheelRevolution);
        values.put("LOC_SOURCE", this.locSource);
        values.put("HEART_SOURCE", this.heartSource);
        values.put("CADENCE_SOURCE", this.cadenceSource);
        if (this.encodingPoints != null) {
            values.put("ENCODING_POINTS", this.encodingPoints);
        }
        values.put("POINT_COUNTS", this.pointCounts);
        values.put("MATCHED_SEGMENTS", this.matchedSegments);
        if (this.segmentIndex != null) {
            values.put("SEGMENT_INDEX", this.segmentIndex);
        }
        if (this.segmentKM != null) {
            values.put("SEGMENT_KM", this.segmentKM);
        }
        if (this.segmentSport != null) {
            values.put("SEGMENT_SPORT", this.segmentSport);
        }
        if (this.segmentHr != null) {
            values.put("SEGMENT_HR", this.segmentHr);
        }
        if (this.segmentCa != null) {
            values.put("SEGMENT_CA", this.segmentCa);
        }
        values.put("CADENCE", this.cadence);
        values.put("HEARTRATE", this.heartrate);
        values.put("CALORIE", this.calorie);
        values.put("STEP", this.step);
        values.put("CREDITS", this.credits);
        values.put("CREDITS_DVALUE", this.creditsDvalue);
        // From here on the text fields are put without a null check, so a null field clears the
        // stored value.
        values.put("AVG_HEAT_KM_RATE", this.avgHeatKmRate);
        values.put("AVG_HEAT_KM", this.avgHeatKm);
        values.put("LIKE_COUNT", this.likeCount);
        values.put("COMMENT_COUNT", this.commentCount);
        // Boolean fields are stored as 1 or 0; parseCursor reads any non-zero value back as true.
        values.put("IS_LIKE", this.isLike ? 1 : 0);
        values.put("THREED_WORKOUT", this.threedWorkout);
        values.put("IS_EXPORT", this.isExport ? 1 : 0);
        values.put("IS_VALID", this.isValid ? 1 : 0);
        values.put("POI", this.poi);
        values.put("SYNCHRONISE", this.synchronise ? 1 : 0);
        values.put("MAP_URL", this.mapUrl);
        values.put("THUMBNAIL", this.thumbnail);
        values.put("DESCRIPTION", this.description);
        values.put("FULL_DATA", this.fullData ? 1 : 0);
        values.put("UPLOAD_TIME", this.uploadTime);
        values.put("MODIFY_TIME", this.modifyTime);
        values.put("WORK_STATUS", this.workStatus);
        values.put("POWER_SOURCE", this.powerSource);
        values.put("MAX_POWER", this.maxPower);
        values.put("AVG_POWER", this.avgPower);
        values.put("POWER_NP", this.powerNP);
        values.put("POWER_IF", this.powerIF);
        values.put("POWER_VI", this.powerVI);
        values.put("POWER_TSS", this.powerTSS);
        values.put("POWER_FTP", this.powerFTP);
        values.put("TYPE_CHANGE_COUNT", this.typeChangeCount);
        values.put("CATEGORY", this.category);
        values.put("MERGE_RECORD", this.mergeRecord);
        values.put("FIT_PATH", this.fitPath);
        values.put("EQUIPMENT_INFO", this.equipmentInfo);
        return values;
    }

    public static Workout parseCursor(Cursor cursor) {
        // Looks every column up by name on the cursor, because no index map is given.
        return parseCursor(cursor, null);
    }

    /**
     * Builds a Workout from the cursor's current row. Each field is read only when getIndex finds
     * its column, so a partial projection keeps the constructor defaults: a cursor without
     * LOC_SOURCE yields locSource 1 and one without FULL_DATA yields fullData true. An optional
     * indexMap from upper-case column name to index replaces the name lookups. The cursor must
     * already be positioned and is neither moved nor closed here.
     */
    public static Workout parseCursor(Cursor cursor, @Nullable Map<String, Integer> indexMap) {
        Workout workout = new Workout();
        int index;
        index = getIndex(cursor, indexMap, "ID");
        if (index >= 0) {
          // The id belongs to SugarRecord and has no field in this class, so it is set through
          // setId.
          workout.setId(cursor.getLong(index));
        }
        index = getIndex(cursor, indexMap, "SPORT");
        if (index >= 0) {
          workout.sport = cursor.getInt(index);
        }
        index = getIndex(cursor, indexMap, "START_TIME");
        if (index >= 0) {
          workout.startTime = cursor.getLong(index);
        }
        index = getIndex(cursor, indexMap, "END_TIME");
        if (index >= 0) {
          workout.endTime = cursor.getLong(index);
        }
        index = getIndex(cursor, indexMap, "DISTANCE");
        if (index >= 0) {
          workout.distance = cursor.getDouble(index);
        }
        index = getIndex(cursor, indexMap, "DURATION");
        if (index >= 0) {
          workout.duration = cursor.getLong(index);
        }
        index = getIndex(cursor, indexMap, "USER_ID");
        if (index >= 0) {
          workout.userId = cursor.getLong(index);
        }
        index = getIndex(cursor, indexMap, "UPLOAD_STATUS");
        if (index >= 0) {
          workout.uploadStatus = cursor.getInt(index);
        }
        index = getIndex(cursor, indexMap, "LAST_UPLOAD");
        if (index >= 0) {
          workout.lastUpload = cursor.getLong(index);
        }
        index = getIndex(cursor, indexMap, "SERVER_ID");
        if (index >= 0) {
          workout.serverId = cursor.getLong(index);
        }
        index = getIndex(cursor, indexMap, "TITLE");
        if (index >= 0) {
          workout.title = cursor.getString(index);
        }
        index = getIndex(cursor, indexMap, "MIN_GRADE");
        if (index >= 0) {
          workout.minGrade = cursor.getInt(index);
        }
        index = getIndex(cursor, indexMap, "MAX_GRADE");
        if (index >= 0) {
          workout.maxGrade = cursor.getInt(index);
        }
        index = getIndex(cursor, indexMap, "ELEVATION_GAIN");
        if (index >= 0) {
          workout.elevationGain = cursor.getFloat(index);
        }
        index = getIndex(cursor, indexMap, "ELEVATION_LOSS");
        if (index >= 0) {
          workout.elevationLoss = cursor.getFloat(index);
        }
        index = getIndex(cursor, indexMap, "UP_DISTANCE");
        if (index >= 0) {
          workout.upDistance = cursor.getDouble(index);
        }
        index = getIndex(cursor, indexMap, "UP_DURATION");
        if (index >= 0) {
          workout.upDuration = cursor.getLong(index);
        }
        index = getIndex(cursor, indexMap, "DOWN_DISTANCE");
        if (index >= 0) {
          workout.downDistance = cursor.getDouble(index);
        }
        index = getIndex(cursor, indexMap, "DOWN_DURATION");
        if (index >= 0) {
          workout.downDuration = cursor.getLong(index);
        }
        index = getIndex(cursor, indexMap, "FLAT_DISTANCE");
        if (index >= 0) {
          workout.flatDistance = cursor.getDouble(index);
        }
        index = getIndex(cursor, indexMap, "FLAT_DURATION");
        if (index >= 0) {
          workout.flatDuration = cursor.getLong(index);
        }
        index = getIndex(cursor, indexMap, "UUID");
        if (index >= 0) {
          workout.uuid = cursor.getString(index);
        }
        index = getIndex(cursor, indexMap, "HIDDEN");
        if (index >= 0) {
          workout.hidden = cursor.getInt(index);
        }
        index = getIndex(cursor, indexMap, "AVG_SPEED");
        if (index >= 0) {
          workout.avgSpeed = cursor.getDouble(index);
        }
        index = getIndex(cursor, indexMap, "MAX_SPEED");
        if (index >= 0) {
          workout.maxSpeed = cursor.getDouble(index);
        }
        index = getIndex(cursor, indexMap, "REALTIME_SPEED");
        if (index >= 0) {
          workout.realtimeSpeed = cursor.getDouble(index);
        }
        index = getIndex(cursor, indexMap, "PAUSE_DURATION");
        if (index >= 0) {
          workout.pauseDuration = cursor.getLong(index);
        }
        index = getIndex(cursor, indexMap, "AVG_CADENCE");
        if (index >= 0) {
          workout.avgCadence = cursor.getInt(index);
        }
        index = getIndex(cursor, indexMap, "MAX_CADENCE");
        if (index >= 0) {
          workout.maxCadence = cursor.getInt(index);
        }
        index = getIndex(cursor, indexMap, "AVG_HEARTRATE");
        if (index >= 0) {
          workout.avgHeartrate = cursor.getInt(index);
        }
        index = getIndex(cursor, indexMap, "MAX_HEARTRATE");
        if (index >= 0) {
          workout.maxHeartrate = cursor.getInt(index);
        }
        index = getIndex(cursor, indexMap, "START_CADENCE");
        if (index >= 0) {
          workout.startCadence = cursor.getInt(index);
        }
        index = getIndex(cursor, indexMap, "START_WHEEL");
        if (index >= 0) {
          workout.startWheel = cursor.getInt(index);
        }
        index = getIndex(cursor, indexMap, "END_CADENCE");
        if (index >= 0) {
          workout.endCadence = cursor.getInt(index);
        }
        index = getIndex(cursor, indexMap, "END_WHEEL");
        if (index >= 0) {
          workout.endWheel = cursor.getInt(index);
        }
        index = getIndex(cursor, indexMap, "MAX_WHEEL_REVOLUTION");
        if (index >= 0) {
          workout.maxWheelRevolution = cursor.getInt(index);
        }
        index = getIndex(cursor, indexMap, "LOC_SOURCE");
        if (index >= 0) {
          workout.locSource = cursor.getInt(index);
        }
        index = getIndex(cursor, indexMap, "HEART_SOURCE");
        if (index >= 0) {
          workout.heartSource = cursor.getInt(index);
        }
        index = getIndex(cursor, indexMap, "CADENCE_SOURCE");
        if (index >= 0) {
          workout.cadenceSource = cursor.getInt(index);
        }
        index = getIndex(cursor, indexMap, "ENCODING_POINTS");
        if (index >= 0) {
          workout.encodingPoints = cursor.getString(index);
        }
        index = getIndex(cursor, indexMap, "POINT_COUNTS");
        if (index >= 0) {
          workout.pointCounts = cursor.getLong(index);
        }
        index = getIndex(cursor, indexMap, "MATCHED_SEGMENTS");
        if (index >= 0) {
          workout.matchedSegments = cursor.getInt(index);
        }
        index = getIndex(cursor, indexMap, "SEGMENT_INDEX");
        if (index >= 0) {
          workout.segmentIndex = cursor.getString(index);
        }
        index = getIndex(cursor, indexMap, "SEGMENT_KM");
        if (index >= 0) {
          workout.segmentKM = cursor.getString(index);
        }
        index = getIndex(cursor, indexMap, "SEGMENT_SPORT");
        if (index >= 0) {
          workout.segmentSport = cursor.getString(index);
        }
        index = getIndex(cursor, indexMap, "SEGMENT_HR");
        if (index >= 0) {
          workout.segmentHr = cursor.getString(index);
        }
        index = getIndex(cursor, indexMap, "SEGMENT_CA");
        if (index >= 0) {
          workout.segmentCa = cursor.getString(index);
        }
        index = getIndex(cursor, indexMap, "CADENCE");
        if (index >= 0) {
          workout.cadence = cursor.getInt(index);
        }
        index = getIndex(cursor, indexMap, "HEARTRATE");
        if (index >= 0) {
          workout.heartrate = cursor.getInt(index);
        }
        index = getIndex(cursor, indexMap, "CALORIE");
        if (index >= 0) {
          workout.calorie = cursor.getInt(index);
        }
        index = getIndex(cursor, indexMap, "STEP");
        if (index >= 0) {
          workout.step = cursor.getInt(index);
        }
        index = getIndex(cursor, indexMap, "CREDITS");
        if (index >= 0) {
          workout.credits = cursor.getDouble(index);
        }
        index = getIndex(cursor, indexMap, "CREDITS_DVALUE");
        if (index >= 0) {
          workout.creditsDvalue = cursor.getDouble(index);
        }
        index = getIndex(cursor, indexMap, "AVG_HEAT_KM_RATE");
        if (index >= 0) {
          workout.avgHeatKmRate = cursor.getString(index);
        }
        index = getIndex(cursor, indexMap, "AVG_HEAT_KM");
        if (index >= 0) {
          workout.avgHeatKm = cursor.getDouble(index);
        }
        index = getIndex(cursor, indexMap, "LIKE_COUNT");
        if (index >= 0) {
          workout.likeCount = cursor.getInt(index);
        }
        index = getIndex(cursor, indexMap, "COMMENT_COUNT");
        if (index >= 0) {
          workout.commentCount = cursor.getInt(index);
        }
        index = getIndex(cursor, indexMap, "IS_LIKE");
        if (index >= 0) {
          // Booleans are stored as integers; any non-zero value counts as true, which matches the
          // 1 or 0 that toContentValues writes.
          workout.isLike = cursor.getInt(index) != 0;
        }
        index = getIndex(cursor, indexMap, "THREED_WORKOUT");
        if (index >= 0) {
          workout.threedWorkout = cursor.getString(index);
        }
        index = getIndex(cursor, indexMap, "IS_EXPORT");
        if (index >= 0) {
          workout.isExport = cursor.getInt(index) != 0;
        }
        index = getIndex(cursor, indexMap, "IS_VALID");
        if (index >= 0) {
          workout.isValid = cursor.getInt(index) != 0;
        }
        index = getIndex(cursor, indexMap, "POI");
        if (index >= 0) {
          workout.poi = cursor.getString(index);
        }
        index = getIndex(cursor, indexMap, "SYNCHRONISE");
        if (index >= 0) {
          workout.synchronise = cursor.getInt(index) != 0;
        }
        index = getIndex(cursor, indexMap, "MAP_URL");
        if (index >= 0) {
          workout.mapUrl = cursor.getString(index);
        }
        index = getIndex(cursor, indexMap, "THUMBNAIL");
        if (index >= 0) {
          workout.thumbnail = cursor.getString(index);
        }
        index = getIndex(cursor, indexMap, "DESCRIPTION");
        if (index >= 0) {
          workout.description = cursor.getString(index);
        }
        index = getIndex(cursor, indexMap, "FULL_DATA");
        if (index >= 0) {
          workout.fullData = cursor.getInt(index) != 0;
        }
        index = getIndex(cursor, indexMap, "UPLOAD_TIME");
        if (index >= 0) {
          workout.uploadTime = cursor.getLong(index);
        }
        index = getIndex(cursor, indexMap, "MODIFY_TIME");
        if (index >= 0) {
          workout.modifyTime = cursor.getLong(index);
        }
        index = getIndex(cursor, indexMap, "WORK_STATUS");
        if (index >= 0) {
          workout.workStatus = cursor.getInt(index);
        }
        index = getIndex(cursor, indexMap, "POWER_SOURCE");
        if (index >= 0) {
          workout.powerSource = cursor.getInt(index);
        }
        index = getIndex(cursor, indexMap, "MAX_POWER");
        if (index >= 0) {
          workout.maxPower = cursor.getDouble(index);
        }
        index = getIndex(cursor, indexMap, "AVG_POWER");
        if (index >= 0) {
          workout.avgPower = cursor.getDouble(index);
        }
        index = getIndex(cursor, indexMap, "POWER_NP");
        if (index >= 0) {
          workout.powerNP = cursor.getDouble(index);
        }
        index = getIndex(cursor, indexMap, "POWER_IF");
        if (index >= 0) {
          workout.powerIF = cursor.getDouble(index);
        }
        index = getIndex(cursor, indexMap, "POWER_VI");
        if (index >= 0) {
          workout.powerVI = cursor.getDouble(index);
        }
        index = getIndex(cursor, indexMap, "POWER_TSS");
        if (index >= 0) {
          workout.powerTSS = cursor.getDouble(index);
        }
        index = getIndex(cursor, indexMap, "POWER_FTP");
        if (index >= 0) {
          workout.powerFTP = cursor.getDouble(index);
        }
        index = getIndex(cursor, indexMap, "TYPE_CHANGE_COUNT");
        if (index >= 0) {
          workout.typeChangeCount = cursor.getInt(index);
        }
        index = getIndex(cursor, indexMap, "CATEGORY");
        if (index >= 0) {
          workout.category = cursor.getInt(index);
        }
        index = getIndex(cursor, indexMap, "MERGE_RECORD");
        if (index >= 0) {
          workout.mergeRecord = cursor.getString(index);
        }
        index = getIndex(cursor, indexMap, "FIT_PATH");
        if (index >= 0) {
          workout.fitPath = cursor.getString(index);
        }
        index = getIndex(cursor, indexMap, "EQUIPMENT_INFO");
        if (index >= 0) {
          workout.equipmentInfo = cursor.getString(index);
        }
        return workout;
    }

    /**
     * Without a map, tries the column name as given, then in lower case, then in upper case, and
     * returns -1 when all three fail. For example, "START_TIME" on a cursor whose column is
     * start_time fails the first lookup and succeeds on the second. With a map only the exact key
     * counts, and an absent key gives -1, which parseCursor reads as "leave this field alone".
     */
    private static int getIndex(Cursor cursor, @Nullable Map<String, Integer> indexMap, String column) {
        if (indexMap == null) {
            int index = cursor.getColumnIndex(column);
            if (index < 0) {
                index = cursor.getColumnIndex(column.toLowerCase());
            }
            if (index < 0) {
                index = cursor.getColumnIndex(column.toUpperCase());
            }
            return index;
        } else {
            Integer index = indexMap.get(column);
            return index == null ? -1 : index;
        }
    }

    /**
     * 此方法会多一次数据库查询
     */
    @Override
    public void checkPacePoint() {
        // Saves pace points from segmentKM only when WorkoutDatabaseHelper counts none for this
        // uuid and segmentKM is non-empty, so the save is skipped whenever the count is above
        // zero. A malformed segmentKM is caught here and only its stack trace is printed.
        long count = WorkoutDatabaseHelper.countPacePoint(uuid);
        if (count <= 0 && !TextUtils.isEmpty(segmentKM)) {
            try {
                savePacePoint();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 保存配速点
     */
    public void savePacePoint() throws JSONException {
        // A null or empty segmentKM returns at once; the text "[]" passes this check and saves an
        // empty list.
        if (TextUtils.isEmpty(segmentKM)) {
            return;
        }
        // Each array element must be a JSON object; getJSONObject throws otherwise. Because
        // savePacePoints runs only after the loop, one bad element throws before any point is
        // saved. For example, an array of two objects produces two PacePoints, each built with
        // this workout.
        JSONArray array = new JSONArray(segmentKM);
        ArrayList<PacePoint> pacePoints = new ArrayList<>(array.length());
        for (int i = 0; i < array.length(); i++) {
            JSONObject object = array.getJSONObject(i);
            pacePoints.add(new PacePoint(object, this));
        }
        WorkoutDatabaseHelper.savePacePoints(pacePoints);
    }

    @Override
    @Deprecated
    public long save() {
        // Delegates to SugarRecord.save, logs the returned id together with the title, and returns
        // the id unchanged.
        long id = super.save();
        BikeLogger.logInfo("db", "workout [#" + id + "] saved ! title: " + title);
        return id;
    }

    // 检出点和分段信息
    public static void saveSegmentAndPoints(Workout clone) throws JSONException {
        // Fills in and saves the segment and track-point summary of a stored workout; a null
        // argument does nothing. The order matters: Segment.createSegment must run first so that
        // getByWorkoutId finds the segments it created. All the queries use the argument's id, so
        // it must already be saved.
        if (clone == null) {
            return;
        }
        // 分段
        Segment.createSegment(clone);
        List<Segment> segmentList = Segment.getByWorkoutId(clone.getId());
        JSONArray segments = new JSONArray();
        for (Segment segment : segmentList) {
            segments.put(Segment.toJson(segment));
        }
        // The segments are stored as one JSON array string; a workout with no segments gets "[]".
        clone.setSegmentIndex(segments.toString());
        // 轨迹点数量
        clone.setPointCounts(Trackpoint.getCountByWorkout(clone.getId()));
        // Passes 100.0 as the second argument to Trackpoint.getPolyline and stores the returned
        // text.
        clone.setEncodingPoints(Trackpoint.getPolyline(clone.getId(), 100.0));
        // 日志
        BikeLogger.logDebug("bici_bike", "segments : "
                + clone.getSegmentIndex() + " \n" + " points : " + clone.getEncodingPoints());
        // This save persists segmentIndex, pointCounts and encodingPoints together with every
        // other field.
        clone.save();
    }

    /**
     * 搜索匹配的运动记录
     */
    public static List<Workout> getByKeyword(String keyword, long userId) {
        // Searches the user's workouts and those with user_id 0, newest first by start_time. The
        // keyword is bound as a parameter: server_id must start with it and title must contain it,
        // so "12" matches server id 1234 and the title "Ride 12 km". A % or _ in the keyword acts
        // as a LIKE wildcard. Only the history-list columns are loaded, so the other fields keep
        // their defaults.
        List<Workout> result = new LinkedList<>();
        // Reassigns the shared static db handle before the query.
        db = SugarDatabase.getSugarDb().getDB();
        String sql = "SELECT " + COLUMNS_FOR_HISTORY_LIST + " FROM workout where ( user_id = ? or user_id = 0 ) and "
                + "(server_id like ? or title like ?) "
                + "order by start_time DESC";

        Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(userId), keyword + "%", "%" + keyword + "%"});
        // Each row becomes a partial Workout; the indexes passed to the cursor follow the order of
        // COLUMNS_FOR_HISTORY_LIST.
        while (cursor.moveToNext()) {
            Workout workout = new Workout();
            workout.setId(cursor.getLong(0));
            workout.sport = cursor.getInt(1);
            workout.startTime = cursor.getLong(2);
            workout.distance = cursor.getDouble(3);
            workout.duration = cursor.getLong(4);
            workout.uploadStatus = cursor.getInt(5);
            workout.uuid = cursor.getString(6);
            workout.serverId = cursor.getLong(7);
            workout.title = cursor.getString(8);
            // Here the boolean columns count as true only when the stored value is exactly 1.
            workout.synchronise = cursor.getInt(9) == 1;
            workout.locSource = cursor.getInt(10);
            workout.calorie = cursor.getInt(11);
            workout.elevationGain = cursor.getFloat(12);
            workout.hidden = cursor.getInt(13);
            workout.cadenceSource = cursor.getInt(14);
            workout.heartSource = cursor.getInt(15);
            workout.isValid = cursor.getInt(16) == 1;
            workout.credits = cursor.getDouble(17);
            workout.matchedSegments = cursor.getInt(18);
            workout.threedWorkout = cursor.getString(19);
            workout.likeCount = cursor.getInt(20);
            workout.commentCount = cursor.getInt(21);
            workout.isExport = cursor.getInt(22) == 1;
            result.add(workout);
        }
        // The cursor is closed once all rows have been read; an exception thrown inside the loop
        // would skip this close.
        cursor.close();
        return result;
    }

    public static long getCountByUser(long userId) {
        // Counts the user's workouts plus every row with user_id 0.
        return Select.from(Workout.class).where("user_id = ? or user_id = 0", new String[]{String.valueOf(userId)}).count();
    }

    public static long getUnuploadCountByUser(long userId) {
        // Counts workouts with upload status 0 (NotUpload) for the user or user_id 0, leaving out
        // rows whose loc_source is 2; the status is bound as the string "0".
        short status = ParseUploadStatus(Enums.UploadStatus.NotUpload);
        return Select.from(Workout.class).where(" ( user_id = ? or user_id = 0 ) and upload_status = ? and loc_source != " + LOCATION_SOURCE_BICI,
                new String[]{String.valueOf(userId), String.valueOf(status)}).count();
    }

    /**
     * Reloads server_id, upload_status and credits from the row with this record's id and
     * overwrites those three fields in memory; other fields are untouched. When no row matches,
     * nothing changes.
     */
    public void flushUploadState() {
        String sql = "SELECT server_id, upload_status, credits FROM workout WHERE id=?";
        SugarDb db = SugarDatabase.getSugarDb();

        Cursor cursor = db.getDB().rawQuery(sql, new String[]{String.valueOf(getId())});
        if (cursor.moveToFirst()) {
            long serverId = cursor.getLong(0);
            // Unboxing selects the setUploadStatus(short) overload, which stores the raw code
            // without going through the enum.
            Short uStatus = cursor.getShort(1);
            double credits = cursor.getDouble(2);

            setServerId(serverId);
            setUploadStatus(uStatus);
            setCredits(credits);
        }
        cursor.close();
    }

    public static Workout getLastByUser(long userId) {
        // Returns the newest workout by start_time among phone-located rows of the user or user_id
        // 0; getLastExceptionWorkout treats a null result as "no workout".
        return Select.from(Workout.class)
                .where(" (user_id = ? or user_id = 0) and loc_source = " + LOCATION_SOURCE_PHONE + " ", new String[]{String.valueOf(userId)})
                .orderBy("start_time desc").first();
    }

    /**
     * 获取最后一次没有结束的运动
     */
    public static Workout getLastExceptionWorkout(long userId) {
        // Looks only at the single newest phone workout: if that one has workStatus 32 (stopped)
        // the result is null even when an older one is unfinished, while a status of 17 or 18
        // returns it.
        Workout w = getLastByUser(userId);
        if (w == null || w.getWorkStatus() == Workout.STATUS_STOPED) {
            return null;
        }
        return w;
    }

    public static List<Workout> getUnUploadWorkouts(long userId) {
        // Same filter as getUnuploadCountByUser except that rows with loc_source 2 are kept, so
        // this list can be longer than that count.
        short status = ParseUploadStatus(Enums.UploadStatus.NotUpload);
        return Select.from(Workout.class).where(" ( user_id = ? or user_id = 0 ) and upload_status = ?",
                new String[]{String.valueOf(userId), String.valueOf(status)}).list();
    }

    public static List<Workout> getTodaysWorkouts(long userId) {
        // Builds today's local midnight from the default time zone and returns workouts whose
        // start_time is strictly later. There is no upper bound, so rows with a start_time after
        // now are included.
        Calendar c = Calendar.getInstance();
        c.setTime(new Date());
        c.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH),
                c.get(Calendar.DATE), 0, 0, 0);
        long time = c.getTime().getTime();

        return Select.from(Workout.class).where(" ( user_id = ? or user_id = 0 ) and start_time > ?",
                new String[]{String.valueOf(userId), String.valueOf(time)}).list();
    }

    public static Workout getByUuid(String uuid) {
        // Returns the first row with this uuid, or null when none matches; which row comes first
        // among several is left to the database.
        List<Workout> list = Workout.find(Workout.class, "uuid = ?", uuid);
        if (list.size() > 0) {
            return list.get(0);
        }
        return null;
    }

    public static Workout getById(long id) {
        // The id is bound as a string parameter; the method returns null when no row has it.
        List<Workout> list = Workout.find(Workout.class, "id = ?", String.valueOf(id));
        if (list.size() > 0) {
            return list.get(0);
        }
        return null;
    }

    public static Workout getByPath(String fitPath) {
        // Exact match on fit_path; returns the first matching row or null.
        List<Workout> list = Workout.find(Workout.class, "fit_path = ?", String.valueOf(fitPath));
        if (list.size() > 0) {
            return list.get(0);
        }
        return null;
    }

    public static Workout getByServerId(long workoutId) {
        // Returns the first row with this server id, or null when none matches.
        List<Workout> list = Workout.find(Workout.class, "server_id = ?", String.valueOf(workoutId));
        if (list.size() > 0) {
            return list.get(0);
        }
        return null;
    }

    public static WorkoutExtraInfo getWorkoutExtraInfo(long id) {
        // Aggregates the speed, altitude and power of this workout's trackpoint rows in one query.
        // An aggregate without GROUP BY returns one row even when the workout has no points, so
        // the result is normally non-null, with values taken from NULL aggregates in that case.
        // Each column is read through its alias, so renaming an alias in the SQL requires the same
        // change in the getColumnIndex calls.
        String queryMAxAndMinSpeedAndAltitude = "select " +
                "MAX(speed) as max_speed, " +
                "MIN(altitude) as min_altitude, " +
                "MAX(altitude) as max_altitude, " +
                "AVG(altitude) as avg_altitude, " +
                "MAX(power) as max_power, " +
                "AVG(power) as avg_power from trackpoint where workout_id = ?";
        SugarDb db = SugarDatabase.getSugarDb();
        Cursor cursor = db.getDB().rawQuery(queryMAxAndMinSpeedAndAltitude, new String[]{String.valueOf(id)});
        WorkoutExtraInfo extraInfo = null;
        if (cursor.moveToFirst()) {
            extraInfo = new WorkoutExtraInfo();
            extraInfo.setMaxSpeed(cursor.getDouble(cursor.getColumnIndex("max_speed")));
            extraInfo.setMaxAltitude(cursor.getDouble(cursor.getColumnIndex("max_altitude")));
            extraInfo.setMinAltitude(cursor.getDouble(cursor.getColumnIndex("min_altitude")));
            extraInfo.setAvgAltitude(cursor.getDouble(cursor.getColumnIndex("avg_altitude")));
            extraInfo.setMaxPower(cursor.getDouble(cursor.getColumnIndex("max_power")));
            extraInfo.setAvgPower(cursor.getDouble(cursor.getColumnIndex("avg_power")));
        }
        cursor.close();
        return extraInfo;
    }

    @Override
    public int getCreditsInt() {
        // Math.round rounds half up: 2.5 gives 3, 2.4 gives 2 and -2.5 gives -2.
        return (int) Math.round(credits);
    }

    public double getCreditsDvalue() {
        return creditsDvalue;
    }

    public void setCreditsDvalue(double creditsDvalue) {
        this.creditsDvalue = creditsDvalue;
    }

    public int getCreditsDvalueInt() {
        // Rounds creditsDvalue the same way as getCreditsInt, for example 1.5 gives 2.
        return (int) Math.round(creditsDvalue);
    }

    public double getCredits() {
        return credits;
    }

    public void setCredits(double credits) {
        this.credits = credits;
    }

    public String getAvgHeatKmRate() {
        return avgHeatKmRate;
    }

    public void setAvgHeatKmRate(String avgHeatKmRate) {
        this.avgHeatKmRate = avgHeatKmRate;
    }

    public double getAvgHeatKm() {
        return avgHeatKm;
    }

    public void setAvgHeatKm(double avgHeatKm) {
        this.avgHeatKm = avgHeatKm;
    }

    public int getWorkStatus() {
        return workStatus;
    }

    public void setWorkStatus(int workStatus) {
        this.workStatus = workStatus;
    }

    @Override
    public String getDescription() {
        return this.description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getHidden() {
        return hidden;
    }

    public void setHidden(int hidden) {
        this.hidden = hidden;
    }

    public String getMapUrl() {
        return mapUrl;
    }

    public void setMapUrl(String mapUrl) {
        this.mapUrl = mapUrl;
    }

    public ServerUser getServerUser() {
        return serverUser;
    }

    public void setServerUser(ServerUser serverUser) {
        this.serverUser = serverUser;
    }

    /**
     * This and the following add methods accumulate into the running totals; they do not check for
     * negative input, so a negative argument lowers the total.
     */
    public void addElevationGain(float elevationGain) {
        this.elevationGain += elevationGain;
    }

    public void addElevationLoss(float elevationLoss) {
        this.elevationLoss += elevationLoss;
    }

    public void addDistance(double distance) {
        this.distance += distance;
    }

    public void addUpDistance(double upDistance) {
        this.upDistance += upDistance;
    }

    public void addUpDuration(long upDuration) {
        this.upDuration += upDuration;
    }

    public void addDownDistance(double downDistance) {
        this.downDistance += downDistance;
    }

    public void addDownDuration(long downDuration) {
        this.downDuration += downDuration;
    }

    public void addFlatDistance(double flatDistance) {
        this.flatDistance += flatDistance;
    }

    public void addFlatDuration(long flatDuration) {
        this.flatDuration += flatDuration;
    }

    public void addPauseDuration(long pauseDuration) {
        this.pauseDuration += pauseDuration;
    }

    public void addDuration(long duration) {
        this.duration += duration;
    }

    @Override
    public Enums.UploadStatus getUploadStatus() {
        // Maps the stored code back to the enum: 0, 1 and 2 each have a case, and any other
        // number, such as -1, falls back to the initial NotUpload.
        Enums.UploadStatus status = Enums.UploadStatus.NotUpload;
        switch (uploadStatus) {
            case 0:
                status = Enums.UploadStatus.NotUpload;
                break;
            case 1:
                status = Enums.UploadStatus.Uploading;
                break;
            case 2:
                status = Enums.UploadStatus.Uploaded;
                break;
        }
        return status;
    }

    public void setUploadStatus(Enums.UploadStatus uploadStatus) {
        this.uploadStatus = ParseUploadStatus(uploadStatus);
    }

    public static short ParseUploadStatus(Enums.UploadStatus status) {
        // Inverse of getUploadStatus: NotUpload, Uploading and Uploaded map to 0, 1 and 2. Because
        // the checks use ==, a null status reaches the final branch and gives -1 instead of
        // throwing.
        return status == Enums.UploadStatus.NotUpload ? (short) 0
                : status == Enums.UploadStatus.Uploading ? (short) 1
                : status == Enums.UploadStatus.Uploaded? (short) 2 : (short) -1;
    }

    @Override
    public int getCalorie() {
        // A getter with a side effect: a stored value below 1000 is replaced by the CalorieUtils
        // estimate for sport and distance, and that estimate is kept in the field. For example,
        // 500 is overwritten while 1200 is returned as is. Since equals, hashCode and
        // toContentValues read the field directly, calling this method can change their results.
        if (calorie < 1000) {
            calorie = CalorieUtils.calcCaloriesByLevel(sport, distance);
        }
        return calorie;
    }

    public void setCalorie(int calorie) {
        this.calorie = calorie;
    }

    public void addCalorie(int calorie) {
        // Adds to the stored field; a total that stays below 1000 is still replaced by the
        // estimate on the next getCalorie call.
        this.calorie += calorie;
    }

    @Override
    public int getStep() {
        return step;
    }

    public void setStep(int step) {
        this.step = step;
    }

    public boolean isSynchronise() {
        return synchronise;
    }

    public void setSynchronise(boolean synchronise) {
        this.synchronise = synchronise;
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
    public int getStartCadence() {
        return startCadence;
    }

    public void setStartCadence(int startCadence) {
        this.startCadence = startCadence;
    }

    @Override
    public int getStartWheel() {
        return startWheel;
    }

    public void setStartWheel(int startWheel) {
        this.startWheel = startWheel;
    }

    @Override
    public int getEndCadence() {
        return endCadence;
    }

    public void setEndCadence(int endCadence) {
        this.endCadence = endCadence;
    }

    @Override
    public int getEndWheel() {
        return endWheel;
    }

    public void setEndWheel(int endWheel) {
        this.endWheel = endWheel;
    }

    @Override
    public int getMaxHeartrate() {
        return maxHeartrate;
    }

    public void setMaxHeartrate(int maxHeartrate) {
        this.maxHeartrate = maxHeartrate;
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
    public double getMaxSpeed() {
        return maxSpeed;
    }

    @Override
    public void setMaxSpeed(double maxSpeed) {
        this.maxSpeed = maxSpeed;
    }

    public double getRealtimeSpeed() {
        return realtimeSpeed;
    }

    public void setRealtimeSpeed(double realtimeSpeed) {
        this.realtimeSpeed = realtimeSpeed;
    }

    @Override
    public double getAvgSpeed() {
        return avgSpeed;
    }

    public void setAvgSpeed(double avgSpeed) {
        this.avgSpeed = avgSpeed;
    }

    @Override
    public List<ITrackPoint> getByWorkout() {
        // Copies the Trackpoint list into a new List<ITrackPoint>, because Java generics do not
        // allow a List<Trackpoint> to be returned as a List<ITrackPoint>; the caller owns the new
        // list.
        List<Trackpoint> list = WorkoutDatabaseHelper.queryTrackPoint(getId());
        List<ITrackPoint> l = new ArrayList<>(list.size());
        l.addAll(list);
        return l;
    }

    @Override
    public List<ITrackPoint> getByWorkoutForMap() {
        return Trackpoint.getByWorkoutForMap(getId());
    }

    @Override
    public List<ITrackPoint> getByWorkoutForWatermark() {
        return Trackpoint.getByWorkoutForWatermark(getId());
    }

    @Override
    public List<ITrackPoint> getByWorkoutForMap(int sample) {
        // Passes the sample value and a fixed 10000 as the last argument to
        // Trackpoint.getByWorkoutForMapSample.
        return Trackpoint.getByWorkoutForMapSample(getId(), sample, 10000);
    }

    @Override
    public List<ITrackPoint> getByWorkoutForStartEndTimeSample(long startTime, long endTime, int sample, int maxPoint) {
        // The Trackpoint method takes sample before the start and end times, unlike this method's
        // own parameter order, so the arguments are reordered on purpose.
        return Trackpoint.getByWorkoutForStartEndTimeSample(getId(), sample, startTime, endTime, maxPoint);
    }

    @Override
    public List<ITrackPoint> getTrackPointsForChart() {
        return Trackpoint.getTrackpointsForChart(getId());
    }

    @Override
    public List<ITrackPoint> getTrackPointsForChartAbove0Speed() {
        return Trackpoint.getTrackpointsForChartAbove0Speed(getId());
    }

    @Override
    public List<ITrackPoint> getTrackPointsForChartAbove30Heartrate() {
        return Trackpoint.getTrackpointsForChartAbove30Heartrate(getId());
    }

    public List<ITrackPoint> getTrackPointForPower() {
        // Reassigns the shared db handle, then reads each row by position as id, time and power;
        // Trackpoint.COLUMNS_FOR_POWER must list those three columns in that order. The returned
        // points carry only those three values.
        db = SugarDatabase.getSugarDb().getDB();
        String sql = "SELECT " + Trackpoint.COLUMNS_FOR_POWER + " FROM trackpoint where workout_id = ?";
        Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(getId())});
        int count = cursor.getCount();
        // Guards against a negative count so the ArrayList capacity is never negative.
        List<ITrackPoint> points = new ArrayList<>(count < 0 ? 0 : count);
        while (cursor.moveToNext()) {
            Trackpoint trackpoint = new Trackpoint();
            trackpoint.setId(cursor.getLong(0));
            trackpoint.setTime(cursor.getLong(1));
            trackpoint.setPower(cursor.getDouble(2));
            points.add(trackpoint);
        }
        cursor.close();
        return points;
    }

    public void queryPowerAvgAndMax() {
        // Overwrites avgPower and maxPower in memory from this workout's trackpoint rows; nothing
        // is saved, so a later save or toContentValues is needed to persist them. When no row
        // matches, moveToFirst still succeeds on the aggregate row.
        db = SugarDatabase.getSugarDb().getDB();
        String sql = "select AVG(power) as avg_power, MAX(power) as max_power from trackpoint where workout_id = ?";
        Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(getId())});
        if (cursor.moveToFirst()) {
            avgPower = cursor.getDouble(cursor.getColumnIndex("avg_power"));
            maxPower = cursor.getDouble(cursor.getColumnIndex("max_power"));
        }
        cursor.close();
    }

    @Override
    public long getCountByWorkout() {
        // This and the following count and sum methods each pass this record's id to the
        // Trackpoint method of the same name; range bounds go through unchanged, and whether they
        // are inclusive is decided there.
        return Trackpoint.getCountByWorkout(getId());
    }

    @Override
    public long getHeartrateCountByWorkout() {
        return Trackpoint.getHeartrateCountByWorkout(getId());
    }

    @Override
    public long getPowerCountByWorkout() {
        return Trackpoint.getPowerCountByWorkout(getId());
    }

    @Override
    public long getCadenceCountByWorkout() {
        return Trackpoint.getCadenceCountByWorkout(getId());
    }

    @Override
    public long getCountInHeartrateSection(int startHr, int endHr) {
        return Trackpoint.getCountInHeartrateSection(getId(), startHr, endHr);
    }

    @Override
    public long getCountInPowerSection(int startPower, int endPower) {
        return Trackpoint.getCountInPowerSection(getId(), startPower, endPower);
    }

    @Override
    public long getCountInCadenceSection(int startCadence, int endCadence) {
        return Trackpoint.getCountInCadenceSection(getId(), startCadence, endCadence);
    }

    @Override
    public long getCadenceSumByWorkout() {
        return Trackpoint.getCadenceSumByWorkout(getId());
    }

    @Override
    public WorkoutExtraInfo getWorkoutExtraInfo() {
        // getId() returns a Long that is unboxed for the static method, so calling this on a
        // record with a null id throws NullPointerException.
        return Workout.getWorkoutExtraInfo(getId());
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

    public void setUploadStatus(short uploadStatus) {
        // Stores the raw code without validation; getUploadStatus reads any code other than 0, 1
        // or 2 as NotUpload.
        this.uploadStatus = uploadStatus;
    }

    public long getLastUpload() {
        return lastUpload;
    }

    public void setLastUpload(long lastUpload) {
        this.lastUpload = lastUpload;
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

    public float getGrade() {
        return grade;
    }

    public void setGrade(float grade) {
        this.grade = grade;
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

    public int getMatchedSegments() {
        return matchedSegments;
    }

    public void setMatchedSegments(int matchedSegments) {
        this.matchedSegments = matchedSegments;
    }

    @Override
    public boolean hasMatchedSegment() {
        // Any value above 0 counts as matched, so both the server's "is_segment" and the forced 1
        // from the JSON constructor give true.
        return matchedSegments > 0;
    }

    public long getPauseDuration() {
        return pauseDuration;
    }

    public void setPauseDuration(long pauseDuration) {
        this.pauseDuration = pauseDuration;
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
    public long getPointCounts() {
        return pointCounts;
    }

    public void setPointCounts(long pointCounts) {
        this.pointCounts = pointCounts;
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

    public String getSegmentKMSample(int limit) {
        // Builds the sample from the stored pace points found by uuid, not from the segmentKM
        // field, and maps a null result to an empty string so callers never receive null.
        String segmentKMSample = PacePoint.makeSampleKMInfoJsonString(uuid, limit);
        BikeLogger.logVerbose("zdf", "getSegmentKMSample, sample = " + limit + ", strSegmentKMSample = " + segmentKMSample);
        return segmentKMSample == null ? "" : segmentKMSample;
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
    public boolean isValid() {
        return isValid;
    }

    public void setIsValid(boolean isValid) {
        this.isValid = isValid;
    }

    @Override
    public String getPoi() {
        return poi;
    }

    public void setPoi(String poi) {
        this.poi = poi;
    }

    @Override
    public boolean isLike() {
        return isLike;
    }

    @Override
    public void setIsLike(boolean isLike) {
        this.isLike = isLike;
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
    public String getThreedWorkout() {
        return threedWorkout;
    }

    @Override
    public void setThreedWorkout(String threedWorkout) {
        this.threedWorkout = threedWorkout;
    }

    @Override
    public boolean isExport() {
        return isExport;
    }

    public void setIsExport(boolean isExport) {
        this.isExport = isExport;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public boolean isFullData() {
        return fullData;
    }

    public void setFullData(boolean fullData) {
        this.fullData = fullData;
    }

    public long getUploadTime() {
        return uploadTime;
    }

    public void setUploadTime(long uploadTime) {
        this.uploadTime = uploadTime;
    }

    public long getModifyTime() {
        return modifyTime;
    }

    public void setModifyTime(long modifyTime) {
        this.modifyTime = modifyTime;
    }

    @Override
    public boolean isThreedWorkout() {
        // True for any non-empty threedWorkout string, false for null or "".
        return !TextUtils.isEmpty(threedWorkout);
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

    public int getTypeChangeCount() {
        return typeChangeCount;
    }

    public void setTypeChangeCount(int typeChangeCount) {
        this.typeChangeCount = typeChangeCount;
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

    public String getFitPath() {
        return fitPath;
    }

    public void setFitPath(String fitPath) {
        this.fitPath = fitPath;
    }

    public String getEquipmentInfo() {
        return equipmentInfo;
    }

    public void setEquipmentInfo(String equipmentInfo) {
        this.equipmentInfo = equipmentInfo;
    }

    @Override
    public List<TrackSegment> getTrackSegments() {
        return trackSegments;
    }

    public void setTrackSegments(List<TrackSegment> trackSegments) {
        this.trackSegments = trackSegments;
    }

    public List<Trackpoint> getTrackPoints() {
        return trackPoints;
    }

    public void setTrackPoints(List<Trackpoint> trackPoints) {
        this.trackPoints = trackPoints;
    }

    @Override
    public int getMapHidden() {
        return mapHidden;
    }

    public void setMapHidden(int mapHidden) {
        this.mapHidden = mapHidden;
    }

    @Override
    public int getMapId() {
        return mapId;
    }

    @Override
    public void setMapId(int mapId) {
        this.mapId = mapId;
    }

    /**
     * Compares almost every field by value; the SugarRecord id is not compared, so an unsaved copy
     * with the same values equals the saved record. Doubles and floats use Double.compare and
     * Float.compare, so NaN equals NaN while 0.0 and -0.0 differ. trackSegments and trackPoints
     * are compared with List.equals, element by element.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Workout workout = (Workout) o;

        if (sport != workout.sport) return false;
        if (startTime != workout.startTime) return false;
        if (endTime != workout.endTime) return false;
        if (Double.compare(workout.distance, distance) != 0) return false;
        if (duration != workout.duration) return false;
        if (userId != workout.userId) return false;
        if (uploadStatus != workout.uploadStatus) return false;
        if (lastUpload != workout.lastUpload) return false;
        if (serverId != workout.serverId) return false;

        if (minGrade != workout.minGrade) return false;
        if (maxGrade != workout.maxGrade) return false;
        if (Float.compare(workout.elevationGain, elevationGain) != 0) return false;
        if (Float.compare(workout.elevationLoss, elevationLoss) != 0) return false;
        if (Double.compare(workout.upDistance, upDistance) != 0) return false;
        if (upDuration != workout.upDuration) return false;
        if (Double.compare(workout.downDistance, downDistance) != 0) return false;
        if (downDuration != workout.downDuration) return false;
        if (Double.compare(workout.flatDistance, flatDistance) != 0) return false;
        if (flatDuration != workout.flatDuration) return false;
        if (hidden != workout.hidden) return false;
        if (Double.compare(workout.avgSpeed, avgSpeed) != 0) return false;
        if (Double.compare(workout.maxSpeed, maxSpeed) != 0) return false;
        if (Double.compare(workout.realtimeSpeed, realtimeSpeed) != 0) return false;
        if (pauseDuration != workout.pauseDuration) return false;
        if (avgCadence != workout.avgCadence) return false;
        if (maxCadence != workout.maxCadence) return false;
        if (avgHeartrate != workout.avgHeartrate) return false;
        if (maxHeartrate != workout.maxHeartrate) return false;
        if (startCadence != workout.startCadence) return false;
        if (startWheel != workout.startWheel) return false;
        if (endCadence != workout.endCadence) return false;
        if (endWheel != workout.endWheel) return false;
        if (maxWheelRevolution != workout.maxWheelRevolution) return false;
        if (locSource != workout.locSource) return false;
        if (heartSource != workout.heartSource) return false;
        if (cadenceSource != workout.cadenceSource) return false;
        if (pointCounts != workout.pointCounts) return false;
        if (matchedSegments != workout.matchedSegments) return false;
        if (cadence != workout.cadence) return false;
        if (heartrate != workout.heartrate) return false;
        if (calorie != workout.calorie) return false;
        if (step != workout.step) return false;
        if (Double.compare(workout.credits, credits) != 0) return false;
        if (Double.compare(workout.creditsDvalue, creditsDvalue) != 0) return false;
        if (Double.compare(workout.avgHeatKm, avgHeatKm) != 0) return false;
        // Every text field goes through the same null-safe pattern: two nulls are equal, and one
        // null against one non-null is not.
        if (avgHeatKmRate != null ? !avgHeatKmRate.equals(workout.avgHeatKmRate) : workout.avgHeatKmRate != null)
            return false;
        if (likeCount != workout.likeCount) return false;
        if (commentCount != workout.commentCount) return false;
        if (isLike != workout.isLike) return false;
        if (isExport != workout.isExport) return false;
        if (isValid != workout.isValid) return false;
        if (synchronise != workout.synchronise) return false;
        if (fullData != workout.fullData) return false;
        if (uploadTime != workout.uploadTime) return false;
        if (modifyTime != workout.modifyTime) return false;
        if (workStatus != workout.workStatus) return false;
        if (powerSource != workout.powerSource) return false;
        if (Double.compare(workout.maxPower, maxPower) != 0) return false;
        if (Double.compare(workout.avgPower, avgPower) != 0) return false;
        if (Double.compare(workout.powerNP, powerNP) != 0) return false;
        if (Double.compare(workout.powerIF, powerIF) != 0) return false;
        if (Double.compare(workout.powerVI, powerVI) != 0) return false;
        if (Double.compare(workout.powerTSS, powerTSS) != 0) return false;
        if (Double.compare(workout.powerFTP, powerFTP) != 0) return false;
        if (typeChangeCount != workout.typeChangeCount) return false;
        if (category != workout.category) return false;
        // grade takes part although it has no column, so a record reloaded from the database,
        // where grade is 0, can differ from the in-memory record it came from.
        if (Float.compare(workout.grade, grade) != 0) return false;
        if (title != null ? !title.equals(workout.title) : workout.title != null) return false;
        if (uuid != null ? !uuid.equals(workout.uuid) : workout.uuid != null) return false;
        if (encodingPoints != null ? !encodingPoints.equals(workout.encodingPoints) : workout.encodingPoints != null)
            return false;
        if (segmentIndex != null ? !segmentIndex.equals(workout.segmentIndex) : workout.segmentIndex != null)
            return false;
        if (segmentKM != null ? !segmentKM.equals(workout.segmentKM) : workout.segmentKM != null)
            return false;
        if (segmentSport != null ? !segmentSport.equals(workout.segmentSport) : workout.segmentSport != null)
            return false;
        if (segmentHr != null ? !segmentHr.equals(workout.segmentHr) : workout.segmentHr != null)
            return false;
        if (segmentCa != null ? !segmentCa.equals(workout.segmentCa) : workout.segmentCa != null)
            return false;
        if (threedWorkout != null ? !threedWorkout.equals(workout.threedWorkout) : workout.threedWorkout != null)
            return false;
        if (poi != null ? !poi.equals(workout.poi) : workout.poi != null) return false;
        if (serverUser != null ? !serverUser.equals(workout.serverUser) : workout.serverUser != null)
            return false;
        if (mapUrl != null ? !mapUrl.equals(workout.mapUrl) : workout.mapUrl != null) return false;
        if (thumbnail != null ? !thumbnail.equals(workout.thumbnail) : workout.thumbnail != null)
            return false;
        if (description != null ? !description.equals(workout.description) : workout.description != null)
            return false;
        if (mergeRecord != null ? !mergeRecord.equals(workout.mergeRecord) : workout.mergeRecord != null)
            return false;
        if (fitPath != null ? !fitPath.equals(workout.fitPath) : workout.fitPath != null)
            return false;
        if (equipmentInfo != null ? !equipmentInfo.equals(workout.equipmentInfo) : workout.equipmentInfo != null)
            return false;
        if (trackSegments != null ? !trackSegments.equals(workout.trackSegments) : workout.trackSegments != null)
            return false;
        return trackPoints != null ? trackPoints.equals(workout.trackPoints) : workout.trackPoints == null;

    }

    @Override
    public int hashCode() {
        // Combines the same fields as equals in a chain that multiplies by 31 at each step. A long
        // is folded by XOR-ing its high and low halves: startTime 0x100000002 gives
        // (int)(0x100000002 ^ 0x1), which is 3.
        int result;
        long temp;
        result = sport;
        result = 31 * result + (int) (startTime ^ (startTime >>> 32));
        result = 31 * result + (int) (endTime ^ (endTime >>> 32));
        // A double is first turned into its bit pattern with doubleToLongBits and then folded like
        // a long.
        temp = Double.doubleToLongBits(distance);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        result = 31 * result + (int) (duration ^ (duration >>> 32));
        result = 31 * result + (int) (userId ^ (userId >>> 32));
        result = 31 * result + uploadStatus;
        result = 31 * result + (int) (lastUpload ^ (lastUpload >>> 32));
        result = 31 * result + (int) (serverId ^ (serverId >>> 32));
        result = 31 * result + (title != null ? title.hashCode() : 0);
        result = 31 * result + minGrade;
        result = 31 * result + maxGrade;
        // Both +0.0f and -0.0f satisfy the != +0.0f test as false, so both contribute 0; equals
        // tells them apart, and unequal objects may share a hash, so the contract still holds.
        result = 31 * result + (elevationGain != +0.0f ? Float.floatToIntBits(elevationGain) : 0);
        result = 31 * result + (elevationLoss != +0.0f ? Float.floatToIntBits(elevationLoss) : 0);
        temp = Double.doubleToLongBits(upDistance);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        result = 31 * result + (int) (upDuration ^ (upDuration >>> 32));
        temp = Double.doubleToLongBits(downDistance);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        result = 31 * result + (int) (downDuration ^ (downDuration >>> 32));
        temp = Double.doubleToLongBits(flatDistance);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        result = 31 * result + (int) (flatDuration ^ (flatDuration >>> 32));
        result = 31 * result + (uuid != null ? uuid.hashCode() : 0);
        result = 31 * result + hidden;
        temp = Double.doubleToLongBits(avgSpeed);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(maxSpeed);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(realtimeSpeed);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        result = 31 * result + (int) (pauseDuration ^ (pauseDuration >>> 32));
        result = 31 * result + avgCadence;
        result = 31 * result + maxCadence;
        result = 31 * result + avgHeartrate;
        result = 31 * result + maxHeartrate;
        result = 31 * result + startCadence;
        result = 31 * result + startWheel;
        result = 31 * result + endCadence;
        result = 31 * result + endWheel;
        result = 31 * result + maxWheelRevolution;
        result = 31 * result + locSource;
        result = 31 * result + heartSource;
        result = 31 * result + cadenceSource;
        result = 31 * result + (encodingPoints != null ? encodingPoints.hashCode() : 0);
        result = 31 * result + (int) (pointCounts ^ (pointCounts >>> 32));
        result = 31 * result + matchedSegments;
        result = 31 * result + (segmentIndex != null ? segmentIndex.hashCode() : 0);
        result = 31 * result + (segmentKM != null ? segmentKM.hashCode() : 0);
        result = 31 * result + (segmentSport != null ? segmentSport.hashCode() : 0);
        result = 31 * result + (segmentHr != null ? segmentHr.hashCode() : 0);
        result = 31 * result + (segmentCa != null ? segmentCa.hashCode() : 0);
        result = 31 * result + cadence;
        result = 31 * result + heartrate;
        result = 31 * result + calorie;
        result = 31 * result + step;
        temp = Double.doubleToLongBits(credits);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(creditsDvalue);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(avgHeatKm);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        result = 31 * result + (avgHeatKmRate != null ? avgHeatKmRate.hashCode() : 0);
        result = 31 * result + likeCount;
        result = 31 * result + commentCount;
        result = 31 * result + (isLike ? 1 : 0);
        result = 31 * result + (threedWorkout != null ? threedWorkout.hashCode() : 0);
        result = 31 * result + (isExport ? 1 : 0);
        result = 31 * result + (isValid ? 1 : 0);
        result = 31 * result + (poi != null ? poi.hashCode() : 0);
        result = 31 * result + (synchronise ? 1 : 0);
        result = 31 * result + (serverUser != null ? serverUser.hashCode() : 0);
        result = 31 * result + (mapUrl != null ? mapUrl.hashCode() : 0);
        result = 31 * result + (thumbnail != null ? thumbnail.hashCode() : 0);
        result = 31 * result + (description != null ? description.hashCode() : 0);
        result = 31 * result + (fullData ? 1 : 0);
        result = 31 * result + (int) (uploadTime ^ (uploadTime >>> 32));
        result = 31 * result + (int) (modifyTime ^ (modifyTime >>> 32));
        result = 31 * result + workStatus;
        result = 31 * result + powerSource;
        temp = Double.doubleToLongBits(maxPower);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(avgPower);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(powerNP);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(powerIF);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(powerVI);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(powerTSS);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(powerFTP);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        result = 31 * result + typeChangeCount;
        result = 31 * result + category;
        result = 31 * result + (mergeRecord != null ? mergeRecord.hashCode() : 0);
        result = 31 * result + (fitPath != null ? fitPath.hashCode() : 0);
        result = 31 * result + (equipmentInfo != null ? equipmentInfo.hashCode() : 0);
        result = 31 * result + (trackSegments != null ? trackSegments.hashCode() : 0);
        result = 31 * result + (grade != +0.0f ? Float.floatToIntBits(grade) : 0);
        result = 31 * result + (trackPoints != null ? trackPoints.hashCode() : 0);
        return result;
    }

    /**
     * Rebuilds workouts through the Parcel constructor; newArray returns an array of nulls of the
     * requested size.
     */
    public static final Parcelable.Creator<Workout> CREATOR = new Parcelable.Creator<Workout>() {
        @Override
        public Workout createFromParcel(Parcel source) {
            return new Workout(source);
        }

        @Override
        public Workout[] newArray(int size) {
            return new Workout[size];
        }
    };

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written into the Parcel.
        return 0;
    }

    /**
     * Writes fields in the exact order the Parcel constructor reads them; the two methods must
     * change together.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A null id is written as -1, which the Parcel constructor turns back into null.
        dest.writeLong(getId() == null ? -1 : getId());
        dest.writeInt(this.sport);
        dest.writeLong(this.startTime);
        dest.writeLong(this.endTime);
        dest.writeDouble(this.distance);
        dest.writeLong(this.duration);
        dest.writeLong(this.userId);
        dest.writeInt(this.uploadStatus);
        dest.writeLong(this.lastUpload);
        dest.writeLong(this.serverId);
        dest.writeString(this.title);
        dest.writeInt(this.minGrade);
        dest.writeInt(this.maxGrade);
        dest.writeFloat(this.elevationGain);
        dest.writeFloat(this.elevationLoss);
        dest.writeDouble(this.upDistance);
        dest.writeLong(this.upDuration);
        dest.writeDouble(this.downDistance);
        dest.writeLong(this.downDuration);
        dest.writeDouble(this.flatDistance);
        dest.writeLong(this.flatDuration);
        dest.writeString(this.uuid);
        dest.writeInt(this.hidden);
        dest.writeDouble(this.avgSpeed);
        dest.writeDouble(this.maxSpeed);
        dest.writeDouble(this.realtimeSpeed);
        dest.writeLong(this.pauseDuration);
        dest.writeInt(this.avgCadence);
        dest.writeInt(this.maxCadence);
        dest.writeInt(this.avgHeartrate);
        dest.writeInt(this.maxHeartrate);
        dest.writeInt(this.startCadence);
        dest.writeInt(this.startWheel);
        dest.writeInt(this.endCadence);
        dest.writeInt(this.endWheel);
        dest.writeInt(this.maxWheelRevolution);
        dest.writeInt(this.locSource);
        dest.writeInt(this.heartSource);
        dest.writeInt(this.cadenceSource);
        dest.writeString(this.encodingPoints);
        dest.writeLong(this.pointCounts);
        dest.writeInt(this.matchedSegments);
        dest.writeString(this.segmentIndex);
        dest.writeString(this.segmentKM);
        dest.writeString(this.segmentSport);
        dest.writeString(this.segmentHr);
        dest.writeString(this.segmentCa);
        dest.writeInt(this.cadence);
        dest.writeInt(this.heartrate);
        dest.writeInt(this.calorie);
        dest.writeInt(this.step);
        dest.writeDouble(this.credits);
        dest.writeDouble(this.creditsDvalue);
        dest.writeDouble(this.avgHeatKm);
        dest.writeString(this.avgHeatKmRate);
        dest.writeInt(this.likeCount);
        dest.writeInt(this.commentCount);
        dest.writeByte(this.isLike ? (byte) 1 : (byte) 0);
        dest.writeString(this.threedWorkout);
        dest.writeByte(this.isExport ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isValid ? (byte) 1 : (byte) 0);
        dest.writeString(this.poi);
        dest.writeByte(this.synchronise ? (byte) 1 : (byte) 0);
        // The flags are passed on so ServerUser writes itself under the same rules.
        dest.writeParcelable(this.serverUser, flags);
        dest.writeString(this.mapUrl);
        dest.writeString(this.thumbnail);
        dest.writeString(this.description);
        dest.writeByte(this.fullData ? (byte) 1 : (byte) 0);
        dest.writeLong(this.uploadTime);
        dest.writeLong(this.modifyTime);
        dest.writeInt(workStatus);
        dest.writeInt(powerSource);
        dest.writeDouble(maxPower);
        dest.writeDouble(avgPower);
        dest.writeDouble(powerNP);
        dest.writeDouble(powerIF);
        dest.writeDouble(powerVI);
        dest.writeDouble(powerTSS);
        dest.writeDouble(powerFTP);
        dest.writeInt(typeChangeCount);
        dest.writeInt(category);
        dest.writeString(mergeRecord);
        dest.writeString(fitPath);
        dest.writeString(equipmentInfo);
        dest.writeFloat(grade);
        dest.writeInt(mapHidden);
        dest.writeInt(mapId);
    }

    public static long getSerialVersionUID() {
        // Returns the literal 1L rather than reading serialVersionUID; the two must be kept equal
        // by hand.
        return 1L;
    }
}
