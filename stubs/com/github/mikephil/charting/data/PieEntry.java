// Stand-in for MPAndroidChart 3.0.x (com.github.mikephil.charting, not on Maven Central): one pie slice; its value is
// the entry's y.
package com.github.mikephil.charting.data;

public class PieEntry extends Entry {

    public PieEntry(float value, Object data) { super(0f, value, data); }
    public float getValue() { return getY(); }
}
