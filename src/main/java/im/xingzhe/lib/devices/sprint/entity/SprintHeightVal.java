/*
 * SprintDecimal for height, converting between centimetres and feet with fixed factors. The
 * constructors only pass through to the base class, and parcelling uses the base layout.
 */
package im.xingzhe.lib.devices.sprint.entity;

import android.os.Parcel;

import java.math.BigDecimal;

public class SprintHeightVal extends SprintDecimal {

    public SprintHeightVal(String metric, String british, boolean multiply, boolean divide) {
        super(metric, british, multiply, divide);
    }

    public SprintHeightVal(SprintDecimal val) {
        super(val);
    }

    public SprintHeightVal(String value, @PersonalSettings.UNIT int unit) {
        super(value, unit);
    }

    public SprintHeightVal(String value, @PersonalSettings.UNIT int unit, boolean multiply, boolean divide) {
        super(value, unit, multiply, divide);
    }

    /**
     * Feet to centimetres: "6" × 30.48 gives "182.88". toBritish must be non-null.
     */
    @Override
    public void onMetric() {
        BigDecimal b = new BigDecimal(toBritish);
        toMetric = b.multiply(new BigDecimal("30.48")).toString();
    }

    /**
     * Centimetres to feet with 0.0328, slightly below 1/30.48, so the two conversions do not
     * invert exactly: 182.88 cm gives 5.998464 ft.
     */
    @Override
    public void onBritish() {
        BigDecimal b = new BigDecimal(toMetric);
        toBritish = b.multiply(new BigDecimal("0.0328")).toString();
    }

    protected SprintHeightVal(Parcel in) {
        super(in);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }

    /**
     * Recreates instances from the base parcel layout through the protected constructor.
     */
    public static final Creator<SprintHeightVal> CREATOR = new Creator<SprintHeightVal>() {
        @Override
        public SprintHeightVal createFromParcel(Parcel in) {
            return new SprintHeightVal(in);
        }

        @Override
        public SprintHeightVal[] newArray(int size) {
            return new SprintHeightVal[size];
        }
    };
}
