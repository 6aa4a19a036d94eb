// Stand-in for MPAndroidChart 3.0.x (com.github.mikephil.charting, not on Maven Central): draws line data sets
// (straight, stepped or cubic lines, fills, circles and highlight lines). Cubic and dashed lines go to a
// bitmap (mBitmapCanvas) that is drawn over the chart after all sets.
package com.github.mikephil.charting.renderer;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.Drawable;

import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.dataprovider.LineDataProvider;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.utils.MPPointD;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.lang.ref.WeakReference;

public class LineChartRenderer extends BarLineScatterCandleBubbleRenderer {

    protected LineDataProvider mChart;
    protected Paint mCirclePaintInner;
    protected WeakReference<Bitmap> mDrawBitmap;
    protected Canvas mBitmapCanvas;
    protected Path cubicPath = new Path();
    protected Path cubicFillPath = new Path();
    private final Path mLinePath = new Path();
    private final Path mFillPath = new Path();
    private final float[] mPoint = new float[2];

    public LineChartRenderer(LineDataProvider chart, ChartAnimator animator, ViewPortHandler viewPortHandler) {
        super(animator, viewPortHandler);
        mChart = chart;
        mCirclePaintInner = new Paint(Paint.ANTI_ALIAS_FLAG);
        mCirclePaintInner.setStyle(Paint.Style.FILL);
    }

    @Override
    public void initBuffers() {
    }

    @Override
    public void drawData(Canvas c) {
        int width = (int) mViewPortHandler.getChartWidth(), height = (int) mViewPortHandler.getChartHeight();
        LineData data = mChart.getLineData();
        if (width <= 0 || height <= 0 || data == null) {
            return;
        }
        Bitmap bitmap = mDrawBitmap == null ? null : mDrawBitmap.get();
        if (bitmap == null || bitmap.getWidth() != width || bitmap.getHeight() != height) {
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            mDrawBitmap = new WeakReference<>(bitmap);
            mBitmapCanvas = new Canvas(bitmap);
        }
        bitmap.eraseColor(Color.TRANSPARENT);
        for (ILineDataSet set : data.getDataSets()) {
            if (set.getEntryCount() > 0) {
                drawDataSet(c, set);
            }
        }
        c.drawBitmap(bitmap, 0, 0, null);
    }

    protected void drawDataSet(Canvas c, ILineDataSet dataSet) {
        mRenderPaint.setStrokeWidth(dataSet.getLineWidth());
        mRenderPaint.setPathEffect(dataSet.getDashPathEffect());
        // Any mode other than CUBIC_BEZIER goes to drawLinear, so HORIZONTAL_BEZIER is drawn as
        // straight segments here, while the library draws a horizontal Bézier curve. Steps come
        // from isDrawSteppedEnabled rather than from Mode.STEPPED as in the library.
        if (dataSet.getMode() == LineDataSet.Mode.CUBIC_BEZIER) {
            drawCubicBezier(dataSet);
        } else {
            drawLinear(c, dataSet);
        }
        mRenderPaint.setPathEffect(null);
    }

    /** A smooth curve through the entries in view, tangents scaled by the set's cubic intensity. */
    protected void drawCubicBezier(ILineDataSet dataSet) {
        float phaseY = mAnimator.getPhaseY();
        Transformer trans = mChart.getTransformer(dataSet.getAxisDependency());
        mXBounds.set(mChart, dataSet);
        float intensity = dataSet.getCubicIntensity();
        cubicPath.reset();
        if (mXBounds.range >= 1) {
            Entry prev = dataSet.getEntryForIndex(mXBounds.min);
            cubicPath.moveTo(prev.getX(), prev.getY() * phaseY);
            for (int j = mXBounds.min + 1; j <= mXBounds.min + mXBounds.range; j++) {
                Entry before = dataSet.getEntryForIndex(Math.max(j - 2, 0));
                Entry cur = dataSet.getEntryForIndex(j);
                Entry next = dataSet.getEntryForIndex(Math.min(j + 1, dataSet.getEntryCount() - 1));
                cubicPath.cubicTo(
                        prev.getX() + (cur.getX() - before.getX()) * intensity,
                        (prev.getY() + (cur.getY() - before.getY()) * intensity) * phaseY,
                        cur.getX() - (next.getX() - prev.getX()) * intensity,
                        (cur.getY() - (next.getY() - prev.getY()) * intensity) * phaseY,
                        cur.getX(), cur.getY() * phaseY);
                prev = cur;
            }
        }
        if (dataSet.isDrawFilledEnabled()) {
            cubicFillPath.reset();
            cubicFillPath.addPath(cubicPath);
            drawCubicFill(mBitmapCanvas, dataSet, cubicFillPath, trans, mXBounds);
        }
        mRenderPaint.setColor(dataSet.getColor());
        mRenderPaint.setStyle(Paint.Style.STROKE);
        trans.pathValueToPixel(cubicPath);
        mBitmapCanvas.drawPath(cubicPath, mRenderPaint);
    }

