// Stand-in for MPAndroidChart 3.0.x (com.github.mikephil.charting, not on Maven Central): what the line renderer and
// fill formatters read from a line chart.
package com.github.mikephil.charting.interfaces.dataprovider;

import com.github.mikephil.charting.data.LineData;

public interface LineDataProvider extends BarLineScatterCandleBubbleDataProvider {

    LineData getLineData();
}
