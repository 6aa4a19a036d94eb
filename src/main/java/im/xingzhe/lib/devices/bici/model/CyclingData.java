/*
 * Holds cycling values where three setters take a raw input and store a derived result, so the
 * setter's argument and the getter's value differ in unit. cadence, wheelRpm, wheelInterval and
 * cadenceTime are stored as given.
 */
package im.xingzhe.lib.devices.bici.model;

import java.io.Serializable;
import java.math.BigDecimal;

public class CyclingData implements Serializable{

    public static final int MILLIS_PER_MINUTE = 60000;
    //平均轮胎周长，米
    public static final double WHEEL_CIRCUMFERENCE = 1.6;

    //踏频
    private int cadence;
    //车轮转速
    private int wheelRpm;
    private int cadenceInterval;
    private double speed;
    private int wheelInterval;
    private int cadenceTime;
    //距离
    private double distance;

    public CyclingData(){

    }

    public int getCadence() {
        return cadence;
    }

    public void setCadence(int cadence) {
        this.cadence = cadence;
    }

    public int getWheelRpm() {
        return wheelRpm;
    }

    public void setWheelRpm(int wheelRpm) {
        this.wheelRpm = wheelRpm;
    }

    public int getCadenceInterval() {
        return cadenceInterval;
    }

    /**
     * Turns revolutions per minute into milliseconds per revolution with integer division: 90
     * gives 60000/90 = 666. Zero stores 0 instead of dividing.
     */
    public void setCadenceInterval(int cadence) {
        if(cadence != 0){
            this.cadenceInterval = MILLIS_PER_MINUTE/cadence;
        }else {
            cadenceInterval = 0;
        }
    }

    public double getSpeed() {
        return speed;
    }

    /**
     * Takes the wheel interval in milliseconds: 500 gives 1000/500 = 2 turns per second, times 1.6
     * m is 3.2 m/s, times 3.6 is 11.52 km/h, rounded half up to two decimals. Zero stores 0.
     */
    public void setSpeed(int interval) {
        if(interval != 0){
            final BigDecimal b = new BigDecimal(1000.0/interval * WHEEL_CIRCUMFERENCE * 3.6);
            speed = b.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
        }else {
            speed = 0;
        }
    }

    public int getWheelInterval() {
        return wheelInterval;
    }

    public void setWheelInterval(int wheelInterval) {
        this.wheelInterval = wheelInterval;
    }

    public int getCadenceTime() {
        return cadenceTime;
    }

    public void setCadenceTime(int cadenceTime) {
        this.cadenceTime = cadenceTime;
    }

    public double getDistance() {
        return distance;
    }

    public void setDistance(int turns){
        // Multiplies wheel turns by 1.6 m, so 100 turns give about 160 metres.
        this.distance = turns * WHEEL_CIRCUMFERENCE;
    }
}
