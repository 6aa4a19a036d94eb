/*
 * Collects ride metrics for a display, one sample at a time, and holds them in nullable fields
 * that persist between calls. The constructor turns the requested item codes into a bit mask.
 * start() reads user settings and creates accumulators only for enabled items. When given a stored
 * workout, it also rebuilds running totals from its track points through SQL before setting the
 * started flag. Each accumulate() call clears the per-sample values, copies workout-level totals
 * and folds the sample into extremes, averages, rolling power windows and 30-second
 * normalized-power windows. copyTo() then pushes every non-null field onto a reset DisplayPoint.
 */
package im.xingzhe.calc.display;

import android.database.Cursor;
import android.location.Location;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import im.xingzhe.App;
import im.xingzhe.calc.data.CalcOptions;
import im.xingzhe.calc.data.CalcState;
import im.xingzhe.calc.data.DisplayPoint;
import im.xingzhe.calc.data.LocationPoint;
import im.xingzhe.calc.data.WorkoutSample;
import im.xingzhe.settings.RemoteSharedPrefs;
import im.xingzhe.model.WorkoutDatabaseHelper;
import im.xingzhe.model.database.ITrackPoint;
import im.xingzhe.model.database.Trackpoint;
import im.xingzhe.model.database.User;
import im.xingzhe.model.database.Workout;
import im.xingzhe.util.BikeLogger;
import im.xingzhe.util.PowerCalculator;
import im.xingzhe.util.TimeMath;

import java.util.ArrayList;
import java.util.List;

public class SourceDataPool {

    /**
     * Log tag, used when a normalized-power window is closed in accumulate().
     */
    private static final String TAG = "SourceDataPool";

    // Distance
    private static final int DISTANCE_TOTAL = 0; // 总距离
    // Speed
    private static final int SPEED_INSTANT = 1; // 瞬时速度
    private static final int SPEED_AVG = 2; // 平均速度
    private static final int SPEED_MAX = 3; // 最大速度
    private static final int SPEED_COMPUTED = 4; // 平均速度
    // Time
    private static final int TIME_DURATION = 5; // 运动时间 -- not including pause time
    private static final int TIME_ELAPSED = 6; // 经过时间
    private static final int TIME_PAUSE = 7; // 暂停时间

    // Altitude
    private static final int ALTITUDE_INSTANT = 11; // 海拔
    private static final int GRADE = 12; // 坡度
    private static final int ELEVATION_GAIN = 13; // 爬升总量
    private static final int ELEVATION_LOSS = 44; // 下降总量
    private static final int CLIMB_GAIN = 14; // 爬升平均值
    private static final int DESCENT_LOSS = 15; // 下降平均值
    private static final int CLIMB_RATE = 16; // 最大爬升率
    private static final int DESCENT_RATE = 17; // 最大下降率
    private static final int ALTITUDE_MAX = 42; // 最大海拔
    private static final int ALTITUDE_MIN = 43; // 最小海拔

    // Cadence
    private static final int CADENCE_INSTANT = 18; // 瞬时踏频
    private static final int CADENCE_AVG = 19; // 平均踏频
    private static final int CADENCE_MAX = 20; // 最大踏频

    // Heart rate
    private static final int HEART_RATE_INSTANT = 21; // 心率
    private static final int HEART_RATE_AVG = 22; // 平均心率
    private static final int HEART_RATE_MAX = 23; // 最大心率
    private static final int HEART_RATE_PERCENTAGE_INSTANT = 24; // 心率百分比
    private static final int POWER_HR_LT = 25;

    // Power
    private static final int POWER_INSTANT = 26; // 瞬时功率
    private static final int POWER_AVG = 27; // 平均功率
    private static final int POWER_MAX = 28; // 最大功率
    private static final int POWER_3S = 29; // 平均3秒功率
    private static final int POWER_10S = 30; // 平均10秒功率
    private static final int POWER_30S = 31; // 平均30秒功率
    private static final int POWER_INTENSITY_FACTOR = 32; // 功率强度因子
    private static final int POWER_NORMALIZED = 33; // 标准化功率
    private static final int POWER_TRAINING_STRESS_SCORE = 34; // 训练压力分数

