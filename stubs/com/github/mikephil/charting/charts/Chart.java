// Stand-in for MPAndroidChart 3.0.x (com.github.mikephil.charting, not on Maven Central): base chart view with its
// data, description, legend, x axis, highlights, marker and listeners.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.IMarker;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;
import com.github.mikephil.charting.listener.OnChartGestureListener;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.renderer.DataRenderer;
import com.github.mikephil.charting.utils.MPPointF;
import com.github.mikephil.charting.utils.Utils;
import com.github.mikephil.charting.utils.ViewPortHandler;

public abstract class Chart<T extends ChartData<? extends IDataSet<? extends Entry>>> extends ViewGroup {

    public static final int PAINT_INFO = 7;
    public static final int PAINT_DESCRIPTION = 11;

    protected T mData;
    protected boolean mHighLightPerTapEnabled;
    protected boolean mTouchEnabled;
    protected boolean mDrawMarkers;
    protected XAxis mXAxis;
    protected Description mDescription;
    protected Legend mLegend;
    protected Paint mDescPaint;
    protected Paint mInfoPaint;
    protected Paint mLegendPaint;
    protected OnChartValueSelectedListener mSelectionListener;
    protected OnChartGestureListener mGestureListener;
    protected DataRenderer mRenderer;
    protected ViewPortHandler mViewPortHandler;
    protected ChartAnimator mAnimator;
    protected Highlight[] mIndicesToHighlight;
    protected IMarker mMarker;
    protected float mExtraTopOffset, mExtraRightOffset, mExtraBottomOffset, mExtraLeftOffset;

    public Chart(Context context) {
        super(context);
        init();
    }

    public Chart(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public Chart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /** Sets up the chart's parts; called from the constructors, before subclass fields are initialized. */
    protected void init() {
        setWillNotDraw(false);
        mViewPortHandler = new ViewPortHandler();
        mAnimator = new ChartAnimator();
        mDescription = new Description();
        mLegend = new Legend();
        mXAxis = new XAxis();
        mHighLightPerTapEnabled = true;
        mTouchEnabled = true;
        mDrawMarkers = true;
        mDescPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mInfoPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mInfoPaint.setColor(Color.rgb(247, 189, 51));
        mInfoPaint.setTextAlign(Paint.Align.CENTER);
        mInfoPaint.setTextSize(Utils.convertDpToPixel(12f));
        mLegendPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    }

    /**
     * Unlike MPAndroidChart, no default value formatter is built from the data's y range and
     * handed to data sets that need one; the data is stored as passed.
     */
    public void setData(T data) {
        mData = data;
        if (data != null) {
            notifyDataSetChanged();
        }
        invalidate();
    }

    public T getData() { return mData; }

    public void clear() {
        mData = null;
        mIndicesToHighlight = null;
        invalidate();
    }

    /** Recomputes bounds, axes and offsets from the current data. */
    public abstract void notifyDataSetChanged();

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = (int) Utils.convertDpToPixel(50f);
        setMeasuredDimension(Math.max(getSuggestedMinimumWidth(), resolveSize(size, widthMeasureSpec)),
                Math.max(getSuggestedMinimumHeight(), resolveSize(size, heightMeasureSpec)));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        mViewPortHandler.setChartDimens(w, h);
        if (mData != null) {
            notifyDataSetChanged();
        }
        super.onSizeChanged(w, h, oldw, oldh);
    }

    /**
     * Child views are never laid out here, unlike MPAndroidChart, whose Chart lays each child out
     * over the chart's bounds.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
    }

    /** Draws the no-data text, or else nothing; subclasses draw the chart and then call drawOverlays. */
    @Override
    protected void onDraw(Canvas canvas) {
        if (mData == null) {
            canvas.drawText("No chart data available.", getWidth() / 2f, getHeight() / 2f, mInfoPaint);
        }
    }

    protected void drawOverlays(Canvas c) {
        drawLegend(c);
        drawDescription(c);
        drawMarkers(c);
    }

