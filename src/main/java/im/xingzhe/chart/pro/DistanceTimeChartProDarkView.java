/*
 * Dark variant of the sharing summary panel for distance, speed or calories, elevation gain or
 * pace, duration and hot value. All binding logic is inherited, and only the layout it inflates
 * differs.
 */
package im.xingzhe.chart.pro;

import android.content.Context;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;

import im.xingzhe.R;

/**
 * 轨迹分享高分辨率:距离图表+速度+时间
 */

public class DistanceTimeChartProDarkView extends DistanceTimeChartProView {
    public DistanceTimeChartProDarkView(Context context) {
        super(context);
    }

    public DistanceTimeChartProDarkView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public DistanceTimeChartProDarkView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public DistanceTimeChartProDarkView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_share_pro_distance_speed_time_dark;
    }
}