    private static final int TEMPERATURE_INSTANT = 35; // 温度
    private static final int TEMPERATURE_MAX = 36; // 最高温度
    private static final int TEMPERATURE_MIN = 37; // 最低温度

    private static final int CALORIE = 38; // 卡路里
    private static final int STEP = 39; // 步数

    private static final int EFFICIENCY_INSTANT = 40; // 效率(动力效率)
    private static final int EFFICIENCY_AVG = 41; // 效率(动力效率)平均

    /**
     * Five instant-reading codes exposed publicly; nothing in this class reads the array itself.
     */
    public static final int[] itemTypes = new int[]{
            SPEED_INSTANT, ALTITUDE_INSTANT, CADENCE_INSTANT, HEART_RATE_INSTANT, TEMPERATURE_INSTANT
    };

    /**
     * Bit n is set when item code n was passed to the constructor; for example items {1, 11} give
     * 2 + 2048 = 2050.
     */
    private long usedItemFlags;

    /**
     * Set only at the end of start(); accumulate() ignores samples while it is false.
     */
    private boolean started;

    // Distance & Speed
    private Double distance;
    private Double speed;
    private Double avgSpeed;
    private Double maxSpeed;
    private Double avgSpeedComputed;
    /**
     * Filled from the cadence state's tolerance and written out through setPressure.
     */
    private Float lapSpeed;

    // Time
    private Float bearing;
    private Long   duration;
    private Long   elapsedTime;
    private Long   pauseTime;

    // Altitude & Gradient & Elevation
    private Double altitude;
    private Double maxAltitude;
    private Double minAltitude;
    private Float grade;
    private Float elevationGain;
    private Float elevationLoss;
    private Float climbGain;
    private Float descentLoss;
    private Float maxClimbRate;
    private Float maxDescentRate;

    // Cadence
    private Integer cadence;
    private Integer avgCadence;
    private Integer maxCadence;

    // Heart rate
    private Integer heartrate;
    private Integer avgHeartrate;
    private Integer maxHeartrate;
    private Float heartrateRatio;
    /**
     * Read from the heart-rate warning value in start(); it is the divisor for heartrateRatio.
     */
    private Integer userMaxHeartrate;
    /**
     * Set once in start() from the current user, or 172 when no positive value is available.
     */
    private Float powerHrlt;

    // Power
    private Float power;
    private Float avgPower;
    private Float maxPower;
    private Float power3s;
    private Float power10s;
    private Float power30s;
    private Float intensityFactor;
    private Float normalizedPower;
    private Float trainingStressScore;

    private Float temperature;
    private Float maxTemperature;
    private Float minTemperature;

    private Integer calorie;
    private Integer step;

    private Integer strokeCount;

    private Float efficiency;
    private Integer cadenceRpm;

    /**
     * Each accumulator is created in start() only when an item depending on it is enabled, and
     * stays null otherwise; accumulate() guards its addSample calls on null.
     */
    private SourceDataItem powerAccumulator;
    private SourceDataItem climbAccumulator;
    private SourceDataItem descentAccumulator;
    private SourceDataItem normalizedPowerAccumulator;

    /**
     * Timestamped power readings kept for the 3, 10 and 30 second rolling averages; accumulate()
     * trims the oldest entries as time passes.
     */
    private ArrayList<Sample> powerSamples;
    /**
     * Set in start() from the user's FTP, or 200 when no positive value is available; it is the
     * divisor for intensity factor and TSS.
     */
    private Float ftp;

    /**
     * windowStartTime stays null until the first sample, so that sample opens the first 30-second
     * window rather than closing an empty one.
     */
    private Float windowPowerSum; // for NP
    private Integer windowCount; // for NP
    private Long windowStartTime; // for NP

    /**
     * Last GPS location seen; resetTransient() does not clear it, so it survives samples without
     * GPS.
     */
    private Location location;


    /**
     * Each code is validated and ORed into the mask, so a duplicate code changes nothing.
     */
    public SourceDataPool(int[] items) {
        for (int item: items) {
            checkItemType(item);
            usedItemFlags |= 0x1L << item;
        }
        this.started = false;
    }

