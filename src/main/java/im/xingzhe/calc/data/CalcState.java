/*
 * Holds a flat set of calculation values: ten ints, two doubles, three floats, a boolean and a
 * preset. Instances are meant to be refilled rather than rebuilt. copy writes every field into a
 * target, duplicate gives a clone through Object.clone, and onChanged clears all fields back to
 * the values a new object has.
 */
package im.xingzhe.calc.data;

public class CalcState implements ChangeListener, Cloneable {

    /**
     * All of these start at 0. copy and onChanged each list every field by hand, so a new field
     * must be added to both, or it will be skipped when copying and will survive a reset.
     */
    private int age, sex, height, weight, level, flags, threshold, zone, counter, index;
    private double calibration, scale;
    private float tolerance, smoothing, decay;
    private boolean enabled;
    /**
     * Starts at 2, and onChanged sets it back to 2 rather than 0.
     */
    private int preset = 2;

    @Override
    public Object clone() throws CloneNotSupportedException {
        return duplicate();
    }

    /**
     * Writes all seventeen fields into into, allocating a new instance when into is null, and
     * returns the target. Passing the same target again overwrites it in place.
     */
    public CalcState copy(CalcState into) {
        if (into == null) {
            into = new CalcState();
        }
        into.age = age;
        into.sex = sex;
        into.height = height;
        into.weight = weight;
        into.level = level;
        into.flags = flags;
        into.threshold = threshold;
        into.zone = zone;
        into.calibration = calibration;
        into.scale = scale;
        into.tolerance = tolerance;
        into.smoothing = smoothing;
        into.decay = decay;
        into.enabled = enabled;
        into.preset = preset;
        into.counter = counter;
        into.index = index;
        return into;
    }

    /**
     * Object.clone copies field for field, and every field is primitive, so the result shares
     * nothing with this object. It prints the stack trace and returns null if cloning throws.
     */
    public CalcState duplicate() {
        try {
            return (CalcState) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Sets every field back to its declared starting value: zeros, false, and preset 2.
     */
    @Override
    public void onChanged() {
        age = 0;
        sex = 0;
        height = 0;
        weight = 0;
        level = 0;
        flags = 0;
        threshold = 0;
        zone = 0;
        calibration = 0;
        scale = 0;
        tolerance = 0;
        smoothing = 0;
        decay = 0;
        enabled = false;
        preset = 2;
        counter = 0;
        index = 0;
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getWeight() {
        return weight;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getFlags() {
        return flags;
    }

    public void setFlags(int flags) {
        this.flags = flags;
    }

    public int getThreshold() {
        return threshold;
    }

    public void setThreshold(int threshold) {
        this.threshold = threshold;
    }

    public int getZone() {
        return zone;
    }

    public void setZone(int zone) {
        this.zone = zone;
    }

    public double getCalibration() {
        return calibration;
    }

    public void setCalibration(double calibration) {
        this.calibration = calibration;
    }

    public double getScale() {
        return scale;
    }

    public void setScale(double scale) {
        this.scale = scale;
    }

    public float getTolerance() {
        return tolerance;
    }

    public void setTolerance(float tolerance) {
        this.tolerance = tolerance;
    }

    public float getSmoothing() {
        return smoothing;
    }

    public void setSmoothing(float smoothing) {
        this.smoothing = smoothing;
    }

    public float getDecay() {
        return decay;
    }

    public void setDecay(float decay) {
        this.decay = decay;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public int getPreset() {
        return preset;
    }

    public void setPreset(int preset) {
        this.preset = preset;
    }

    public int getCounter() {
        return counter;
    }

    public void setCounter(int counter) {
        this.counter = counter;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }
}
