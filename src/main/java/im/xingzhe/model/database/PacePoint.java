/*
 * One pace split of a workout, stored in table pace_point and moved in three forms. The JSONObject
 * constructor and toJson cover the per-kilometre JSON, whose key "index" maps to paceIndex.
 * parseCursor and toContentValues read and write raw database rows under upper-case column names,
 * and getLatLng gives a Baidu map point. makeSampleKMInfoJsonString gets stored points through
 * WorkoutDatabaseHelper and serialises each with toJson, and getPaceFormat turns distance and
 * duration into seconds per kilometre for formatting.
 */
package im.xingzhe.model.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.support.annotation.Nullable;

import com.baidu.mapapi.model.LatLng;
import com.orm.SugarRecord;
import com.orm.dsl.Table;

import im.xingzhe.model.WorkoutDatabaseHelper;
import im.xingzhe.util.AppUtils;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A pace point of a workout: type 1 a kilometre, 2 the half and 3 the full marathon mark, 4 the
 * last part at the end. distance is in metres and duration in seconds for that part.
 */
@Table(name = "pace_point")
public class PacePoint extends SugarRecord {

    private String workoutUuid;
    private int paceIndex;
    private int sport;
    private int type;
    private double latitude;
    private double longitude;
    private double altitude;
    private long timestamp;
    private double distance;
    private long duration;
    private double maxSpeed;

    public PacePoint() {
    }

    /** From an entry of the workout's per-kilometre json (see {@link #toJson()}). */
    public PacePoint(JSONObject json, IWorkout workout) {
        // The workout supplies uuid and sport and the JSON supplies the rest; workout must not be
        // null. Any missing key leaves 0, either the opt default or the explicit 0.
        workoutUuid = workout.getUuid();
        sport = workout.getSport();
        paceIndex = json.optInt("index");
        type = json.optInt("type");
        latitude = json.optDouble("latitude", 0);
        longitude = json.optDouble("longitude", 0);
        altitude = json.optDouble("altitude", 0);
        timestamp = json.optLong("timestamp");
        distance = json.optDouble("distance", 0);
        duration = json.optLong("duration");
        maxSpeed = json.optDouble("max_speed", 0);
    }

    public JSONObject toJson() throws JSONException {
        return new JSONObject().put("index", paceIndex).put("type", type).put("latitude", latitude)
                .put("longitude", longitude).put("altitude", altitude).put("timestamp", timestamp)
                .put("distance", distance).put("duration", duration).put("max_speed", maxSpeed);
    }

    /** At most about limit stored points of the workout, as a json array; null without any. */
    public static String makeSampleKMInfoJsonString(String workoutUuid, int limit) {
        // A null or empty result gives null rather than an empty array "[]".
        List<PacePoint> points = WorkoutDatabaseHelper.querySimplePacePoint(workoutUuid, limit);
        if (points == null || points.isEmpty()) {
            return null;
        }
        JSONArray array = new JSONArray();
        try {
            for (PacePoint p : points) {
                array.put(p.toJson());
            }
        } catch (JSONException e) {
            // A single point that cannot be serialised, such as one with a NaN distance, makes the
            // whole result null instead of being skipped.
            return null;
        }
        return array.toString();
    }

    /**
     * Without a cache, each column index is looked up on the cursor itself.
     */
    public static PacePoint parseCursor(Cursor cursor) {
        return parseCursor(cursor, null);
    }

