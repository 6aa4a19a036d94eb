/*
 * Stores a single recorded track point in the SQLite table "trackpoint" and serves every query
 * that loads or counts a workout's points. It also converts points to and from a Cursor,
 * ContentValues, JSON and a Parcel. The raw query methods each fetch the database into the shared
 * static db field and run a fixed SELECT. They copy columns into fresh Trackpoint objects by
 * position, so each column-list string must keep the order its reader expects. Fields a query does
 * not select keep their constructor defaults, so latitude stays 90.0 and longitude stays 180.0.
 */
package im.xingzhe.model.database;

import im.xingzhe.model.SugarDatabase;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Nullable;

import com.baidu.mapapi.model.LatLng;
import com.orm.SugarRecord;
import com.orm.SugarTransactionHelper;
import com.orm.dsl.Table;
import com.orm.query.Select;

import im.xingzhe.model.WorkoutDatabaseHelper;
import im.xingzhe.test.PolylineEncoder;
import im.xingzhe.util.AppUtils;
import im.xingzhe.util.BikeLogger;
import im.xingzhe.util.CoordinateTransform;
import im.xingzhe.util.JsonUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@Table(name = "trackpoint")
public class Trackpoint extends SugarRecord implements Parcelable, ITrackPoint, Serializable, Cloneable {

    public static final double BAIDU_MAX = 200.0;

    /**
     * Rebuilds a point through the protected Parcel constructor, which must read values in exactly
     * the order writeToParcel writes them.
     */
    public static final Creator<Trackpoint> CREATOR = new Creator<Trackpoint>() {
        @Override
        public Trackpoint createFromParcel(Parcel in) {
            return new Trackpoint(in);
        }

        @Override
        public Trackpoint[] newArray(int size) {
            return new Trackpoint[size];
        }
    };

    /**
     * trackpoint 一般类型
     */
    public static final int POINT_TYPE_NORMAL = 0;
    /**
     * trackpoint 结束点
     */
    public static final int POINT_TYPE_FINISH = 1;
    /**
     * trackpoint 摔倒点
     */
    public static final int POINT_TYPE_CRASH = 2;

    /**
     * 开始状态
     */
    public static final int FLAG_START = 0;
    /**
     * 运行状态
     */
    public static final int FLAG_RUNNING = 1;
    /**
     * 停止状态
     */
    public static final int FLAG_STOP = 2;
    /**
     * 暂停状态
     */
    public static final int FLAG_PAUSE = 3;

    /**
     * Shared by all the query methods, each of which reassigns it before running its own query.
     * Being static, it is never part of Java serialization of a point.
     */
    private static SQLiteDatabase db;
    private double accuracy;
    private double altitude;
    /**
     * A point built without coordinates carries latitude 90.0 and longitude 180.0 rather than 0,0.
     * Readers such as parseCursor, and the chart and upload queries, overwrite these only when the
     * matching column is selected.
     */
    private double latitude = 90.0;
    private double longitude = 180.0;
    private double bearing;
    private double speed;
    private long time;
    private long workoutId;
    private int cadence;
    private int heartrate;
    private int wheelRpm;
    private int sumCadence;
    private int sumWheel;
    /**
     * Starts at 1, not 0. It survives in points loaded by queries that do not select the source
     * column.
     */
    private int source = 1;
    private int flag;

    /**
     * Names every column that parseCursor reads and toContentValues writes: the id plus the 32
     * data columns.
     */
    private static String COLUMNS_ALL = "id, workout_id" +
            ", latitude, longitude, altitude, speed, accuracy, bearing, time" +
            ", cadence, heartrate, wheel_rpm, sum_cadence, sum_wheel" +
            ", source, flag" +
            ", pressure, temperature, elevation, grade" +
            ", power, power_ext" +
            ", distance_each, duration_each" +
            ", point_type" +
            ", speed_gps, speed_ca, altitude_gps, altitude_ca" +
            ", distance, duration, elevation_gain, elevation_loss";

    /**
     * The map readers fetch these by position: 0 id, 1 latitude, 2 longitude, 3 altitude, 4
     * point_type, 5 speed, 6 time.
     */
    private static String COLUMNS_FOR_MAP = "id, latitude, longitude, altitude, point_type"+",speed,time";
    /**
     * The chart readers fetch these by position 0 to 8, ending with latitude, longitude and
     * sum_wheel. A reorder here must be matched in all three chart methods.
     */
    private static String COLUMNS_FOR_CHART = "id, altitude, speed, cadence, heartrate, power"+",latitude,longitude,sum_wheel";
    /**
     * Public, unlike the other lists. Rows selected with it can still be turned into points by
     * parseCursor, which skips any column the cursor lacks.
     */
    public static String COLUMNS_FOR_POWER = "id, time, power";

    /**
     * getUnUploadPoint reads these by position 0 to 22, starting with accuracy at 0 and id at 7. A
     * reorder here silently puts values into the wrong fields. The list leaves out sum_cadence,
     * sum_wheel, source, flag, elevation, grade and the gps/ca speed and altitude columns, so
     * uploaded points keep defaults for those.
     */
    private static String COLUMNS_FOR_UPLOAD = "accuracy, altitude, bearing, latitude, longitude, speed, time, id" +
            ", workout_id" +
            ", cadence, wheel_rpm" +
            ", heartrate" +
            ", pressure, temperature" +
            ", power, power_ext" +
            ", distance_each, duration_each" +
            ", point_type" +
            ", distance, duration, elevation_gain, elevation_loss";

    /**
     * Sugar needs a no-argument constructor to create records. Every field not set afterwards
     * keeps its declared default.
     */
    public Trackpoint() {
    }

