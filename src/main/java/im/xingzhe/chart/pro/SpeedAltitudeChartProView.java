/*
 * Speed and altitude chart variant that inflates its own layout and keeps a reference to the chart
 * title view after the parent's init. getTitleColor gives subclasses a place to choose the title's
 * color resource.
 */
package im.xingzhe.chart.pro;

import android.content.Context;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.widget.TextView;

import im.xingzhe.R;
import im.xingzhe.chart.line.SpeedAltitudeChartView;

/**
 * 海拔和速度图表。
 */
public class SpeedAltitudeChartProView extends SpeedAltitudeChartView {
    protected TextView chartTitle;

    public SpeedAltitudeChartProView(Context context) {
        super(context);
    }

    public SpeedAltitudeChartProView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public SpeedAltitudeChartProView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public SpeedAltitudeChartProView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void init(Context context) {
        // The title lookup follows super.init and finds a view only if the layout has already been
        // inflated into this view by then.
        super.init(context);
        chartTitle = (TextView) findViewById(R.id.sportChartTitle);
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.speed_altitude_pro_layout;
    }

    /**
     * Declared here rather than inherited; returns a color resource id for subclasses to override.
     */
    protected int getTitleColor() {
        return R.color.grey_999999;
    }
}
