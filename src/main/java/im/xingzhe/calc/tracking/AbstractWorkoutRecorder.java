/*
 * Base recorder that turns incoming WorkoutSample objects into running totals on a persisted
 * Workout. startWithWorkout first rebuilds every helper in onReset. It then either creates and
 * saves a new Workout or resumes a given one, and opens a SourceDataPool for the chosen value
 * types. For each sample, onPointSelected smooths it and derives elevation, grade and, with a
 * positive threshold reading, a computed power; onPointRemoved then folds the sample into the
 * workout totals and writes some of them back to the sample. stop finalises or deletes the
 * workout, resets the helpers in place and drops the session, while subclasses decide through
 * getDisplayPoint and onPointClick when each sample is processed.
 */
package im.xingzhe.calc.tracking;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import im.xingzhe.App;
import im.xingzhe.R;
import im.xingzhe.calc.analysis.AutoPauseDetector;
import im.xingzhe.calc.analysis.ElevationGradeCalc;
import im.xingzhe.calc.analysis.ElevationGradeCalc2;
import im.xingzhe.calc.analysis.PaceSegmenter;
import im.xingzhe.calc.analysis.PauseDetector;
import im.xingzhe.calc.analysis.PowerAnalyzer;
import im.xingzhe.calc.analysis.SampleGate;
import im.xingzhe.calc.audio.SpeedAlert;
import im.xingzhe.calc.audio.TtsAnnouncer;
import im.xingzhe.calc.SpeedSampleFilter;
import im.xingzhe.calc.correction.AltitudeCorrector;
import im.xingzhe.calc.correction.AltitudeOffsetFixer;
import im.xingzhe.calc.correction.LowPassAltitudeFilter;
import im.xingzhe.calc.correction.SpeedLimiter;
import im.xingzhe.calc.data.CalcOptions;
import im.xingzhe.calc.data.CalcState;
import im.xingzhe.calc.data.DisplayPoint;
import im.xingzhe.calc.data.LocationPoint;
import im.xingzhe.calc.data.PowerData;
import im.xingzhe.calc.data.SpeedCalculator;
import im.xingzhe.calc.data.WorkoutSample;
import im.xingzhe.calc.display.SourceDataPool;
import im.xingzhe.calc.view.listener.CalcEngine;
import im.xingzhe.model.WorkoutDatabaseHelper;
import im.xingzhe.model.database.Segment;
import im.xingzhe.model.database.Trackpoint;
import im.xingzhe.model.database.User;
import im.xingzhe.model.database.Workout;
import im.xingzhe.model.json.CadenceSection;
import im.xingzhe.model.json.HeartrateSection;
import im.xingzhe.settings.BaseSharedPreference;
import im.xingzhe.settings.RemoteSharedPrefs;
import im.xingzhe.util.CalorieUtils;
import im.xingzhe.util.Enums;
import im.xingzhe.util.GeoUtils;
import im.xingzhe.util.PowerCalculator;
import im.xingzhe.util.SportTextFormatter;
import im.xingzhe.util.TimeMath;

import java.util.UUID;

/**
 * Base class for Workout calculation engines.
 */
public abstract class AbstractWorkoutRecorder implements CalcEngine {

    /**
     * Processing helpers; all of them are created anew in onReset, so they are null until a start,
     * and onClear resets them in place rather than replacing them.
     */
    protected SpeedLimiter speedFilter;
    protected LowPassAltitudeFilter cadenceFilter;
    protected AltitudeCorrector powerFilter;
    protected AutoPauseDetector pauseDetector;
    protected PauseDetector stopDetector;
    protected SpeedSampleFilter segmentDetector;
    protected ElevationGradeCalc gradeCalculator;
    protected ElevationGradeCalc2 elevationCalculator;
    protected PaceSegmenter sectionTracker;
    protected TtsAnnouncer movementTracker;
    protected SampleGate powerCalculator;
    /**
     * onReset does not create speedTracker, so onPointRemoved feeds it only when a subclass has
     * set one.
     */
    protected SpeedAlert speedTracker;
    /**
     * Built with the user's FTP in onReset and set to null by resetTrackers, so power reaches it
     * only between a start and the following stop; every use null-checks it.
     */
    protected PowerAnalyzer powerMetrics;
    protected SpeedCalculator timer;

