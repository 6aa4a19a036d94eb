// Stand-in for MPAndroidChart 3.0.x (com.github.mikephil.charting, not on Maven Central): axis labels with a fixed
// number of decimals and grouped thousands.
package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.components.AxisBase;

import java.text.DecimalFormat;

public class DefaultAxisValueFormatter implements IAxisValueFormatter {

    private final DecimalFormat mFormat;
    private final int mDigits;

    public DefaultAxisValueFormatter(int digits) {
        mDigits = digits;
        StringBuilder pattern = new StringBuilder("###,###,###,##0");
        for (int i = 0; i < digits; i++) {
            pattern.append(i == 0 ? ".0" : "0");
        }
        mFormat = new DecimalFormat(pattern.toString());
    }

    @Override public String getFormattedValue(float value, AxisBase axis) { return mFormat.format(value); }
    public int getDecimalDigits() { return mDigits; }
}
