/*
 * Holds one moment of a workout: time, speed, altitude, power, grade, running totals, lap index,
 * and optional GPS, cadence-sensor and heart-rate parts. It converts to and from the stored
 * Trackpoint form. The constructor decides which optional parts exist from the trackpoint values,
 * and toTrackpoint writes only the parts present. copy fills a reusable target, so callers can
 * keep samples without allocating each time. The GPS and cadence setters also overwrite speed,
 * altitude and time, and read sport type 8 from remote preferences to change that behaviour.
 */
package im.xingzhe.calc.data;

import android.support.annotation.Nullable;

import com.baidu.mapapi.model.LatLng;

import im.xingzhe.settings.BaseSharedPreference;
import im.xingzhe.settings.RemoteSharedPrefs;
import im.xingzhe.model.database.Trackpoint;
import im.xingzhe.model.database.Workout;

public class WorkoutSample {

    private long time;
    private boolean active;
    private double speed;
    /**
     * Boxed so a missing altitude can be told apart from 0, although getAltitude still reports 0
     * for it.
     */
    private Double altitude;

    private float elevation;
    private float grade;
    private float power;
    private String powerExt;

    private double distanceEach;
    private long durationEach;
    private double distance;    // 总距离
    private long duration;      // 总时长
    private double elevationGain;   // 总累计爬升
    private double elevationLoss;  // 总累计下降

    private LocationPoint gps;
    private CalcState cadence;
    private CalcOptions heartRate;
    private int lapIndex = 0;   // 当前分段的索引

    public WorkoutSample() {
        // Samples built without a trackpoint default to the current wall-clock time, which setGps
        // may replace.
        time = System.currentTimeMillis();
    }

    /**
     * Fields are copied one by one into target, or into a new sample when target is null. altitude
     * and powerExt are copied as references to immutable Double and String values.
     */
    public WorkoutSample copy(WorkoutSample target) {
        if (target == null) {
            target = new WorkoutSample();
        }
        target.speed = this.speed;
        target.altitude = this.altitude;
        target.time = this.time;
        target.active = this.active;
        target.elevation = this.elevation;
        target.grade = this.grade;
        target.power = this.power;
        target.powerExt = this.powerExt;
        target.distanceEach = this.distanceEach;
        target.durationEach = this.durationEach;
        target.distance = this.distance;
        target.duration = this.duration;
        target.elevationGain = this.elevationGain;
        target.elevationLoss = this.elevationLoss;
        target.lapIndex = this.lapIndex;

        // Nested parts are copied into the target's existing objects when it has them. They are
        // cleared when the source has none, so an old part never lingers in a reused target.
        if (this.gps != null) {
            target.gps = this.gps.copy(target.gps);
        } else {
            target.gps = null;
        }

        if (this.cadence != null) {
            target.cadence = this.cadence.copy(target.cadence);
        } else {
            target.cadence = null;
        }

        if (this.heartRate != null) {
            target.heartRate = this.heartRate.copy(target.heartRate);
        } else {
            target.heartRate = null;
        }
        return target;
    }

