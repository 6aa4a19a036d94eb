/*
 * Converts a stored Trackpoint into this compact point for JSON, and turns the point back into a
 * WorkoutSample for calculation. create copies the Trackpoint's values one field each, rounding
 * the decimals and leaving times, ids and integer sensor values as read. toSourcePoint rebuilds a
 * sample from part of these fields. It attaches the location, the CalcState set as cadence and the
 * heart-rate options only when their source values are non-zero or positive. The caller's status,
 * preset and mode each go into one of those parts.
 */
package im.xingzhe.model.jsonlocal;

import im.xingzhe.calc.data.CalcOptions;
import im.xingzhe.calc.data.CalcState;
import im.xingzhe.calc.data.LocationPoint;
import im.xingzhe.calc.data.WorkoutSample;
import im.xingzhe.model.database.Trackpoint;
import im.xingzhe.util.AppUtils;

/**
 * 数据点，json格式
 */
public class JPoint {

    private double ac; // 精度
    private double al; // 海拔
    private double be;  // 方向
    private double la; // 纬度
    private double lo; // 经度
    private double sp; // 速度
    private long tt; // 时间
    private long id; // 轨迹点id
    private long wi; // 运动ID
    private int ca; // 踏频速度
    private int wr;  // 轮圈转速
    private int hr; // 心率
    private double atm; // 气压计
    private double te; // 温度
    private double pw;   //功率
    private String powerExt;    //功率扩展数据
    private double distance; // 距离
    private long duration; // 时长
    private double eleGain; // 累计上升高度
    private double eleLoss; // 累计下降高度
    /**
     * Point type copied unchanged from the Trackpoint in create.
     */
    private int pointType;

    /**
     * Latitude and longitude go through roundToPlaces with 6 places, and the other decimal values
     * with 2, so position keeps more precision than speed, altitude or sensor readings. Long and
     * int values such as time, ids, cadence, wheel rpm, heart rate and duration are copied without
     * rounding.
     */
    public static JPoint create(Trackpoint point) {
        JPoint jPoint = new JPoint();
        jPoint.setAc(AppUtils.roundToPlaces(point.getAccuracy(), 2));
        jPoint.setAl(AppUtils.roundToPlaces(point.getAltitude(), 2));
        jPoint.setBe(AppUtils.roundToPlaces(point.getBearing(), 2));
        jPoint.setLa(AppUtils.roundToPlaces(point.getLatitude(), 6));
        jPoint.setLo(AppUtils.roundToPlaces(point.getLongitude(), 6));
        jPoint.setSp(AppUtils.roundToPlaces(point.getSpeed(), 2));
        jPoint.setTt(point.getTime());
        jPoint.setId(point.getId());
        jPoint.setWi(point.getWorkoutId());
        jPoint.setCa(point.getCadence());
        jPoint.setWr(point.getWheelRpm());
        jPoint.setHr(point.getHeartrate());
        jPoint.setAtm(AppUtils.roundToPlaces(point.getPressure(), 2));
        jPoint.setTe(AppUtils.roundToPlaces(point.getTemperature(), 2));
        jPoint.setPw(AppUtils.roundToPlaces(point.getPower(), 2));
        jPoint.setPowerExt(point.getPowerExt());
        jPoint.setDistance(AppUtils.roundToPlaces(point.getDistance(), 2));
        jPoint.setDuration(point.getDuration());
        jPoint.setEleGain(AppUtils.roundToPlaces(point.getElevationGain(), 2));
        jPoint.setEleLoss(AppUtils.roundToPlaces(point.getElevationLoss(), 2));
        jPoint.setPointType(point.getPointType());
        return jPoint;
    }

