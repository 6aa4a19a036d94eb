/*
 * High-resolution heart rate chart for track sharing, built on HeartRateChartView. It reports its
 * own layout and axis label colour through overridden getters and fetches a title TextView after
 * the parent's init has run. HeartRateChartProDarkView changes only colours and the layout.
 */
package im.xingzhe.chart.pro;

import android.content.Context;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.widget.TextView;

import im.xingzhe.R;
import im.xingzhe.chart.line.HeartRateChartView;

/**
 * 轨迹分享高分辨率心率图表
 */
public class HeartRateChartProView extends HeartRateChartView {
    /**
     * Set in init from the id sportChartTitle, and null if no child view carries that id.
     */
    protected TextView titleView;

    public HeartRateChartProView(Context context) {
        super(context);
    }

    public HeartRateChartProView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public HeartRateChartProView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public HeartRateChartProView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void init(Context context) {
        super.init(context);
        titleView = (TextView) findViewById(R.id.sportChartTitle);
    }

    @Override
    protected int getAxisLabelColorRes() {
        return R.color.grey_999999;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.hearter_line_chart_pro_view;
    }
}
