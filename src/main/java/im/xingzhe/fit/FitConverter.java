/*
 * Maps decoded FIT messages onto the app's own structures. toTrackPoint turns one RecordMesg into
 * a WorkoutSample with location, cadence, heart-rate and power parts. applySession copies a
 * SessionMesg's totals and power metrics into an existing Workout, and applySport sets its sport
 * code. Each field is copied only when its FIT value is present, so missing values leave earlier
 * or default values in place. The preset argument, one of the SOURCE_ constants, chooses the
 * source codes written on location, cadence and heart-rate data through the three private map
 * methods.
 */
package im.xingzhe.fit;

import com.garmin.fit.RecordMesg;
import com.garmin.fit.SessionMesg;
import com.garmin.fit.Sport;

import im.xingzhe.calc.data.CalcOptions;
import im.xingzhe.calc.data.CalcState;
import im.xingzhe.calc.data.LocationPoint;
import im.xingzhe.calc.data.WorkoutSample;
import im.xingzhe.model.database.Workout;

/**
 * A class to get some parts of FIT data converted to other format.
 */
public class FitConverter {

    /**
     * Preset values accepted by toTrackPoint and applySession; the map methods treat any other
     * number like SOURCE_UNKNOWN.
     */
    public static final int SOURCE_UNKNOWN = 0;
    public static final int SOURCE_GPS = 1;
    public static final int SOURCE_SENSOR = 2;
    public static final int SOURCE_POWER = 3;
    public static final int SOURCE_CADENCE = 4;
    public static final int SOURCE_HEART = 5;

    /**
     * 把FIT数据转换为一般数据源的轨迹点结构
     * @param record 解析返回的FIT记录
     * @return 一般结构的轨迹点
     */
    public static WorkoutSample toTrackPoint(RecordMesg record, int preset) {
        LocationPoint location = new LocationPoint();
        // The location status comes from the preset even when the record has no position, so a
        // sample without coordinates still carries a source code.
        location.setStatus(mapLocSource(preset));

        // 坐标
        if (record.getPositionLat() != null) {
            // FIT stores positions as 32-bit semicircles, which are converted to degrees here.
            double lat = semicirclesToDegrees(record.getPositionLat());
            location.setLatitude(lat);
        }
        if (record.getPositionLong() != null) {
            double lng = semicirclesToDegrees(record.getPositionLong());
            location.setLongitude(lng);
        }
        if (record.getAltitude() != null) {
            double ele = record.getAltitude(); // meters
            location.setAltitude(ele);
        }
        if (record.getSpeed() != null) {
            float speed = record.getSpeed(); // in meters per second
            location.setSpeed(speed);
        }
        if (record.getTimestamp() != null) {
            // The FIT timestamp becomes epoch milliseconds through Date.getTime.
            location.setTime(record.getTimestamp().getDate().getTime());
        }


        // 踏频
        CalcState cadence = null;
        // A cadence part is made only for a positive cadence; a cadence of 0 or a missing cadence
        // leaves it null in the sample.
        if (record.getCadence() != null && record.getCadence() > 0) {
            cadence = new CalcState();
            short thresHold = record.getCadence();
            cadence.setThreshold(thresHold);

            // 骑行速度, 如果有的话
            if (record.getSpeed() != null) {
                // The calibration gets the same record speed value that was stored on the
                // location, with no conversion.
                double speedKmh = record.getSpeed();
                cadence.setCalibration(speedKmh);
            }

            // Presets SOURCE_CADENCE and SOURCE_HEART fall to the default branch of
            // mapCadenceSource and give -1 here.
            cadence.setPreset(mapCadenceSource(preset));
        }

        // 心率
        CalcOptions heartRate = null;
        // Heart rate is likewise kept only when positive: the value goes into the status field and
        // the preset's source code into the mode.
        if (record.getHeartRate() != null && record.getHeartRate() > 0) {
            heartRate = new CalcOptions();
            heartRate.setStatus(record.getHeartRate());
            heartRate.setMode(mapHeartSource(preset));
        }

        WorkoutSample sample = new WorkoutSample();
        sample.setGps(location); // gps
        sample.setCadence(cadence); // cadence
        sample.setHeartRate(heartRate); // heart rate
        // power
        if (record.getPower() != null) {
            // Power is set only when present; otherwise the sample keeps its default.
            sample.setPower((float) record.getPower());
        }

        return sample;
    }

