/*
 * Draws a workout's power curve through the single-line chart base. init inflates the layout,
 * binds the header text views and the chart, and sets a whole-number format. setPointData fills
 * the header, sets the Y axis floor to 0 with the average power as the limit value, fills zero
 * gaps in the points and plots them. The overrides supply the colours, fill drawable and label
 * that the base class uses when it plots.
 */
package im.xingzhe.chart.line;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;

import im.xingzhe.R;
import im.xingzhe.model.database.ITrackPoint;
import im.xingzhe.model.database.IWorkout;
import im.xingzhe.view.FontTextView;

import java.text.DecimalFormat;
import java.util.List;

public class PowerChartView extends BaseSingleLineChartView<ITrackPoint> {
    protected TextView powerTag;
    protected FontTextView maxPowerText;
    protected FontTextView avgPowerText;

    public PowerChartView(Context context) {
        super(context);
    }

    public PowerChartView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public PowerChartView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public PowerChartView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected ITrackPoint withPointValue(ITrackPoint point, double value) {
        point.setPower(value);
        return point;
    }

    @Override
    protected void init(Context context) {
        super.init(context);

        // The layout must be inflated into this view before any findViewById call, or every lookup
        // below returns null.
        LayoutInflater.from(context).inflate(getLayoutRes(), this);
        powerTag = (TextView) findViewById(R.id.power_tag);
        maxPowerText = (FontTextView) findViewById(R.id.maxPowerView);
        avgPowerText = (FontTextView) findViewById(R.id.avgPowerView);

        chart = (LineChart) findViewById(R.id.powerChart);

        // The "0" pattern shows whole numbers using DecimalFormat's default half-even rounding, so
        // 152.5 shows as "152" and 153.5 as "154".
        decimalFormat = new DecimalFormat("0");
    }

    public void setPointData(IWorkout workout, double maxPower, double avgPower, double totalDistance, int xDataType, List<ITrackPoint> points, List<Double> distances) {
        setXData(totalDistance, xDataType);

        // A power source of 1 selects the estimate-power title; any other value gets the plain
        // power title.
        int tagRes = (workout.getPowerSource() == 1 ?
                R.string.workout_chart_title_estimate_power : R.string.workout_chart_title_power);
        powerTag.setText(tagRes);
        maxPowerText.setText(decimalFormat.format(maxPower));
        avgPowerText.setText(decimalFormat.format(avgPower));

        // The Y axis is pinned at 0 at the bottom, and no maximum is passed to configureAxes.
        Float minAxis = 0f;
        Float maxAxis = null;
        // The limit value is parsed back from the formatted average, so it matches the number
        // shown in the header. For example, 187.6 formats as "188" and becomes 188f.
        float limitValue = Float.parseFloat(decimalFormat.format(avgPower));

        configureAxes(minAxis, maxAxis, limitValue);

        // The list is replaced by the fillZeroGaps result before plotting, and the caller's list
        // reference is not reassigned.
        points = fillZeroGaps(points);
        plotSeries(distances, points, false);
    }

    @Override
    protected float getPointValue(ITrackPoint point) {
        return (float) point.getPower();
    }

    @Override
    protected int getLineColor() {
        return resolveColor(R.color.transparent);
    }

    @Override
    protected int getTextColor() {
        return resolveColor(R.color.grey_999999);
    }

    @Override
    protected int getFillColor() {
        return resolveColor(R.color.global_orange_light_color);
    }

    @Override
    protected int getLimitLineColor() {
        return resolveColor(R.color.history_chart_power_dash_line);
    }

    @Override
    protected int getHighlightColor() {
        return resolveColor(R.color.global_orange_light_color);
    }

    @Override
    protected Drawable getFillDrawable() {
        return  ContextCompat.getDrawable(context, R.drawable.fade_orange);
    }

    @Override
    protected String getLabel() {
        return getString(R.string.workout_chart_axis_power);
    }

    /**
     * Any layout returned here must contain every id looked up in init.
     */
    protected int getLayoutRes() {
        return R.layout.power_line_chart_view;
    }
}
