/*
 * Holds a maximum speed as metric and British decimal strings. Construction and parcelling are
 * reused from SprintDecimal, and this class supplies only the two hooks that derive one unit's
 * text from the other.
 */
package im.xingzhe.lib.devices.sprint.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.math.BigDecimal;

/**
 * 最大速度
 */
public class SprintMaxSpdVal extends SprintDecimal {

    public SprintMaxSpdVal(String metric, String british, boolean isSetMetric, boolean isSetBritish) {
        super(metric, british, isSetMetric, isSetBritish);
    }

    public SprintMaxSpdVal(SprintDecimal decimal) {
        super(decimal);
    }

    public SprintMaxSpdVal(String text, @PersonalSettings.UNIT int type) {
        super(text, type);
    }

    public SprintMaxSpdVal(String text, @PersonalSettings.UNIT int type, boolean isSetMetric, boolean isSetBritish) {
        super(text, type, isSetMetric, isSetBritish);
    }

    @Override
    public void onMetric() {
        // Derives the metric text by multiplying the British text by 1.60 with BigDecimal, so "20"
        // becomes "32.00". Text that BigDecimal cannot parse throws NumberFormatException.
        toMetric = new BigDecimal(toBritish).multiply(new BigDecimal("1.60")).toString();
    }

    @Override
    public void onBritish() {
        // Multiplies by 0.62, so "30" gives "18.60". A round trip does not return the start value:
        // "32.00" converts back to "19.8400", not "20".
        toBritish = new BigDecimal(toMetric).multiply(new BigDecimal("0.62")).toString();
    }

    protected SprintMaxSpdVal(Parcel in) {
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

    public static final Parcelable.Creator<SprintMaxSpdVal> CREATOR = new Parcelable.Creator<SprintMaxSpdVal>() {
        @Override
        public SprintMaxSpdVal createFromParcel(Parcel in) {
            return new SprintMaxSpdVal(in);
        }

        @Override
        public SprintMaxSpdVal[] newArray(int size) {
            return new SprintMaxSpdVal[size];
        }
    };
}