    /**
     * The workout being recorded, set by initWorkout and updated by onPointRemoved and
     * finishWorkout.
     */
    protected Workout workout;
    /**
     * Set when resuming a workout whose status is not 32 and whose location source is 1; the first
     * sample with GPS clears it in onPointRemoved and bridges the gap from lastTrackpoint.
     */
    protected boolean autoPaused = false;
    protected Trackpoint lastTrackpoint = null;
    protected DisplayPoint displayPoint;
    protected boolean smoothingEnabled = true;
    private SourceDataPool sessionWriter;
    /**
     * Sums and counts behind the integer cadence and heart-rate averages; only positive readings
     * are counted, and resetTrackers clears them.
     */
    private int cadenceSum = 0;
    private int cadenceCount = 0;
    private int heartrateSum = 0;
    private int heartrateCount = 0;

    /**
     * Used as the bearing when a sample has no GPS fix.
     */
    private static final float ZERO_FLOAT = 0;
    private static final int ZERO_INT = 0;

    AbstractWorkoutRecorder() {
    }

    @Override
    public void onPrepare() {

    }

    @Override
    public void startRecording() {
        // Records every item type that SourceDataPool lists by default, starting a new workout.
        startWithWorkout(SourceDataPool.itemTypes, null);
    }

    @Override
    public void start(@Nullable int[] valueTypes) {
        startWithWorkout(valueTypes, null);
    }

    /**
     * onReset must run first, because resetSectionTracker and initWorkout use the sectionTracker
     * it creates; initSession receives the caller's argument, which is null for a new recording
     * rather than the freshly created this.workout.
     */
    @Override
    public void startWithWorkout(@Nullable int[] valueTypes, Workout workout) {
        onReset();
        onPrepare();
        resetSectionTracker(workout);
        initWorkout(workout);
        initSession(valueTypes, workout);
    }

    @Override
    public void stop() {
        // finishWorkout runs before onClear because it reads timer, sectionTracker and
        // powerMetrics, which onClear resets or sets to null.
        finishWorkout();
        onClear();
        closeSession();
    }

    @Override
    public void setSmoothingEnabled(boolean enabled) {
        smoothingEnabled = enabled;
    }

    /**
     * Seeds the kilometre splits only when resuming; a new recording keeps the tracker that
     * onReset just created.
     */
    private void resetSectionTracker(Workout workout) {
        if (workout != null) {
            sectionTracker.initFromWorkout(workout);
        }
    }

    /**
     * A new workout gets a random UUID, the current user, zeroed times, distance and duration, the
     * sport from remote prefs (3 when unset), status 16 and the user's FTP, and is saved at once.
     * A resumed workout keeps its data, but its upload status, realtime speed, status and FTP are
     * reset before it is saved and a segment is created.
     */
    private void initWorkout(Workout workout) {
        if (workout == null) {
            autoPaused = false;
            lastTrackpoint = null;

            this.workout = new Workout();
            this.workout.setUuid(UUID.randomUUID().toString());
            this.workout.setUserId(App.getInstance().getCurrentUserId());
            this.workout.setStartTime(0);
            this.workout.setEndTime(0);
            this.workout.setDistance(0.0);
            this.workout.setDuration(0);
            this.workout.setSport(((BaseSharedPreference) RemoteSharedPrefs.getInstance()).getInt("key_sport_type", 3));
            this.workout.setWorkStatus(16);
            this.workout.setPowerFTP(getUserFtp());

            WorkoutDatabaseHelper.save(this.workout);

        } else {

            // Example: a stored workout with status 16 and location source 1 resumes auto-paused,
            // while one with status 32 or another location source does not.
            autoPaused = workout.getWorkStatus() != 32 && workout.getLocSource() == 1;
            lastTrackpoint = WorkoutDatabaseHelper.queryLastTrackPoint(workout.getId());

            if (lastTrackpoint != null) {
                // The stored last point is re-typed 2 when auto-paused and 1 otherwise and saved;
                // the unfinished workout is reported only when such a point exists.
                lastTrackpoint.setPointType(autoPaused ? 2 : 1);
                WorkoutDatabaseHelper.save(lastTrackpoint);

                App.getInstance().reportUnfinishedWorkout("v20_workout_failed", workout);
            }

            this.workout = workout;
            this.workout.setUploadStatus(Enums.UploadStatus.NotUpload);
            this.workout.setRealtimeSpeed(0);
            this.workout.setWorkStatus(16);
            this.workout.setPowerFTP(getUserFtp());

            WorkoutDatabaseHelper.save(this.workout);
            Segment.createSegment(this.workout);
        }
    }