    protected void drawDescription(Canvas c) {
        String text = mDescription.getText();
        if (!mDescription.isEnabled() || text == null || text.isEmpty()) {
            return;
        }
        mDescPaint.setTextSize(mDescription.getTextSize());
        mDescPaint.setColor(mDescription.getTextColor());
        mDescPaint.setTextAlign(mDescription.getTextAlign());
        MPPointF position = mDescription.getPosition();
        float x = position != null ? position.x : getWidth() - mViewPortHandler.offsetRight() - mDescription.getXOffset();
        float y = position != null ? position.y : getHeight() - mViewPortHandler.offsetBottom() - mDescription.getYOffset();
        c.drawText(text, x, y, mDescPaint);
    }

    /** Height the legend takes when drawn outside the content. */
    protected float legendHeight() {
        if (mData == null || !mLegend.isEnabled() || mLegend.isDrawInsideEnabled()) {
            return 0f;
        }
        mLegendPaint.setTextSize(mLegend.getTextSize());
        return Utils.calcTextHeight(mLegendPaint, "Q") + mLegend.getYOffset() * 2f;
    }

    /** One row: a form in the set's color and its label per data set, aligned as the legend says. */
    protected void drawLegend(Canvas c) {
        if (mData == null || !mLegend.isEnabled()) {
            return;
        }
        mLegendPaint.setTextSize(mLegend.getTextSize());
        float form = Utils.convertDpToPixel(8f), space = Utils.convertDpToPixel(5f);
        float textHeight = Utils.calcTextHeight(mLegendPaint, "Q");
        float width = 0f;
        for (IDataSet<?> set : mData.getDataSets()) {
            width += form + space * 2f + (set.getLabel() == null ? 0f : mLegendPaint.measureText(set.getLabel()));
        }
        boolean inside = mLegend.isDrawInsideEnabled();
        Legend.LegendHorizontalAlignment h = mLegend.getHorizontalAlignment();
        float left = inside ? mViewPortHandler.contentLeft() : 0f, right = inside ? mViewPortHandler.contentRight() : getWidth();
        float x = h == Legend.LegendHorizontalAlignment.LEFT ? left + mLegend.getXOffset()
                : h == Legend.LegendHorizontalAlignment.RIGHT ? right - width - mLegend.getXOffset() : (left + right - width) / 2f;
        float y = mLegend.getVerticalAlignment() == Legend.LegendVerticalAlignment.TOP
                ? (inside ? mViewPortHandler.contentTop() : 0f) + mLegend.getYOffset() + textHeight
                : (inside ? mViewPortHandler.contentBottom() : getHeight()) - mLegend.getYOffset();
        // One form and label are drawn per data set, on a single row that never wraps;
        // MPAndroidChart's legend instead lists each pie slice separately and can wrap onto more
        // rows.
        for (IDataSet<?> set : mData.getDataSets()) {
            mLegendPaint.setColor(set.getColor());
            if (mLegend.getForm() == Legend.LegendForm.CIRCLE) {
                c.drawCircle(x + form / 2f, y - textHeight / 2f, form / 2f, mLegendPaint);
            } else {
                c.drawRect(x, y - textHeight / 2f - form / 2f, x + form, y - textHeight / 2f + form / 2f, mLegendPaint);
            }
            x += form + space;
            if (set.getLabel() != null) {
                mLegendPaint.setColor(mLegend.getTextColor());
                c.drawText(set.getLabel(), x, y, mLegendPaint);
                x += mLegendPaint.measureText(set.getLabel());
            }
            x += space;
        }
    }

    protected void drawMarkers(Canvas c) {
        if (mMarker == null || !mDrawMarkers || !valuesToHighlight()) {
            return;
        }
        // Each highlight with an entry gets the marker at its draw position; MPAndroidChart also
        // skips points outside the content area and entries not yet reached by the x animation.
        for (Highlight h : mIndicesToHighlight) {
            Entry e = h == null ? null : mData.getEntryForHighlight(h);
            if (e != null) {
                mMarker.refreshContent(e, h);
                mMarker.draw(c, h.getDrawX(), h.getDrawY());
            }
        }
    }