    /**
     * The order matters: transient values are cleared first, so an instant reading from the
     * previous sample does not linger when the current sample lacks that sensor.
     */
    public void accumulate(WorkoutSample sample, Workout workout) {

        // Accumulators, ftp and userMaxHeartrate are created in start(), so samples arriving
        // earlier are dropped.
        if (!started) return;

        // 清除上次操作的临时值
        resetTransient();

        /* database data*/
        if (workout != null) {
            // Distance
            if (isItemEnabled(DISTANCE_TOTAL)) {
                distance = workout.getDistance();
            }
            // Speed
            if (isItemEnabled(SPEED_AVG)) {
                avgSpeed = workout.getAvgSpeed();
            }
            if (isItemEnabled(SPEED_MAX)) {
                maxSpeed = workout.getMaxSpeed();
            }
            if (isItemEnabled(SPEED_COMPUTED)) {
                // The local elapsedTime shadows the field. Average speed is total distance divided
                // by the end-minus-start span, for example 3000 over 600 gives 5; a span of zero
                // or less yields 0 instead of a division by zero.
                long elapsedTime = TimeMath.durationBetween(workout.getEndTime(), workout.getStartTime());
                avgSpeedComputed = elapsedTime > 0 ? workout.getDistance() / elapsedTime : 0;
            }
            // Time
            if (isItemEnabled(TIME_DURATION)) {
                duration = workout.getDuration();
            }
            if (isItemEnabled(TIME_ELAPSED)) {
                elapsedTime = TimeMath.durationBetween(workout.getEndTime(), workout.getStartTime());
            }
            if (isItemEnabled(TIME_PAUSE)) {
                // Pause time is the wall-clock span minus the recorded duration, for example 3600
                // - 3000 = 600.
                pauseTime = TimeMath.durationBetween(workout.getEndTime(), workout.getStartTime()) - workout.getDuration();
            }
            // Altitude
            if (isItemEnabled(GRADE)) {
                grade = workout.getGrade();
            }
            if (isItemEnabled(ELEVATION_GAIN)) {
                elevationGain = workout.getElevationGain();
            }
            if (isItemEnabled(ELEVATION_LOSS)) {
                elevationLoss = workout.getElevationLoss();
            }
            if (isItemEnabled(CALORIE)) {
                calorie = workout.getCalorie();
            }
            if (isItemEnabled(STEP)) {
                step = workout.getStep();
            }
        }

        /* sample data */
        if (sample != null) {
            // Speed
            if (isItemEnabled(SPEED_INSTANT)) {
                // With a wheel sum present, speed comes from the cadence state's calibration
                // instead of the sample's own speed.
                speed = sample.hasSumWheel() ? sample.getCadence().getCalibration() : sample.getSpeed();
            }
            // Altitude
            Double instantAltitude = sample.getAltitudeOrDefault(null);
            if (sample.hasCadence() && sample.hasGps()) {
                instantAltitude = sample.getGps().getAltitude();
            }
            if (isItemEnabled(ALTITUDE_INSTANT)) {
                altitude = instantAltitude;
            }
            // The extremes are never cleared by resetTransient(), so they hold across samples;
            // null means no altitude has been seen yet.
            if (isItemEnabled(ALTITUDE_MAX) && instantAltitude != null) {
                if (maxAltitude == null || instantAltitude > maxAltitude) {
                    maxAltitude = instantAltitude;
                }
            }
            if (isItemEnabled(ALTITUDE_MIN) && instantAltitude != null) {
                if (minAltitude == null || instantAltitude < minAltitude) {
                    minAltitude = instantAltitude;
                }
            }
            // The sign of elevation splits the stream: positive values feed the climb accumulator
            // and negative values feed the descent accumulator.
            float elevation = sample.getElevation();
            if (climbAccumulator != null) {
                if (elevation > 0) climbAccumulator.addSample(elevation);
            }
            if (isItemEnabled(CLIMB_GAIN)) {
                // CLIMB_GAIN being enabled means start() created climbAccumulator, and the average
                // is refreshed only on climbing samples.
                if (elevation > 0) climbGain = (float) climbAccumulator.average();
            }
            if (descentAccumulator != null) {
                if (elevation < 0) descentAccumulator.addSample(elevation);
            }
            if (isItemEnabled(DESCENT_LOSS)) {
                // The descent accumulator holds negative values, so the sign is flipped: an
                // average of -3 becomes a descentLoss of 3.
                if (elevation < 0) descentLoss = - (float) descentAccumulator.average();
            }
            if (isItemEnabled(CLIMB_RATE)) {
                if (elevation > 0 && (maxClimbRate == null || elevation > maxClimbRate)) maxClimbRate = elevation;
            }
            if (isItemEnabled(DESCENT_RATE)) {
                // The steepest descent is kept as a positive magnitude: an elevation of -5 beats a
                // stored 4.
                if (elevation < 0 && (maxDescentRate == null || - elevation > maxDescentRate)) maxDescentRate = -elevation;
            }
            // GPS
            LocationPoint gps = sample.getGps();
            if (gps != null) {
                // bearing and location keep their last GPS values across samples without GPS.
                bearing = gps.getAccuracy();
                location = gps.getLocation();
            }
            // Cadence
            CalcState cadence = sample.getCadence();
            if (cadence != null) {
                // lapSpeed is taken whenever a cadence state is present, whatever items are
                // enabled.
                lapSpeed = cadence.getTolerance();
                if (isItemEnabled(CADENCE_INSTANT)) {
                    this.cadence = cadence.getThreshold();
                }
                if (workout != null) {
                    if (isItemEnabled(CADENCE_AVG)) {
                        avgCadence = workout.getAvgCadence();
                    }
                    if (isItemEnabled(CADENCE_MAX)) {
                        maxCadence = workout.getMaxCadence();
                    }
                }
                if (isItemEnabled(TEMPERATURE_INSTANT)) {
                    // All three temperature values come from the cadence state's smoothing value.
                    temperature = cadence.getSmoothing();
                }
                if (isItemEnabled(TEMPERATURE_MAX)) {
                    float temperature = cadence.getSmoothing();
                    if (maxTemperature == null || temperature > maxTemperature) {
                        maxTemperature = temperature;
                    }
                }
                if (isItemEnabled(TEMPERATURE_MIN)) {
                    float temperature = cadence.getSmoothing();
                    if (minTemperature == null || temperature < minTemperature) {
                        minTemperature = temperature;
                    }
                }
            }
            // Heart rate
            CalcOptions heartRate = sample.getHeartRate();
            if (heartRate != null) {
                if (isItemEnabled(HEART_RATE_INSTANT)) {
                    heartrate = heartRate.getStatus();
                }
                if (workout != null) {
                    if (isItemEnabled(HEART_RATE_AVG)) {
                        avgHeartrate = workout.getAvgHeartrate();
                    }
                    if (isItemEnabled(HEART_RATE_MAX)) {
                        maxHeartrate = workout.getMaxHeartrate();
                    }
                }
                if (isItemEnabled(HEART_RATE_PERCENTAGE_INSTANT)) {
                    // The cast forces float division, for example 150 / 180 ≈ 0.833.
                    heartrateRatio = (float) heartRate.getStatus() / userMaxHeartrate;
                }
            }

            // Power
            if (isItemEnabled(POWER_INSTANT)) {
                this.power = sample.getPower();
            }
            // Every sample's power goes in, zeros included, so stops pull the average down.
            if (powerAccumulator != null) powerAccumulator.addSample(sample.getPower());
            if (anyItemEnabled(POWER_AVG, POWER_TRAINING_STRESS_SCORE)) {
                // Both items that trigger this branch also cause start() to create
                // powerAccumulator.
                avgPower = (float) powerAccumulator.average();
            }
            if (isItemEnabled(POWER_MAX)) {
                double power = sample.getPower();
                if (maxPower == null || power > maxPower) {
                    maxPower = (float) power;
                }
            }
            if (powerSamples != null) {
                // The new reading is appended first. At most one head entry is then removed per
                // call, and only when the newest reading is more than 30000 ms after it.
                Sample powerSample = new Sample(sample.getPower(), sample.getTime());
                powerSamples.add(powerSample);
                if (powerSamples.size() > 1) {
                    if (powerSample.timestamp - powerSamples.get(0).timestamp > 30000L) {
                        powerSamples.remove(0);
                    }
                }
                // The 30000 ms window matches the trimming bound above; the shorter windows read
                // only the tail of the list.
                if (isItemEnabled(POWER_3S)) {
                    power3s = (float) averageOverSeconds(3000);
                }
                if (isItemEnabled(POWER_10S)) {
                    power10s = (float) averageOverSeconds(10000);
                }
                if (isItemEnabled(POWER_30S)) {
                    power30s = (float) averageOverSeconds(30000);
                }
            }

            if (isItemEnabled(POWER_INTENSITY_FACTOR)) {
                // Instant power over FTP, for example 250 / 200 = 1.25.
                intensityFactor = sample.getPower() / ftp;
            }

            // NP
            if (anyItemEnabled(POWER_NORMALIZED, POWER_TRAINING_STRESS_SCORE)) {
                // Samples are grouped into windows that start at the first sample and last 30 s.
                // When a sample falls outside the open window, that window's mean power is raised
                // to the fourth power and added to the accumulator. NP is the fourth root of the
                // accumulator's average. With window means of 200 and 300, the values are 1.6e9
                // and 8.1e9, the average is 4.85e9 and NP ≈ 263.9. NP changes only when a window
                // closes, so it stays at the 0 set in start() for the first 30 s.
                long timeStamp = sample.getTime();

                // within 30 second window
                if (windowStartTime != null && timeStamp - windowStartTime < 30 * 1000) {
                    windowPowerSum += sample.getPower();
                    windowCount++;
                } else {
                    // reach the ending of a window, process old window values and start a new window
                    if (windowStartTime != null) {
                        normalizedPowerAccumulator.addSample(Math.pow(windowPowerSum / windowCount, 4));
                        BikeLogger.logInfo(TAG, "power NP - " + normalizedPowerAccumulator.toString());

                        normalizedPower = (float) Math.pow(normalizedPowerAccumulator.average(), 0.25);
                    }
                    // The sample that closed the old window opens the new one, so it is counted
                    // exactly once.
                    windowStartTime = timeStamp;
                    windowPowerSum = sample.getPower();
                    windowCount = 1;
                }
            }

            // TSS
            if (workout != null && isItemEnabled(POWER_TRAINING_STRESS_SCORE)) {
                // i is NP divided by FTP. It is passed to PowerCalculator along with the workout's
                // end-minus-start span, FTP and NP.
                double i = PowerCalculator.divideValues(normalizedPower, ftp);
                trainingStressScore = (float) PowerCalculator.calculateSlopePercent(
                        TimeMath.durationBetween(workout.getEndTime(), workout.getStartTime()),
                        ftp,
                        normalizedPower,
                        i);
            }

            if (isItemEnabled(EFFICIENCY_INSTANT)) {
                // TODO 效率
            }
            if (isItemEnabled(EFFICIENCY_AVG)) {
                // TODO 效率-平均
            }
        }
    }


