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
     * These are the preset codes accepted as the preset argument below. Each mapping method turns
     * them into different source numbers.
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
        // The location status depends only on the preset. Any field absent from the record stays
        // unset on the location.
        LocationPoint location = new LocationPoint();
        location.setStatus(mapLocSource(preset));

        // 坐标
        if (record.c() != null) {
            double lat = semicirclesToDegrees(record.c());
            location.setLatitude(lat);
        }
        if (record.d() != null) {
            double lng = semicirclesToDegrees(record.d());
            location.setLongitude(lng);
        }
        if (record.e() != null) {
            double ele = record.e(); // meters
            location.setAltitude(ele);
        }
        if (record.i() != null) {
            float speed = record.i(); // in meters per second
            location.setSpeed(speed);
        }
        if (record.a() != null) {
            location.setTime(record.a().c().getTime());
        }


        // 踏频
        CalcState cadence = null;
        // Cadence stays null unless the value is positive, so a zero reading is handled the same
        // as a missing one.
        if (record.g() != null && record.g() > 0) {
            cadence = new CalcState();
            short thresHold = record.g();
            cadence.setThreshold(thresHold);

            // 骑行速度, 如果有的话
            if (record.i() != null) {
                double speedKmh = record.i();
                cadence.setCalibration(speedKmh);
            }

            cadence.setPreset(mapCadenceSource(preset));
        }

        // 心率
        CalcOptions heartRate = null;
        // Heart rate follows the same rule: a zero or missing value leaves it null.
        if (record.f() != null && record.f() > 0) {
            heartRate = new CalcOptions();
            heartRate.setStatus(record.f());
            heartRate.setMode(mapHeartSource(preset));
        }

        WorkoutSample sample = new WorkoutSample();
        sample.setGps(location); // gps
        sample.setCadence(cadence); // cadence
        sample.setHeartRate(heartRate); // heart rate
        // power
        if (record.j() != null) {
            // setPower is called only when the value is present.
            sample.setPower((float) record.j());
        }

        return sample;
    }

    /**
     * 把FIT的Summary数据转成Workout结构.
     * @param export 要转成的Workout对象
     * @param preset 指定数据源
     */
    public static void applySession(SessionMesg session, Workout export, int preset) {
        if (session.d() != null) {
            export.setStartTime(session.d().c().getTime());
        }
        // The value from ai() takes priority over m(). intValue drops any fraction, so 3600.9
        // becomes 3600.
        if (session.ai() != null) {
            export.setDuration(session.ai().intValue());
        } else if (session.m() != null) {
            export.setDuration(session.m().intValue());
        }
        if (session.n() != null) {
            export.setDistance(session.n());
        }
        if (session.q() != null) {
            // The stored value is 1000 times the session value, so 650 becomes 650000.
            export.setCalorie(session.q() * 1000);
        }

        if (session.s() != null) {
            export.setAvgSpeed(session.s());
        }
        if (session.t() != null) {
            export.setMaxSpeed(session.t());
        }
        if (session.u() != null) {
            export.setAvgHeartrate(session.u());
        }
        if (session.v() != null) {
            export.setMaxHeartrate(session.v());
        }
        if (session.w() != null) {
            export.setAvgCadence(session.w());
        }
        if (session.y() != null) {
            export.setMaxCadence(session.y());
        }
        if (session.C() != null) {
            export.setElevationGain(session.C());
        }
        if (session.D() != null) {
            export.setElevationLoss(session.D());
        }
        if (session.a() != null) {
            export.setEndTime(session.a().c().getTime());
        }

        // These checks read export after the setters above. A positive average from the session,
        // or one already on export, sets the source to -1.
        if (export.getAvgCadence() > 0) {
            export.setCadenceSource(-1);
        }
        if (export.getAvgHeartrate() > 0) {
            export.setHeartSource(-1);
        }

        if (session.B() != null) {
            export.setMaxPower(session.B());
            // The power source is marked only when the max-power value is present. Average power
            // or other power values alone do not mark it.
            export.setPowerSource(100);
        }
        if (session.M() != null) {
            export.setPowerNP(session.M());
        }
        if (session.O() != null) {
            export.setPowerIF(session.O());
        }

        if (session.N() != null) {
            export.setPowerTSS(session.N());
        }
        if (session.A() != null) {
            export.setAvgPower(session.A());
        }
        if (session.M() != null && session.A() != null) {
            export.setPowerVI(session.M() / session.A());
        }

        // Cadence, heart and unknown presets leave locSource untouched here. mapLocSource, by
        // contrast, maps them to 11, 14 and -1.
        if (preset == SOURCE_SENSOR) {
            export.setLocSource(4);
        } else if (preset == SOURCE_GPS) {
            export.setLocSource(3);
        } else if (preset == SOURCE_POWER) {
            export.setLocSource(10);
        }

        export.setWorkStatus(32);
    }

    public static void applySport(SessionMesg session, Workout export) {
        // A missing sport leaves export's sport unchanged. Any sport not listed becomes 0.
        if (session.j() != null) {
            if (session.j() == Sport.WALKING) {
                export.setSport(1);
            } else if (session.j() == Sport.RUNNING) {
                export.setSport(2);
            } else if (session.j() == Sport.CYCLING) {
                export.setSport(3);
            } else if (session.j() == Sport.TRAINING) {
                export.setSport(8);
            } else {
                export.setSport(0);
            }
        }
    }

    private static double semicirclesToDegrees(Integer semicircles) {
        // 2^31 semicircles make 180 degrees. For example, 1073741824 (2^30) gives 90.0, and
        // negative inputs give negative degrees.
        return  semicircles * (180d / Math.pow(2, 31));
    }
    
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
     * SOURCE_CADENCE and SOURCE_HEART fall through to -1 here, just as in mapHeartSource.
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