    public boolean valuesToHighlight() {
        return mData != null && mIndicesToHighlight != null && mIndicesToHighlight.length > 0;
    }

    /** Highlights these values (null clears) without telling the selection listener. */
    public void highlightValues(Highlight[] highs) {
        mIndicesToHighlight = highs;
        invalidate();
    }

    public void highlightValue(Highlight high) { highlightValue(high, false); }

    /** Highlights one value (null or a value not in the data clears) and may tell the selection listener. */
    public void highlightValue(Highlight high, boolean callListener) {
        Entry e = high == null || mData == null ? null : mData.getEntryForHighlight(high);
        mIndicesToHighlight = e == null ? null : new Highlight[]{high};
        if (callListener && mSelectionListener != null) {
            if (e == null) {
                mSelectionListener.onNothingSelected();
            } else {
                mSelectionListener.onValueSelected(e, high);
            }
        }
        invalidate();
    }

    public void animateX(int durationMillis, Easing.EasingOption easing) {
        mAnimator.animateX(durationMillis, easing);
        invalidate();
    }

    public void animateY(int durationMillis, Easing.EasingOption easing) {
        mAnimator.animateY(durationMillis, easing);
        invalidate();
    }

    public void animateXY(int durationMillisX, int durationMillisY) {
        mAnimator.animateXY(durationMillisX, durationMillisY);
        invalidate();
    }

    public Paint getPaint(int which) {
        return which == PAINT_DESCRIPTION ? mDescPaint : which == PAINT_INFO ? mInfoPaint : null;
    }

    public XAxis getXAxis() { return mXAxis; }
    public float getXChartMin() { return mXAxis.mAxisMinimum; }
    public float getXChartMax() { return mXAxis.mAxisMaximum; }
    public Description getDescription() { return mDescription; }
    public void setDescription(Description description) { mDescription = description; }
    public Legend getLegend() { return mLegend; }
    public ChartAnimator getAnimator() { return mAnimator; }
    public ViewPortHandler getViewPortHandler() { return mViewPortHandler; }

    /**
     * A null renderer is stored here, whereas MPAndroidChart ignores null and keeps the current
     * renderer.
     */
    public void setRenderer(DataRenderer renderer) {
        mRenderer = renderer;
        if (mData != null) {
            renderer.initBuffers();
        }
    }

    public void setMarker(IMarker marker) { mMarker = marker; }
    public IMarker getMarker() { return mMarker; }
    public void setDrawMarkers(boolean enabled) { mDrawMarkers = enabled; }
    public void setOnChartValueSelectedListener(OnChartValueSelectedListener l) { mSelectionListener = l; }
    public void setOnChartGestureListener(OnChartGestureListener l) { mGestureListener = l; }
    public OnChartGestureListener getOnChartGestureListener() { return mGestureListener; }
    public void setTouchEnabled(boolean enabled) { mTouchEnabled = enabled; }
    public void setHighlightPerTapEnabled(boolean enabled) { mHighLightPerTapEnabled = enabled; }
    public boolean isHighlightPerTapEnabled() { return mHighLightPerTapEnabled; }
    /** Extra offsets in dp around the content. */
    public void setExtraTopOffset(float offset) { mExtraTopOffset = Utils.convertDpToPixel(offset); }
    public void setExtraRightOffset(float offset) { mExtraRightOffset = Utils.convertDpToPixel(offset); }
    public void setExtraBottomOffset(float offset) { mExtraBottomOffset = Utils.convertDpToPixel(offset); }
    public void setExtraLeftOffset(float offset) { mExtraLeftOffset = Utils.convertDpToPixel(offset); }
}
