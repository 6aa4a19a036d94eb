// Stand-in for MPAndroidChart 3.0.x (com.github.mikephil.charting, not on Maven Central): dp conversion and text measuring.
package com.github.mikephil.charting.utils;

import android.content.res.Resources;
import android.graphics.Paint;
import android.graphics.Rect;

public abstract class Utils {

    private static final Rect BOUNDS = new Rect();

    public static float convertDpToPixel(float dp) { return dp * Resources.getSystem().getDisplayMetrics().density; }
    public static int calcTextWidth(Paint paint, String text) { return (int) paint.measureText(text); }

    public static synchronized int calcTextHeight(Paint paint, String text) {
        paint.getTextBounds(text, 0, text.length(), BOUNDS);
        return BOUNDS.height();
    }
}
