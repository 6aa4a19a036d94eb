// Stand-in for MPAndroidChart 3.0.x (com.github.mikephil.charting, not on Maven Central): the data of a line chart.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class LineData extends BarLineScatterCandleBubbleData<ILineDataSet> {

    public LineData(ILineDataSet... dataSets) { super(new ArrayList<>(Arrays.asList(dataSets))); }
    public LineData(List<ILineDataSet> dataSets) { super(dataSets); }
}
