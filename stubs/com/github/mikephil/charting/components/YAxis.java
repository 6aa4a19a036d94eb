// Stand-in for MPAndroidChart 3.0.x (com.github.mikephil.charting, not on Maven Central): a vertical axis (left or
// right) with space above and below the data given in percent of the range.
package com.github.mikephil.charting.components;

import android.graphics.Paint;

import com.github.mikephil.charting.utils.Utils;

public class YAxis extends AxisBase {

    public enum YAxisLabelPosition {
        OUTSIDE_CHART, INSIDE_CHART
    }

    public enum AxisDependency {
        LEFT, RIGHT
    }

    private final AxisDependency mAxisDependency;
    private YAxisLabelPosition mPosition = YAxisLabelPosition.OUTSIDE_CHART;
    private boolean mInverted;
    private boolean mDrawZeroLine;
    protected float mSpacePercentTop = 10f;
    protected float mSpacePercentBottom = 10f;
    protected float mMinWidth;

    public YAxis() { this(AxisDependency.LEFT); }

    public YAxis(AxisDependency position) {
        mAxisDependency = position;
        mYOffset = 0f;
    }

    @Override
    public void calculate(float dataMin, float dataMax) {
        float min = mCustomAxisMin ? mAxisMinimum : dataMin;
        float max = mCustomAxisMax ? mAxisMaximum : dataMax;
        float range = Math.abs(max - min);
        if (range == 0f) {
            max += 1f;
            min -= 1f;
            range = 2f;
        }
        mAxisMinimum = mCustomAxisMin ? min : min - range / 100f * mSpacePercentBottom;
        mAxisMaximum = mCustomAxisMax ? max : max + range / 100f * mSpacePercentTop;
        mAxisRange = Math.abs(mAxisMaximum - mAxisMinimum);
    }

    public AxisDependency getAxisDependency() { return mAxisDependency; }
    public YAxisLabelPosition getLabelPosition() { return mPosition; }
    public void setPosition(YAxisLabelPosition position) { mPosition = position; }
    /** Inverted axes put the minimum at the top. */
    public void setInverted(boolean enabled) { mInverted = enabled; }
    public boolean isInverted() { return mInverted; }
    public void setDrawZeroLine(boolean enabled) { mDrawZeroLine = enabled; }
    public boolean isDrawZeroLineEnabled() { return mDrawZeroLine; }
    /** Percent of the data range added above the largest value. */
    public void setSpaceTop(float percent) { mSpacePercentTop = percent; }
    /** In dp: the least width the labels take beside the chart. */
    public void setMinWidth(float minWidth) { mMinWidth = minWidth; }

    public boolean needsOffset() {
        return isEnabled() && isDrawLabelsEnabled() && mPosition == YAxisLabelPosition.OUTSIDE_CHART;
    }

    /** Width of the widest label (at the current entries and range ends) plus the x offsets. */
    public float getRequiredWidthSpace(Paint p) {
        p.setTextSize(mTextSize);
        float widest = p.measureText(getValueFormatter().getFormattedValue(mAxisMinimum, this));
        widest = Math.max(widest, p.measureText(getValueFormatter().getFormattedValue(mAxisMaximum, this)));
        for (int i = 0; i < mEntryCount && i < mEntries.length; i++) {
            widest = Math.max(widest, p.measureText(getFormattedLabel(i)));
        }
        return Math.max(widest + mXOffset * 2f, Utils.convertDpToPixel(mMinWidth));
    }
}
