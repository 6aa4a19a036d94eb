// Stand-in for MPAndroidChart 3.0.x (com.github.mikephil.charting, not on Maven Central): a bar data set as the bar
// renderer reads it.
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.BarEntry;

public interface IBarDataSet extends IDataSet<BarEntry> {

    int getBarShadowColor();

    float getBarBorderWidth();

    int getBarBorderColor();
}
