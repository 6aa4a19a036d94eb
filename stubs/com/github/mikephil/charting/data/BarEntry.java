// Stand-in for MPAndroidChart 3.0.x (com.github.mikephil.charting, not on Maven Central): one bar.
package com.github.mikephil.charting.data;

public class BarEntry extends Entry {

    public BarEntry(float x, float y) { super(x, y); }
}
