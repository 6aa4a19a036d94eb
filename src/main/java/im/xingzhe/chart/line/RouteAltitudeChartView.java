/*
 * Draws a route's altitude profile from a RangedSeries. setLushuPoints rounds the series range
 * into Y axis bounds, configures the axes, registers the selection listener and plots the points.
 * The configureAxes override runs the base setup and then turns on axis labels, tap highlighting
 * and drag highlighting, so the listener receives selections.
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
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

import im.xingzhe.App;
import im.xingzhe.R;
import im.xingzhe.chart.series.api.RangedSeries;
import im.xingzhe.model.database.ILushuPoint;

public class RouteAltitudeChartView extends BaseSingleLineChartView<ILushuPoint> {

    public RouteAltitudeChartView(Context context) {
        super(context);
    }

    public RouteAltitudeChartView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public RouteAltitudeChartView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public RouteAltitudeChartView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void init(Context context) {
        super.init(context);

        LayoutInflater.from(context).inflate(R.layout.altitude_line_chart_view, this);
        chart = (LineChart) findViewById(R.id.altitudeChart);
    }

    public void setLushuPoints(double totalDistance, RangedSeries points, OnChartValueSelectedListener onChartValueSelectedListener) {
        // The X data type is fixed at 1 for routes.
        setXData(totalDistance, 1);

        // round the axis range to steps of 5 (minimum) and 15 (span)
        int minAxis = ((int) points.getRangeEnd() - 5) / 5 * 5;
        // Worked example: a range end of 123.7 truncates to 123, and (123 - 5) / 5 * 5 gives a
        // minimum of 115. A range start of 287 gives a span of (172 + 15) / 15 * 15 = 180. Integer
        // division truncates toward zero, so a negative input such as -3 gives -5.
        int maxAxis = ((int) (points.getRangeStart() - minAxis) + 15) / 15 * 15;
        // maxAxis holds only the rounded span until here; adding the minimum turns it into the
        // absolute top, 295 in the example above.
        maxAxis += minAxis;

        // A limit value of 0 is passed for routes.
        configureAxes((float)minAxis, (float)maxAxis, 0);
        chart.setOnChartValueSelectedListener(onChartValueSelectedListener);

        // The series supplies distances and points as lists of matching order; the true flag goes
        // to plotSeries.
        plotSeries(points.getDistances(), points.getPoints(), true);
    }

    @Override
    public void configureAxes(Float minValue, Float maxValue, float limit) {
        // The base setup runs first, so the settings below override whatever it applied to the Y
        // axis and the touch handling.
        super.configureAxes(minValue, maxValue, limit);

        getYAxis().setDrawAxisLine(true);
        // The second argument forces exactly four evenly spaced labels between the computed
        // bounds.
        getYAxis().setLabelCount(4, true);
        getYAxis().setDrawLabels(true);

        chart.setHighlightPerDragEnabled(true);
        chart.setHighlightPerTapEnabled(true);
        chart.setTouchEnabled(true);
        chart.setDragEnabled(true);
    }

    @Override
    protected float getPointValue(ILushuPoint point) {
        return (float) point.getAltitude();
    }

    @Override
    protected int getLineColor() {
        return getResources().getColor(R.color.history_chart_blue_color);
    }

    @Override
    protected int getTextColor() {
        return getResources().getColor(R.color.history_chart_blue_color);
    }

    @Override
    protected int getFillColor() {
        return getResources().getColor(R.color.history_chart_blue_color);
    }

    @Override
    protected int getLimitLineColor() {
        return resolveColor(R.color.history_chart_dash_line);
    }

    @Override
    protected int getHighlightColor() {
        return getResources().getColor(R.color.history_chart_red_color);
    }

    @Override
    protected Drawable getFillDrawable() {
        // The fill drawable is loaded through the application context, not this view's context.
        return ContextCompat.getDrawable(App.getInstance(), R.drawable.fade_blue);
    }

    @Override
    protected String getLabel() {
        return getResources().getString(R.string.workout_chart_axis_altitude);
    }

    @Override
    protected ILushuPoint withPointValue(ILushuPoint point, double value) {
        return null;
    }
}
