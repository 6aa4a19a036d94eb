// Stand-in for MPAndroidChart 3.0.x (com.github.mikephil.charting, not on Maven Central): a line data set as the line
// renderer reads it.
package com.github.mikephil.charting.interfaces.datasets;

import android.graphics.DashPathEffect;
import android.graphics.drawable.Drawable;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IFillFormatter;

/**
 * Extends IDataSet directly, unlike the library, where the fill, line-width and highlight getters
 * come down through ILineRadarDataSet and its parents.
 */
public interface ILineDataSet extends IDataSet<Entry> {

    LineDataSet.Mode getMode();

    float getCubicIntensity();

    boolean isDrawSteppedEnabled();

    float getCircleRadius();

    float getCircleHoleRadius();

    int getCircleColor(int index);

    int getCircleHoleColor();

    boolean isDrawCirclesEnabled();

    boolean isDrawCircleHoleEnabled();

    boolean isDashedLineEnabled();

    DashPathEffect getDashPathEffect();

    IFillFormatter getFillFormatter();

    int getFillColor();

    int getFillAlpha();

    Drawable getFillDrawable();

    float getLineWidth();

    boolean isDrawFilledEnabled();

    int getHighLightColor();

    boolean isDrawHighlightIndicatorsEnabled();
}
