// Stand-in for MPAndroidChart 3.0.x (com.github.mikephil.charting, not on Maven Central): a point in double precision.
package com.github.mikephil.charting.utils;

public class MPPointD {

    public double x;
    public double y;

    private MPPointD(double x, double y) {
        this.x = x;
        this.y = y;
    }

    public static MPPointD getInstance(double x, double y) { return new MPPointD(x, y); }

    /** Points are not pooled here, so there is nothing to give back. */
    public static void recycleInstance(MPPointD instance) {
    }
}