    /**
     * Status is used only for the location, preset only for the CalcState and mode only for the
     * heart-rate options. An argument therefore has no effect when its part is not attached.
     */
    public WorkoutSample toSourcePoint(int status, int preset, int mode) {
        WorkoutSample sourcePoint = new WorkoutSample();
        // Time, speed, altitude, power and power extension are set on every sample, whatever the
        // checks below decide; power is narrowed to float.
        sourcePoint.setTime(this.tt);
        sourcePoint.setSpeed(this.sp);
        sourcePoint.setAltitude(Double.valueOf(this.al));
        sourcePoint.setPower((float) this.pw);
        sourcePoint.setPowerExt(this.powerExt);
        // A location is attached unless both latitude and longitude are 0, so a point
        // with unset coordinates (0, 0) gets none.
        if (this.la != 0 || this.lo != 0) {
            LocationPoint location = new LocationPoint();
            location.setSpeed((float) this.sp);
            location.setLatitude(this.la);
            location.setLongitude(this.lo);
            location.setAltitude(this.al);
            location.setBearing((float) this.be);
            location.setTime(this.tt);
            location.setStatus(status);
            sourcePoint.setGps(location);
        }
        // Attached when any of ca, atm or te is positive; if all three are 0 or less, the sample
        // gets no cadence part even when wr is set.
        if (this.ca > 0 || this.atm > 0 || this.te > 0) {
            CalcState calcState = new CalcState();
            // Age is fixed at 1. atm fills both level, truncated to int, and tolerance, as float,
            // and te fills flags and smoothing the same way; for example atm 1013.6 gives level
            // 1013 and tolerance 1013.6.
            calcState.setAge(1);
            calcState.setLevel((int) this.atm);
            calcState.setTolerance((float) this.atm);
            calcState.setFlags((int) this.te);
            calcState.setSmoothing((float) this.te);
            // wr, ca and sp go into zone, threshold and calibration, the caller's preset is passed
            // through, and altitude is narrowed to float for decay.
            calcState.setZone(this.wr);
            calcState.setThreshold(this.ca);
            calcState.setCalibration(this.sp);
            calcState.setPreset(preset);
            calcState.setDecay((float) this.al);
            sourcePoint.setCadence(calcState);
        }
        // Heart-rate options are attached only for a positive hr, carrying the hr value as status
        // together with the caller's mode.
        if (this.hr > 0) {
            CalcOptions heart = new CalcOptions();
            heart.setStatus(this.hr);
            heart.setMode(mode);
            sourcePoint.setHeartRate(heart);
        }

        return sourcePoint;
    }


    public double getAc() {
        return ac;
    }

    public void setAc(double ac) {
        this.ac = ac;
    }

    public double getAl() {
        return al;
    }

    public void setAl(double al) {
        this.al = al;
    }

    public double getBe() {
        return be;
    }

    public void setBe(double be) {
        this.be = be;
    }

    public double getLa() {
        return la;
    }

    public void setLa(double la) {
        this.la = la;
    }

    public double getLo() {
        return lo;
    }

    public void setLo(double lo) {
        this.lo = lo;
    }

    public double getSp() {
        return sp;
    }

    public void setSp(double sp) {
        this.sp = sp;
    }

    public long getTt() {
        return tt;
    }

    public void setTt(long tt) {
        this.tt = tt;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getWi() {
        return wi;
    }

    public void setWi(long wi) {
        this.wi = wi;
    }

    public int getCa() {
        return ca;
    }

    public void setCa(int ca) {
        this.ca = ca;
    }

    public int getWr() {
        return wr;
    }

    public void setWr(int wr) {
        this.wr = wr;
    }

    public int getHr() {
        return hr;
    }

    public void setHr(int hr) {
        this.hr = hr;
    }

    public double getAtm() {
        return atm;
    }

    public void setAtm(double atm) {
        this.atm = atm;
    }

    public double getTe() {
        return te;
    }

    public void setTe(double te) {
        this.te = te;
    }

    public double getPw() {
        return pw;
    }

    public void setPw(double pw) {
        this.pw = pw;
    }

    public String getPowerExt() {
        return powerExt;
    }

    public void setPowerExt(String powerExt) {
        this.powerExt = powerExt;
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

    public double getEleGain() {
        return eleGain;
    }

    public void setEleGain(double eleGain) {
        this.eleGain = eleGain;
    }

    public double getEleLoss() {
        return eleLoss;
    }

    public void setEleLoss(double eleLoss) {
        this.eleLoss = eleLoss;
    }

    public int getPointType() {
        return pointType;
    }

    public void setPointType(int pointType) {
        this.pointType = pointType;
    }
}
