/*
 * Stores one quantity as two decimal strings, one per unit system, and subclasses supply the
 * conversion between them. toMetric and toBritish call onMetric or onBritish only when that side
 * is still null. getValue triggers both before reading and caches the result in the object.
 * Because equality, hashing and parcelling use the cached strings, a conversion changes how the
 * object compares and what it writes.
 */
package im.xingzhe.lib.devices.sprint.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.math.BigDecimal;

public abstract class SprintDecimal implements Parcelable {

    /**
     * Either string may be null until it is converted. unit records which side the value-and-unit
     * constructors filled.
     */
    protected String toMetric;
    protected String toBritish;
    @PersonalSettings.UNIT
    protected int unit;

    /**
     * Each non-null side is parsed as a float and multiplied or divided by ten; multiply wins when
     * both flags are set. unit stays 0, which is UNIT_METRIC. The metric side goes through
     * String.valueOf, so 655 divided gives "65.5". The British side does the same.
     */
    public SprintDecimal(String metric, String british, boolean multiply, boolean divide) {
        if (metric != null) {
            float v = Float.parseFloat(metric);
            if (multiply) {
                toMetric = new BigDecimal(String.valueOf(v * 10)).toString();
            } else if (divide) {
                toMetric = new BigDecimal(String.valueOf(v / 10)).toString();
            } else {
                toMetric = new BigDecimal(v).toString();
            }
        }
        if (british != null) {
            float v = Float.parseFloat(british);
            if (multiply) {
                toBritish = new BigDecimal(String.valueOf(v * 10)).toString();
            } else if (divide) {
                toBritish = new BigDecimal(String.valueOf(v / 10)).toString();
            } else {
                toBritish = new BigDecimal(v).toString();
            }
        }
    }

    /**
     * Only the side named by unit is set, and the other stays null until converted. Multiply runs
     * before divide. Divide is exact, so "125" gives 12.5.
     */
    public SprintDecimal(String value, @PersonalSettings.UNIT int unit, boolean multiply, boolean divide) {
        this.unit = unit;
        BigDecimal v = new BigDecimal(value);
        if (multiply) {
            v = v.multiply(BigDecimal.TEN);
        }
        if (divide) {
            v = v.divide(BigDecimal.TEN);
        }
        this.toMetric = unit == PersonalSettings.UNIT_METRIC ? v.toString() : null;
        this.toBritish = unit == PersonalSettings.UNIT_BRITISH ? v.toString() : null;
    }

    /**
     * Copies the unit and both strings; val must not be null.
     */
    public SprintDecimal(SprintDecimal val) {
        this.unit = val.unit;
        this.toMetric = val.toMetric;
        this.toBritish = val.toBritish;
    }

    public SprintDecimal(String value, @PersonalSettings.UNIT int unit) {
        this(value, unit, false, false);
    }

    /**
     * 只将修改的过程推迟到响应時
     * 存储的数据不动作为多单位的唯一数据源
     */
    public void setBritish(String toBritish) {
        this.toBritish = toBritish;
    }

    public void setMetric(String toMetric) {
        this.toMetric = toMetric;
    }

    public abstract void onMetric();

    public abstract void onBritish();

    /**
     * Skips conversion when metric is the source side or its string is already cached. After the
     * two-string constructor unit is metric, so a null metric side is never converted and a later
     * read of it fails in new BigDecimal.
     */
    public final SprintDecimal toMetric() {
        if (unit != PersonalSettings.UNIT_METRIC && toMetric == null) {
            onMetric();
        }
        return this;
    }

    public final SprintDecimal toBritish() {
        if (unit != PersonalSettings.UNIT_BRITISH && toBritish == null) {
            onBritish();
        }
        return this;
    }

    /**
     * Resolves both sides first, so onMetric and onBritish each need the other side non-null. For
     * SprintHeightVal("170", UNIT_METRIC), getValue(UNIT_BRITISH, true) fills toBritish with 170 ×
     * 0.0328 = "5.5760" and returns "55.7600".
     */
    public String getValue(@PersonalSettings.UNIT int unit, boolean multiply) {
        toMetric();
        toBritish();
        String v = unit == PersonalSettings.UNIT_METRIC ? toMetric : toBritish;
        BigDecimal b = new BigDecimal(v);
        if (multiply) {
            b = b.multiply(BigDecimal.TEN);
        }
        return b.toString();
    }

    public float toFloatValue(@PersonalSettings.UNIT int unit, boolean multiply) {
        String value = getValue(unit, multiply);
        BigDecimal b = new BigDecimal(value);
        return b.floatValue();
    }

    /**
     * intValue drops the fraction toward zero, so "55.7600" gives 55 and "-1.9" gives -1.
     */
    public int toIntValue(@PersonalSettings.UNIT int unit, boolean multiply) {
        String value = getValue(unit, multiply);
        BigDecimal b = new BigDecimal(value);
        return b.intValue();
    }

    public float toFloatValue(@PersonalSettings.UNIT int unit) {
        return toFloatValue(unit, false);
    }

    /**
     * getClass makes the subclass count, and the strings compare literally, so "5.5760" and
     * "5.576" differ.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        SprintDecimal that = (SprintDecimal) o;

        if (unit != that.unit) return false;
        if (toMetric != null ? !toMetric.equals(that.toMetric) : that.toMetric != null)
            return false;
        return toBritish != null ? toBritish.equals(that.toBritish) : that.toBritish == null;

    }

    @Override
    public int hashCode() {
        int result = unit;
        result = 31 * result + (toMetric != null ? toMetric.hashCode() : 0);
        result = 31 * result + (toBritish != null ? toBritish.hashCode() : 0);
        return result;
    }

    /**
     * Reads unit, then the metric and British strings, in writeToParcel's order; null strings
     * survive the trip.
     */
    protected SprintDecimal(Parcel in) {
        unit = in.readInt();
        toMetric = in.readString();
        toBritish = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(unit);
        dest.writeString(toMetric);
        dest.writeString(toBritish);
    }
}
