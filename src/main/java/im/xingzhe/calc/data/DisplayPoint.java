/*
 * Collects the values shown for one point of a workout: a few primitive fields, an android
 * Location and many nullable boxed measures. It is filled from a Workout entity, from a
 * WorkoutSample, or from both through loadTrack. loadTrack clears every field with reset, copies
 * sample values with loadTrackData, forces speed to zero for some work states, and then copies the
 * workout's totals. Display code reads values through the getXxxOr methods, which supply a
 * fallback for unset values. The object is passed between Android components as a Parcelable whose
 * write order and read order match field for field.
 */
package im.xingzhe.calc.data;

import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;

import im.xingzhe.model.database.Workout;

/**
 * 显示记录的点。
 */
public class DisplayPoint implements Parcelable {

    /**
     * 运动记录ID
     */
    private long workoutId;
    /**
     * 点的精度
     */
    private float accuracy;
    /**
     * The primitive fields (id, accuracy, pressure, status and sport) default to 0. The boxed
     * fields below use null for "no value", and the getXxxOr methods replace that null with a
     * fallback the caller passes in.
     */
    private float pressure;
    /**
     * 运动状态
     */
    private int workStatus;
    /**
     * 运动类型
     */
    private int sport;
    /**
     * 点的位置
     */
    private Location location;
    /**
     * 累计距离
     */
    private Double distance;
    /**
     * Filled from the sample in loadTrackData, set to 0 by the Workout constructor, and forced to
     * 0 by resetSpeedIfStopped; reset makes it null.
     */
    private Double speed;
    /**
     * 平均速度
     */
    private Double avgSpeed;
    /**
     * 最大速度
     */
    private Double maxSpeed;
    /**
     * Set only through its setter or the parcel constructor; none of the load methods fill it.
     */
    private Double avgPower;
    /**
     * 记录用时
     */
    private Long duration;
    /**
     * movingTime and startTime, like avgPower, are filled only through setters or a parcel.
     */
    private Long movingTime;
    private Long startTime;
    /**
     * Filled by loadTrackData from the GPS point or from the sample, depending on which sensors
     * the sample has.
     */
    private Double altitude;
    /**
     * maxAltitude and minAltitude are set only through setters or a parcel.
     */
    private Double maxAltitude;
    private Double minAltitude;
    /**
     * 坡度
     */
    private Float grade;
    /**
     * 累计爬升
     */
    private Float elevationGain;
    /**
     * elevationLoss through maxGrade are not filled by any load method; only setters and the
     * parcel constructor set them.
     */
    private Float elevationLoss;
    private Float maxElevation;
    private Float minElevation;
    private Float avgGrade;
    private Float maxGrade;
    /**
     * Filled by loadTrackData from the cadence state's threshold value, when the sample has a
     * cadence state.
     */
    private Integer steps;
    /**
     * 平均骑行/运动频率
     */
    private Integer avgCadence;
    /**
     * 最大骑行/运动频率
     */
    private Integer maxCadence;
    /**
     * Filled by loadTrackData from the status of the sample's CalcOptions heart-rate object.
     */
    private Integer heartrate;
    /**
     * 平均心率
     */
    private Integer avgHeartrate;
    /**
     * 最大心率
     */
    private Integer maxHeartrate;
    /**
     * From here to powerZone, only power, temperature, calorie and cadenceZone are filled by a
     * load method; the rest come from setters or a parcel.
     */
    private Float avgSpeedKmh;
    private Float maxSpeedKmh;
    private Float power;
    private Float wind;
    private Float maxPower;
    private Float power3s;
    private Float power10s;
    private Float cadenceRpm;
    private Float intensityFactor;
    private Float normalizedPower;
    private Float verticalAcceleration;
    private Float temperature;
    private Float energyRate;
    private Float load;
    /**
     * Copied from the workout by the Workout constructor and by loadTrack.
     */
    private Integer calorie;
    /**
     * loadTrackData fills it with the sample's lap index.
     */
    private Integer cadenceZone;
    private Float balance;
    private Integer powerZone;

