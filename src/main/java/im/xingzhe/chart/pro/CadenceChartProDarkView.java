/*
 * Dark-themed variant of the high-resolution cadence chart used for track sharing. It keeps all of
 * CadenceChartProView's behaviour and only changes the grid colour, axis label colour and layout
 * resource ids reported through the overridden getters.
 */
package im.xingzhe.chart.pro;

import android.content.Context;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;

import im.xingzhe.R;

/**
 * 轨迹分享高分辨率踏频图表
 */
public class CadenceChartProDarkView extends CadenceChartProView {

    public CadenceChartProDarkView(Context context) {
        super(context);
    }

    public CadenceChartProDarkView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public CadenceChartProDarkView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public CadenceChartProDarkView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void init(Context context) {
        // Only delegates to the parent, so the title lookup in CadenceChartProView.init still runs
        // for this class.
        super.init(context);
    }

    @Override
    protected int getGridColorRes() {
        return R.color.color_0dffffff;
    }

    @Override
    protected int getAxisLabelColorRes() {
        return R.color.color_white_50;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.cadence_line_chart_pro_dark_layout;
    }

}
