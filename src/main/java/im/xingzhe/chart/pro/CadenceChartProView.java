/*
 * High-resolution cadence chart for track sharing, built on CadenceChartView. It supplies its own
 * layout and axis label colour through overridden getters and fetches a title TextView once the
 * parent's init has run. CadenceChartProDarkView changes only colours and the layout on top of it.
 */
package im.xingzhe.chart.pro;

import android.content.Context;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.widget.TextView;

import im.xingzhe.R;
import im.xingzhe.chart.line.CadenceChartView;

/**
 * 轨迹分享高分辨率踏频图表
 */
public class CadenceChartProView extends CadenceChartView {
    /**
     * Set in init from the id sport_chart_cadence_title, and null if no child view carries that
     * id.
     */
    protected TextView titleView;
    public CadenceChartProView(Context context) {
        super(context);
    }

    public CadenceChartProView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public CadenceChartProView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public CadenceChartProView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void init(Context context) {
        super.init(context);
        titleView = (TextView) findViewById(R.id.sport_chart_cadence_title);
    }

    @Override
    protected int getAxisLabelColorRes() {
        return R.color.grey_999999;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.cadence_line_chart_pro_layout;
    }

}