    /**
     * 创建空对象
     */
    public DisplayPoint() {
    }

    /**
     * 创建对象并自动加载workout字段应用于显示
     *
     * @param workout 记录实体
     */
    public DisplayPoint(Workout workout) {
        // Copies the workout's totals and identity. speed starts at 0 here rather than null, so
        // getSpeedOr returns 0 and not the caller's fallback, while the fields a sample would
        // supply stay null.
        if (workout != null) {
            speed = 0D;
            distance = workout.getDistance();
            duration = workout.getDuration();
            avgSpeed = workout.getAvgSpeed();
            maxSpeed = workout.getMaxSpeed();
            elevationGain = workout.getElevationGain();
            grade = workout.getGrade();
            calorie = workout.getCalorie();
            avgCadence = workout.getAvgCadence();
            maxCadence = workout.getMaxCadence();
            avgHeartrate = workout.getAvgHeartrate();
            maxHeartrate = workout.getMaxHeartrate();
            workoutId = workout.getId();
            workStatus = workout.getWorkStatus();
            sport = workout.getSport();
        } else {
            // With no workout, status 0 and sport 3 are used, the same values as in loadBasics and
            // loadTrack.
            workStatus = 0;
            sport = 3;
        }
    }

    /**
     * Returns every field to its empty state: primitives to 0, and every boxed field and location
     * to null. Unlike the null-workout branches, sport becomes 0 here, not 3. loadTrack calls it
     * first so no value from an earlier fill is left behind.
     */
    public void reset() {
        workoutId = 0;
        workStatus = 0;
        sport = 0;
        // Accuracy and pressure are primitives, so their empty state is 0 rather than null.
        accuracy = 0;
        pressure = 0;
        location = null;
        distance = null;
        speed = null;
        avgSpeed = null;
        maxSpeed = null;
        avgPower = null;
        duration = null;
        movingTime = null;
        startTime = null;
        altitude = null;
        maxAltitude = null;
        minAltitude = null;
        grade = null;
        elevationGain = null;
        elevationLoss = null;
        maxElevation = null;
        minElevation = null;
        avgGrade = null;
        maxGrade = null;
        steps = null;
        avgCadence = null;
        maxCadence = null;
        heartrate = null;
        avgHeartrate = null;
        maxHeartrate = null;
        avgSpeedKmh = null;
        maxSpeedKmh = null;
        power = null;
        wind = null;
        maxPower = null;
        power3s = null;
        power10s = null;
        cadenceRpm = null;
        intensityFactor = null;
        normalizedPower = null;
        verticalAcceleration = null;
        temperature = null;
        energyRate = null;
        load = null;
        calorie = null;
        cadenceZone = null;
        balance = null;
        powerZone = null;
    }

    /**
     * Sets only the id, work status and sport, and leaves every measured value untouched. A null
     * workout keeps the current id and gives status 0 and sport 3.
     */
    public void loadBasics(Workout workout) {
        if (workout != null) {
            workoutId = workout.getId();
            workStatus = workout.getWorkStatus();
            sport = workout.getSport();
        } else {
            workStatus = 0;
            sport = 3;
        }
    }

    /**
     * 将{@link WorkoutSample}的有效字段拷贝到本地的字段集合作为当前显示信息
     *
     * @param sample 记录数据采样点
     */
    @Deprecated
    public void loadTrackData(WorkoutSample sample) {
        // A null sample changes nothing. Fields whose source object is absent keep their previous
        // values, so a caller wanting a clean point has to call reset first, as loadTrack does.
        if (sample == null) {
            return;
        }

        // With the sum-wheel flag set, speed comes from the cadence state's calibration value
        // instead of the sample's own speed.
        speed = sample.hasSumWheel() ? sample.getCadence().getCalibration() : sample.getSpeed();
        // Only when both cadence and GPS are present does altitude come from the GPS point. For
        // example, a sample with cadence but no GPS uses sample.getAltitude().
        altitude = (sample.hasCadence() && sample.hasGps()) ? sample.getGps().getAltitude() : sample.getAltitude();
        power = sample.getPower();
        cadenceZone = sample.getLapIndex();

        // Accuracy and location are updated only when the sample carries a GPS point.
        LocationPoint gps = sample.getGps();
        if (gps != null) {
            accuracy = gps.getAccuracy();
            location = sample.getGps().getLocation();
        }
        // From the cadence state, threshold goes to steps, smoothing to temperature and tolerance
        // to pressure.
        CalcState cadence = sample.getCadence();
        if (cadence != null) {
            steps = cadence.getThreshold();
            temperature = cadence.getSmoothing();
            pressure = cadence.getTolerance();
        }
        // heartrate is boxed from the CalcOptions status, so it is never null once a heart-rate
        // object is present.
        CalcOptions heartRate = sample.getHeartRate();
        if (heartRate != null) {
            heartrate = heartRate.getStatus();
        }
    }