    /**
     * here called when new data coming
     */
    private void resetTransient() {
        // Only instant readings are cleared. Totals, extremes, bearing, lapSpeed and location keep
        // their last values, so the display shows the last known figure.
        this.speed = null;

        this.altitude = null;
        this.cadence = null;
        this.heartrate = null;
        this.heartrateRatio = null;
        this.power = null;
        this.intensityFactor = null;
        this.temperature = null;
    }

    /**
     * Must run before any sample counts. It may be passed null for a fresh workout, or a stored
     * workout whose history should be resumed.
     */
    public void start(@Nullable Workout workout) {
        if (isItemEnabled(HEART_RATE_PERCENTAGE_INSTANT)) {
            this.userMaxHeartrate = RemoteSharedPrefs.getInstance().getHeartRateWarningValue();
        }

        if (isItemEnabled(POWER_HR_LT)) {
            User user = App.getInstance().getCurrentUser();
            if (user != null && user.getPowerHRLT() > 0) {
                this.powerHrlt = (float) user.getPowerHRLT();
            } else {
                // 172 is used when there is no current user or the user's value is not positive.
                this.powerHrlt = 172F;
            }
        }

        if (anyItemEnabled(POWER_INTENSITY_FACTOR, POWER_TRAINING_STRESS_SCORE)) {
            User user = App.getInstance().getCurrentUser();
            if (user != null && user.getPowerFTP() > 0) {
                this.ftp = user.getPowerFTP();
            } else {
                // 200 is used when there is no current user or the user's FTP is not positive.
                this.ftp = 200F;
            }
        }

        if (anyItemEnabled(POWER_AVG, POWER_TRAINING_STRESS_SCORE)) {
            this.powerAccumulator = new SourceDataItem();
        }

        // A single code here behaves the same as isItemEnabled.
        if (anyItemEnabled(CLIMB_GAIN)) {
            this.climbAccumulator = new SourceDataItem();
        }

        if (anyItemEnabled(DESCENT_LOSS)) {
            this.descentAccumulator = new SourceDataItem();
        }

        if (anyItemEnabled(POWER_3S, POWER_10S, POWER_30S)) {
            this.powerSamples = new ArrayList<>();
        }

        if (anyItemEnabled(POWER_NORMALIZED, POWER_TRAINING_STRESS_SCORE)) {
            this.normalizedPowerAccumulator = new SourceDataItem();
            this.windowPowerSum = 0F;
            this.normalizedPower = 0F;
        }

        // History is loaded before started is set, so the first accumulated sample builds on the
        // restored totals.
        if (workout != null) {
            loadWorkoutStats(workout);
        }

        this.started = true;
    }