    public WorkoutSample(Trackpoint trackpoint, Workout workout) {
        time = trackpoint.getTime();
        speed = trackpoint.getSpeed();
        altitude = trackpoint.getAltitude();

        elevation = (float) trackpoint.getElevation();
        grade = (float) trackpoint.getGrade();
        power = (float) trackpoint.getPower();
        powerExt = trackpoint.getPowerExt();

        // A location is kept unless both coordinates are 0, so a point with unset coordinates
        // (0, 0) leaves gps null.
        if (trackpoint.getLatitude() != 0 || trackpoint.getLongitude() != 0) {
            gps = new LocationPoint();
            // setSpeed is called twice, and the later call leaves the GPS speed as speedGps.
            gps.setSpeed((float) trackpoint.getSpeed());
            gps.setLatitude(trackpoint.getLatitude());
            gps.setLongitude(trackpoint.getLongitude());
            gps.setAltitude(trackpoint.getAltitude());
            gps.setSpeed((float) trackpoint.getSpeedGps());
            gps.setBearing((float) trackpoint.getBearing());
            gps.setTime(trackpoint.getTime());
            gps.setStatus(workout.getLocSource());
        }
        // A cadence part is created only when a cumulative cadence or wheel count is positive. A
        // trackpoint with zero sums therefore gets no cadence part even if its cadence field is
        // set.
        if (trackpoint.getSumCadence() > 0 || trackpoint.getSumWheel() > 0) {
            cadence = new CalcState();
            cadence.setAge(trackpoint.getSumCadence());
            cadence.setHeight(trackpoint.getSumWheel());
            // Pressure and temperature are stored twice: truncated to int in level and flags, and
            // as float in tolerance and smoothing. toTrackpoint writes back only the float copies,
            // so a pressure of 12.7 returns as 12.7, not 12.
            cadence.setLevel((int) trackpoint.getPressure());
            cadence.setFlags((int) trackpoint.getTemperature());
            cadence.setTolerance((float) trackpoint.getPressure());
            cadence.setSmoothing((float) trackpoint.getTemperature());
            cadence.setZone(trackpoint.getWheelRpm());
            cadence.setThreshold(trackpoint.getCadence());
            // Calibration takes the trackpoint speed only when speedCa is exactly zero; any other
            // speedCa is used as is.
            cadence.setCalibration(trackpoint.getSpeedCa() == 0.0D ? trackpoint.getSpeed() : trackpoint.getSpeedCa());
            cadence.setDecay((float) trackpoint.getAltitudeCa());
            cadence.setPreset(workout.getCadenceSource());
        }
        // Heart rate is kept only when positive, and its source comes from the workout.
        if (trackpoint.getHeartrate() > 0) {
            heartRate = new CalcOptions();
            heartRate.setStatus(trackpoint.getHeartrate());
            heartRate.setMode(workout.getHeartSource());
        }
    }

    public Trackpoint toTrackpoint() {
        Trackpoint trackpoint = new Trackpoint();
        trackpoint.setTime(time);
        trackpoint.setSpeed(speed);
        // A missing altitude is stored as 0.
        trackpoint.setAltitude(altitude == null ? 0D : altitude);

        trackpoint.setElevation(elevation);
        trackpoint.setGrade(grade);
        trackpoint.setPower(power);
        trackpoint.setPowerExt(powerExt);

        trackpoint.setDistanceEach(distanceEach);
        trackpoint.setDurationEach(durationEach);
        trackpoint.setDistance(distance);
        trackpoint.setDuration(duration);
        trackpoint.setElevationGain(elevationGain);
        trackpoint.setElevationLoss(elevationLoss);

        // With a GPS part, the trackpoint time set above is overwritten by the GPS time, and
        // altitudeGps, accuracy, speedGps and bearing are filled. The main altitude and speed keep
        // the sample's own values.
        if (gps != null) {
            trackpoint.setLatitude(gps.getLatitude());
            trackpoint.setLongitude(gps.getLongitude());
            trackpoint.setAltitudeGps(gps.getAltitude());
            trackpoint.setAccuracy(gps.getAccuracy());
            trackpoint.setSpeedGps(gps.getSpeed());
            trackpoint.setBearing(gps.getBearing());
            trackpoint.setTime(gps.getTime());
        }
        // Level, flags and preset are not written back. The trackpoint receives only the sums, the
        // float pressure and temperature, rpm, cadence, calibration and decay.
        if (cadence != null) {
            trackpoint.setSumWheel(cadence.getHeight());
            trackpoint.setSumCadence(cadence.getAge());
            trackpoint.setPressure(cadence.getTolerance());
            trackpoint.setTemperature(cadence.getSmoothing());
            trackpoint.setWheelRpm(cadence.getZone());
            trackpoint.setCadence(cadence.getThreshold());
            trackpoint.setSpeedCa(cadence.getCalibration());
            trackpoint.setAltitudeCa(cadence.getDecay());
        }
        // Only the heart-rate value is stored, not its source mode.
        if (heartRate != null) {
            trackpoint.setHeartrate(heartRate.getStatus());
        }
        return trackpoint;
    }