    /**
     * 合并{@link WorkoutSample}和{@link Workout}的值显示
     *
     * @param sample  记录数据采样点
     * @param workout 记录实体
     */
    @Deprecated
    public void loadTrack(WorkoutSample sample, Workout workout) {
        // Clearing first keeps values from an earlier point out of this one when the new sample
        // lacks GPS, cadence or heart rate.
        reset();
        loadTrackData(sample);
        if (workout != null) {
            // This must run after loadTrackData so it can override the speed copied from the
            // sample. If the two calls are swapped, the sample value wins.
            resetSpeedIfStopped(sample, workout);
            // None of these workout fields is also written by loadTrackData, so speed is the only
            // value that depends on the order of calls above.
            distance = workout.getDistance();
            duration = workout.getDuration();
            avgSpeed = workout.getAvgSpeed();
            maxSpeed = workout.getMaxSpeed();
            elevationGain = workout.getElevationGain();
            grade = workout.getGrade();
            calorie = workout.getCalorie();
            avgCadence = workout.getAvgCadence();
            maxCadence = workout.getMaxCadence();
            avgHeartrate = workout.getAvgHeartrate();
            maxHeartrate = workout.getMaxHeartrate();
            workoutId = workout.getId();
            workStatus = workout.getWorkStatus();
            sport = workout.getSport();
        } else {
            // Without a workout the sample's values stay and resetSpeedIfStopped is skipped, so
            // speed is whatever the sample gave.
            workStatus = 0;
            sport = 3;
        }

    }

    /**
     * Sets speed to 0 when the status is 18, 32 or 0. It also does so when the status is 16
     * and the sample is non-null with no cadence sample. A null sample with status 16, or any
     * other status, leaves speed as it is.
     */
    private void resetSpeedIfStopped(WorkoutSample sample, Workout workout) {
        // Example: status 16 with a sample whose hasCadenceSample() is true keeps the sample
        // speed; the same status with no cadence sample gives 0.
        if ((workout.getWorkStatus() == 16
                && sample != null
                && !sample.hasCadenceSample())
                || workout.getWorkStatus() == 18
                || workout.getWorkStatus() == 32
                || workout.getWorkStatus() == 0) {
            speed = 0D;
        }
    }

    /**
     * 获取当前的{@link Workout}实体
     *
     * @return 记录实体
     */
    public Workout getWorkout() {
        // Looks the entity up by the stored id on every call. After reset or the no-argument
        // constructor that id is 0.
        return Workout.getById(workoutId);
    }

    /**
     * Each getXxxOr unboxes the field when it is set and otherwise returns defValue. For example,
     * after reset getDistanceOr(0) gives 0.0 while getDistance() gives null.
     */
    public double getDistanceOr(double defValue) {
        return distance != null ? distance : defValue;
    }

    public long getDurationOr(long defValue) {
        return duration != null ? duration : defValue;
    }

    /**
     * After the Workout constructor speed is 0D, so getSpeedOr(5) returns 0, not 5.
     */
    public double getSpeedOr(double defValue) {
        return speed != null ? speed : defValue;
    }

    public double getAvgSpeedOr(double defValue) {
        return avgSpeed != null ? avgSpeed : defValue;
    }

