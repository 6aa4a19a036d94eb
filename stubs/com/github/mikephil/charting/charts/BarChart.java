// Stand-in for MPAndroidChart 3.0.x (com.github.mikephil.charting, not on Maven Central): a bar chart view; the x axis
// reaches half a bar beyond the first and last bar.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.interfaces.dataprovider.BarDataProvider;
import com.github.mikephil.charting.renderer.BarChartRenderer;

public class BarChart extends BarLineChartBase<BarData> implements BarDataProvider {

    private boolean mDrawValueAboveBar;
    private boolean mDrawBarShadow;

    public BarChart(Context context) { super(context); }
    public BarChart(Context context, AttributeSet attrs) { super(context, attrs); }
    public BarChart(Context context, AttributeSet attrs, int defStyle) { super(context, attrs, defStyle); }

    @Override
    protected void init() {
        super.init();
        mRenderer = new BarChartRenderer(this, mAnimator, mViewPortHandler);
        mDrawValueAboveBar = true;
    }

    @Override
    protected void calcMinMax() {
        super.calcMinMax();
        float half = mData.getBarWidth() / 2f;
        // The half-bar padding is always applied here; in MPAndroidChart it is applied only after
        // setFitBars(true), and otherwise the x axis runs from the data's own minimum to its
        // maximum.
        mXAxis.calculate(mData.getXMin() - half, mData.getXMax() + half);
    }

    @Override public BarData getBarData() { return mData; }
    public void setDrawBarShadow(boolean enabled) { mDrawBarShadow = enabled; }
    @Override public boolean isDrawBarShadowEnabled() { return mDrawBarShadow; }
    public void setDrawValueAboveBar(boolean enabled) { mDrawValueAboveBar = enabled; }
    @Override public boolean isDrawValueAboveBarEnabled() { return mDrawValueAboveBar; }
}
