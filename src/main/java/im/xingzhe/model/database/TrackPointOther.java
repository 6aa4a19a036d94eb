/*
 * Stores one sample of a recorded workout as a Sugar ORM row in table trackpoint_other: position
 * and accuracy, bearing, speed, a timestamp, the owning workout id, sensor readings such as
 * cadence, heart rate and wheel rpm, sumCadence and sumWheel, and values like distance, pressure,
 * temperature, elevation, grade and power. Static helpers count the rows of one workout and save a
 * batch of points inside a single transaction. Instances also pass between Android components as
 * Parcelables: writeToParcel and the Parcel constructor must handle the same 22 fields in the same
 * order, and CREATOR hands the constructor to the framework.
 */
package im.xingzhe.model.database;

import android.database.sqlite.SQLiteDatabase;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.alibaba.fastjson.annotation.JSONField;
import com.baidu.mapapi.model.LatLng;
import com.orm.SugarRecord;
import com.orm.SugarTransactionHelper;
import com.orm.dsl.Table;
import com.orm.query.Select;

import java.util.List;

/**
 * Sugar maps this class to table trackpoint_other, the table the count query in getCountByWorkout
 * reads from.
 */
@Table(name = "trackpoint_other")
public class TrackPointOther extends SugarRecord implements Parcelable, ITrackPoint {

    private static final String TAG = "TrackPointOther";

    /**
     * Class-wide rather than per row; it is only stored and returned through setDb and getDb.
     */
    private static SQLiteDatabase db;

    /**
     * Points made with the no-arg constructor start with source 1; the Parcel constructor
     * overwrites it with the value that was parcelled.
     */
    private int source = 1;

    private double accuracy;

    private double altitude;

    private double latitude;

    private double  longitude;

    private double  bearing;

    private double  speed;

    private long  time;
    /**
     * The JSON key is workout_id, and the where clause in getCountByWorkout also filters on a
     * column named workout_id, so renaming this field touches both.
     */
    @JSONField(name = "workout_id")
    private long workoutId;
    private int cadence;
    private int heartrate;
    @JSONField(name = "wheel_rpm")
    private int wheelRpm;
    private int sumCadence;
    private int sumWheel;
    private int flag;
    private double distance;
    private long duration;
    private double pressure;
    private double temperature;
    private double elevation;
    private double grade;
    private double power;

    /**
     * Binds the id as a string argument to a Sugar select on workout_id and returns the number of
     * matching rows, so a workout with no stored points gives 0.
     */
    public static long getCountByWorkout(long workout) {
        return Select.from(TrackPointOther.class)
                     .where("workout_id = ? ", new String[] {String.valueOf(workout)})
                     .count();
    }

    /**
     * The whole list is logged before saving, which builds its full string form first.
     */
    public static void savePoints(final List<TrackPointOther> trackpoints) {

        Log.d(TAG, "savePoints: " + trackpoints);
        // Every point is saved inside one transaction from SugarTransactionHelper, rather than
        // each save() committing on its own.
        SugarTransactionHelper.doInTransaction(new SugarTransactionHelper.Callback() {
            @Override
            public void manipulateInTransaction() {
                for (TrackPointOther point : trackpoints) {
                    point.save();
                }
            }
        });
    }

    @Override
    public double getAccuracy() {
        return accuracy;
    }

    public void setAccuracy(double accuracy) {
        this.accuracy = accuracy;
    }

    @Override
    public double getAltitude() {
        return altitude;
    }

