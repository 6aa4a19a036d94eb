// Stand-in for MPAndroidChart 3.0.x (com.github.mikephil.charting, not on Maven Central): turns an entry's value into
// the text drawn at it.
package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.utils.ViewPortHandler;

public interface IValueFormatter {

    String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler);
}