    /**
     * Rebuilds the accumulators and extremes from the workout's stored track points, touching only
     * what is enabled or was created in start().
     */
    private void loadWorkoutStats(@NonNull Workout workout) {
        if (powerAccumulator != null) {
            // A null condition sums POWER over every track point of the workout.
            accumulateSums(powerAccumulator, null, "POWER", workout.getId());
        }
        if (climbAccumulator != null) {
            accumulateSums(climbAccumulator, "ELEVATION > 0", "ELEVATION", workout.getId());
            // Set right away, so the restored average shows before the next climbing sample
            // arrives.
            climbGain = (float) climbAccumulator.average();
        }
        if (descentAccumulator != null) {
            accumulateSums(descentAccumulator, "ELEVATION < 0", "ELEVATION", workout.getId());
            descentLoss = - (float) descentAccumulator.average();
        }
        if (normalizedPowerAccumulator != null) {
            // Replays the stored power and time values using the same 30-second window rule as
            // accumulate(). startTime starts at 0, so the first point opens a window, and the
            // startTime > 0 test keeps that empty window from being added.
            List<Trackpoint> points = WorkoutDatabaseHelper
                    .queryTrackPoint(
                            new String[]{"POWER", "TIME"},
                            "WORKOUT_ID=?",
                            new String[]{String.valueOf(workout.getId())},
                            null, 0, 0);

            if (points != null && !points.isEmpty()) {
                long startTime = 0;
                double sum = 0;
                int count = 0;
                double powerSum = 0.0;
                int averageCount = 0;

                for (int i = 0; i < points.size(); i++) {
                    ITrackPoint point = points.get(i);
                    if (point.getTime() - startTime < 30 * 1000) {
                        sum += point.getPower();
                        count += 1;
                    } else {
                        if (startTime > 0) {
                            powerSum += Math.pow(sum / count, 4);
                            averageCount++;
                        }
                        startTime = point.getTime();
                        sum = point.getPower();
                        count = 1;
                    }
                }
                // The trailing, possibly partial window is added only if its power sum is
                // positive, so an all-zero tail is skipped.
                if (sum > 0) {
                    powerSum += Math.pow(sum / count, 4);
                    averageCount++;
                }
                // The accumulator gets the sum of fourth powers and the window count. The live
                // window fields stay as start() left them, so the next live sample opens a fresh
                // window.
                normalizedPowerAccumulator.restore(powerSum, averageCount);
            }
        }

        if (isItemEnabled(ALTITUDE_MAX)) {
            // The extremes come from SQL MAX/MIN over the workout's points; queryExtreme gives 0
            // when the cursor has no row.
            maxAltitude = queryExtreme("ALTITUDE", workout.getId(), true);
        }
        if (isItemEnabled(ALTITUDE_MIN)) {
            minAltitude = queryExtreme("ALTITUDE", workout.getId(), false);
        }

        if (isItemEnabled(CLIMB_RATE)) {
            maxClimbRate = (float) queryExtreme("ELEVATION", workout.getId(), true);
        }
        if (isItemEnabled(DESCENT_RATE)) {
            // The lowest elevation is negated so the descent rate is kept as a positive magnitude,
            // matching accumulate().
            maxDescentRate = - (float) queryExtreme("ELEVATION", workout.getId(), false);
        }

        if (isItemEnabled(CADENCE_MAX)) {
            maxCadence = (int) queryExtreme("CADENCE", workout.getId(), true);
        }

        if (isItemEnabled(TEMPERATURE_MAX)) {
            maxTemperature = (float) queryExtreme("TEMPERATURE", workout.getId(), true);
        }

        if (isItemEnabled(TEMPERATURE_MIN)) {
            minTemperature = (float) queryExtreme("TEMPERATURE", workout.getId(), false);
        }

        if (isItemEnabled(HEART_RATE_MAX)) {
            maxHeartrate = (int) queryExtreme("HEARTRATE", workout.getId(), true);
        }

        if (isItemEnabled(POWER_MAX)) {
            maxPower = (float) queryExtreme("POWER", workout.getId(), true);
        }
    }