    /**
     * The id is not in the parcel, so a point sent through a Parcel comes back with no database
     * id. powerExt is read with readString and may come back null.
     */
    protected Trackpoint(Parcel in) {
        accuracy = in.readDouble();
        altitude = in.readDouble();
        latitude = in.readDouble();
        longitude = in.readDouble();
        bearing = in.readDouble();
        speed = in.readDouble();
        time = in.readLong();
        workoutId = in.readLong();
        cadence = in.readInt();
        heartrate = in.readInt();
        wheelRpm = in.readInt();
        sumCadence = in.readInt();
        sumWheel = in.readInt();
        source = in.readInt();
        flag = in.readInt();
        pressure = in.readDouble();
        temperature = in.readDouble();
        elevation = in.readDouble();
        grade = in.readDouble();
        power = in.readDouble();
        powerExt = in.readString();
        distanceEach = in.readDouble();
        durationEach = in.readLong();
        pointType = in.readInt();
        speedGps = in.readDouble();
        speedCa = in.readDouble();
        altitudeGps = in.readDouble();
        altitudeCa = in.readDouble();
        distance = in.readDouble();
        duration = in.readLong();
        elevationGain = in.readDouble();
        elevationLoss = in.readDouble();
    }

    /**
     * Copies only 14 fields from the JSON. The rest, including id, altitudeCa (Integer.MIN_VALUE)
     * and source (1), keep their defaults. How a missing key is handled depends on JsonUtils.
     */
    public Trackpoint(JSONObject json) throws JSONException {
        setAccuracy(JsonUtils.getDouble("accuracy", json));
        setAltitude(JsonUtils.getDouble("altitude", json));
        setLatitude(JsonUtils.getDouble("latitude", json));
        setLongitude(JsonUtils.getDouble("longitude", json));
        setBearing(JsonUtils.getDouble("bearing", json));
        setSpeed(JsonUtils.getDouble("speed", json));

        setTime(JsonUtils.getLong("time", json));
        setHeartrate(JsonUtils.getInt("heartrate", json));
        setWheelRpm(JsonUtils.getInt("wheel_rpm", json));
        setCadence(JsonUtils.getInt("cadence", json));
        setWorkoutId(JsonUtils.getLong("workout_id", json));
        // The JSON key for pressure is "atm", not "pressure".
        setPressure(JsonUtils.getDouble("atm", json));
        setTemperature(JsonUtils.getDouble("temperature", json));
        setPower(JsonUtils.getDouble("power", json));
    }

    /**
     * Without an index cache, every column is looked up by name on the cursor for each row.
     */
    public static Trackpoint parseCursor(Cursor cursor) {
        return parseCursor(cursor, null);
    }

    /**
     * @param indexCache key: column name (capital), value: column index
     */
    public static Trackpoint parseCursor(Cursor cursor, @Nullable Map<String, Integer> indexCache) {
        // The point starts from constructor defaults, and each column is copied only if getIndex
        // finds it. A cursor holding only id, latitude and longitude therefore gives a point with
        // speed 0, source 1 and altitudeCa Integer.MIN_VALUE. The getter used for each column
        // follows the field type: getLong for time and durations, getInt for counters, getString
        // for powerExt.
        Trackpoint tp = new Trackpoint();
        int colIndex = -1;

        // Any index of 0 or more counts as present. A missing column gives -1 and leaves the field
        // untouched.
        colIndex = getIndex(cursor, indexCache, "ID");
        if (colIndex >= 0)
            tp.setId(cursor.getLong(colIndex));

        colIndex = getIndex(cursor, indexCache, "WORKOUT_ID");
        if (colIndex >= 0)
            tp.workoutId = cursor.getLong(colIndex);

        colIndex = getIndex(cursor, indexCache, "LATITUDE");
        if (colIndex >= 0)
            tp.latitude = cursor.getDouble(colIndex);

        colIndex = getIndex(cursor, indexCache, "LONGITUDE");
        if (colIndex >= 0)
            tp.longitude = cursor.getDouble(colIndex);

        colIndex = getIndex(cursor, indexCache, "ALTITUDE");
        if (colIndex >= 0)
            tp.altitude = cursor.getDouble(colIndex);

        colIndex = getIndex(cursor, indexCache, "SPEED");
        if (colIndex >= 0)
            tp.speed = cursor.getDouble(colIndex);

        colIndex = getIndex(cursor, indexCache, "ACCURACY");
        if (colIndex >= 0)
            tp.accuracy = cursor.getDouble(colIndex);

        colIndex = getIndex(cursor, indexCache, "BEARING");
        if (colIndex >= 0)
            tp.bearing = cursor.getDouble(colIndex);

        colIndex = getIndex(cursor, indexCache, "TIME");
        if (colIndex >= 0)
            tp.time = cursor.getLong(colIndex);

        colIndex = getIndex(cursor, indexCache, "CADENCE");
        if (colIndex >= 0)
            tp.cadence = cursor.getInt(colIndex);

        colIndex = getIndex(cursor, indexCache, "HEARTRATE");
        if (colIndex >= 0)
            tp.heartrate = cursor.getInt(colIndex);

        colIndex = getIndex(cursor, indexCache, "WHEEL_RPM");
        if (colIndex >= 0)
            tp.wheelRpm = cursor.getInt(colIndex);

        colIndex = getIndex(cursor, indexCache, "SUM_CADENCE");
        if (colIndex >= 0)
            tp.sumCadence = cursor.getInt(colIndex);

        colIndex = getIndex(cursor, indexCache, "SUM_WHEEL");
        if (colIndex >= 0)
            tp.sumWheel = cursor.getInt(colIndex);

        colIndex = getIndex(cursor, indexCache, "SOURCE");
        if (colIndex >= 0)
            tp.source = cursor.getInt(colIndex);

        colIndex = getIndex(cursor, indexCache, "FLAG");
        if (colIndex >= 0)
            tp.flag = cursor.getInt(colIndex);

        colIndex = getIndex(cursor, indexCache, "PRESSURE");
        if (colIndex >= 0)
            tp.pressure = cursor.getDouble(colIndex);

        colIndex = getIndex(cursor, indexCache, "TEMPERATURE");
        if (colIndex >= 0)
            tp.temperature = cursor.getDouble(colIndex);

        colIndex = getIndex(cursor, indexCache, "ELEVATION");
        if (colIndex >= 0)
            tp.elevation = cursor.getDouble(colIndex);

        colIndex = getIndex(cursor, indexCache, "GRADE");
        if (colIndex >= 0)
            tp.grade = cursor.getDouble(colIndex);

        colIndex = getIndex(cursor, indexCache, "POWER");
        if (colIndex >= 0)
            tp.power = cursor.getDouble(colIndex);

        colIndex = getIndex(cursor, indexCache, "POWER_EXT");
        if (colIndex >= 0)
            tp.powerExt = cursor.getString(colIndex);

        colIndex = getIndex(cursor, indexCache, "DISTANCE_EACH");
        if (colIndex >= 0)
            tp.distanceEach = cursor.getDouble(colIndex);

        colIndex = getIndex(cursor, indexCache, "DURATION_EACH");
        if (colIndex >= 0)
            tp.durationEach = cursor.getLong(colIndex);

        colIndex = getIndex(cursor, indexCache, "POINT_TYPE");
        if (colIndex >= 0)
            tp.pointType = cursor.getInt(colIndex);

        colIndex = getIndex(cursor, indexCache, "SPEED_GPS");
        if (colIndex >= 0)
            tp.speedGps = cursor.getDouble(colIndex);

        colIndex = getIndex(cursor, indexCache, "SPEED_CA");
        if (colIndex >= 0)
            tp.speedCa = cursor.getDouble(colIndex);

        colIndex = getIndex(cursor, indexCache, "ALTITUDE_GPS");
        if (colIndex >= 0)
            tp.altitudeGps = cursor.getDouble(colIndex);

        colIndex = getIndex(cursor, indexCache, "ALTITUDE_CA");
        if (colIndex >= 0)
            tp.altitudeCa = cursor.getDouble(colIndex);

        colIndex = getIndex(cursor, indexCache, "DISTANCE");
        if (colIndex >= 0)
            tp.distance = cursor.getDouble(colIndex);

        colIndex = getIndex(cursor, indexCache, "DURATION");
        if (colIndex >= 0)
            tp.duration = cursor.getLong(colIndex);

        colIndex = getIndex(cursor, indexCache, "ELEVATION_GAIN");
        if (colIndex >= 0)
            tp.elevationGain = cursor.getDouble(colIndex);

        colIndex = getIndex(cursor, indexCache, "ELEVATION_LOSS");
        if (colIndex >= 0)
            tp.elevationLoss = cursor.getDouble(colIndex);

        return tp;
    }