    public double getMaxSpeedOr(double defValue) {
        return maxSpeed != null ? maxSpeed : defValue;
    }

    public double getAltitudeOr(double defValue) {
        return altitude != null ? altitude : defValue;
    }

    public float getGradeOr(float defValue) {
        return grade != null ? grade : defValue;
    }

    public float getElevationGainOr(float defValue) {
        return elevationGain != null ? elevationGain : defValue;
    }

    public int getStepsOr(int defValue) {
        return steps != null ? steps : defValue;
    }

    public int getAvgCadenceOr(int defValue) {
        return avgCadence != null ? avgCadence : defValue;
    }

    public int getMaxCadenceOr(int defValue) {
        return maxCadence != null ? maxCadence : defValue;
    }

    public int getHeartrateOr(int defValue) {
        return heartrate != null ? heartrate : defValue;
    }

    /**
     * Returns a boxed Integer, but never null, because an unset value is replaced by the boxed
     * defValue.
     */
    public Integer getAvgHeartrateOr(int defValue) {
        return avgHeartrate != null ? avgHeartrate : defValue;
    }

    /**
     * Like getAvgHeartrateOr: the result is boxed but never null.
     */
    public Integer getMaxHeartrateOr(int defValue) {
        return maxHeartrate != null ? maxHeartrate : defValue;
    }

    public float getPowerOr(float defValue) {
        return power != null ? power : defValue;
    }

    public float getTemperatureOr(float defValue) {
        return temperature != null ? temperature : defValue;
    }

    public int getCalorieOr(int defValue) {
        return calorie != null ? calorie : defValue;
    }

    public int getCadenceZoneOr(int defValue) {
        return cadenceZone != null ? cadenceZone : defValue;
    }

    /**
     * This is the workoutId field, the key getWorkout uses.
     */
    public long getId() {
        return workoutId;
    }

    public void setId(long id) {
        this.workoutId = id;
    }

    public float getAccuracy() {
        return accuracy;
    }

    public void setAccuracy(float accuracy) {
        this.accuracy = accuracy;
    }

    public float getPressure() {
        return pressure;
    }

    public void setPressure(float pressure) {
        this.pressure = pressure;
    }

    public int getWorkStatus() {
        return workStatus;
    }

    public void setWorkStatus(int workStatus) {
        this.workStatus = workStatus;
    }

    public int getSport() {
        return sport;
    }

    public void setSport(int sport) {
        this.sport = sport;
    }

    public Location getLocation() {
        return location;
    }

    public void setLocation(Location location) {
        this.location = location;
    }

    public Double getDistance() {
        return distance;
    }

    public void setDistance(Double distance) {
        this.distance = distance;
    }

    public Double getSpeed() {
        return speed;
    }

    public void setSpeed(Double speed) {
        this.speed = speed;
    }

    public Double getAvgSpeed() {
        return avgSpeed;
    }

    public void setAvgSpeed(Double avgSpeed) {
        this.avgSpeed = avgSpeed;
    }

    public Double getMaxSpeed() {
        return maxSpeed;
    }

    public void setMaxSpeed(Double maxSpeed) {
        this.maxSpeed = maxSpeed;
    }

    public Double getAvgPower() {
        return avgPower;
    }

    public void setAvgPower(Double avgPower) {
        this.avgPower = avgPower;
    }

    public Long getDuration() {
        return duration;
    }

    public void setDuration(Long duration) {
        this.duration = duration;
    }

    public Long getMovingTime() {
        return movingTime;
    }

    public void setMovingTime(Long movingTime) {
        this.movingTime = movingTime;
    }

    public Long getStartTime() {
        return startTime;
    }

    public void setStartTime(Long startTime) {
        this.startTime = startTime;
    }

    public Double getAltitude() {
        return altitude;
    }

    public void setAltitude(Double altitude) {
        this.altitude = altitude;
    }

    public Double getMaxAltitude() {
        return maxAltitude;
    }

    public void setMaxAltitude(Double maxAltitude) {
        this.maxAltitude = maxAltitude;
    }