    /**
     * Restores a count and a sum into the collector. The optional condition is appended with AND,
     * for example "WORKOUT_ID=? AND ELEVATION > 0". The sum is read with getInt.
     */
    private void accumulateSums(SourceDataItem collector, @Nullable String condition, String column, long id) {
        Cursor cursor = WorkoutDatabaseHelper.queryTrackPoint(
                new String[]{"count(ID)",
                        "SUM(" + column + ")"},
                "WORKOUT_ID=?"
                        + (!TextUtils.isEmpty(condition) ? " AND " + condition : ""),
                new String[]{String.valueOf(id)},
                null, null, 0, 0);

        if (cursor.moveToFirst()) {
            int count = cursor.getInt(0);
            collector.restore(cursor.getInt(1), count);
        }
    }

    /**
     * query extreme value using SQL
     */
    private double queryExtreme(String column, long id, boolean max) {
        // The column name is placed inside MAX( or MIN( and the workout id is bound as a
        // parameter; the result is 0 when there is no first row.
        Cursor cursor = WorkoutDatabaseHelper.queryTrackPoint(
                new String[]{(max ? "MAX(" : "MIN(") + column + ")"},
                "WORKOUT_ID=?",
                new String[]{String.valueOf(id)},
                null, null, 0, 0);

        if (cursor.moveToFirst()) {
            return cursor.getDouble(0);
        }
        return 0;
    }

