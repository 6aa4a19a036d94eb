// Stand-in for MPAndroidChart 3.0.x (com.github.mikephil.charting, not on Maven Central): a bar series.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import java.util.List;

public class BarDataSet extends DataSet<BarEntry> implements IBarDataSet {

    private int mBarShadowColor = Color.rgb(215, 215, 215);
    private float mBarBorderWidth;
    private int mBarBorderColor = Color.BLACK;

    public BarDataSet(List<BarEntry> values, String label) { super(values, label); }
    @Override public int getBarShadowColor() { return mBarShadowColor; }
    /** In dp; 0 draws no border. */
    @Override public float getBarBorderWidth() { return mBarBorderWidth; }
    @Override public int getBarBorderColor() { return mBarBorderColor; }
}
