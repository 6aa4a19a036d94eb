// Stand-in for MPAndroidChart 3.0.x (com.github.mikephil.charting, not on Maven Central): draws a y axis (labels
// beside or inside the content, horizontal grid, zero and limit lines).
package com.github.mikephil.charting.renderer;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.Utils;
import com.github.mikephil.charting.utils.ViewPortHandler;

public class YAxisRenderer extends AxisRenderer {

    protected YAxis mYAxis;
    private final Path mPath = new Path();

    public YAxisRenderer(ViewPortHandler viewPortHandler, YAxis yAxis, Transformer trans) {
        super(viewPortHandler, trans, yAxis);
        mYAxis = yAxis;
    }

    @Override
    public void renderAxisLabels(Canvas c) {
        if (!mYAxis.isEnabled() || !mYAxis.isDrawLabelsEnabled()) {
            return;
        }
        Paint paint = getPaintAxisLabels();
        boolean left = mYAxis.getAxisDependency() == YAxis.AxisDependency.LEFT;
        boolean outside = mYAxis.getLabelPosition() == YAxis.YAxisLabelPosition.OUTSIDE_CHART;
        float edge = left ? mViewPortHandler.offsetLeft() : mViewPortHandler.contentRight();
        boolean alignRight = left == outside;
        paint.setTextAlign(alignRight ? Paint.Align.RIGHT : Paint.Align.LEFT);
        float x = alignRight ? edge - mYAxis.getXOffset() : edge + mYAxis.getXOffset();
        float offset = Utils.calcTextHeight(paint, "A") / 2.5f + mYAxis.getYOffset();
        float[] pts = entryPixels(false, true);
        for (int i = 0; i < pts.length / 2; i++) {
            c.drawText(mYAxis.getFormattedLabel(i), x, pts[i * 2 + 1] + offset, paint);
        }
    }

    @Override
    public void renderGridLines(Canvas c) {
        if (!mYAxis.isEnabled()) {
            return;
        }
        if (mYAxis.isDrawGridLinesEnabled()) {
            setupGridPaint();
            float[] pts = entryPixels(false, false);
            for (int i = 1; i < pts.length; i += 2) {
                horizontal(c, pts[i], mGridPaint);
            }
        }
        if (mYAxis.isDrawZeroLineEnabled()) {
            float[] zero = {0f, 0f};
            mTrans.pointValuesToPixel(zero);
            // The zero line reuses the grid paint without its dash; MPAndroidChart draws it with
            // the axis's own zero line colour and width.
            mGridPaint.setPathEffect(null);
            horizontal(c, zero[1], mGridPaint);
        }
    }

    private void horizontal(Canvas c, float y, Paint paint) {
        mPath.reset();
        mPath.moveTo(mViewPortHandler.contentLeft(), y);
        mPath.lineTo(mViewPortHandler.contentRight(), y);
        c.drawPath(mPath, paint);
    }

    @Override
    public void renderAxisLine(Canvas c) {
        if (!mYAxis.isEnabled() || !mYAxis.isDrawAxisLineEnabled()) {
            return;
        }
        setupAxisLinePaint();
        float x = mYAxis.getAxisDependency() == YAxis.AxisDependency.LEFT ? mViewPortHandler.contentLeft() : mViewPortHandler.contentRight();
        c.drawLine(x, mViewPortHandler.contentTop(), x, mViewPortHandler.contentBottom(), mAxisLinePaint);
    }

    @Override
    public void renderLimitLines(Canvas c) {
        // Each limit line is drawn here, disabled ones too, and without its label; MPAndroidChart
        // skips disabled ones and draws labels.
        for (LimitLine l : mYAxis.getLimitLines()) {
            float[] pts = {0f, l.getLimit()};
            mTrans.pointValuesToPixel(pts);
            mLimitLinePaint.setColor(l.getLineColor());
            mLimitLinePaint.setStrokeWidth(l.getLineWidth());
            mLimitLinePaint.setPathEffect(l.getDashPathEffect());
            horizontal(c, pts[1], mLimitLinePaint);
        }
    }
}
