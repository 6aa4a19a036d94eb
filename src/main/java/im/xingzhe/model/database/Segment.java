/*
 * Splits a workout's trackpoints into consecutive, locally stored segments. Each segment records
 * its index and time range, the distance and duration added since the previous segment, and an
 * upload flag. createSegment derives a new segment from the workout's current totals minus the
 * running totals saved on the last segment. Raw queries report how many points are covered by
 * uploaded segments and the latest end time. toJson and the JSON constructor convert segments to
 * and from the server format.
 */
package im.xingzhe.model.database;

import im.xingzhe.model.SugarDatabase;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.orm.SugarRecord;
import com.orm.dsl.Table;
import com.orm.query.Select;

import im.xingzhe.util.JsonUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@Table(name = "segment")
public class Segment extends SugarRecord {

    //起始点下标
    private long startIndex;
    //该分段的距离
    private double distance;
    //时间
    private long startTime;
    private long endTime;
    private long duration;
    //最后一个轨迹点
    private long endIndex;
    /**
     * Foreign key to the workout; every query here filters on the workout_id column.
     */
    private long workoutId;//骑行id
    //是否已经上传完毕
    private boolean upload;
    //当前总累积距离
    private double distanceCount;
    //当前总累积时间
    private long durationCount;

    public Segment(){

    }

    public Segment(long workoutId){
        this.workoutId = workoutId;
    }

    /**
     * Serializes only the per-segment range, times, distance and duration; workoutId, upload and
     * the running totals are not sent.
     */
    public static JSONObject toJson(Segment segment) throws JSONException {
        JSONObject segmentJson = new JSONObject();
        segmentJson.put("start_index", segment.getStartIndex());
        segmentJson.put("end_index", segment.getEndIndex());
        segmentJson.put("start_time", segment.getStartTime());
        segmentJson.put("end_time", segment.getEndTime());
        segmentJson.put("distance", segment.getDistance());
        segmentJson.put("duration", segment.getDuration());
        return segmentJson;
    }

    /**
     * Rebuilds a segment received from the server, so it is marked uploaded. Its running totals
     * are set to the workout's whole distance and duration, not to sums up to this segment.
     */
    public Segment(JSONObject object, Workout workout){
        setStartTime(JsonUtils.getLong("start_time", object));
        setDuration(JsonUtils.getLong("duration", object));
        setDistance(object.optDouble("distance", 0));
        setEndIndex(JsonUtils.getLong("end_index", object));
        setStartIndex(JsonUtils.getLong("start_index", object));
        setEndTime(JsonUtils.getLong("end_time", object));
        setUpload(true);
        setWorkoutId(workout.getId());
        setDistanceCount(workout.getDistance());
        setDurationCount(workout.getDuration());
    }

    /**
     * Shared static handle that is reassigned on each raw-query call before use.
     */
    private static SQLiteDatabase db;

    //创建分段
    public static Segment createSegment(Workout workout){
        // Returns null for a null workout. Otherwise the new segment always ends at the last
        // stored trackpoint (count - 1), ends at the workout's end time, and starts unuploaded. It
        // is saved before being returned.
        if(workout == null){
            return null;
        }
        long workoutId = workout.getId();
        long count = Trackpoint.getCountByWorkout(workoutId);
        Segment latestSeg = getLastByWorkoutId(workoutId);
        Segment segment = new Segment(workoutId);
        if(latestSeg == null) {
            //第一次创建
            segment.setDistance(workout.getDistance());
            segment.setDuration(workout.getDuration());
            segment.setStartIndex(0);
            segment.setStartTime(workout.getStartTime());
        } else {
            // Nothing new to cover. For example, with 150 points and a last endIndex of 149, the
            // check 149 >= 149 returns null without saving anything.
            if(latestSeg.getEndIndex() >= count - 1){
                //上一段的结束点已经是最后一个点,无新创建分段
                return null;
            }
            // Takes the difference from the previous running totals. For example, a workout
            // distance of 5000 minus a last distanceCount of 3000 gives 2000 for this segment.
            segment.setDistance(workout.getDistance() - latestSeg.getDistanceCount());
            segment.setDuration(workout.getDuration() - latestSeg.getDurationCount());
            // Continues right after the previous segment. For example, a last endIndex of 99 gives
            // startIndex 100, and with 150 points the end becomes 149.
            segment.setStartIndex(latestSeg.endIndex + 1);
            segment.setStartTime(latestSeg.endTime);
        }
        segment.setDistanceCount(workout.getDistance());
        segment.setDurationCount(workout.getDuration());
        segment.setEndIndex(count - 1);
        segment.setEndTime(workout.getEndTime());
        segment.setUpload(false);
        segment.save();
        return segment;
    }

