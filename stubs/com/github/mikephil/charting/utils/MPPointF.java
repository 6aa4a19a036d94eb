// Stand-in for MPAndroidChart 3.0.x (com.github.mikephil.charting, not on Maven Central): a point in float precision.
package com.github.mikephil.charting.utils;

public class MPPointF {

    public float x;
    public float y;

    private MPPointF(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public static MPPointF getInstance(float x, float y) { return new MPPointF(x, y); }
}
