/*
 * Mutable holder for one wheel and crank sample: the raw cumulative counts and their times,
 * together with rpm, speed, distance and cadence values that are computed elsewhere and stored
 * through setters. Nothing here derives one field from another. equals compares all eight fields
 * and hashCode combines the same eight.
 */
package im.xingzhe.lib.devices.bici.model;

import java.io.Serializable;

public class CadenceData implements Serializable{
    //车轮转速
    private int wheelRpm;
    //速度
    private double speed;
    //距离
    private double distance;
    //踏频
    private int cadence;


    private int sumWheel;
    private int wheelTime;
    private int sumCadence;
    private int cadenceTime;

    public CadenceData(){
    }

    @Override
    public boolean equals(Object o) {
        // Checks the fields one at a time and returns false at the first difference, so two
        // samples are equal only when counts, times and derived values all match.
        if(o instanceof CadenceData){
            CadenceData cd = (CadenceData) o;
            if(cd.getSumWheel() != this.sumWheel){
                return false;
            }
            if(cd.getWheelTime() != this.wheelTime){
                return false;
            }
            if(cd.getSumCadence() != this.sumCadence){
                return false;
            }
            if(cd.getCadenceTime() != this.cadenceTime){
                return false;
            }
            if(cd.getWheelRpm() != this.wheelRpm){
                return false;
            }
            if(cd.getSpeed() != this.speed){
                return false;
            }
            if(cd.getDistance() != this.distance){
                return false;
            }
            if(cd.getCadence() != this.cadence){
                return false;
            }
            return true;
        }else {
            // Any other argument, null included, falls to Object identity, which is false because
            // o is not a CadenceData and so cannot be this object.
            return super.equals(o);
        }
    }

    /**
     * Consistent with equals. Adding 0.0 folds -0.0 into 0.0, since equals treats them as the same.
     */
    @Override
    public int hashCode() {
        int result = sumWheel;
        // Each step multiplies the running value by 31 and adds the next field, wrapping silently
        // on int overflow; a new instance with all fields zero hashes to 0, since Double 0.0
        // hashes to 0.
        result = 31 * result + wheelTime;
        result = 31 * result + sumCadence;
        result = 31 * result + cadenceTime;
        result = 31 * result + wheelRpm;
        result = 31 * result + Double.valueOf(speed + 0.0).hashCode();
        result = 31 * result + Double.valueOf(distance + 0.0).hashCode();
        result = 31 * result + cadence;
        return result;
    }

    @Override
    public String toString() {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("CadenceData: ");
        stringBuilder.append("sumWheel = ");
        stringBuilder.append(sumWheel);
        stringBuilder.append(", ");
        stringBuilder.append("sumCadence = ");
        stringBuilder.append(sumCadence);
        stringBuilder.append(", ");
        stringBuilder.append("wheelTime = ");
        stringBuilder.append(wheelTime);
        stringBuilder.append(", ");
        stringBuilder.append("cadenceTime = ");
        stringBuilder.append(cadenceTime);
        stringBuilder.append(", ");
        stringBuilder.append("wheelRpm = ");
        stringBuilder.append(wheelRpm);
        stringBuilder.append(", ");
        stringBuilder.append("speed = ");
        stringBuilder.append(speed);
        stringBuilder.append(", ");
        stringBuilder.append("distance= ");
        stringBuilder.append(distance);
        stringBuilder.append(", ");
        stringBuilder.append("cadence = ");
        stringBuilder.append(cadence);

        return stringBuilder.toString();

    }

    public int getWheelRpm() {
        return wheelRpm;
    }

    public void setWheelRpm(int wheelRpm) {
        this.wheelRpm = wheelRpm;
    }

    public double getSpeed() {
        return speed;
    }

    /**
     * Stores the value as given; unlike CyclingData.setSpeed, no conversion is applied.
     */
    public void setSpeed(double speed) {
        this.speed = speed;
    }

    public double getDistance() {
        return distance;
    }

    /**
     * Also stored as given, whereas CyclingData.setDistance converts wheel turns.
     */
    public void setDistance(double distance) {
        this.distance = distance;
    }

    public int getCadence() {
        return cadence;
    }

    public void setCadence(int cadence) {
        this.cadence = cadence;
    }

    public int getSumWheel() {
        return sumWheel;
    }

    public void setSumWheel(int sumWheel) {
        this.sumWheel = sumWheel;
    }

    public int getWheelTime() {
        return wheelTime;
    }

    public void setWheelTime(int wheelTime) {
        this.wheelTime = wheelTime;
    }

    public int getSumCadence() {
        return sumCadence;
    }

    public void setSumCadence(int sumCadence) {
        this.sumCadence = sumCadence;
    }

    public int getCadenceTime() {
        return cadenceTime;
    }

    public void setCadenceTime(int cadenceTime) {
        this.cadenceTime = cadenceTime;
    }
}