    /**
     * compute the average power value using power values during the previous period
     * @param period in milliseconds
     */
    private double averageOverSeconds(int period) {
        // The empty case returns 0, avoiding 0/0. Otherwise count is at least 1 because the newest
        // reading is always within the period.
        if (powerSamples.isEmpty()) {
            return 0;
        }

        double powerSum = 0;
        int count = 0;

        // Walks back from the newest reading and stops at the first one older than the period.
        // With timestamps 0, 1000, 2000 and 3500 and a period of 3000, the last three are summed
        // and the walk stops at 0, since 3500 - 0 > 3000.
        long mark = powerSamples.get(powerSamples.size() - 1).timestamp;
        for (int i = powerSamples.size() - 1; i >= 0; i--) {
            Sample powerSample = powerSamples.get(i);
            if (mark - powerSample.timestamp <= period) {
                powerSum += powerSample.value;
                count++;
            } else {
                break;
            }
        }

        return powerSum / count;
    }


    /**
     * After the reset, only non-null fields are written, so disabled or unseen metrics keep the
     * reset values. Several fields are written through setters with other names, for example
     * avgSpeedComputed through setAvgPower and power30s through setCadenceRpm, so readers must use
     * the matching getters.
     */
    public void copyTo(DisplayPoint po) {
        po.reset();
        if (bearing != null) {
            po.setAccuracy(bearing.floatValue());
        }
        if (lapSpeed != null) {
            po.setPressure(lapSpeed.floatValue());
        }
        if (location != null) {
            po.setLocation(location);
        }

        if (distance != null) {
            po.setDistance(distance);
        }
        if (speed != null) {
            po.setSpeed(speed);
        }
        if (avgSpeed != null) {
            po.setAvgSpeed(avgSpeed);
        }
        if (maxSpeed != null) {
            po.setMaxSpeed(maxSpeed);
        }
        if (avgSpeedComputed != null) {
            po.setAvgPower(avgSpeedComputed);
        }
        if (duration != null) {
            po.setDuration(duration);
        }
        if (elapsedTime != null) {
            po.setMovingTime(elapsedTime);
        }
        if (pauseTime != null) {
            po.setStartTime(pauseTime);
        }
        if (altitude != null) {
            po.setAltitude(altitude);
        }
        if (maxAltitude != null) {
            po.setMaxAltitude(maxAltitude);
        }
        if (minAltitude != null) {
            po.setMinAltitude(minAltitude);
        }
        if (grade != null) {
            po.setGrade(grade);
        }
        if (elevationGain != null) {
            po.setElevationGain(elevationGain);
        }
        if (elevationLoss != null) {
            po.setElevationLoss(elevationLoss);
        }
        if (climbGain != null) {
            po.setMaxElevation(climbGain);
        }
        if (descentLoss != null) {
            po.setMinElevation(descentLoss);
        }
        if (maxClimbRate != null) {
            po.setAvgGrade(maxClimbRate);
        }
        if (maxDescentRate != null) {
            po.setMaxGrade(maxDescentRate);
        }
        if (cadence != null) {
            po.setSteps(cadence);
        }
        if (avgCadence != null) {
            po.setAvgCadence(avgCadence);
        }
        if (maxCadence != null) {
            po.setMaxCadence(maxCadence);
        }
        if (heartrate != null) {
            po.setHeartrate(heartrate);
        }
        if (avgHeartrate != null) {
            po.setAvgHeartrate(avgHeartrate);
        }
        if (maxHeartrate != null) {
            po.setMaxHeartrate(maxHeartrate);
        }
        if (heartrateRatio != null) {
            po.setAvgSpeedKmh(heartrateRatio);
        }
        if (powerHrlt != null) {
            po.setMaxSpeedKmh(powerHrlt);
        }
        if (power != null) {
            po.setPower(power);
        }
        if (avgPower != null) {
            po.setWind(avgPower);
        }
        if (maxPower != null) {
            po.setMaxPower(maxPower);
        }
        if (power3s != null) {
            po.setPower3s(power3s);
        }
        if (power10s != null) {
            po.setPower10s(power10s);
        }
        if (power30s != null) {
            po.setCadenceRpm(power30s);
        }
        if (intensityFactor != null){
            po.setIntensityFactor(intensityFactor);
        }
        if (normalizedPower != null) {
            po.setNormalizedPower(normalizedPower);
        }
        if (trainingStressScore != null) {
            po.setVerticalAcceleration(trainingStressScore);
        }

        if (temperature != null) {
            po.setTemperature(temperature);
        }
        if (maxTemperature != null) {
            po.setEnergyRate(maxTemperature);
        }
        if (minTemperature != null) {
            po.setLoad(minTemperature);
        }
        if (calorie != null) {
            po.setCalorie(calorie);
        }
        if (step != null) {
            po.setCadenceZone(step);
        }
        if (efficiency != null) {
            po.setBalance(efficiency);
        }
        if (cadenceRpm != null) {
            po.setPowerZone(cadenceRpm);
        }
    }


    /**
     * Shifts the mask right by the code and tests the low bit; with flags 2050 and type 11, 2050
     * >> 11 is 1, so the item is enabled.
     */
    private boolean isItemEnabled(int type) {
        checkItemType(type);
        return (usedItemFlags >> type & 0x1L) > 0;
    }

    /**
     * Returns true at the first enabled code; with no arguments it returns false.
     */
    private boolean anyItemEnabled(int... types) {
        for (int type: types) {
            checkItemType(type);
            if ((usedItemFlags >> type & 0x1L) > 0) return true;
        }
        return false;
    }

    /**
     * Rejects codes above 64, the width of the long mask.
     */
    private void checkItemType(int type) {
        if (type > 64) {
            throw new IllegalArgumentException("Sport item type is too long !");
        }
    }

}