    /**
     * Resolves a column name to its cursor index, or -1 when absent.
     */
    private static int getIndex(Cursor cursor, @Nullable Map<String, Integer> indexCache, String col) {
        if (indexCache == null) {
            int index = cursor.getColumnIndex(col);

            // Without a cache, the name is tried as given, then in lower case, then in upper case,
            // and the first index of 0 or more wins.
            if (index < 0) {
                index = cursor.getColumnIndex(col.toLowerCase());
            }
            if (index < 0) {
                index = cursor.getColumnIndex(col.toUpperCase());
            }

            return index;
        } else {
            // With a cache, the cursor is never consulted. Keys must be the capitalised names
            // parseCursor passes, such as "WORKOUT_ID", and a missing key counts as an absent
            // column.
            Integer index = indexCache.get(col);
            return index == null ? -1 : index;
        }
    }

    /**
     * Keys use the same capitalised column names that parseCursor looks up, so a row written from
     * these values reads back through parseCursor into the same field values.
     */
    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        // The id from SugarRecord is included. Callers inserting a new row need to account for
        // whatever getId returns at that point.
        values.put("ID", this.getId());
        values.put("WORKOUT_ID", this.workoutId);
        values.put("LATITUDE", this.latitude);
        values.put("LONGITUDE", this.longitude);
        values.put("ALTITUDE", this.altitude);
        values.put("SPEED", this.speed);
        values.put("ACCURACY", this.accuracy);
        values.put("BEARING", this.bearing);
        values.put("TIME", this.time);
        values.put("CADENCE", this.cadence);
        values.put("HEARTRATE", this.heartrate);
        values.put("WHEEL_RPM", this.wheelRpm);
        values.put("SUM_CADENCE", this.sumCadence);
        values.put("SUM_WHEEL", this.sumWheel);
        values.put("SOURCE", this.source);
        values.put("FLAG", this.flag);
        values.put("PRESSURE", this.pressure);
        values.put("TEMPERATURE", this.temperature);
        values.put("ELEVATION", this.elevation);
        values.put("GRADE", this.grade);
        values.put("POWER", this.power);
        // POWER_EXT is left out entirely when null, rather than being written as a value.
        if (this.powerExt != null)
            values.put("POWER_EXT", this.powerExt);
        values.put("DISTANCE_EACH", this.distanceEach);
        values.put("DURATION_EACH", this.durationEach);
        values.put("POINT_TYPE", this.pointType);
        values.put("SPEED_GPS", this.speedGps);
        values.put("SPEED_CA", this.speedCa);
        values.put("ALTITUDE_GPS", this.altitudeGps);
        values.put("ALTITUDE_CA", this.altitudeCa);
        values.put("DISTANCE", this.distance);
        values.put("DURATION", this.duration);
        values.put("ELEVATION_GAIN", this.elevationGain);
        values.put("ELEVATION_LOSS", this.elevationLoss);
        return values;
    }

    /**
     * Returns the points after the first offset rows of a workout, up to the total count. For
     * example, with 1000 points and offset 300 the query uses limit 700 offset 300 and returns
     * rows 301 to 1000.
     */
    public static List<Trackpoint> getUnUploadPoint(long workoutId, long offset, int sortType) {
        String sortSql = "";
        // Only sortType 2 orders the rows, by sum_wheel. Any other value adds no ORDER BY, so row
        // order is whatever SQLite returns.
        if (sortType == 2) {
            sortSql = " order by sum_wheel asc";
        }

        // The total comes from getCountByWorkout before the query runs. If offset is larger than
        // that total, the limit argument becomes negative.
        long count = getCountByWorkout(workoutId);
        db = SugarDatabase.getSugarDb().getDB();
        String sql = "SELECT " + COLUMNS_FOR_UPLOAD + " FROM trackpoint" +
                " WHERE workout_id = ?" + sortSql + " limit ? offset ?";
        // The arguments must follow the placeholder order: workout id, then limit, then offset.
        String[] sqlArgs = {String.valueOf(workoutId), String.valueOf(count - offset), String.valueOf(offset)};

        List<Trackpoint> list = new LinkedList<>();
        Cursor cursor = db.rawQuery(sql, sqlArgs);

        // Each row is read by column position, matching the order of COLUMNS_FOR_UPLOAD.
        while (cursor.moveToNext()) {
            Trackpoint trackpoint = new Trackpoint();
            trackpoint.accuracy = cursor.getDouble(0);
            trackpoint.altitude = cursor.getDouble(1);
            trackpoint.bearing = cursor.getDouble(2);
            trackpoint.latitude = cursor.getDouble(3);
            trackpoint.longitude = cursor.getDouble(4);
            // Speed is read as a float and widened, so it carries only float precision. Every
            // other double column is read with getDouble.
            trackpoint.speed = (double) cursor.getFloat(5);
            trackpoint.time = cursor.getLong(6);
            trackpoint.setId(cursor.getLong(7));
            trackpoint.workoutId = cursor.getLong(8);
            trackpoint.cadence = cursor.getInt(9);
            trackpoint.wheelRpm = cursor.getInt(10);
            trackpoint.heartrate = cursor.getInt(11);
            trackpoint.pressure = cursor.getDouble(12);
            trackpoint.temperature = cursor.getDouble(13);
            trackpoint.power = cursor.getDouble(14);
            trackpoint.powerExt = cursor.getString(15);
            trackpoint.distanceEach = cursor.getDouble(16);
            trackpoint.durationEach = cursor.getLong(17);
            trackpoint.pointType = cursor.getInt(18);
            trackpoint.distance = cursor.getDouble(19);
            trackpoint.duration = cursor.getLong(20);
            trackpoint.elevationGain = cursor.getDouble(21);
            trackpoint.elevationLoss = cursor.getDouble(22);

            list.add(trackpoint);
        }

        // The cursor is closed only after the loop ends normally. An exception while reading would
        // skip this close.
        cursor.close();

        return list;
    }

    /**
     * 生成轨迹点的polyline编码
     *
     * @param ratio     编码时按这个ratio降采样
     */
    static String getPolyline(long workoutId, double ratio) {
        // Uses the unsorted map query, so only points that pass AppUtils.isValidTrackpoint are
        // considered for sampling.
        List<ITrackPoint> trackPointList = getByWorkoutForMap(workoutId);
        int size = trackPointList.size();

        if (size == 0) {
            return null;
        }

        // ratio is the target number of samples. For example, 1000 points with ratio 300 give step
        // ceil(3.33) = 4, so indices 0, 4, up to 996 are taken (250 points) and then the last
        // point. A ratio of at least the size gives step 1 and keeps every point. A ratio of 0
        // gives an infinite quotient whose int cast is Integer.MAX_VALUE, so only index 0 is
        // taken, plus the last point.
        int step = (int) Math.ceil(size / ratio);
        List<LatLng> latLngList = new ArrayList<>();
        // Points whose coordinates fail isValidCoordinate are dropped, so the list can end up
        // shorter than the sample count or even empty.
        for (int i = 0; i < size; i += step) {
            ITrackPoint tp = trackPointList.get(i);
            if (AppUtils.isValidCoordinate(tp.getLatitude(), tp.getLongitude())) {
                latLngList.add(new LatLng(tp.getLatitude(), tp.getLongitude()));
            }
        }
        // When step is 1, the loop has already reached the last index, so the last point is
        // appended only when sampling skipped points.
        if (step > 1) { //添加最后一个点
            ITrackPoint tp = trackPointList.get(size - 1);
            if (AppUtils.isValidCoordinate(tp.getLatitude(), tp.getLongitude())) {
                latLngList.add(new LatLng(tp.getLatitude(), tp.getLongitude()));
            }
        }

        // The list goes through CoordinateTransform.wgs84ListToGcj02 before being encoded by
        // PolylineEncoder, so the string holds transformed coordinates, not the stored ones.
        return PolylineEncoder.encodePolyline(CoordinateTransform.wgs84ListToGcj02(latLngList));
    }

    /**
     * Goes through Sugar's deleteAll with a where clause built from the numeric id. Every row with
     * that workout_id is removed in one call.
     */
    public static void deleteByWorkout(long workoutId) {
        Trackpoint.deleteAll(Trackpoint.class, " workout_id = " + workoutId);
    }

    /**
     * Passes sortType 1, which adds no ORDER BY.
     */
    static List<ITrackPoint> getByWorkoutForMap(long workoutId) {
        return getByWorkoutForMap(workoutId, 1);
    }

    /**
     * Loads every point of a workout with the map columns and keeps only those that pass
     * AppUtils.isValidTrackpoint. The result can therefore be smaller than the row count.
     */
    public static List<ITrackPoint> getByWorkoutForMap(long workoutId, int sortType) {
        db = SugarDatabase.getSugarDb().getDB();

        String sql = "SELECT " + COLUMNS_FOR_MAP + " FROM trackpoint WHERE workout_id = ?";
        // 按距离排序
        if (sortType == 2) {
            sql += " order by sum_wheel asc";
        }
        Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(workoutId)});

        // getCount sizes the list up front. A negative count is clamped to 0 so the ArrayList
        // constructor does not throw.
        int resultCount = cursor.getCount();
        List<ITrackPoint> list = new ArrayList<>(resultCount < 0 ? 0 : resultCount);

        while (cursor.moveToNext()) {
            Trackpoint trackpoint = new Trackpoint();
            trackpoint.setId(cursor.getLong(0));
            trackpoint.latitude = cursor.getDouble(1);
            trackpoint.longitude = cursor.getDouble(2);
            trackpoint.altitude = cursor.getDouble(3);
            trackpoint.pointType= cursor.getInt(4);
            trackpoint.speed = cursor.getDouble(5);
            trackpoint.time = cursor.getLong(6);

            // Validation runs on the partly filled point: fields that were not selected still hold
            // their defaults when isValidTrackpoint sees them.
            if (AppUtils.isValidTrackpoint(trackpoint)) {
                list.add(trackpoint);
            }
        }

        cursor.close();

        return list;
    }

    /**
     * Limits a map load to roughly maxCount rows by keeping only ids divisible by a sampling
     * factor. maxCount must be positive whenever the workout has rows, or the division below
     * throws ArithmeticException.
     */
    public static List<ITrackPoint> getByWorkoutForMapSample(long workoutId, int sortType, int maxCount) {
        db = SugarDatabase.getSugarDb().getDB();

        String sql = "SELECT " + COLUMNS_FOR_MAP + " FROM trackpoint WHERE workout_id = ?";
        // 按距离排序
        if (sortType == 2) {
            sql += " order by sum_wheel asc";
        }
        Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(workoutId)});

        // The first query runs in full just to get the row count. Its cursor is used directly when
        // the count is within maxCount.
        int saveCount = cursor.getCount();
        if( saveCount > maxCount){
            saveCount--;
            // The count is reduced by 1 before dividing, so a count that is an exact multiple does
            // not grow the factor. For example, 600 rows with maxCount 300 give 599 / 300 + 1 = 2.
            // 1000 rows give 999 / 300 + 1 = 4, so about 250 rows remain.
            int sampling = saveCount / maxCount + 1;
            // Sampling uses id values, not row positions. The number of rows kept depends on how
            // the workout's ids are spread. This query has no ORDER BY, so sortType affects only
            // the unsampled path.
            String sqlSave =  "SELECT " + COLUMNS_FOR_MAP + " FROM trackpoint WHERE workout_id = ? AND id % ? = 0";
            cursor.close();
            cursor = db.rawQuery(sqlSave, new String[]{String.valueOf(workoutId), String.valueOf(sampling)});
            saveCount = cursor.getCount();
        }

        // The list is sized from whichever cursor is being read: the full one or the sampled one.
        List<ITrackPoint> list = new ArrayList<>(saveCount < 0 ? 0 : saveCount);

        while (cursor.moveToNext()) {
            Trackpoint trackpoint = new Trackpoint();
            trackpoint.setId(cursor.getLong(0));
            trackpoint.latitude = cursor.getDouble(1);
            trackpoint.longitude = cursor.getDouble(2);
            trackpoint.altitude = cursor.getDouble(3);
            trackpoint.pointType= cursor.getInt(4);
            trackpoint.speed = cursor.getDouble(5);
            trackpoint.time = cursor.getLong(6);

            // Column 6 (time) is read, as in the other map queries.
            if (AppUtils.isValidTrackpoint(trackpoint)) {
                list.add(trackpoint);
            }
        }

        cursor.close();

        return list;
    }

    /**
     * Like getByWorkoutForMapSample, but only for points strictly between startTime and endTime,
     * which excludes both bounds. The same positive-maxCount rule applies.
     */
    public static List<ITrackPoint> getByWorkoutForStartEndTimeSample(long workoutId, int sortType, long startTime, long endTime, int maxCount) {
        db = SugarDatabase.getSugarDb().getDB();

        // Both time bounds are strict, so a point stamped exactly at startTime or endTime is never
        // returned.
        String sql = "SELECT " + COLUMNS_FOR_MAP + " FROM trackpoint WHERE workout_id = ? AND time > ? AND time <?";
        // 按距离排序
        if (sortType == 2) {
            sql += " order by sum_wheel asc";
        }
        Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(workoutId), String.valueOf(startTime), String.valueOf(endTime)});

        int saveCount = cursor.getCount();
        // Runs only when the first query matched nothing.
        if( saveCount == 0) {
            // retry with the times truncated to int
            startTime = (int) startTime;
            endTime = (int) endTime;
            cursor.close();
            cursor = db.rawQuery(sql, new String[]{String.valueOf(workoutId), String.valueOf(startTime), String.valueOf(endTime)});
            saveCount = cursor.getCount();
        }

        // Uses the same factor as the map sampler: (count - 1) / maxCount + 1, applied to id
        // modulo. The time filter is repeated, and any sum_wheel ordering is dropped.
        if( saveCount > maxCount){
            saveCount--;
            int sampling = saveCount / maxCount + 1;
            String sqlSave =  "SELECT " + COLUMNS_FOR_MAP + " FROM trackpoint WHERE workout_id = ? AND time > ? AND time <? AND id % ? = 0";
            cursor.close();
            cursor = db.rawQuery(sqlSave, new String[]{String.valueOf(workoutId), String.valueOf(startTime), String.valueOf(endTime), String.valueOf(sampling)});
            saveCount = cursor.getCount();
        }

        List<ITrackPoint> list = new ArrayList<>(saveCount < 0 ? 0 : saveCount);

        while (cursor.moveToNext()) {
            Trackpoint trackpoint = new Trackpoint();
            trackpoint.setId(cursor.getLong(0));
            trackpoint.latitude = cursor.getDouble(1);
            trackpoint.longitude = cursor.getDouble(2);
            trackpoint.altitude = cursor.getDouble(3);
            trackpoint.pointType= cursor.getInt(4);
            trackpoint.speed = cursor.getDouble(5);
            trackpoint.time = cursor.getLong(6);

            if (AppUtils.isValidTrackpoint(trackpoint)) {
                list.add(trackpoint);
            }
        }

        cursor.close();

        return list;
    }

    /**
     * Selects only the coordinates and the two altitudes. speed, time and point_type keep their
     * defaults when the AppUtils.isValidTrackpoint filter runs.
     */
    static List<ITrackPoint> getByWorkoutForWatermark(long workoutId) {
        db = SugarDatabase.getSugarDb().getDB();

        // altitude_gps is read into altitudeGps at position 4, alongside the plain altitude at
        // position 3.
        String sql = "SELECT " + "id, latitude, longitude, altitude, altitude_gps" +
                " FROM trackpoint WHERE workout_id = ?";
        Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(workoutId)});

        int resultCount = cursor.getCount();
        List<ITrackPoint> list = new ArrayList<>(resultCount < 0 ? 0 : resultCount);

        while (cursor.moveToNext()) {
            Trackpoint trackpoint = new Trackpoint();
            trackpoint.setId(cursor.getLong(0));
            trackpoint.latitude = cursor.getDouble(1);
            trackpoint.longitude = cursor.getDouble(2);
            trackpoint.altitude = cursor.getDouble(3);
            trackpoint.altitudeGps= cursor.getDouble(4);

            if (AppUtils.isValidTrackpoint(trackpoint)) {
                list.add(trackpoint);
            }
        }

        cursor.close();

        return list;
    }

    /**
     * Returns every point of the workout with the chart columns and applies no validity filter.
     * Points with invalid coordinates are included here, unlike the two filtered chart queries
     * below.
     */
    static List<ITrackPoint> getTrackpointsForChart(long workoutId) {
        db = SugarDatabase.getSugarDb().getDB();
        String sql = "SELECT " + COLUMNS_FOR_CHART + " FROM trackpoint WHERE workout_id = ?";
        Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(workoutId)});

        int resultCount = cursor.getCount();
        List<ITrackPoint> list = new ArrayList<>(resultCount < 0 ? 0 : resultCount );

        while (cursor.moveToNext()) {
            Trackpoint trackpoint = new Trackpoint();
            trackpoint.setId(cursor.getLong(0));
            trackpoint.altitude = cursor.getDouble(1);
            // As in the upload query, speed goes through getFloat, so chart speeds have float
            // precision.
            trackpoint.speed = (double) cursor.getFloat(2);
            trackpoint.cadence = cursor.getInt(3);
            trackpoint.heartrate = cursor.getInt(4);
            trackpoint.power = cursor.getDouble(5);
            trackpoint.latitude= cursor.getDouble(6);
            trackpoint.longitude= cursor.getDouble(7);
            trackpoint.sumWheel= cursor.getInt(8);
            list.add(trackpoint);
        }
        cursor.close();

        return list;
    }

    /**
     * SQL keeps only rows with speed above 0. Rows whose coordinates fail
     * AppUtils.isValidCoordinate are then dropped in Java, so both conditions must hold.
     */
    static List<ITrackPoint> getTrackpointsForChartAbove0Speed(long workoutId) {
        db = SugarDatabase.getSugarDb().getDB();
        String sql = "SELECT " + COLUMNS_FOR_CHART + " FROM trackpoint WHERE workout_id = ? and speed > 0";
        Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(workoutId)});

        int resultCount = cursor.getCount();
        List<ITrackPoint> list = new ArrayList<>(resultCount < 0 ? 0 : resultCount );

        while (cursor.moveToNext()) {
            Trackpoint trackpoint = new Trackpoint();
            trackpoint.setId(cursor.getLong(0));
            trackpoint.altitude = cursor.getDouble(1);
            trackpoint.speed = (double) cursor.getFloat(2);
            trackpoint.cadence = cursor.getInt(3);
            trackpoint.heartrate = cursor.getInt(4);
            trackpoint.power = cursor.getDouble(5);
            trackpoint.latitude= cursor.getDouble(6);
            trackpoint.longitude= cursor.getDouble(7);
            trackpoint.sumWheel= cursor.getInt(8);
            // The coordinate check runs after every chart field is read, so a dropped row still
            // cost a full read.
            if(AppUtils.isValidCoordinate(trackpoint.getLatitude(), trackpoint.getLongitude())){
                list.add(trackpoint);
            }
        }
        cursor.close();

        return list;
    }


    /**
     * Keeps rows with heartrate strictly above 30, then applies the same coordinate check as the
     * speed-filtered chart query.
     */
    static List<ITrackPoint> getTrackpointsForChartAbove30Heartrate(long workoutId) {
        db = SugarDatabase.getSugarDb().getDB();
        String sql = "SELECT " + COLUMNS_FOR_CHART + " FROM trackpoint WHERE workout_id = ? and heartrate > 30";
        Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(workoutId)});

        int resultCount = cursor.getCount();
        List<ITrackPoint> list = new ArrayList<>(resultCount < 0 ? 0 : resultCount );

        while (cursor.moveToNext()) {
            Trackpoint trackpoint = new Trackpoint();
            trackpoint.setId(cursor.getLong(0));
            trackpoint.altitude = cursor.getDouble(1);
            trackpoint.speed = (double) cursor.getFloat(2);
            trackpoint.cadence = cursor.getInt(3);
            trackpoint.heartrate = cursor.getInt(4);
            trackpoint.power = cursor.getDouble(5);
            trackpoint.latitude= cursor.getDouble(6);
            trackpoint.longitude= cursor.getDouble(7);
            trackpoint.sumWheel= cursor.getInt(8);
            if(AppUtils.isValidCoordinate(trackpoint.getLatitude(), trackpoint.getLongitude())){
                list.add(trackpoint);
            }
        }
        cursor.close();

        return list;
    }

    /**
     * Delegates the count to WorkoutDatabaseHelper.countTackPoint. getUnUploadPoint relies on it
     * for its limit.
     */
    public static long getCountByWorkout(long id) {
        return WorkoutDatabaseHelper.countTackPoint(id);
    }

    /**
     * Counts with a strict greater-than-zero test, so points recorded with heartrate 0 are not
     * counted. The power and cadence counters below use the same rule.
     */
    static long getHeartrateCountByWorkout(long id) {
        return Select.from(Trackpoint.class).where("workout_id = ? and heartrate > 0", new String[]{String.valueOf(id)}).count();
    }

    static long getPowerCountByWorkout(long id) {
        return Select.from(Trackpoint.class).where("workout_id = ? and power > 0", new String[]{String.valueOf(id)}).count();
    }

    public static long getCadenceCountByWorkout(long id) {
        return Select.from(Trackpoint.class).where("workout_id = ? and cadence > 0", new String[]{String.valueOf(id)}).count();
    }

    /**
     * Counts heartrate in the half-open range (min, max]. A negative min is raised to 0, so zero
     * readings are never counted. A negative max removes the upper bound. For example, min -5 with
     * max 120 counts heartrate from 1 to 120, and min 150 with max -1 counts everything above 150.
     */
    public static long getCountInHeartrateSection(long id, int min, int max) {
        if (min < 0) {
            min = 0;
        }

        // A negative max means an open-ended top section with only the lower bound.
        if (max < 0) {
            return Select.from(Trackpoint.class).where("workout_id = ? and heartrate > ?", new String[]{String.valueOf(id), String.valueOf(min)}).count();
        } else {
            return Select.from(Trackpoint.class).where("workout_id = ? and heartrate > ? and heartrate <= ?", new String[]{String.valueOf(id), String.valueOf(min), String.valueOf(max)}).count();
        }
    }

    /**
     * Cadence uses the same (min, max] rule as the heartrate sections: a negative min becomes 0
     * and a negative max has no upper bound.
     */
    public static long getCountInCadenceSection(long id, int min, int max) {
        if (min < 0) {
            min = 0;
        }

        if (max < 0) {
            return Select.from(Trackpoint.class).where("workout_id = ? and cadence > ?", new String[]{String.valueOf(id), String.valueOf(min)}).count();
        } else {
            return Select.from(Trackpoint.class).where("workout_id = ? and cadence > ? and cadence <= ?", new String[]{String.valueOf(id), String.valueOf(min), String.valueOf(max)}).count();
        }
    }

    /**
     * Sums cadence over all of the workout's rows in one aggregate query. The result is read as an
     * int and widened to long.
     */
    public static long getCadenceSumByWorkout(long id) {
        Cursor cursor = SugarDatabase.getSugarDb().getDB().rawQuery("select sum(cadence) from trackpoint where workout_id = ?", new String[]{String.valueOf(id)});
        long count = 0;
        // An aggregate query returns one row. The 0 default stays only if moveToFirst fails.
        if (cursor.moveToFirst()) {
            count = (long) cursor.getInt(0);
        }

        cursor.close();
        return count;
    }

    /**
     * Power is stored as a double but bounded with int arguments. For example, min 100 with max
     * 200 counts power from just above 100.0 up to 200.0, and a negative max counts everything
     * above min.
     */
    public static long getCountInPowerSection(long id, int min, int max) {
        if (min < 0) {
            min = 0;
        }

        if (max < 0) {
            return Select.from(Trackpoint.class).where("workout_id = ? and power > ?", new String[]{String.valueOf(id), String.valueOf(min)}).count();
        } else {
            return Select.from(Trackpoint.class).where("workout_id = ? and power > ? and power <= ?", new String[]{String.valueOf(id), String.valueOf(min), String.valueOf(max)}).count();
        }
    }

    /**
     * Saves every point inside one Sugar transaction, each through the overridden save. Each point
     * is therefore also logged one by one.
     */
    @Deprecated
    public static void savePoints(final List<Trackpoint> trackpoints) {
        SugarTransactionHelper.doInTransaction(new SugarTransactionHelper.Callback() {
            @Override
            public void manipulateInTransaction() {
                for (Trackpoint tp : trackpoints) {
                    tp.save();
                }
            }
        });

    }

    @Deprecated
    @Override
    public long save() {
        // The id comes from SugarRecord.save. The log line below records that id together with the
        // workout it belongs to.
        long id = super.save();
        // Runs after every save, including each save made by savePoints, so bulk saves produce one
        // log line per point.
        BikeLogger.logInfo("db", "track point [#" + id + "] saved ! workout: " + this.workoutId);
        return id;
    }

    @Override
    public int getSource() {
        return source;
    }

    public void setSource(int source) {
        this.source = source;
    }

    @Override
    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    @Override
    public int getSumCadence() {
        return sumCadence;
    }

    public void setSumCadence(int value) {
        this.sumCadence = value;
    }

    @Override
    public int getSumWheel() {
        return sumWheel;
    }

    public void setSumWheel(int value) {
        this.sumWheel = value;
    }

    @Override
    public int getCadence() {
        return cadence;
    }

    public void setCadence(int cadence) {
        this.cadence = cadence;
    }

    /**
     * @return heartrate
     */
    @Override
    public int getHeartrate() {
        return heartrate;
    }

    @Override
    public void setHeartrate(int hr) {
        heartrate = hr;
    }

    @Override
    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    @Override
    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    /**
     * Builds a new LatLng from the stored values on each call, with no coordinate transform. A
     * point without coordinates therefore yields 90, 180.
     */
    @Override
    public LatLng getLatLng() {
        return new LatLng(latitude, longitude);
    }

    /**
     * @return unit:meter
     */
    @Override
    public double getAltitude() {
        return altitude;
    }

    /**
     * @param altitude unit:meter
     */
    public void setAltitude(double altitude) {
        this.altitude = altitude;
    }

    /**
     * @return unit:m/s
     */
    @Override
    public double getSpeed() {
        return speed;
    }

    /**
     * @param speed unit:m/s
     */
    public void setSpeed(double speed) {
        this.speed = speed;
    }

    /**
     * @return unit:meter
     */
    @Override
    public double getAccuracy() {
        return accuracy;
    }

    /**
     * @param accuracy unit:meter
     */
    public void setAccuracy(double accuracy) {
        this.accuracy = accuracy;
    }

    /**
     * @return 表示手机的行进方向，从正北开始，以度为单位顺时针增长。
     */
    @Override
    public double getBearing() {
        return bearing;
    }

    /**
     *  表示手机的行进方向，从正北开始，以度为单位顺时针增长。
     */
    public void setBearing(double bearing) {
        this.bearing = bearing;
    }

    /**
     * @return timestamp
     */
    @Override
    public long getTime() {
        return time;
    }

    /**
     * @param time timestamp
     */
    public void setTime(long time) {
        this.time = time;
    }

    /**
     * @return workout db id
     */
    @Override
    public long getWorkoutId() {
        return workoutId;
    }

    /**
     * @param workoutId workout db id
     */
    public void setWorkoutId(long workoutId) {
        this.workoutId = workoutId;
    }

    @Override
    public int getWheelRpm() {
        return wheelRpm;
    }

    public void setWheelRpm(int wheelRpm) {
        this.wheelRpm = wheelRpm;
    }

    /**
     * @return unit: pa
     */
    @Override
    public double getPressure() {
        return pressure;
    }

    /**
     * @param pressure (pa)
     */
    public void setPressure(double pressure) {
        this.pressure = pressure;
    }

    /**
     * @return temperature (C)
     */
    @Override
    public double getTemperature() {
        return temperature;
    }

    /**
     * @param temperature (C)
     */
    public void setTemperature(double temperature) {
        this.temperature = temperature;
    }

    @Override
    public double getElevation() {
        return elevation;
    }

    public void setElevation(double elevation) {
        this.elevation = elevation;
    }

    /**
     * @return 坡度
     */
    @Override
    public double getGrade() {
        return grade;
    }

    public void setGrade(double grade) {
        this.grade = grade;
    }

    /**
     *
     * @return power
     */
    @Override
    public double getPower() {
        return power;
    }

    @Override
    public void setPower(double power) {
        this.power = power;
    }

    /**
     * Stored and parcelled as a double, although the power section counts bound it with int
     * values.
     */
    private double power;

    public String getPowerExt() {
        return powerExt;
    }

    public void setPowerExt(String powerExt) {
        this.powerExt = powerExt;
    }

    /**
     * May be null. toContentValues then omits POWER_EXT, and the Parcel path writes and reads it
     * with writeString and readString, which carry null.
     */
    private String powerExt;

    /**
     * @return unit: meter
     */
    public double getDistanceEach() {
        return distanceEach;
    }

    /**
     * @param distanceEach unit: meter
     */
    public void setDistanceEach(double distanceEach) {
        this.distanceEach = distanceEach;
    }

    /**
     * @return unit: millisecond
     */
    public long getDurationEach() {
        return durationEach;
    }

    /**
     * @param durationEach unit: millisecond
     */
    public void setDurationEach(long durationEach) {
        this.durationEach = durationEach;
    }

    /**
     * 点类型，current limit:
     *      0:一般类型
     *      1: 运动结束点
     *      2: ...
     * @return point type
     */
    @Override
    public int getPointType() {
        return pointType;
    }

    public void setPointType(int pointType) {
        this.pointType = pointType;
    }

    /**
     * unit: m/s
     */
    public double getSpeedGps() {
        return speedGps;
    }

    public void setSpeedGps(double speedGps) {
        this.speedGps = speedGps;
    }

    public double getSpeedCa() {
        return speedCa;
    }

    /**
     * @param speedCa  unit: m/s
     */
    public void setSpeedCa(double speedCa) {
        this.speedCa = speedCa;
    }

    /**
     * @return unit: m
     */
    @Override
    public double getAltitudeGps() {
        return altitudeGps;
    }

    /**
     * @param altitudeGps unit: m
     */
    public void setAltitudeGps(double altitudeGps) {
        this.altitudeGps = altitudeGps;
    }

    public double getAltitudeCa() {
        return altitudeCa;
    }

    public void setAltitudeCa(double altitudeCa) {
        this.altitudeCa = altitudeCa;
    }

    /**
     * @return unit: m
     */
    @Override
    public double getDistance() {
        return distance;
    }

    /**
     * @param distance unit: m
     */
    public void setDistance(double distance) {
        this.distance = distance;
    }

    /**
     * @return unit: ms
     */
    @Override
    public long getDuration() {
        return duration;
    }

    /**
     * @param duration unit: ms
     */
    public void setDuration(long duration) {
        this.duration = duration;
    }

    public double getElevationGain() {
        return elevationGain;
    }

    public void setElevationGain(double elevationGain) {
        this.elevationGain = elevationGain;
    }

    public double getElevationLoss() {
        return elevationLoss;
    }

    public void setElevationLoss(double elevationLoss) {
        this.elevationLoss = elevationLoss;
    }

    private double temperature;

    private double elevation;

    private double grade;

    private double pressure;

    private double distanceEach;

    private long durationEach;

    private double speedGps;

    private double speedCa;

    // ensure this is gps altitude
    private double altitudeGps;

    /**
     * Starts at Integer.MIN_VALUE instead of 0. It keeps that value in points from the JSON
     * constructor, and in cursor-built points whose query lacks ALTITUDE_CA.
     */
    private double altitudeCa = Integer.MIN_VALUE;

    private int pointType;

    private double distance;

    private long duration;

    /**
     * No file descriptors are written, so 0 is returned.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes every field except the database id and the static db, in the exact order the Parcel
     * constructor reads them. Adding a field means adding it at the same place in both methods.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(accuracy);
        dest.writeDouble(altitude);
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
        dest.writeDouble(bearing);
        dest.writeDouble(speed);

        dest.writeLong(time);
        dest.writeLong(workoutId);
        dest.writeInt(cadence);
        dest.writeInt(heartrate);
        dest.writeInt(wheelRpm);
        dest.writeInt(sumCadence);
        dest.writeInt(sumWheel);
        dest.writeInt(source);
        dest.writeInt(flag);
        dest.writeDouble(pressure);
        dest.writeDouble(temperature);
        dest.writeDouble(elevation);
        dest.writeDouble(grade);

        dest.writeDouble(power);
        // The only object-valued write, and it may be null. It sits between power and distanceEach
        // in both the write order and the read order.
        dest.writeString(powerExt);
        dest.writeDouble(distanceEach);
        dest.writeLong(durationEach);
        dest.writeInt(pointType);
        dest.writeDouble(speedGps);
        dest.writeDouble(speedCa);
        dest.writeDouble(altitudeGps);
        dest.writeDouble(altitudeCa);
        dest.writeDouble(distance);
        dest.writeLong(duration);
        dest.writeDouble(elevationGain);
        dest.writeDouble(elevationLoss);
    }

    /**
     * Like distance and duration, these are copied by parseCursor, toContentValues, the upload
     * query and the Parcel path. The map and chart queries leave them at 0.
     */
    private double elevationGain;

    private double elevationLoss;
}
