/*
 * Dark-themed variant of the high-resolution power chart for track sharing. It inherits all
 * behaviour from PowerChartProView and only overrides the grid colour, axis label colour and
 * layout resource ids it reports.
 */
package im.xingzhe.chart.pro;

import android.content.Context;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;

import im.xingzhe.R;

/**
 * 轨迹分享高分辨率功率图表
 */

public class PowerChartProDarkView extends PowerChartProView {
    public PowerChartProDarkView(Context context) {
        super(context);
    }

    public PowerChartProDarkView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public PowerChartProDarkView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public PowerChartProDarkView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected int getGridColorRes() {
        // Like the other getters here, this returns a colour resource id rather than a resolved
        // colour value.
        return R.color.color_0dffffff;
    }

    @Override
    protected int getAxisLabelColorRes() {
        return R.color.color_white_50;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.power_line_chart_pro_dark_view;
    }
}
