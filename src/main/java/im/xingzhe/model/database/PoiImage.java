/*
 * A Sugar ORM row in poi_image holding a photo's local path and remote url, where and when it was
 * taken, the workout uuid and user id it belongs to, a netType and an upload flag. It only stores
 * and returns these values, with no queries or logic of its own.
 */
package im.xingzhe.model.database;

import com.orm.SugarRecord;
import com.orm.dsl.Table;

/**
 * A photo taken at a place during a workout, waiting to be uploaded (netType: the
 * Enums.NetworkState name it may be uploaded on, empty for any).
 */
@Table(name = "poi_image")
public class PoiImage extends SugarRecord {

    /**
     * Sugar ORM derives column names from field names, so renaming any field here changes which
     * column it maps to.
     */
    private long userId;
    private String workoutUUID;
    private String path;
    private String url;
    private double latitude;
    private double longitude;
    private double altitude;
    private long timestamp;
    private String netType;
    /**
     * The field is named isUploaded but its accessors are isUploaded() and setUploaded().
     */
    private boolean isUploaded;

    public long getUserId() { return userId; }
    public void setUserId(long userId) { this.userId = userId; }
    public String getWorkoutUUID() { return workoutUUID; }
    public void setWorkoutUUID(String workoutUUID) { this.workoutUUID = workoutUUID; }
    public String getPath() { return path; }
    public void setPath(String path) { this.path = path; }
    public String getUrl() { return url; }
    public void setUrl(String url) { this.url = url; }
    public double getLatitude() { return latitude; }
    public void setLatitude(double latitude) { this.latitude = latitude; }
    public double getLongitude() { return longitude; }
    public void setLongitude(double longitude) { this.longitude = longitude; }
    public double getAltitude() { return altitude; }
    public void setAltitude(double altitude) { this.altitude = altitude; }
    public long getTimestamp() { return timestamp; }
    public void setTimestamp(long timestamp) { this.timestamp = timestamp; }
    public String getNetType() { return netType; }
    public void setNetType(String netType) { this.netType = netType; }
    public boolean isUploaded() { return isUploaded; }
    public void setUploaded(boolean uploaded) { this.isUploaded = uploaded; }
}
