// Stand-in for MPAndroidChart 3.0.x (com.github.mikephil.charting, not on Maven Central): a pie (or donut) chart view;
// slices start at the top and go clockwise, a highlighted slice (highlight x = slice index) is drawn larger.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IPieDataSet;
import com.github.mikephil.charting.utils.Utils;

public class PieChart extends Chart<PieData> {

    private boolean mDrawHole = true;
    private float mHoleRadiusPercent = 50f;
    private final Paint mSlicePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mOval = new RectF();

    public PieChart(Context context) { super(context); }
    public PieChart(Context context, AttributeSet attrs) { super(context, attrs); }
    public PieChart(Context context, AttributeSet attrs, int defStyle) { super(context, attrs, defStyle); }

    @Override
    public void notifyDataSetChanged() {
        if (mData == null) {
            return;
        }
        mData.calcMinMax();
        float min = Utils.convertDpToPixel(5f);
        mViewPortHandler.restrainViewPort(min + mExtraLeftOffset, min + mExtraTopOffset,
                min + mExtraRightOffset, min + mExtraBottomOffset + legendHeight());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mData == null) {
            return;
        }
        notifyDataSetChanged();
        IPieDataSet set = mData.getDataSet();
        float total = 0f;
        for (int i = 0; i < set.getEntryCount(); i++) {
            total += Math.abs(set.getEntryForIndex(i).getY());
        }
        float shift = Utils.convertDpToPixel(6f);
        float cx = mViewPortHandler.getContentRect().centerX(), cy = mViewPortHandler.getContentRect().centerY();
        float radius = Math.min(mViewPortHandler.contentWidth(), mViewPortHandler.contentHeight()) / 2f - shift;
        if (total > 0f && radius > 0f) {
            float angle = 270f;
            for (int i = 0; i < set.getEntryCount(); i++) {
                float sweep = Math.abs(set.getEntryForIndex(i).getY()) / total * 360f * mAnimator.getPhaseY();
                float r = isHighlighted(i) ? radius + shift : radius;
                mOval.set(cx - r, cy - r, cx + r, cy + r);
                mSlicePaint.setColor(set.getColor(i));
                // No values are written on the slices, while MPAndroidChart draws each data set's
                // values by default.
                canvas.drawArc(mOval, angle, sweep, true, mSlicePaint);
                angle += sweep;
            }
            // Only the hole is drawn; MPAndroidChart by default also draws a translucent white
            // ring around it, out to 55% of the radius.
            if (mDrawHole) {
                mSlicePaint.setColor(Color.WHITE);
                canvas.drawCircle(cx, cy, radius * mHoleRadiusPercent / 100f, mSlicePaint);
            }
        }
        drawOverlays(canvas);
    }

    private boolean isHighlighted(int index) {
        if (!valuesToHighlight()) {
            return false;
        }
        for (Highlight h : mIndicesToHighlight) {
            if (h != null && (int) h.getX() == index) {
                return true;
            }
        }
        return false;
    }

    public void setDrawHoleEnabled(boolean enabled) { mDrawHole = enabled; }
    /** In percent of the pie's radius. */
    public void setHoleRadius(float percent) { mHoleRadiusPercent = percent; }
    /** No center text, slice text or percent values are drawn, and the pie does not rotate. */
    public void setDrawCenterText(boolean enabled) { }
    public void setRotationEnabled(boolean enabled) { }
    public void setUsePercentValues(boolean enabled) { }
    public void setDrawSliceText(boolean enabled) { }
}
