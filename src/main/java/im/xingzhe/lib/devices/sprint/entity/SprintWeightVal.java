/*
 * Holds a body weight as metric and British decimal strings on top of SprintDecimal, supplying
 * only the conversion hooks between the two units.
 */
package im.xingzhe.lib.devices.sprint.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.math.BigDecimal;

/**
 * 体重(公斤、磅)
 */
public class SprintWeightVal extends SprintDecimal {

    public SprintWeightVal(String metric, String british, boolean isSetMetric, boolean isSetBritish) {
        super(metric, british, isSetMetric, isSetBritish);
    }

    /**
     * Copying and parcelling are delegated wholly to SprintDecimal.
     */
    public SprintWeightVal(SprintDecimal decimal) {
        super(decimal);
    }

    public SprintWeightVal(String text, @PersonalSettings.UNIT int type) {
        super(text, type);
    }

    public SprintWeightVal(String text, @PersonalSettings.UNIT int type, boolean isSetMetric, boolean isSetBritish) {
        super(text, type, isSetMetric, isSetBritish);
    }

    @Override
    public void onMetric() {
        // Multiplies the British text by 0.45 with BigDecimal, so "100" becomes "45.00";
        // unparsable text throws NumberFormatException.
        toMetric = new BigDecimal(toBritish).multiply(new BigDecimal("0.45")).toString();
    }

    @Override
    public void onBritish() {
        // Multiplies by 2.2, so "70" gives "154.0". The two factors are not inverses, so "154.0"
        // converts back to "69.300" rather than "70".
        toBritish = new BigDecimal(toMetric).multiply(new BigDecimal("2.2")).toString();
    }

    protected SprintWeightVal(Parcel in) {
        super(in);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<SprintWeightVal> CREATOR = new Parcelable.Creator<SprintWeightVal>() {
        @Override
        public SprintWeightVal createFromParcel(Parcel in) {
            return new SprintWeightVal(in);
        }

        @Override
        public SprintWeightVal[] newArray(int size) {
            return new SprintWeightVal[size];
        }
    };

}
