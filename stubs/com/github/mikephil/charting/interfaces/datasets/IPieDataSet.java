// Stand-in for MPAndroidChart 3.0.x (com.github.mikephil.charting, not on Maven Central): a pie data set.
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.PieEntry;

public interface IPieDataSet extends IDataSet<PieEntry> {
}