    void initSession(int[] itemTypes, Workout workout) {
        // A null type list falls back to SourceDataPool.itemTypes.
        sessionWriter = new SourceDataPool(itemTypes != null ? itemTypes : SourceDataPool.itemTypes);
        sessionWriter.start(workout);
    }

    /**
     * Returns the current user's FTP when positive, otherwise 200; no user or an FTP of 0 both
     * give 200.
     */
    private static float getUserFtp() {

        float userFTP = 200;
        User user = App.getInstance().getCurrentUser();
        if (null != user) {
            if (user.getPowerFTP() > 0) {
                userFTP = user.getPowerFTP();
            }
        }
        return userFTP;

    }

    /**
     * Keeps the workout when it has positive distance, or when its sport is 8 and its duration is
     * positive; anything else is deleted after a toast.
     */
    private void finishWorkout() {

        if (workout == null) {
            return;
        }

        // distance > 0
        if (workout.getDistance() > 0
                || (workout.getSport() == 8
                && (workout.getDuration() > 0))) {

            workout.setWorkStatus(32);

            // The timer's last sample closes the final kilometre split and may extend the end time
            // below; it can be null.
            WorkoutSample tailPoint = timer.getLastSample();


            sectionTracker.calcEachKMInfo(workout, tailPoint);
            workout.setSegmentKM(null);

            // Heart-rate and cadence section JSON is built only when a maximum above 0 was
            // recorded.
            if (workout.getMaxHeartrate() > 0) {
                HeartrateSection heartrateSection = new HeartrateSection();
                heartrateSection.init(workout);
                workout.setSegmentHr(heartrateSection.toJsonString());
            }

            if (workout.getMaxCadence() > 0) {
                CadenceSection cadenceSection = new CadenceSection();
                cadenceSection.init(workout);
                workout.setSegmentCa(cadenceSection.toJsonString());
            }

            // A generated title is set only when none exists, so a resumed workout keeps its
            // title.
            if (TextUtils.isEmpty(workout.getTitle())) {
                workout.setTitle(SportTextFormatter.formatWorkoutTitle(App.getInstance(), workout));
            }

            // fix endTime
            if (null != tailPoint) {
                // The end time only moves later, and the duration is capped at the wall-clock span
                // in seconds: start 0 ms and end 90 500 ms give 90, so a duration of 95 becomes
                // 90.
                workout.setEndTime(Math.max(workout.getEndTime(), tailPoint.getTime()));
            }
            long endSecond = (workout.getEndTime() - workout.getStartTime()) / 1000;
            if (workout.getDuration() > endSecond) {
                workout.setDuration(endSecond);
            }

            // onPauseChanged is a no-op in this class; subclasses may override it to react to the
            // end.
            onPauseChanged(true);

            // Applied before the save so the power metrics are stored with the workout.
            applyPowerMetrics(workout);

            WorkoutDatabaseHelper.save(workout);

            // 存储运动数据后，做海拔偏移修正
            if (workout.getCadenceSource() == 4) {
                AltitudeOffsetFixer.correctWorkoutAltitude(workout.getId());
            }


        } else {
            // Any exception from the toast or the delete is printed and swallowed, so stop still
            // goes on to onClear and closeSession.
            try {
                App.getInstance().showToast(App.getInstance().getString(R.string.sport_toast_too_short));
                WorkoutDatabaseHelper.delete(workout);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Fill in the power metrics when the workout has power but no normalized power yet.
     */
    private void applyPowerMetrics(Workout workout) {

        if (null == powerMetrics) {
            return;
        }

        // Refreshes average and maximum power before the check, which needs a positive maximum and
        // a normalized power that is not yet positive.
        workout.queryPowerAvgAndMax();

        if (!(workout.getMaxPower() <= 0) && !(workout.getPowerNP() > 0)) {
            double powerNP = powerMetrics.getNormalizedPower();
            double powerIF = powerMetrics.getIntensityFactor();
            double powerVI = powerMetrics.getVariabilityIndex();
            double powerTss = powerMetrics.getTss();
            workout.setPowerNP(powerNP);
            workout.setPowerIF(powerIF);
            workout.setPowerVI(powerVI);
            workout.setPowerTSS(powerTss);
        }
    }

    @Override
    public void onEvent(String val, Object o) {

    }

    @Override
    public void onReset() {
        // Fresh helpers are made on every start; powerMetrics gets the user's FTP, or 200 when
        // there is no user or the FTP is not positive, the same rule as getUserFtp.
        speedFilter = new SpeedLimiter();
        cadenceFilter = new LowPassAltitudeFilter();
        powerFilter = new AltitudeCorrector();
        pauseDetector = new AutoPauseDetector();
        stopDetector = new PauseDetector();
        segmentDetector = new SpeedSampleFilter();
        gradeCalculator = new ElevationGradeCalc();
        elevationCalculator = new ElevationGradeCalc2();
        sectionTracker = new PaceSegmenter();
        movementTracker = new TtsAnnouncer();
        powerCalculator = new SampleGate();
        timer = new SpeedCalculator();
        displayPoint = new DisplayPoint();

        User user = App.getInstance().getCurrentUser();
        float userFTP = 200;
        if (null != user) {
            if (user.getPowerFTP() > 0) {
                userFTP = user.getPowerFTP();
            }
        }
        powerMetrics = new PowerAnalyzer(userFTP);
    }

    @Override
    public void onClear() {
        resetTrackers();

    }

    /**
     * Resets helpers in place, stops the announcer, clears the averages and the resume state, and
     * drops powerMetrics so that later samples add no power until onReset runs again.
     */
    private void resetTrackers() {
        speedFilter.reset();
        cadenceFilter.reset();
        powerFilter.reset();
        pauseDetector.reset();
        stopDetector.reset();
        segmentDetector.reset();
        gradeCalculator.reset();
        elevationCalculator.reset();
        sectionTracker.reset();
        movementTracker.stop();
        powerCalculator.reset();
        timer.reset();
        displayPoint.reset();

        cadenceSum = 0;
        cadenceCount = 0;
        heartrateSum = 0;
        heartrateCount = 0;

        autoPaused = false;
        lastTrackpoint = null;

        powerMetrics = null;
    }

    void closeSession() {
        // Only drops the reference, after which notifySession does nothing until initSession runs
        // again.
        if (sessionWriter != null) {
            sessionWriter = null;
        }
    }




    /**
     * Step 1: adjust(validate) the datapoint
     */
    @Override
    public void onPointSelected(WorkoutSample datapoint) {

        // Smoothing comes before applyEnvironment so elevation and computed power use the adjusted
        // sample; power is fed to powerMetrics after applyEnvironment may have replaced it.
        smoothData(datapoint);
        applyEnvironment(datapoint);

        if (null != powerMetrics) {
            double summary = datapoint.getPower();
            powerMetrics.addPower(summary);
        }

    }

    /**
     * Skipped entirely when smoothing is off; otherwise the speed, cadence and power filters act
     * on the sample in place, in that order.
     */
    protected void smoothData(WorkoutSample datapoint) {
        if (!smoothingEnabled) {
            return;
        }
        speedFilter.filterSpeedChange(datapoint);
        cadenceFilter.filter(datapoint);
        powerFilter.correct(datapoint);
    }

    protected void applyEnvironment(WorkoutSample datapoint) {
        // Samples with cadence data take elevation and grade from ElevationGradeCalc2 and others
        // from ElevationGradeCalc; only the first branch can replace the sample's power.
        if (datapoint.hasCadence()) {
            elevationCalculator.addPoint(datapoint);
            float elevation = elevationCalculator.getElevation();
            float grade = elevationCalculator.getGrade();
            datapoint.setElevation(elevation);
            datapoint.setGrade(grade);

            CalcState cadence = datapoint.getCadence();
            // A positive threshold triggers the power model, and its input is marked valid only
            // for sport 8 through isIndoorSport.
            if (cadence.getThreshold() > 0) {
                float mWheelAngle = datapoint.hasGps() ? datapoint.getGps().getBearing() : ZERO_FLOAT;
                float windSpeed = ((BaseSharedPreference) RemoteSharedPrefs.getInstance()).getFloat("key_weather_wind_speed", 0);
                float windAngle = ((BaseSharedPreference) RemoteSharedPrefs.getInstance()).getFloat("key_weather_wind_deg", 0);
                // PowerData gets smoothing and tolerance, then the calibration (or the sample
                // speed when calibration is not positive), the GPS bearing (0 without GPS), the
                // timer's acceleration, wind speed and direction from remote prefs (0 when unset),
                // and the grade.
                PowerData powerData = new PowerData();
                powerData.setAccelX(cadence.getSmoothing());
                powerData.setAccelY(cadence.getTolerance());
                powerData.setAccelZ((float) (cadence.getCalibration() > 0 ? cadence.getCalibration() : datapoint.getSpeed()));
                powerData.setGyroX(mWheelAngle);
                powerData.setGyroY((float) timer.getAcceleration());
                powerData.setGyroZ(windSpeed);
                powerData.setMagX(windAngle);
                powerData.setMagY(grade);
                // check valid
                powerData.setValid(isIndoorSport());

                datapoint.setPower(PowerCalculator.calculateTotalPower(powerData));
                datapoint.setPowerExt(powerData.toJson());
            }
        } else {

            gradeCalculator.addPoint(datapoint);
            float elevation = gradeCalculator.getElevation();
            float grade = gradeCalculator.getGrade();
            datapoint.setElevation(elevation);
            datapoint.setGrade(grade);
        }

        datapoint.setDistanceEach(timer.getSpeed());
        datapoint.setDurationEach(timer.getElapsedTime());

    }

    @Override
    public void onPointRemoved(WorkoutSample datapoint) {
        // On the first GPS sample after an auto-pause, the gap since lastTrackpoint counts as
        // travelled. Example: a sample 300 000 ms after the stored point and 1 200 m from it adds
        // 1 200 m and 300 s in place of the timer's values; a gap over an hour adds nothing extra
        // and falls back to the timer.
        final long mCurrent = datapoint.getTime();

        long autoPauseDuration = 0;
        double autoPauseDistance = 0;

        //if auto-paused,
        if (autoPaused && datapoint.hasGps()) {//get started,from position changed
            // The flag clears even when no stored point exists, so only the first GPS sample after
            // a resume can bridge a gap.
            autoPaused = false;
            if (null != lastTrackpoint) {
                long ptb = mCurrent - lastTrackpoint.getTime();
                if (ptb <= 60 * 60 * 1000) { //ignore past distance over +1h
                    autoPauseDistance = GeoUtils.distanceBetween(datapoint.getLocation(),
                            lastTrackpoint.getLatLng());

                    //  补上中间该有的时间
                    autoPauseDuration = (int) TimeMath.diffSeconds(mCurrent, lastTrackpoint.getTime());
                }
                lastTrackpoint = null;
            }

        }


        // A start time of 0, as initWorkout sets it, marks a workout with no samples yet, so the
        // first sample fixes the start.
        if (0 == workout.getStartTime()) {
            workout.setStartTime(mCurrent);
        }

        workout.setEndTime(mCurrent); //更新结束时间
        copySources(workout, datapoint);

        // A positive gap distance replaces the timer's distance since its reference; the same
        // choice is made for the duration below.
        double activeDistance = autoPauseDistance;
        if (!(autoPauseDistance > 0)) { //not resuming from auto stop
            activeDistance = timer.getDistanceFromRef();
        }
        workout.addDistance(activeDistance);
        movementTracker.onDistanceUpdate(workout);

        long activeDuration = autoPauseDuration;
        if (autoPauseDuration <= 0) { //not resuming from auto stop
            activeDuration = timer.getElapsedTime();
        }
        workout.addDuration(activeDuration);
        movementTracker.onDurationUpdate(workout);


        // 根据最新速度, 更新最大速度
        if (datapoint.getSpeed() > workout.getMaxSpeed()) {
            workout.setMaxSpeed(datapoint.getSpeed());
        }
        // 根据区间最新速度和运动时间, 更新区间平均速度
        workout.setAvgSpeed(workout.getDuration() > 0 ? workout.getDistance() / workout.getDuration() : 0);

        // FIXME: avg speed greater than max speed
        if (workout.getAvgSpeed() > workout.getMaxSpeed()) {
            // When the average exceeds the maximum, it is set to 90% of the maximum: a maximum of
            // 10 with an average of 12 stores 9.
            workout.setAvgSpeed(workout.getMaxSpeed() * 0.9);
        }

        // Only fed when a subclass has supplied a speedTracker.
        if (null != speedTracker) {
            speedTracker.onSpeedUpdate(datapoint.getSpeed());
        }

        // 热量消耗(Kcal)
        int calories = datapoint.hasHeartRate()
                ? CalorieUtils.calcCaloriesByHeartRate(
                datapoint.getHeartRate().getStatus(), activeDuration)
                : CalorieUtils.calcCaloriesBySpeed(datapoint.getSpeed(), activeDuration);

        // Calories come from heart rate when present and from speed otherwise, over
        // activeDuration, so a bridged pause gap is charged as well.
        workout.addCalorie(calories);

        // 计算千米信息
        sectionTracker.calcEachKMInfo(workout, datapoint);


        // 累积攀升高度 & 累积下坡高度
        float elevation = datapoint.getElevation();
        // The sample's elevation is treated as a change: +3 adds 3 to gain and -2 adds 2 to loss.
        if (elevation > 0) {
            workout.addElevationGain(elevation);
        } else if (elevation < 0) {
            workout.addElevationLoss(-elevation);
        }
        // 当前坡度
        float grade = datapoint.getGrade();
        // Grades above 2 count this step's distance and duration as uphill, grades below -2 as
        // downhill, and anything else, including exactly 2, as flat.
        workout.setGrade(grade);
        // 上坡距离, 平坡距离, 下坡距离
        if (grade > 2) {
            workout.addUpDistance(activeDistance);
            workout.addUpDuration(activeDuration);
        } else if (grade < -2) {
            workout.addDownDistance(activeDistance);
            workout.addDownDuration(activeDuration);
        } else {
            workout.addFlatDistance(activeDistance);
            workout.addFlatDuration(activeDuration);
        }

        // 最大坡度, 最小坡度
        if (grade > workout.getMaxGrade()) {
            // Maximum and minimum grade are truncated to int: 4.7 stores 4 and -3.9 stores -3.
            workout.setMaxGrade((int) grade);
        }
        if (grade < workout.getMinGrade()) {
            workout.setMinGrade((int) grade);
        }
        // The step field takes the sample's lap index.
        workout.setStep(datapoint.getLapIndex());

        // 更新踏频和心率（最大、最新、平均）
        updateCadenceAndHeartrate(workout, datapoint);

        // 将计算结果回传到 datapoint
        datapoint.setDistance(workout.getDistance());
        datapoint.setDuration(workout.getDuration());
        datapoint.setElevationGain(workout.getElevationGain());
        datapoint.setElevationLoss(workout.getElevationLoss());
    }

    protected boolean isIndoorSport() {
        // True only when a workout exists and its sport is 8.
        return workout != null && workout.getSport() == 8;
    }

    protected boolean shouldAutoPause(WorkoutSample sample) {
        return pauseDetector.isAutoPaused(sample);
    }

    protected boolean isPaused(WorkoutSample sample) {
        return sample.isActive();
    }

    protected boolean isStopDetected(WorkoutSample sample) {
        return stopDetector.isPause(sample);
    }

    protected boolean isLapBoundary(WorkoutSample sample) {
        return segmentDetector.accept(sample);
    }

    /**
     * Copies the source codes of each sensor part that is present; cadence preset 4 also sets
     * power source 1. A positive heart rate later overrides the heart source with 2 in
     * updateCadenceAndHeartrate.
     */
    private void copySources(Workout workout, WorkoutSample datapoint) {
        if (workout == null || datapoint == null) {
            return;
        }

        LocationPoint gps = datapoint.getGps();
        if (gps != null) {
            workout.setLocSource(gps.getStatus());
        }
        CalcState cadence = datapoint.getCadence();
        if (cadence != null) {
            workout.setCadenceSource(cadence.getPreset());
            if (cadence.getPreset() == 4) {
                workout.setPowerSource(1);
            }
        }
        CalcOptions heartRate = datapoint.getHeartRate();
        if (heartRate != null) {
            workout.setHeartSource(heartRate.getMode());
        }
    }

    /**
     * Thresholds of ±1: an elevation of 2 is Up, -2 is Down, and -1 to 1 is Flat.
     */
    private Enums.RoadType toRoadType(int elevation) {

        if (elevation > 1) {
            return Enums.RoadType.Up;
        } else if (elevation < -1) {
            return Enums.RoadType.Down;
        } else {
            return Enums.RoadType.Flat;
        }
    }

    /**
     * Averages are integer means of positive readings only: readings 80, 0 and 91 give a count of
     * 2, a sum of 171 and an average of 85.
     */
    private void updateCadenceAndHeartrate(Workout workout, WorkoutSample datapoint) {
        if (null == datapoint) {
            return;
        }

        CalcState cadence = datapoint.getCadence();
        if (null != cadence) {
            int rpm = cadence.getThreshold();
            workout.setCadence(rpm);

            if (rpm > 0) {

                if (rpm > workout.getMaxCadence()) {
                    workout.setMaxCadence(rpm);
                }

                cadenceCount++;
                cadenceSum += rpm;
                int avg = cadenceSum / cadenceCount;
                workout.setAvgCadence(avg);
            }

            // Age and height readings store the first positive value as the start and the latest
            // positive value as the end; a start of 0 counts as unset.
            int mcount = cadence.getAge();
            if (mcount > 0) {
                if (workout.getStartCadence() == 0) {
                    workout.setStartCadence(mcount);
                }
                workout.setEndCadence(mcount);
            }

            int fixed = cadence.getHeight();
            if (fixed > 0) {
                if (workout.getStartWheel() == 0) {
                    workout.setStartWheel(fixed);
                }

                workout.setEndWheel(fixed);
            }

            // The zone reading keeps a running maximum of wheel revolutions.
            int sumw = cadence.getZone();
            if (sumw > 0 && sumw > workout.getMaxWheelRevolution()) {
                workout.setMaxWheelRevolution(sumw);
            }
        }

        CalcOptions heartRate = datapoint.getHeartRate();
        if (null != heartRate) {
            int heartrate = heartRate.getStatus();
            workout.setHeartrate(heartrate);
            // A positive heart rate forces heart source 2, overriding what copySources set.
            if (heartrate > 0) {
                workout.setHeartSource(2);

                if (heartrate > workout.getMaxHeartrate()) {
                    workout.setMaxHeartrate(heartrate);
                }

                heartrateSum += heartrate;
                heartrateCount++;
                int hravg = heartrateSum / heartrateCount;
                workout.setAvgHeartrate(hravg);
            }
        }

    }

    /**
     * Links the converted sample to the current workout's id, which initWorkout saved before any
     * sample arrives.
     */
    protected Trackpoint createTrackpoint(Workout workout, WorkoutSample point) {
        Trackpoint trackpoint = point.toTrackpoint();
        trackpoint.setWorkoutId(workout.getId());
        return trackpoint;
    }

    @Override
    public Workout getWorkout() {
        return workout;
    }

    @Override
    public void onPauseChanged(boolean paused) {

    }

    /**
     * Does nothing before initSession or after closeSession; displayPoint receives the pool's
     * values first and then the workout basics.
     */
    protected void notifySession(WorkoutSample datapoint) {
        if (null != sessionWriter) {
            sessionWriter.accumulate(datapoint, workout);

            if (null != displayPoint) {
                sessionWriter.copyTo(displayPoint);
                displayPoint.loadBasics(workout);
            }
        }
    }


    @Override
    public void onLocationUpdate(WorkoutSample datapoint) {
    }

    /**
     * Subclasses decide per sample whether the point steps run and what the returned DisplayPoint
     * holds.
     */
    @Override
    public abstract DisplayPoint getDisplayPoint(WorkoutSample datapoint);


    @Override
    public abstract boolean onPointClick(WorkoutSample datapoint);
}
