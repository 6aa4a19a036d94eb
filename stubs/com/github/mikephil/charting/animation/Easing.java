// Stand-in for MPAndroidChart 3.0.x (com.github.mikephil.charting, not on Maven Central): easing names for chart animations.
package com.github.mikephil.charting.animation;

public class Easing {

    public enum EasingOption {
        Linear, EaseInCubic
    }
}
