/*
 * Copies one database Segment into a flat object whose snake_case field names serve as its json
 * keys. create is the only method that sets the fields, reading each value from the segment, and
 * the getters expose the copy.
 */
package im.xingzhe.model.jsonlocal;

import im.xingzhe.model.database.Segment;
import im.xingzhe.util.AppUtils;

/**
 * A segment (lap) of a workout, json form for upload.
 */
public class JSegment {

    private long workout_id;
    private long start_index;
    private long end_index;
    private long start_time;
    private long end_time;
    private double distance;
    private long duration;

    public static JSegment create(Segment segment) {
        JSegment j = new JSegment();
        j.workout_id = segment.getWorkoutId();
        j.start_index = segment.getStartIndex();
        j.end_index = segment.getEndIndex();
        j.start_time = segment.getStartTime();
        j.end_time = segment.getEndTime();
        // The distance is rounded with AppUtils.roundToPlaces to two places; the ids, indexes,
        // times and duration are copied unchanged.
        j.distance = AppUtils.roundToPlaces(segment.getDistance(), 2);
        j.duration = segment.getDuration();
        return j;
    }

    public long getWorkout_id() { return workout_id; }
    public long getStart_index() { return start_index; }
    public long getEnd_index() { return end_index; }
    public long getStart_time() { return start_time; }
    public long getEnd_time() { return end_time; }
    public double getDistance() { return distance; }
    public long getDuration() { return duration; }
}
