/*
 * Dark-themed variant of the high-resolution heart rate chart used for track sharing. It inherits
 * everything from HeartRateChartProView and only overrides the grid colour, axis label colour and
 * layout resource ids returned by the getters.
 */
package im.xingzhe.chart.pro;

import android.content.Context;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;

import im.xingzhe.R;

/**
 * 轨迹分享高分辨率心率图表
 */
public class HeartRateChartProDarkView extends HeartRateChartProView {
    public HeartRateChartProDarkView(Context context) {
        super(context);
    }

    public HeartRateChartProDarkView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public HeartRateChartProDarkView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public HeartRateChartProDarkView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void init(Context context) {
        // Only delegates to the parent, so HeartRateChartProView.init still looks up the title
        // view for this class.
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
        return R.layout.hearter_line_chart_pro_dark_view;
    }
}