    /** Closes the value-space curve down to the fill line at both ends of the bounds and fills it. */
    protected void drawCubicFill(Canvas c, ILineDataSet dataSet, Path spline, Transformer trans, XBounds bounds) {
        if (spline.isEmpty()) {
            return;
        }
        float fillMin = dataSet.getFillFormatter().getFillLinePosition(dataSet, mChart);
        spline.lineTo(dataSet.getEntryForIndex(bounds.min + bounds.range).getX(), fillMin);
        spline.lineTo(dataSet.getEntryForIndex(bounds.min).getX(), fillMin);
        spline.close();
        trans.pathValueToPixel(spline);
        fillPath(c, spline, dataSet);
    }

    /** Straight (or stepped) segments through the entries in view; dashed sets draw on the bitmap canvas. */
    protected void drawLinear(Canvas c, ILineDataSet dataSet) {
        Transformer trans = mChart.getTransformer(dataSet.getAxisDependency());
        float phaseY = mAnimator.getPhaseY();
        Canvas canvas = dataSet.isDashedLineEnabled() ? mBitmapCanvas : c;
        mXBounds.set(mChart, dataSet);
        mLinePath.reset();
        Entry first = null, prev = null;
        for (int j = mXBounds.min; j <= mXBounds.min + mXBounds.range; j++) {
            Entry e = dataSet.getEntryForIndex(j);
            if (e == null) {
                continue;
            }
            if (prev == null) {
                first = e;
                mLinePath.moveTo(e.getX(), e.getY() * phaseY);
            } else {
                if (dataSet.isDrawSteppedEnabled()) {
                    mLinePath.lineTo(e.getX(), prev.getY() * phaseY);
                }
                mLinePath.lineTo(e.getX(), e.getY() * phaseY);
            }
            prev = e;
        }
        if (prev == null) {
            return;
        }
        if (dataSet.isDrawFilledEnabled()) {
            float fillMin = dataSet.getFillFormatter().getFillLinePosition(dataSet, mChart);
            mFillPath.set(mLinePath);
            mFillPath.lineTo(prev.getX(), fillMin);
            mFillPath.lineTo(first.getX(), fillMin);
            mFillPath.close();
            trans.pathValueToPixel(mFillPath);
            fillPath(c, mFillPath, dataSet);
        }
        trans.pathValueToPixel(mLinePath);
        mRenderPaint.setStyle(Paint.Style.STROKE);
        mRenderPaint.setColor(dataSet.getColor());
        canvas.drawPath(mLinePath, mRenderPaint);
    }

    private void fillPath(Canvas c, Path path, ILineDataSet dataSet) {
        Drawable drawable = dataSet.getFillDrawable();
        if (drawable != null) {
            drawFilledPath(c, path, drawable);
        } else {
            drawFilledPath(c, path, dataSet.getFillColor(), dataSet.getFillAlpha());
        }
    }

    /** Draws the drawable over the content area, clipped to the (pixel) path. */
    protected void drawFilledPath(Canvas c, Path filledPath, Drawable drawable) {
        c.save();
        c.clipPath(filledPath);
        drawable.setBounds((int) mViewPortHandler.contentLeft(), (int) mViewPortHandler.contentTop(),
                (int) mViewPortHandler.contentRight(), (int) mViewPortHandler.contentBottom());
        drawable.draw(c);
        c.restore();
    }

