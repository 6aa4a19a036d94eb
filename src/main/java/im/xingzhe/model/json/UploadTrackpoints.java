/*
 * Groups a workout's local id, server id, uuid and trackpoint list into one holder with public
 * fields, all set together by its single constructor.
 */
package im.xingzhe.model.json;

import im.xingzhe.model.database.Trackpoint;

import java.util.List;

public class UploadTrackpoints {

    public long workoutId;
    public long workoutServerId;
    public String uuid;
    public List<Trackpoint> points;

    public UploadTrackpoints(long workoutId, long workoutServerId, String uuid, List<Trackpoint> points) {
        this.workoutId = workoutId;
        this.workoutServerId = workoutServerId;
        this.uuid = uuid;
        this.points = points;
    }
}
