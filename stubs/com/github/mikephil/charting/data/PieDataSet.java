// Stand-in for MPAndroidChart 3.0.x (com.github.mikephil.charting, not on Maven Central): the slices of a pie.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.IPieDataSet;

import java.util.List;

public class PieDataSet extends DataSet<PieEntry> implements IPieDataSet {

    public PieDataSet(List<PieEntry> values, String label) { super(values, label); }
}
