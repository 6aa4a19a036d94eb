// Stand-in for MPAndroidChart 3.0.x (com.github.mikephil.charting, not on Maven Central): animation phases of a chart.
// Animations finish at once: the phases go straight to 1.
package com.github.mikephil.charting.animation;

public class ChartAnimator {

    protected float mPhaseX = 1f;
    protected float mPhaseY = 1f;

    public void animateX(int durationMillis, Easing.EasingOption easing) { mPhaseX = 1f; }
    public void animateY(int durationMillis, Easing.EasingOption easing) { mPhaseY = 1f; }

    public void animateXY(int durationMillisX, int durationMillisY) {
        mPhaseX = 1f;
        mPhaseY = 1f;
    }

    public float getPhaseX() { return mPhaseX; }
    public float getPhaseY() { return mPhaseY; }
}