    public Double getMinAltitude() {
        return minAltitude;
    }

    public void setMinAltitude(Double minAltitude) {
        this.minAltitude = minAltitude;
    }

    public Float getGrade() {
        return grade;
    }

    public void setGrade(Float grade) {
        this.grade = grade;
    }

    public Float getElevationGain() {
        return elevationGain;
    }

    public void setElevationGain(Float elevationGain) {
        this.elevationGain = elevationGain;
    }

    public Float getElevationLoss() {
        return elevationLoss;
    }

    public void setElevationLoss(Float elevationLoss) {
        this.elevationLoss = elevationLoss;
    }

    public Float getMaxElevation() {
        return maxElevation;
    }

    public void setMaxElevation(Float maxElevation) {
        this.maxElevation = maxElevation;
    }

    public Float getMinElevation() {
        return minElevation;
    }

    public void setMinElevation(Float minElevation) {
        this.minElevation = minElevation;
    }

    public Float getAvgGrade() {
        return avgGrade;
    }

    public void setAvgGrade(Float avgGrade) {
        this.avgGrade = avgGrade;
    }

    public Float getMaxGrade() {
        return maxGrade;
    }

    public void setMaxGrade(Float maxGrade) {
        this.maxGrade = maxGrade;
    }

    public Integer getSteps() {
        return steps;
    }

    public void setSteps(Integer steps) {
        this.steps = steps;
    }

    public Integer getAvgCadence() {
        return avgCadence;
    }

    public void setAvgCadence(Integer avgCadence) {
        this.avgCadence = avgCadence;
    }

    public Integer getMaxCadence() {
        return maxCadence;
    }

    public void setMaxCadence(Integer maxCadence) {
        this.maxCadence = maxCadence;
    }

    public Integer getHeartrate() {
        return heartrate;
    }

    public void setHeartrate(Integer heartrate) {
        this.heartrate = heartrate;
    }

    public Integer getAvgHeartrate() {
        return avgHeartrate;
    }

    public void setAvgHeartrate(Integer avgHeartrate) {
        this.avgHeartrate = avgHeartrate;
    }

    public Integer getMaxHeartrate() {
        return maxHeartrate;
    }

    public void setMaxHeartrate(Integer maxHeartrate) {
        this.maxHeartrate = maxHeartrate;
    }

    public Float getAvgSpeedKmh() {
        return avgSpeedKmh;
    }

    public void setAvgSpeedKmh(Float avgSpeedKmh) {
        this.avgSpeedKmh = avgSpeedKmh;
    }

    public Float getMaxSpeedKmh() {
        return maxSpeedKmh;
    }

    public void setMaxSpeedKmh(Float maxSpeedKmh) {
        this.maxSpeedKmh = maxSpeedKmh;
    }

    public Float getPower() {
        return power;
    }

    public void setPower(Float power) {
        this.power = power;
    }

    public Float getWind() {
        return wind;
    }

    public void setWind(Float wind) {
        this.wind = wind;
    }

    public Float getMaxPower() {
        return maxPower;
    }

    public void setMaxPower(Float maxPower) {
        this.maxPower = maxPower;
    }

    public Float getPower3s() {
        return power3s;
    }

    public void setPower3s(Float power3s) {
        this.power3s = power3s;
    }

    public Float getPower10s() {
        return power10s;
    }

    public void setPower10s(Float power10s) {
        this.power10s = power10s;
    }

    public Float getCadenceRpm() {
        return cadenceRpm;
    }

    public void setCadenceRpm(Float cadenceRpm) {
        this.cadenceRpm = cadenceRpm;
    }

    public Float getIntensityFactor() {
        return intensityFactor;
    }

    public void setIntensityFactor(Float intensityFactor) {
        this.intensityFactor = intensityFactor;
    }

    public Float getNormalizedPower() {
        return normalizedPower;
    }

    public void setNormalizedPower(Float normalizedPower) {
        this.normalizedPower = normalizedPower;
    }

