/*
 * Heart-rate chart view built like the cadence view: init inflates the layout and takes the
 * LineChart and the maximum and average text views from it. setPointData shows the workout's
 * maximum and average heart rate, sets up the axes with a Y minimum of 30 and a limit line at the
 * average, fills zero gaps, then plots the points against their distances.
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

import com.github.mikephil.charting.charts.LineChart;

import im.xingzhe.R;
import im.xingzhe.model.database.ITrackPoint;
import im.xingzhe.model.database.IWorkout;
import im.xingzhe.view.FontTextView;

import java.util.List;

/**
 * 心率曲线图表
 */
public class HeartRateChartView extends BaseSingleLineChartView<ITrackPoint> {
    protected FontTextView maxHeartrateText;
    protected FontTextView avgHeartrateText;

    public HeartRateChartView(Context context) {
        super(context);
    }

    public HeartRateChartView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public HeartRateChartView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public HeartRateChartView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Writes the value into the given point and returns that same object, so fillZeroGaps changes
     * the caller's ITrackPoint instances and not only its copied list.
     */
    @Override
    protected ITrackPoint withPointValue(ITrackPoint tiTrackPoint, double v) {
        tiTrackPoint.setHeartrate((int)v);
        return tiTrackPoint;
    }

    @Override
    protected void init(Context context) {
        super.init(context);
        LayoutInflater.from(context).inflate(getLayoutRes(), this);
        maxHeartrateText = (FontTextView) findViewById(R.id.maxHeartrateView);
        avgHeartrateText = (FontTextView) findViewById(R.id.avgHeartrateView);
        // chart must be assigned here, before disableInteraction or configureAxes use it.
        chart = (LineChart) findViewById(R.id.heartrateChart);
    }

    @Override
    protected float getPointValue(ITrackPoint point) {
        return point.getHeartrate();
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
        return resolveColor(R.color.history_chart_red_color);
    }

    @Override
    protected int getLimitLineColor() {
        return resolveColor(R.color.history_chart_heart_dash_line);
    }

    @Override
    protected int getHighlightColor() {
        return resolveColor(R.color.history_chart_red_color);
    }

    @Override
    protected Drawable getFillDrawable() {
        return ContextCompat.getDrawable(context, R.drawable.fade_red);
    }

    /**
     * 图表标签
     */
    @Override
    protected String getLabel() {
        // A fixed label, unlike the cadence view, which picks one by sport type.
        return getString(R.string.workout_chart_axis_heartrate);
    }

    /**
     * 显示心率数据
     */
    public void setPointData(IWorkout workout, double xDataRange, int xDataType, List<ITrackPoint> points, List<Double> distances) {
        // Sets the xRange plotSeries scales by, so it has to run first.
        setXData(xDataRange, xDataType);
        // 设置最大/平均心率
        maxHeartrateText.setText(""+ workout.getMaxHeartrate());
        avgHeartrateText.setText(""+workout.getAvgHeartrate());
        // 配置X/Y轴
        configureAxes(30.0f, null, Float.parseFloat(decimalFormat.format(workout.getAvgHeartrate())));
        // Zero readings between two non-zero ones are replaced by integer steps before plotting;
        // leading and trailing zeros stay zero.
        points = fillZeroGaps(points);
        plotSeries(distances, points, false);
    }

    @Override
    protected int getAxisLabelColorRes() {
        return R.color.grey_999999;
    }

    protected int getLayoutRes() {
        return R.layout.hearter_line_chart_view;
    }
}
