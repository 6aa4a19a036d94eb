// Stand-in for MPAndroidChart 3.0.x (com.github.mikephil.charting, not on Maven Central): a line series with its line,
// circle, fill and highlight styling.
package com.github.mikephil.charting.data;

import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.drawable.Drawable;

import com.github.mikephil.charting.formatter.IFillFormatter;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.utils.Utils;

import java.util.List;

public class LineDataSet extends DataSet<Entry> implements ILineDataSet {

    public enum Mode {
        LINEAR, STEPPED, CUBIC_BEZIER
    }

    /** Fills down (or up) to 0, kept within the chart's y range. */
    private static final IFillFormatter DEFAULT_FILL_FORMATTER =
            (dataSet, provider) -> Math.max(provider.getYChartMin(), Math.min(provider.getYChartMax(), 0f));

    private Mode mMode = Mode.LINEAR;
    private int mCircleColor = Color.rgb(140, 234, 255);
    private int mCircleHoleColor = Color.WHITE;
    private float mCircleRadius = Utils.convertDpToPixel(8f);
    private float mCircleHoleRadius = Utils.convertDpToPixel(4f);
    private float mCubicIntensity = 0.2f;
    private boolean mDrawCircles = true;
    private boolean mDrawCircleHole = true;
    private DashPathEffect mDashPathEffect;
    private IFillFormatter mFillFormatter = DEFAULT_FILL_FORMATTER;
    private int mFillColor = Color.rgb(140, 234, 255);
    private int mFillAlpha = 85;
    private Drawable mFillDrawable;
    private float mLineWidth = Utils.convertDpToPixel(2.5f);
    private boolean mDrawFilled;
    private int mHighLightColor = Color.rgb(255, 187, 115);
    private boolean mDrawHighlightIndicators = true;

    public LineDataSet(List<Entry> values, String label) { super(values, label); }
    @Override public Mode getMode() { return mMode; }
    public void setMode(Mode mode) { mMode = mode; }
    @Override public float getCubicIntensity() { return mCubicIntensity; }
    @Override public boolean isDrawSteppedEnabled() { return mMode == Mode.STEPPED; }
    /** In dp. */
    public void setCircleRadius(float radius) { mCircleRadius = Utils.convertDpToPixel(Math.max(1f, radius)); }
    /**
     * setCircleRadius raises a radius below 1 dp to 1 in this stub; the library ignores such a
     * value, logs an error and keeps the old radius.
     */
    @Override public float getCircleRadius() { return mCircleRadius; }

    /** In dp. */
    public void setCircleHoleRadius(float radius) {
        // A hole radius below 0.5 dp is raised to 0.5 here; the library ignores it, logs an error
        // and keeps the old radius.
        mCircleHoleRadius = Utils.convertDpToPixel(Math.max(0.5f, radius));
    }

    @Override public float getCircleHoleRadius() { return mCircleHoleRadius; }
    public void setCircleColor(int color) { mCircleColor = color; }
    @Override public int getCircleColor(int index) { return mCircleColor; }
    @Override public int getCircleHoleColor() { return mCircleHoleColor; }
    public void setDrawCircles(boolean enabled) { mDrawCircles = enabled; }
    @Override public boolean isDrawCirclesEnabled() { return mDrawCircles; }
    @Override public boolean isDrawCircleHoleEnabled() { return mDrawCircleHole; }

    public void enableDashedLine(float lineLength, float spaceLength, float phase) {
        mDashPathEffect = new DashPathEffect(new float[]{lineLength, spaceLength}, phase);
    }

    @Override public boolean isDashedLineEnabled() { return mDashPathEffect != null; }
    @Override public DashPathEffect getDashPathEffect() { return mDashPathEffect; }

    /** null restores the default (fill to 0). */
    public void setFillFormatter(IFillFormatter formatter) {
        mFillFormatter = formatter == null ? DEFAULT_FILL_FORMATTER : formatter;
    }

    @Override public IFillFormatter getFillFormatter() { return mFillFormatter; }

    /** Also drops a fill drawable, so the color is used. */
    public void setFillColor(int color) {
        mFillColor = color;
        mFillDrawable = null;
    }

    @Override public int getFillColor() { return mFillColor; }
    /** 0 to 255. */
    public void setFillAlpha(int alpha) { mFillAlpha = alpha; }
    @Override public int getFillAlpha() { return mFillAlpha; }
    public void setFillDrawable(Drawable drawable) { mFillDrawable = drawable; }
    @Override public Drawable getFillDrawable() { return mFillDrawable; }

    /** In dp, kept between 0.2 and 10. */
    public void setLineWidth(float width) {
        mLineWidth = Utils.convertDpToPixel(Math.max(0.2f, Math.min(10f, width)));
    }

    @Override public float getLineWidth() { return mLineWidth; }
    public void setDrawFilled(boolean filled) { mDrawFilled = filled; }
    @Override public boolean isDrawFilledEnabled() { return mDrawFilled; }
    public void setHighLightColor(int color) { mHighLightColor = color; }
    @Override public int getHighLightColor() { return mHighLightColor; }
    public void setDrawHighlightIndicators(boolean enabled) { mDrawHighlightIndicators = enabled; }
    @Override public boolean isDrawHighlightIndicatorsEnabled() { return mDrawHighlightIndicators; }
}