    public Float getVerticalAcceleration() {
        return verticalAcceleration;
    }

    public void setVerticalAcceleration(Float verticalAcceleration) {
        this.verticalAcceleration = verticalAcceleration;
    }

    public Float getTemperature() {
        return temperature;
    }

    public void setTemperature(Float temperature) {
        this.temperature = temperature;
    }

    public Float getEnergyRate() {
        return energyRate;
    }

    public void setEnergyRate(Float energyRate) {
        this.energyRate = energyRate;
    }

    public Float getLoad() {
        return load;
    }

    public void setLoad(Float load) {
        this.load = load;
    }

    public Integer getCalorie() {
        return calorie;
    }

    public void setCalorie(Integer calorie) {
        this.calorie = calorie;
    }

    public Integer getCadenceZone() {
        return cadenceZone;
    }

    public void setCadenceZone(Integer cadenceZone) {
        this.cadenceZone = cadenceZone;
    }

    public Float getBalance() {
        return balance;
    }

    public void setBalance(Float balance) {
        this.balance = balance;
    }

    public Integer getPowerZone() {
        return powerZone;
    }

    public void setPowerZone(Integer powerZone) {
        this.powerZone = powerZone;
    }

    @Override
    public int describeContents() {
        // 0 because the parcel holds no file descriptors.
        return 0;
    }