    public static void deleteByWorkout(long workoutId){
        // The id is concatenated into the where clause rather than bound; being a long, it can
        // only contribute digits and a minus sign.
        String where = " workout_id = " + workoutId;
        deleteAll(Segment.class, where);
    }

    /**
     * Returns the number of points covered by uploaded segments: the highest uploaded end_index
     * plus one. For example, an end_index of 99 gives 100. It returns 0 when no uploaded segment
     * exists, because max() then yields NULL.
     */
    public static long getUploadedCount(long workoutId) {
        db = SugarDatabase.getSugarDb().getDB();
        Cursor c = db.rawQuery("SELECT max(end_index) FROM segment WHERE workout_id = ? and upload = 1",
                new String[]{String.valueOf(workoutId)});
        long uploadedCount = 0;
        if (c.moveToNext() && !c.isNull(0)) {
            uploadedCount = c.getLong(0) + 1;
        }
        c.close();
        return uploadedCount;
    }

    /**
     * Returns the final element of the list from getByWorkoutId, or null when the workout has no
     * segments; the query has no ORDER BY clause.
     */
    public static Segment getLastByWorkoutId(long workoutId){
        List<Segment> segmentList = Segment.getByWorkoutId(workoutId);
        if(segmentList.size() > 0){
            return segmentList.get(segmentList.size() - 1);
        } else {
            return null;
        }
    }

    public static List<Segment> getByWorkoutId(long workoutId){
        List<Segment> segmentList = Select.from(Segment.class).where(" workout_id = ? ",
                new String[]{String.valueOf(workoutId)}).list();
        return segmentList;
    }

    /**
     * Segments still pending upload (upload = 0) for the workout; createSegment saves new segments
     * in this state.
     */
    public static List<Segment> getUnupload(long workout_id){
        List<Segment> segmentList = Select.from(Segment.class).where("workout_id = ? and upload = 0",
                new String[]{String.valueOf(workout_id)}).list();
        return segmentList;
    }


    /**
     * Returns the largest end_time among the workout's segments. The result is read with getLong,
     * and when there are no segments the aggregate row holds NULL.
     */
    public static long getLastTime(long workoutId) {
        db = SugarDatabase.getSugarDb().getDB();
        Cursor c = db.rawQuery("SELECT max(end_time) FROM segment WHERE workout_id = ?",
                new String[]{String.valueOf(workoutId)});
        long maxEndIndex = 0;
        if (c.moveToNext()) {
            maxEndIndex = c.getLong(0);
        }
        c.close();
        return maxEndIndex;
    }

    public boolean isUpload() {
        return upload;
    }

    public void setUpload(boolean upload) {
        this.upload = upload;
    }

    public long getWorkoutId() {
        return workoutId;
    }

    public void setWorkoutId(long workoutId) {
        this.workoutId = workoutId;
    }

    public long getStartIndex() {
        return startIndex;
    }

    public void setStartIndex(long startIndex) {
        this.startIndex = startIndex;
    }

    public long getEndIndex() {
        return endIndex;
    }

    public void setEndIndex(long endIndex) {
        this.endIndex = endIndex;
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

    public double getDistance() {
        return distance;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public double getDistanceCount() {
        return distanceCount;
    }

    public void setDistanceCount(double distanceCount) {
        this.distanceCount = distanceCount;
    }

    public long getDurationCount() {
        return durationCount;
    }

    public void setDurationCount(long durationCount) {
        this.durationCount = durationCount;
    }
}