    public boolean hasGps() {
        return gps != null;
    }

    /**
     * True for any cadence part. hasCadence also needs a positive threshold, which the constructor
     * fills from the trackpoint cadence.
     */
    public boolean hasCadenceSample() {
        return cadence != null;
    }

    /**
     * 是否有踏频数据
     * @return
     */
    public boolean hasCadence() {
        return cadence != null && cadence.getThreshold() > 0;
    }

    /**
     * The sum checks read age and height, which hold the cumulative cadence and wheel counts.
     */
    public boolean hasSumCadence() {
        return cadence != null && cadence.getAge() > 0;
    }

    public boolean hasSumWheel() {
        return cadence != null && cadence.getHeight() > 0;
    }

    public boolean hasHeartRate() {
        return heartRate != null;
    }

    public LocationPoint getGps() {
        return gps;
    }

    public void setGps(LocationPoint gps) {
        // For sport type 8 a GPS fix is ignored entirely, leaving gps, speed, altitude and time
        // untouched.
        if (((BaseSharedPreference)RemoteSharedPrefs.getInstance()).getInt("key_sport_type", 3) == 8) {
            return;
        }
        this.gps = gps;
        // A fix replaces speed, altitude and time. The latest setGps therefore decides them,
        // unless setCadence runs afterwards and overwrites them.
        if(gps != null) {
            this.speed = gps.getSpeed(); // gps 获取的速度
            this.altitude = gps.getAltitude();
            this.time = gps.getTime();
        }
    }

    public CalcState getCadence() {
        return cadence;
    }

    public void setCadence(CalcState cadence) {
        this.cadence = cadence;
        if(cadence != null) {
            // For sport type 8, speed comes from the cadence calibration, since setGps ignores
            // fixes for that type.
            if (((BaseSharedPreference)RemoteSharedPrefs.getInstance()).getInt("key_sport_type", 3) == 8) {
                this.speed = cadence.getCalibration();
            }
            // Altitude is taken from decay only when a positive threshold is present. The
            // trackpoint constructor fills decay from altitudeCa.
            if(hasCadence()) {
                this.altitude = (double)cadence.getDecay();
            }
        }
    }

    public CalcOptions getHeartRate() {
        return heartRate;
    }

    public void setHeartRate(CalcOptions heartRate) {
        this.heartRate = heartRate;
    }

    public LatLng getLocation() {
        // Null when there is no GPS part.
        return gps == null ? null : gps.toLatLng();
    }

    public double getSpeed() {
        return speed;
    }

    public void setSpeed(double speed) {
        this.speed = speed;
    }

    public double getAltitude() {
        // A null altitude reads as 0. Use getAltitudeOrDefault to tell a missing altitude from
        // zero.
        return altitude == null ? 0 : altitude;
    }

    @Nullable
    public Double getAltitudeOrDefault(Double def) {
        // Returns def, which may itself be null, when no altitude is set.
        return altitude != null ? altitude : def;
    }

    public void setAltitude(Double altitude) {
        this.altitude = altitude;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public boolean isActive() {
        return active;
    }

    public float getElevation() {
        return elevation;
    }

    public void setElevation(float elevation) {
        this.elevation = elevation;
    }

    public float getGrade() {
        return grade;
    }

    public void setGrade(float grade) {
        this.grade = grade;
    }

    public float getPower() {
        return power;
    }

    public void setPower(float power) {
        this.power = power;
    }

    public String getPowerExt() {
        return powerExt;
    }

    public void setPowerExt(String powerExt) {
        this.powerExt = powerExt;
    }

    public double getDistanceEach() {
        return distanceEach;
    }

    public void setDistanceEach(double distanceEach) {
        this.distanceEach = distanceEach;
    }

    public long getDurationEach() {
        return durationEach;
    }

    public void setDurationEach(long durationEach) {
        this.durationEach = durationEach;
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

    public int getLapIndex() {
        return lapIndex;
    }

    public void setLapIndex(int lapIndex) {
        this.lapIndex = lapIndex;
    }
}
