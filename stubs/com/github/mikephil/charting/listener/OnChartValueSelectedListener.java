// Stand-in for MPAndroidChart 3.0.x (com.github.mikephil.charting, not on Maven Central): told when a touch selects a
// value or selects nothing.
package com.github.mikephil.charting.listener;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;

public interface OnChartValueSelectedListener {

    void onValueSelected(Entry e, Highlight h);

    void onNothingSelected();
}
