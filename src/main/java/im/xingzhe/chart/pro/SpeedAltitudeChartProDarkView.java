/*
 * Dark variant of the speed and altitude chart: it inflates a dark layout and returns dark-theme
 * resources for the grid and title colors through the parent's hooks. Everything else, including
 * the chart title lookup, is inherited.
 */
package im.xingzhe.chart.pro;

import android.content.Context;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.widget.TextView;

import im.xingzhe.R;

public class SpeedAltitudeChartProDarkView extends SpeedAltitudeChartProView {
    protected TextView chartTitle2;

    public SpeedAltitudeChartProDarkView(Context context) {
        super(context);
    }

    public SpeedAltitudeChartProDarkView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public SpeedAltitudeChartProDarkView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public SpeedAltitudeChartProDarkView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void init(Context context) {
        // Looks up the same sportChartTitle id that the parent already stored in chartTitle, so
        // both fields refer to one view.
        super.init(context);
        chartTitle2 = (TextView) findViewById(R.id.sportChartTitle);
    }

    @Override
    protected int getGridColorRes() {
        return R.color.color_0dffffff;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.speed_altitude_pro_dark_layout;
    }

    @Override
    protected int getTitleColor() {
        return R.color.color_white_50;
    }
}