    /** Fills the (pixel) path with the color at the given alpha (0-255). */
    protected void drawFilledPath(Canvas c, Path filledPath, int fillColor, int fillAlpha) {
        Paint.Style style = mRenderPaint.getStyle();
        int color = mRenderPaint.getColor();
        mRenderPaint.setStyle(Paint.Style.FILL);
        mRenderPaint.setColor((fillAlpha << 24) | (fillColor & 0xffffff));
        c.drawPath(filledPath, mRenderPaint);
        mRenderPaint.setColor(color);
        mRenderPaint.setStyle(style);
    }

    /** Point values are not drawn. */
    @Override
    public void drawValues(Canvas c) {
    }

    /** Circles (with holes) at the points of sets that draw circles. */
    @Override
    public void drawExtras(Canvas c) {
        LineData data = mChart.getLineData();
        for (int i = 0; data != null && i < data.getDataSetCount(); i++) {
            ILineDataSet set = data.getDataSetByIndex(i);
            if (!set.isDrawCirclesEnabled() || set.getEntryCount() == 0) {
                continue;
            }
            mXBounds.set(mChart, set);
            mCirclePaintInner.setColor(set.getCircleHoleColor());
            for (int j = mXBounds.min; j <= mXBounds.min + mXBounds.range; j++) {
                Entry e = set.getEntryForIndex(j);
                if (e == null || !toPixel(set, e)) {
                    continue;
                }
                mRenderPaint.setStyle(Paint.Style.FILL);
                mRenderPaint.setColor(set.getCircleColor(j));
                c.drawCircle(mPoint[0], mPoint[1], set.getCircleRadius(), mRenderPaint);
                if (set.isDrawCircleHoleEnabled() && set.getCircleHoleRadius() < set.getCircleRadius()) {
                    c.drawCircle(mPoint[0], mPoint[1], set.getCircleHoleRadius(), mCirclePaintInner);
                }
            }
        }
    }

    /** Pixel position of the entry into mPoint; false when outside the content area. */
    private boolean toPixel(ILineDataSet set, Entry e) {
        mPoint[0] = e.getX();
        mPoint[1] = e.getY() * mAnimator.getPhaseY();
        mChart.getTransformer(set.getAxisDependency()).pointValuesToPixel(mPoint);
        return mViewPortHandler.isInBoundsX(mPoint[0])
                && mViewPortHandler.isInBoundsTop(mPoint[1]) && mViewPortHandler.isInBoundsBottom(mPoint[1]);
    }

    /** Records each highlight's pixel position and draws a cross of lines through it where the set asks for it. */
    @Override
    public void drawHighlighted(Canvas c, Highlight[] indices) {
        LineData data = mChart.getLineData();
        for (Highlight h : indices) {
            ILineDataSet set = h == null || data == null ? null : data.getDataSetByIndex(h.getDataSetIndex());
            if (set == null || !set.isHighlightEnabled()) {
                continue;
            }
            Entry e = set.getEntryForXValue(h.getX(), h.getY());
            if (e == null) {
                continue;
            }
            MPPointD p = mChart.getTransformer(set.getAxisDependency()).getPixelForValues(e.getX(), e.getY() * mAnimator.getPhaseY());
            h.setDraw((float) p.x, (float) p.y);
            // One flag turns on both lines, which are drawn with the fixed 1dp stroke and no dash.
            // The library enables the vertical and horizontal lines separately and uses the set's
            // highlight line width and dash effect.
            if (set.isDrawHighlightIndicatorsEnabled()) {
                mHighlightPaint.setColor(set.getHighLightColor());
                c.drawLine((float) p.x, mViewPortHandler.contentTop(), (float) p.x, mViewPortHandler.contentBottom(), mHighlightPaint);
                c.drawLine(mViewPortHandler.contentLeft(), (float) p.y, mViewPortHandler.contentRight(), (float) p.y, mHighlightPaint);
            }
        }
    }
}