    /**
     * 把FIT的Summary数据转成Workout结构.
     * @param export 要转成的Workout对象
     * @param preset 指定数据源
     */
    public static void applySession(SessionMesg session, Workout export, int preset) {
        if (session.getStartTime() != null) {
            export.setStartTime(session.getStartTime().getDate().getTime());
        }
        // The moving time takes priority over the timer time. intValue drops any fraction, so 3600.9
        // becomes 3600.
        if (session.getTotalMovingTime() != null) {
            export.setDuration(session.getTotalMovingTime().intValue());
        } else if (session.getTotalTimerTime() != null) {
            export.setDuration(session.getTotalTimerTime().intValue());
        }
        if (session.getTotalDistance() != null) {
            export.setDistance(session.getTotalDistance());
        }
        if (session.getTotalCalories() != null) {
            // Calories are stored as 1000 times the session value, so 512 becomes 512000.
            export.setCalorie(session.getTotalCalories() * 1000);
        }

        if (session.getAvgSpeed() != null) {
            export.setAvgSpeed(session.getAvgSpeed());
        }
        if (session.getMaxSpeed() != null) {
            export.setMaxSpeed(session.getMaxSpeed());
        }
        if (session.getAvgHeartRate() != null) {
            export.setAvgHeartrate(session.getAvgHeartRate());
        }
        if (session.getMaxHeartRate() != null) {
            export.setMaxHeartrate(session.getMaxHeartRate());
        }
        if (session.getAvgCadence() != null) {
            export.setAvgCadence(session.getAvgCadence());
        }
        if (session.getMaxCadence() != null) {
            export.setMaxCadence(session.getMaxCadence());
        }
        if (session.getTotalAscent() != null) {
            export.setElevationGain(session.getTotalAscent());
        }
        if (session.getTotalDescent() != null) {
            export.setElevationLoss(session.getTotalDescent());
        }
        if (session.getTimestamp() != null) {
            export.setEndTime(session.getTimestamp().getDate().getTime());
        }

        // These checks read the Workout after the copies above, so a positive average from this
        // session, or one already on export, sets the source to -1.
        if (export.getAvgCadence() > 0) {
            export.setCadenceSource(-1);
        }
        if (export.getAvgHeartrate() > 0) {
            export.setHeartSource(-1);
        }

        // The power source is set to 100 only when a max power is present; the other power metrics
        // leave it unchanged.
        if (session.getMaxPower() != null) {
            export.setMaxPower(session.getMaxPower());
            export.setPowerSource(100);
        }
        if (session.getNormalizedPower() != null) {
            export.setPowerNP(session.getNormalizedPower());
        }
        if (session.getIntensityFactor() != null) {
            export.setPowerIF(session.getIntensityFactor());
        }

        if (session.getTrainingStressScore() != null) {
            export.setPowerTSS(session.getTrainingStressScore());
        }
        if (session.getAvgPower() != null) {
            export.setAvgPower(session.getAvgPower());
        }
        // Variability index is normalized power divided by average power in double arithmetic, so
        // 220 and 200 give 1.1. The guard skips it when the average is missing or zero, which
        // avoids dividing by zero.
        if (session.getNormalizedPower() != null && session.getAvgPower() != null && session.getAvgPower() > 0) {
            export.setPowerVI(session.getNormalizedPower() / (double) session.getAvgPower());
        }

        // Only the sensor, GPS and power presets set a location source here, using the same codes
        // mapLocSource returns. The cadence, heart and unknown presets leave it as it was.
        if (preset == SOURCE_SENSOR) {
            export.setLocSource(4);
        } else if (preset == SOURCE_GPS) {
            export.setLocSource(3);
        } else if (preset == SOURCE_POWER) {
            export.setLocSource(10);
        }

        export.setWorkStatus(32);
    }

    /**
     * The sport is set only when the session names one. Walking, running, cycling and training get
     * their own codes, and every other sport becomes 0.
     */
    public static void applySport(SessionMesg session, Workout export) {
        if (session.getSport() != null) {
            if (session.getSport() == Sport.WALKING) {
                export.setSport(1);
            } else if (session.getSport() == Sport.RUNNING) {
                export.setSport(2);
            } else if (session.getSport() == Sport.CYCLING) {
                export.setSport(3);
            } else if (session.getSport() == Sport.TRAINING) {
                export.setSport(8);
            } else {
                export.setSport(0);
            }
        }
    }

    private static double semicirclesToDegrees(Integer semicircles) {
        // 2^31 semicircles equal 180 degrees, so 1073741824 (2^30) gives 90.0 and negative inputs
        // give negative degrees.
        return  semicircles * (180d / Math.pow(2, 31));
    }
    
    /**
     * This is the only mapping with codes for SOURCE_CADENCE and SOURCE_HEART; unknown or unlisted
     * presets give -1.
     */
    private static int mapLocSource(int preset) {
        switch (preset) {
            case SOURCE_GPS:
                return 3;
            case SOURCE_SENSOR:
                return 4;
            case SOURCE_POWER:
                return 10;
            case SOURCE_CADENCE:
                return 11;
            case SOURCE_HEART:
                return 14;
            case SOURCE_UNKNOWN:
            default:
                return -1;
        }
    }

    /**
     * Covers only the sensor, GPS and power presets; every other preset, including cadence and
     * heart, gives -1.
     */
    private static int mapCadenceSource(int preset) {
        switch (preset) {
            case SOURCE_SENSOR:
                return 5;
            case SOURCE_GPS:
                return 3;
            case SOURCE_POWER:
                return 9;
            case SOURCE_UNKNOWN:
            default:
                return -1;
        }
    }

    /**
     * Same set of presets as the cadence mapping but with different codes; everything else gives
     * -1.
     */
    private static int mapHeartSource(int preset) {
        switch (preset) {
            case SOURCE_SENSOR:
                return 4;
            case SOURCE_GPS:
                return 3;
            case SOURCE_POWER:
                return 7;
            case SOURCE_UNKNOWN:
            default:
                return -1;
        }
    }

}
