/*
 * Holds a workout's summary figures: average, highest and lowest altitude, average and highest
 * power, and top speed. fastjson binds each one from the snake_case key in its JSONField
 * annotation. Getters and setters are plain, with no conversion or checks.
 */
package im.xingzhe.model.json;

import com.alibaba.fastjson.annotation.JSONField;

public class WorkoutExtraInfo {

    /**
     * A missing key leaves 0.0, which cannot be told apart from a real zero reading. For example,
     * a reply without "max_power" reports getMaxPower() as 0.0.
     */
    @JSONField(name = "avg_altitude")
    private double avgAltitude;
    @JSONField(name = "avg_power")
    private double avgPower;
    @JSONField(name = "max_altitude")
    private double maxAltitude;
    @JSONField(name = "max_power")
    private double maxPower;
    @JSONField(name = "max_speed")
    private double maxSpeed;
    @JSONField(name = "min_altitude")
    private double minAltitude;

    public double getAvgAltitude() {
        return avgAltitude;
    }

    public void setAvgAltitude(double avgAltitude) {
        this.avgAltitude = avgAltitude;
    }

    public double getAvgPower() {
        return avgPower;
    }

    public void setAvgPower(double avgPower) {
        this.avgPower = avgPower;
    }

    public double getMaxAltitude() {
        return maxAltitude;
    }

    public void setMaxAltitude(double maxAltitude) {
        this.maxAltitude = maxAltitude;
    }

    public double getMaxPower() {
        return maxPower;
    }

    public void setMaxPower(double maxPower) {
        this.maxPower = maxPower;
    }

    public double getMaxSpeed() {
        return maxSpeed;
    }

    public void setMaxSpeed(double maxSpeed) {
        this.maxSpeed = maxSpeed;
    }

    public double getMinAltitude() {
        return minAltitude;
    }

    public void setMinAltitude(double minAltitude) {
        this.minAltitude = minAltitude;
    }
}