    /**
     * The write order must match the parcel constructor exactly, since Parcel data is read back by
     * position. A new field has to be inserted at the same point in both.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The five primitives are written raw, so they read back as plain values and are never
        // null.
        dest.writeLong(this.workoutId);
        dest.writeFloat(this.accuracy);
        dest.writeFloat(this.pressure);
        dest.writeInt(this.workStatus);
        dest.writeInt(this.sport);
        // writeParcelable also accepts a null location, which reads back as null.
        dest.writeParcelable(this.location, flags);
        // writeValue tags each boxed value with its type, so null fields come back as null after
        // the round trip.
        dest.writeValue(this.distance);
        dest.writeValue(this.speed);
        dest.writeValue(this.avgSpeed);
        dest.writeValue(this.maxSpeed);
        dest.writeValue(this.avgPower);
        dest.writeValue(this.duration);
        dest.writeValue(this.movingTime);
        dest.writeValue(this.startTime);
        dest.writeValue(this.altitude);
        dest.writeValue(this.maxAltitude);
        dest.writeValue(this.minAltitude);
        dest.writeValue(this.grade);
        dest.writeValue(this.elevationGain);
        dest.writeValue(this.elevationLoss);
        dest.writeValue(this.maxElevation);
        dest.writeValue(this.minElevation);
        dest.writeValue(this.avgGrade);
        dest.writeValue(this.maxGrade);
        dest.writeValue(this.steps);
        dest.writeValue(this.avgCadence);
        dest.writeValue(this.maxCadence);
        dest.writeValue(this.heartrate);
        dest.writeValue(this.avgHeartrate);
        dest.writeValue(this.maxHeartrate);
        dest.writeValue(this.avgSpeedKmh);
        dest.writeValue(this.maxSpeedKmh);
        dest.writeValue(this.power);
        dest.writeValue(this.wind);
        dest.writeValue(this.maxPower);
        dest.writeValue(this.power3s);
        dest.writeValue(this.power10s);
        dest.writeValue(this.cadenceRpm);
        dest.writeValue(this.intensityFactor);
        dest.writeValue(this.normalizedPower);
        dest.writeValue(this.verticalAcceleration);
        dest.writeValue(this.temperature);
        dest.writeValue(this.energyRate);
        dest.writeValue(this.load);
        dest.writeValue(this.calorie);
        dest.writeValue(this.cadenceZone);
        dest.writeValue(this.balance);
        dest.writeValue(this.powerZone);
    }

    /**
     * Reads fields in the same order writeToParcel wrote them. Each cast relies on the slot
     * holding the boxed type that was written there.
     */
    protected DisplayPoint(Parcel in) {
        this.workoutId = in.readLong();
        this.accuracy = in.readFloat();
        this.pressure = in.readFloat();
        this.workStatus = in.readInt();
        this.sport = in.readInt();
        this.location = in.readParcelable(Location.class.getClassLoader());
        this.distance = (Double) in.readValue(Double.class.getClassLoader());
        this.speed = (Double) in.readValue(Double.class.getClassLoader());
        this.avgSpeed = (Double) in.readValue(Double.class.getClassLoader());
        this.maxSpeed = (Double) in.readValue(Double.class.getClassLoader());
        this.avgPower = (Double) in.readValue(Double.class.getClassLoader());
        this.duration = (Long) in.readValue(Long.class.getClassLoader());
        this.movingTime = (Long) in.readValue(Long.class.getClassLoader());
        this.startTime = (Long) in.readValue(Long.class.getClassLoader());
        this.altitude = (Double) in.readValue(Double.class.getClassLoader());
        this.maxAltitude = (Double) in.readValue(Double.class.getClassLoader());
        this.minAltitude = (Double) in.readValue(Double.class.getClassLoader());
        this.grade = (Float) in.readValue(Float.class.getClassLoader());
        this.elevationGain = (Float) in.readValue(Float.class.getClassLoader());
        this.elevationLoss = (Float) in.readValue(Float.class.getClassLoader());
        this.maxElevation = (Float) in.readValue(Float.class.getClassLoader());
        this.minElevation = (Float) in.readValue(Float.class.getClassLoader());
        this.avgGrade = (Float) in.readValue(Float.class.getClassLoader());
        this.maxGrade = (Float) in.readValue(Float.class.getClassLoader());
        this.steps = (Integer) in.readValue(Integer.class.getClassLoader());
        this.avgCadence = (Integer) in.readValue(Integer.class.getClassLoader());
        this.maxCadence = (Integer) in.readValue(Integer.class.getClassLoader());
        this.heartrate = (Integer) in.readValue(Integer.class.getClassLoader());
        this.avgHeartrate = (Integer) in.readValue(Integer.class.getClassLoader());
        this.maxHeartrate = (Integer) in.readValue(Integer.class.getClassLoader());
        this.avgSpeedKmh = (Float) in.readValue(Float.class.getClassLoader());
        this.maxSpeedKmh = (Float) in.readValue(Float.class.getClassLoader());
        this.power = (Float) in.readValue(Float.class.getClassLoader());
        this.wind = (Float) in.readValue(Float.class.getClassLoader());
        this.maxPower = (Float) in.readValue(Float.class.getClassLoader());
        this.power3s = (Float) in.readValue(Float.class.getClassLoader());
        this.power10s = (Float) in.readValue(Float.class.getClassLoader());
        this.cadenceRpm = (Float) in.readValue(Float.class.getClassLoader());
        this.intensityFactor = (Float) in.readValue(Float.class.getClassLoader());
        this.normalizedPower = (Float) in.readValue(Float.class.getClassLoader());
        this.verticalAcceleration = (Float) in.readValue(Float.class.getClassLoader());
        this.temperature = (Float) in.readValue(Float.class.getClassLoader());
        this.energyRate = (Float) in.readValue(Float.class.getClassLoader());
        this.load = (Float) in.readValue(Float.class.getClassLoader());
        this.calorie = (Integer) in.readValue(Integer.class.getClassLoader());
        this.cadenceZone = (Integer) in.readValue(Integer.class.getClassLoader());
        this.balance = (Float) in.readValue(Float.class.getClassLoader());
        this.powerZone = (Integer) in.readValue(Integer.class.getClassLoader());
    }

    /**
     * Android's Parcelable contract requires this static CREATOR to rebuild objects and arrays
     * from a Parcel.
     */
    public static final Creator<DisplayPoint> CREATOR = new Creator<DisplayPoint>() {
        @Override
        public DisplayPoint createFromParcel(Parcel source) {
            return new DisplayPoint(source);
        }

        @Override
        public DisplayPoint[] newArray(int size) {
            // Array slots start as null; only the length is set.
            return new DisplayPoint[size];
        }
    };
}
