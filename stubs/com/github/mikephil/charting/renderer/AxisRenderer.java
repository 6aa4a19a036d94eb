// Stand-in for MPAndroidChart 3.0.x (com.github.mikephil.charting, not on Maven Central): base of axis renderers;
// works out where an axis gets labels (computeAxisValues) and draws them, its grid, line and limit lines.
package com.github.mikephil.charting.renderer;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.utils.MPPointD;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.ViewPortHandler;

public abstract class AxisRenderer extends Renderer {

    protected AxisBase mAxis;
    protected Transformer mTrans;
    protected Paint mGridPaint;
    protected Paint mAxisLabelPaint;
    protected Paint mAxisLinePaint;
    protected Paint mLimitLinePaint;

    public AxisRenderer(ViewPortHandler viewPortHandler, Transformer trans, AxisBase axis) {
        super(viewPortHandler);
        mTrans = trans;
        mAxis = axis;
        mGridPaint = new Paint();
        mGridPaint.setStyle(Paint.Style.STROKE);
        mAxisLabelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mAxisLinePaint = new Paint();
        mAxisLinePaint.setStyle(Paint.Style.STROKE);
        mLimitLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mLimitLinePaint.setStyle(Paint.Style.STROKE);
    }

    public Paint getPaintAxisLabels() {
        mAxisLabelPaint.setTextSize(mAxis.getTextSize());
        mAxisLabelPaint.setColor(mAxis.getTextColor());
        return mAxisLabelPaint;
    }

    /** Labels for the range in view: the whole axis, or the visible part when zoomed. */
    public void computeAxis(float min, float max, boolean inverted) {
        if (mViewPortHandler.contentWidth() > 10 && (mViewPortHandler.getScaleX() > 1f || mViewPortHandler.getScaleY() > 1f)) {
            MPPointD topLeft = mTrans.getValuesByTouchPoint(mViewPortHandler.contentLeft(), mViewPortHandler.contentTop());
            MPPointD bottomRight = mTrans.getValuesByTouchPoint(mViewPortHandler.contentRight(), mViewPortHandler.contentBottom());
            if (mAxis instanceof XAxis) {
                min = (float) topLeft.x;
                max = (float) bottomRight.x;
            } else {
                min = (float) (inverted ? topLeft.y : bottomRight.y);
                max = (float) (inverted ? bottomRight.y : topLeft.y);
            }
        }
        computeAxisValues(min, max);
    }

    /**
     * Fills mAxis.mEntries: with forced labels exactly the label count, evenly from min to max; otherwise the
     * multiples of a round interval (1, 2, 5 x 10^n) that lie in the range, about label count of them.
     */
    protected void computeAxisValues(float min, float max) {
        int labelCount = mAxis.getLabelCount();
        double range = Math.abs(max - min);
        if (labelCount <= 0 || range <= 0 || Double.isInfinite(range) || Double.isNaN(range)) {
            mAxis.mEntries = new float[]{};
            mAxis.mCenteredEntries = new float[]{};
            mAxis.mEntryCount = 0;
            return;
        }
        double interval;
        float[] entries;
        if (mAxis.isForceLabelsEnabled()) {
            interval = range / (labelCount - 1);
            entries = new float[labelCount];
            for (int i = 0; i < labelCount; i++) {
                double v = min + i * interval;
                entries[i] = Math.abs(v) < interval * 1e-4 ? 0f : (float) v;
            }
        } else {
            // Unlike the library, no granularity minimum applies here. The library also rounds the
            // raw interval to one significant digit and only raises digits above 5 to the next
            // power of ten. For a range of 7 with 5 labels, the raw interval is 1.4, which gives 2
            // here and 1 in the library.
            double raw = range / labelCount;
            double magnitude = Math.pow(10, Math.floor(Math.log10(raw)));
            double ratio = raw / magnitude;
            interval = (ratio > 5 ? 10 : ratio > 2 ? 5 : ratio > 1 ? 2 : 1) * magnitude;
            double first = Math.ceil(min / interval) * interval;
            int count = Math.max(0, (int) Math.floor((max - first) / interval + 1e-6) + 1);
            entries = new float[count];
            for (int i = 0; i < count; i++) {
                double v = first + i * interval;
                entries[i] = v == 0 ? 0f : (float) v;
            }
        }
        float[] centered = new float[entries.length];
        for (int i = 0; i < entries.length; i++) {
            centered[i] = entries[i] + (float) interval / 2f;
        }
        mAxis.mEntries = entries;
        mAxis.mCenteredEntries = centered;
        mAxis.mEntryCount = entries.length;
        mAxis.mDecimals = interval < 1 ? (int) Math.ceil(-Math.log10(interval)) : 0;
    }

    /** Pixel positions of the entries (x and y of each pair set from the value). */
    protected float[] entryPixels(boolean xAxis, boolean centered) {
        float[] values = centered && mAxis.isCenterAxisLabelsEnabled() ? mAxis.mCenteredEntries : mAxis.mEntries;
        int count = Math.min(mAxis.mEntryCount, values.length);
        float[] pts = new float[count * 2];
        for (int i = 0; i < count; i++) {
            pts[i * 2 + (xAxis ? 0 : 1)] = values[i];
        }
        mTrans.pointValuesToPixel(pts);
        return pts;
    }

    protected void setupGridPaint() {
        mGridPaint.setColor(mAxis.getGridColor());
        mGridPaint.setStrokeWidth(mAxis.getGridLineWidth());
        mGridPaint.setPathEffect(mAxis.getGridDashPathEffect());
    }

    protected void setupAxisLinePaint() {
        mAxisLinePaint.setColor(mAxis.getAxisLineColor());
        mAxisLinePaint.setStrokeWidth(mAxis.getAxisLineWidth());
    }

    public abstract void renderAxisLabels(Canvas c);

    public abstract void renderGridLines(Canvas c);

    public abstract void renderAxisLine(Canvas c);

    public abstract void renderLimitLines(Canvas c);
}