    /**
     * @param indexCache key: column name (capital), value: column index
     */
    public static PacePoint parseCursor(Cursor cursor, @Nullable Map<String, Integer> indexCache) {
        // Only columns that are found are read; anything else keeps its default of 0 or null. With
        // a cache, a column missing from the map is skipped even if the cursor has it, and keys
        // must match the upper-case names exactly. One map built once can serve many rows without
        // repeated getColumnIndex calls.
        PacePoint p = new PacePoint();
        int i;
        // Puts the row id on the record, so it refers to the same stored row.
        if ((i = index(cursor, indexCache, "ID")) >= 0) p.setId(cursor.getLong(i));
        if ((i = index(cursor, indexCache, "WORKOUT_UUID")) >= 0) p.workoutUuid = cursor.getString(i);
        if ((i = index(cursor, indexCache, "PACE_INDEX")) >= 0) p.paceIndex = cursor.getInt(i);
        if ((i = index(cursor, indexCache, "SPORT")) >= 0) p.sport = cursor.getInt(i);
        if ((i = index(cursor, indexCache, "TYPE")) >= 0) p.type = cursor.getInt(i);
        if ((i = index(cursor, indexCache, "LATITUDE")) >= 0) p.latitude = cursor.getDouble(i);
        if ((i = index(cursor, indexCache, "LONGITUDE")) >= 0) p.longitude = cursor.getDouble(i);
        if ((i = index(cursor, indexCache, "ALTITUDE")) >= 0) p.altitude = cursor.getDouble(i);
        if ((i = index(cursor, indexCache, "TIMESTAMP")) >= 0) p.timestamp = cursor.getLong(i);
        if ((i = index(cursor, indexCache, "DISTANCE")) >= 0) p.distance = cursor.getDouble(i);
        if ((i = index(cursor, indexCache, "DURATION")) >= 0) p.duration = cursor.getLong(i);
        if ((i = index(cursor, indexCache, "MAX_SPEED")) >= 0) p.maxSpeed = cursor.getDouble(i);
        return p;
    }

    private static int index(Cursor cursor, @Nullable Map<String, Integer> indexCache, String col) {
        if (indexCache == null) {
            // getColumnIndex gives -1 for an absent column, the same value a cache miss returns
            // below.
            return cursor.getColumnIndex(col);
        }
        Integer index = indexCache.get(col);
        return index == null ? -1 : index;
    }

    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        // ID is null for a point not yet saved. The column names are the ones parseCursor reads,
        // so a row written from these values reads back field for field.
        values.put("ID", getId());
        values.put("WORKOUT_UUID", workoutUuid);
        values.put("PACE_INDEX", paceIndex);
        values.put("SPORT", sport);
        values.put("TYPE", type);
        values.put("LATITUDE", latitude);
        values.put("LONGITUDE", longitude);
        values.put("ALTITUDE", altitude);
        values.put("TIMESTAMP", timestamp);
        values.put("DISTANCE", distance);
        values.put("DURATION", duration);
        values.put("MAX_SPEED", maxSpeed);
        return values;
    }

    public LatLng getLatLng() {
        return new LatLng(latitude, longitude);
    }

    /** Seconds per kilometre of this part, as m'ss". */
    public String getPaceFormat() {
        // Seconds per metre times 1000 gives seconds per kilometre: 500 m in 150 s gives 300. A
        // distance of 0 or less passes 0, which avoids dividing by zero.
        return AppUtils.formatPace(distance > 0 ? duration * 1000d / distance : 0);
    }

    public String getWorkoutUuid() { return workoutUuid; }
    public void setWorkoutUuid(String workoutUuid) { this.workoutUuid = workoutUuid; }
    public int getIndex() { return paceIndex; }
    public void setIndex(int index) { this.paceIndex = index; }
    public int getSport() { return sport; }
    public void setSport(int sport) { this.sport = sport; }
    public int getType() { return type; }
    public void setType(int type) { this.type = type; }
    public double getLatitude() { return latitude; }
    public void setLatitude(double latitude) { this.latitude = latitude; }
    public double getLongitude() { return longitude; }
    public void setLongitude(double longitude) { this.longitude = longitude; }
    public double getAltitude() { return altitude; }
    public void setAltitude(double altitude) { this.altitude = altitude; }
    public long getTimestamp() { return timestamp; }
    public void setTimestamp(long timestamp) { this.timestamp = timestamp; }
    public double getDistance() { return distance; }
    public void setDistance(double distance) { this.distance = distance; }
    public long getDuration() { return duration; }
    public void setDuration(long duration) { this.duration = duration; }
    public double getMaxSpeed() { return maxSpeed; }
    public void setMaxSpeed(double maxSpeed) { this.maxSpeed = maxSpeed; }
}
