// Stand-in for MPAndroidChart 3.0.x (com.github.mikephil.charting, not on Maven Central): draws the x axis (labels
// above or below the content, vertical grid and limit lines).
package com.github.mikephil.charting.renderer;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.Utils;
import com.github.mikephil.charting.utils.ViewPortHandler;

public class XAxisRenderer extends AxisRenderer {

    protected XAxis mXAxis;
    private final Path mPath = new Path();

    public XAxisRenderer(ViewPortHandler viewPortHandler, XAxis xAxis, Transformer trans) {
        super(viewPortHandler, trans, xAxis);
        mXAxis = xAxis;
        mAxisLabelPaint.setTextAlign(Paint.Align.CENTER);
    }

    /** Height the labels take, offset included. */
    public float getRequiredHeightSpace() {
        return Utils.calcTextHeight(getPaintAxisLabels(), "Q") + mXAxis.getYOffset();
    }

    @Override
    public void renderAxisLabels(Canvas c) {
        if (!mXAxis.isEnabled() || !mXAxis.isDrawLabelsEnabled()) {
            return;
        }
        Paint paint = getPaintAxisLabels();
        // Any position but BOTTOM puts labels above the content here; MPAndroidChart draws inside
        // positions within the content and both-sided labels on both edges.
        float y = mXAxis.getPosition() == XAxis.XAxisPosition.BOTTOM
                ? mViewPortHandler.contentBottom() + getRequiredHeightSpace()
                : mViewPortHandler.contentTop() - mXAxis.getYOffset();
        float[] pts = entryPixels(true, true);
        int count = pts.length / 2;
        for (int i = 0; i < count; i++) {
            float x = pts[i * 2];
            if (!mViewPortHandler.isInBoundsX(x)) {
                continue;
            }
            String label = mXAxis.getFormattedLabel(i);
            if (mXAxis.isAvoidFirstLastClippingEnabled() && count > 1) {
                float half = paint.measureText(label) / 2f;
                if (i == count - 1 && x + half > mViewPortHandler.getChartWidth()) {
                    x = mViewPortHandler.getChartWidth() - half;
                } else if (i == 0 && x - half < 0) {
                    x = half;
                }
            }
            c.drawText(label, x, y, paint);
        }
    }

    @Override
    public void renderGridLines(Canvas c) {
        if (!mXAxis.isDrawGridLinesEnabled() || !mXAxis.isEnabled()) {
            return;
        }
        setupGridPaint();
        float[] pts = entryPixels(true, false);
        for (int i = 0; i < pts.length; i += 2) {
            mPath.reset();
            mPath.moveTo(pts[i], mViewPortHandler.contentBottom());
            mPath.lineTo(pts[i], mViewPortHandler.contentTop());
            c.drawPath(mPath, mGridPaint);
        }
    }

    @Override
    public void renderAxisLine(Canvas c) {
        if (!mXAxis.isDrawAxisLineEnabled() || !mXAxis.isEnabled()) {
            return;
        }
        setupAxisLinePaint();
        float y = mXAxis.getPosition() == XAxis.XAxisPosition.BOTTOM ? mViewPortHandler.contentBottom() : mViewPortHandler.contentTop();
        c.drawLine(mViewPortHandler.contentLeft(), y, mViewPortHandler.contentRight(), y, mAxisLinePaint);
    }

    @Override
    public void renderLimitLines(Canvas c) {
        // Each limit line is drawn here, disabled ones too, and without its label; MPAndroidChart
        // skips disabled limit lines and draws their labels.
        for (LimitLine l : mXAxis.getLimitLines()) {
            float[] pts = {l.getLimit(), 0f};
            mTrans.pointValuesToPixel(pts);
            mLimitLinePaint.setColor(l.getLineColor());
            mLimitLinePaint.setStrokeWidth(l.getLineWidth());
            mLimitLinePaint.setPathEffect(l.getDashPathEffect());
            mPath.reset();
            mPath.moveTo(pts[0], mViewPortHandler.contentBottom());
            mPath.lineTo(pts[0], mViewPortHandler.contentTop());
            c.drawPath(mPath, mLimitLinePaint);
        }
    }
}
