/*
 * Holds one set of motion sensor readings (acceleration, gyroscope, magnetometer, pitch), four
 * power parts and a validity flag. toJson exports only the four power parts, each passed through
 * AppUtils.roundToPlaces with 2. onChanged zeroes every float field. cloneInstance gives a copy
 * through Object.clone.
 */
package im.xingzhe.calc.data;

import im.xingzhe.util.AppUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class PowerData implements ChangeListener, Cloneable {


    /**
     * Sensor inputs; toJson writes none of these.
     */
    private float accelX, accelY, accelZ, gyroX, gyroY, gyroZ, magX, magY, pitch;
    /**
     * The four power parts. These are the only fields toJson writes, each under a key spelled like
     * the field.
     */
    private float windPower, rollPower, gravPower, accePower;

    /**
     * Starts false. onChanged does not change it, so a reset keeps the previous flag.
     */
    private boolean valid;

    /**
     * Both clone and cloneInstance are protected, so only this package and subclasses can copy an
     * instance.
     */
    @Override
    protected Object clone() throws CloneNotSupportedException {
        return cloneInstance();
    }


    /**
     * A JSONException from put is printed, and the object built so far is still returned, so the
     * string can hold fewer than four keys.
     */
    public String toJson() {
        JSONObject o = new JSONObject();
        try {
            o.put("windPower", AppUtils.roundToPlaces(windPower, 2));
            o.put("rollPower", AppUtils.roundToPlaces(rollPower, 2));
            o.put("gravPower", AppUtils.roundToPlaces(gravPower, 2));
            o.put("accePower", AppUtils.roundToPlaces(accePower, 2));

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return o.toString();
    }

    /**
     * Every field is primitive, so the clone shares nothing with the source. It returns null if
     * cloning throws.
     */
    protected PowerData cloneInstance() {
        try {
            return (PowerData) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Zeroes all thirteen float fields; valid is not touched.
     */
    @Override
    public void onChanged() {
        accelX = 0;
        accelY = 0;
        accelZ = 0;
        gyroX = 0;
        gyroY = 0;
        gyroZ = 0;
        magX = 0;
        magY = 0;
        pitch = 0;
        windPower = 0;
        rollPower = 0;
        gravPower = 0;
        accePower = 0;
    }

    public float getAccelX() {
        return accelX;
    }

    public void setAccelX(float accelX) {
        this.accelX = accelX;
    }

    public float getAccelY() {
        return accelY;
    }

    public void setAccelY(float accelY) {
        this.accelY = accelY;
    }

    public float getAccelZ() {
        return accelZ;
    }

    public void setAccelZ(float accelZ) {
        this.accelZ = accelZ;
    }

    public float getGyroX() {
        return gyroX;
    }

    public void setGyroX(float gyroX) {
        this.gyroX = gyroX;
    }

    public float getGyroY() {
        return gyroY;
    }

    public void setGyroY(float gyroY) {
        this.gyroY = gyroY;
    }

    public float getGyroZ() {
        return gyroZ;
    }

    public void setGyroZ(float gyroZ) {
        this.gyroZ = gyroZ;
    }

    public float getMagX() {
        return magX;
    }

    public void setMagX(float magX) {
        this.magX = magX;
    }

    public float getMagY() {
        return magY;
    }

    public void setMagY(float magY) {
        this.magY = magY;
    }

    public float getPitch() {
        return pitch;
    }

    public void setPitch(float pitch) {
        this.pitch = pitch;
    }

    public float getWindPower() {
        return windPower;
    }

    public void setWindPower(float windPower) {
        this.windPower = windPower;
    }

    public float getRollPower() {
        return rollPower;
    }

    public void setRollPower(float rollPower) {
        this.rollPower = rollPower;
    }

    public float getGravPower() {
        return gravPower;
    }

    public void setGravPower(float gravPower) {
        this.gravPower = gravPower;
    }

    public float getAccePower() {
        return accePower;
    }

    public void setAccePower(float accePower) {
        this.accePower = accePower;
    }

    public boolean isValid() {
        return valid;
    }

    public void setValid(boolean valid) {
        this.valid = valid;
    }
}