    public void setAltitude(double altitude) {
        this.altitude = altitude;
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

    @Override
    public double getBearing() {
        return bearing;
    }

    public void setBearing(double bearing) {
        this.bearing = bearing;
    }

    @Override
    public double getSpeed() {
        return speed;
    }

    public void setSpeed(double speed) {
        this.speed = speed;
    }

    @Override
    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    @Override
    public long getWorkoutId() {
        return workoutId;
    }

    public void setWorkoutId(long workout) {
        this.workoutId = workout;
    }

    public static SQLiteDatabase getDb() {
        return db;
    }

    public static void setDb(SQLiteDatabase db) {
        TrackPointOther.db = db;
    }

    @Override
    public int getCadence() {
        return cadence;
    }

    public void setCadence(int cadence) {
        this.cadence = cadence;
    }

    @Override
    public int getHeartrate() {
        return heartrate;
    }

    @Override
    public void setHeartrate(int heartrate) {
        this.heartrate = heartrate;
    }

    @Override
    public int getWheelRpm() {
        return wheelRpm;
    }

    public void setWheelRpm(int wheelRpm) {
        this.wheelRpm = wheelRpm;
    }

    @Override
    public int getSumCadence() {
        return sumCadence;
    }

    public void setSumCadence(int sumCadence) {
        this.sumCadence = sumCadence;
    }

    @Override
    public int getSumWheel() {
        return sumWheel;
    }

    public void setSumWheel(int sumWheel) {
        this.sumWheel = sumWheel;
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
    public double getPressure() {
        return pressure;
    }

    public void setPressure(double pressure) {
        this.pressure = pressure;
    }

    @Override
    public double getTemperature() {
        return temperature;
    }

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

    @Override
    public double getGrade() {
        return grade;
    }

    public void setGrade(double grade) {
        this.grade = grade;
    }

    /**
     * Builds a new Baidu LatLng on each call from the stored latitude and longitude, with no
     * coordinate conversion.
     */
    @Override
    public LatLng getLatLng() {
        return new LatLng(latitude, longitude);
    }

    @Override
    public double getPower() {
        return power;
    }

    @Override
    public void setPower(double power) {
        this.power = power;
    }

    /**
     * The same constant 0 for every instance, whatever its source or flag.
     */
    @Override
    public int getPointType() {
        return 0;
    }

    /**
     * GPS海拔高度
     */
    @Override
    public double getAltitudeGps() {
        // Returns the same altitude field as getAltitude; no separate GPS altitude is kept.
        return altitude;
    }

    /**
     * Sugar builds rows through this empty constructor, and it leaves every field at its default
     * except source, which starts at 1.
     */
    public TrackPointOther() {
    }

    /*
    Parcelable
     */

    @Override
    public int describeContents() {
        // The parcel holds only primitive values and no file descriptors, so no content flags are
        // reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes 22 values in a fixed order that the Parcel constructor reads back one for one;
        // adding, removing or reordering a write without the matching read shifts every later
        // field. The SugarRecord id is not written here.
        dest.writeDouble(this.accuracy);
        dest.writeDouble(this.altitude);
        dest.writeDouble(this.latitude);
        dest.writeDouble(this.longitude);
        dest.writeDouble(this.bearing);
        dest.writeDouble(this.speed);
        dest.writeLong(this.time);
        dest.writeLong(this.workoutId);
        dest.writeInt(this.cadence);
        dest.writeInt(this.heartrate);
        dest.writeInt(this.wheelRpm);
        dest.writeInt(this.sumCadence);
        dest.writeInt(this.sumWheel);
        dest.writeInt(this.source);
        dest.writeInt(this.flag);
        dest.writeDouble(this.distance);
        dest.writeLong(this.duration);
        dest.writeDouble(this.pressure);
        dest.writeDouble(this.temperature);
        dest.writeDouble(this.elevation);
        dest.writeDouble(this.grade);
        dest.writeDouble(this.power);
    }

    /**
     * Reads the values in exactly the order writeToParcel wrote them; an instance built here has
     * no Sugar id set.
     */
    protected TrackPointOther(Parcel in) {
        this.accuracy = in.readDouble();
        this.altitude = in.readDouble();
        this.latitude = in.readDouble();
        this.longitude = in.readDouble();
        this.bearing = in.readDouble();
        this.speed = in.readDouble();
        this.time = in.readLong();
        this.workoutId = in.readLong();
        this.cadence = in.readInt();
        this.heartrate = in.readInt();
        this.wheelRpm = in.readInt();
        this.sumCadence = in.readInt();
        this.sumWheel = in.readInt();
        this.source = in.readInt();
        this.flag = in.readInt();
        this.distance = in.readDouble();
        this.duration = in.readLong();
        this.pressure = in.readDouble();
        this.temperature = in.readDouble();
        this.elevation = in.readDouble();
        this.grade = in.readDouble();
        this.power = in.readDouble();
    }

    /**
     * Android looks up this static field by name to rebuild instances; newArray returns an array
     * of nulls for the framework to fill.
     */
    public static final Parcelable.Creator<TrackPointOther> CREATOR = new Parcelable.Creator<TrackPointOther>() {
        @Override
        public TrackPointOther createFromParcel(Parcel source) {
            return new TrackPointOther(source);
        }

        @Override
        public TrackPointOther[] newArray(int size) {
            return new TrackPointOther[size];
        }
    };
}
