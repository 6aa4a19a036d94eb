/*
 * Power line chart variant that keeps the parent PowerChartView behavior and changes only two
 * resource hooks: a grey axis-label color and its own layout. Each of the four constructors passes
 * straight through to the matching parent constructor.
 */
package im.xingzhe.chart.pro;

import android.content.Context;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;

import im.xingzhe.R;
import im.xingzhe.chart.line.PowerChartView;

/**
 * 功率曲线。
 */
public class PowerChartProView extends PowerChartView {
    public PowerChartProView(Context context) {
        super(context);
    }

    public PowerChartProView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public PowerChartProView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public PowerChartProView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected int getAxisLabelColorRes() {
        return R.color.grey_999999;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.power_line_chart_pro_view;
    }
}
