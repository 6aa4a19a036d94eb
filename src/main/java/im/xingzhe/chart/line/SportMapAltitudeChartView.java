/*
 * Draws a route altitude profile for the sport map, split at the route point nearest a given
 * position. Points up to that index form a filled "cut" data set, and points from it onward form
 * an unfilled "go" set; both are blue on the left axis. setLushuPoints stores the rounded bounds
 * in minAxis and maxAxis before calling disableInteraction, which reads those fields, so this
 * order of calls is required.
 */
package im.xingzhe.chart.line;

import android.content.Context;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.baidu.mapapi.model.LatLng;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IFillFormatter;
import com.github.mikephil.charting.interfaces.dataprovider.LineDataProvider;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

import im.xingzhe.App;
import im.xingzhe.R;
import im.xingzhe.chart.series.api.PointLocator;
import im.xingzhe.model.database.ILushuPoint;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * @desc : 海拔曲线chart
 */
public class SportMapAltitudeChartView extends BaseLineChartView<ILushuPoint> {

    public SportMapAltitudeChartView(Context context) {
        super(context);
    }

    public SportMapAltitudeChartView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public SportMapAltitudeChartView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Holds the rounded Y bounds between setLushuPoints and disableInteraction. A value of exactly
     * 0 counts as unset and is not applied to the axis.
     */
    private double minAxis,maxAxis;
    @Override
    protected void init(Context context) {
        super.init(context);
        LayoutInflater.from(context).inflate(R.layout.altitude_line_chart_view, this);
        chart = (LineChart) findViewById(R.id.altitudeChart);
        // Applies the map panel background, then stacks children vertically.
        setBackgroundResource(R.drawable.bottom_menu_container_bg);
        setOrientation(LinearLayout.VERTICAL);
    }

    public void setLushuPoints(double totalDistance, LatLng line, PointLocator locator, OnChartValueSelectedListener onChartValueSelectedListener) {
        // The range end is read as the minimum and the range start as the maximum; both are
        // rounded below.
        minAxis = locator.getRangeEnd();
        maxAxis = locator.getRangeStart();
        setXData(totalDistance, 1);

        // Truncates toward zero and steps down to a multiple of 5, so 123.7 becomes 115. The
        // maximum is then turned into a span rounded to 15 and added back, as in
        // RouteAltitudeChartView.
        minAxis = ((int) minAxis - 5) / 5 * 5;
        maxAxis = ((int) (maxAxis - minAxis) + 15) / 15 * 15;
        maxAxis += minAxis;

        chart.setOnChartValueSelectedListener(onChartValueSelectedListener);

        // Must run after the bounds above are set, because the override reads minAxis and maxAxis.
        disableInteraction();

        // The index of the route point nearest to line is where the profile splits into the cut
        // and go sets.
        setChartData(locator.findNearestIndex(line),locator.getDistances(), locator.getPoints());
    }

    @Override
    public void disableInteraction() {
        // Runs the base setup first, then turns touch, drag and highlighting back on, so
        // selections still reach the listener.
        super.disableInteraction();
        chart.setHighlightPerDragEnabled(true);
        chart.setHighlightPerTapEnabled(true);
        chart.setTouchEnabled(true);
        chart.setDragEnabled(true);

        YAxis yAxis = chart.getAxisLeft();
        if (minAxis != 0) {
            yAxis.setAxisMinimum((float) minAxis);
        }
        if (maxAxis != 0) {
            yAxis.setAxisMaximum((float) maxAxis);
        }
        yAxis.setTextColor(getResources().getColor(R.color.history_chart_blue_color));
        yAxis.setDrawGridLines(true);
        yAxis.setDrawZeroLine(false);
        yAxis.setDrawAxisLine(true);
        yAxis.setDrawLabels(true);
        yAxis.setLabelCount(4, true);
        yAxis.enableGridDashedLine(10f, 10f, 0);
        yAxis.setGridColor(resolveColor(getGridColorRes()));
        yAxis.setValueFormatter(xValueFormatter);
        YAxis y1Axis = chart.getAxisRight();
        // The right axis is turned off because both sets depend on the left axis.
        y1Axis.setEnabled(false);

        XAxis xAxis = chart.getXAxis();
        xAxis.setDrawGridLines(false);
        xAxis.setLabelCount(6, true);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
    }

    public void setChartData(int splitIndex, List<Double> distances, List<ILushuPoint> tailPoint) {

        // Invalid or mismatched input returns without changing the chart.
        if (tailPoint == null || tailPoint.size() == 0 || distances == null || tailPoint.size() != distances.size() ) {
            return;
        }

        double lastDistance = distances.get(distances.size() - 1);
        if (lastDistance == 0) {
            return;
        }

        ArrayList<Entry> cutLineValues = new ArrayList<Entry>();
        ArrayList<Entry> goLineValues = new ArrayList<Entry>();

        // Same distance-to-xRange scaling as the speed chart: the last distance maps to xRange.
        double ratio = xRange / lastDistance;
        int i = 0;

        // The loop is skipped entirely when splitIndex is 0. Otherwise it runs up to and including
        // splitIndex, so the split point is in both sets and the two lines join.
        while (splitIndex != 0 && i <= splitIndex) {
            ILushuPoint point = tailPoint.get(i);
            // 海拔等于坐标最大值时取一位小数
            if (point.getAltitude() == maxAxis) {
                BigDecimal b = new BigDecimal(maxAxis).setScale(1, BigDecimal.ROUND_HALF_UP);
                // The point is attached as the entry's data, so a selection listener can get the
                // route point from the selected Entry.
                cutLineValues.add(new Entry((float) (distances.get(i) * ratio), b.floatValue(), point));
            } else {
                // Any other altitude is truncated toward zero, so 123.9 plots as 123.
                int altitudeData = (int) point.getAltitude();
                cutLineValues.add(new Entry((float) (distances.get(i) * ratio), altitudeData, point));
            }

            i++;
        }
        // Starts at splitIndex, the same index the cut loop ended on.
        for (i = splitIndex; i < tailPoint.size(); i++) {
            ILushuPoint point = tailPoint.get(i);
            // 海拔等于坐标最大值时取一位小数
            if (point.getAltitude() == maxAxis) {
                BigDecimal b = new BigDecimal(maxAxis).setScale(1, BigDecimal.ROUND_HALF_UP);
                goLineValues.add(new Entry((float) (distances.get(i) * ratio), b.floatValue(), point));
            } else {
                int altitudeData = (int) point.getAltitude();
                goLineValues.add(new Entry((float) (distances.get(i) * ratio), altitudeData, point));
            }
        }
        // The X formatter is set before the data sets are built.
        setXAxisFormatter();

        LineDataSet cutLineDataSet = new LineDataSet(cutLineValues, getResources().getString(R.string.workout_chart_axis_altitude));
        LineDataSet goLineDataSet = new LineDataSet(goLineValues, getResources().getString(R.string.workout_chart_axis_altitude));

        cutLineDataSet.setColor(App.getInstance().getResources().getColor(R.color.history_chart_blue_color));
        cutLineDataSet.setDrawCircles(false);
        cutLineDataSet.setDrawValues(false);
        cutLineDataSet.setLineWidth(1f);
        cutLineDataSet.setDrawFilled(true);
        cutLineDataSet.setFillFormatter(new IFillFormatter() {
            @Override
            public float getFillLinePosition(ILineDataSet dataSet, LineDataProvider dataProvider) {
                // The fill reaches down to the chart's lowest Y value, so the shading meets the
                // bottom of the axis even when that bottom is not zero.
                return dataProvider.getYChartMin();
            }
        });
        // Below API 18 a flat blue fill with alpha 65 replaces the gradient drawable.
        if (Build.VERSION.SDK_INT < 18) {
            cutLineDataSet.setFillColor(App.getInstance().getResources().getColor(R.color.history_chart_blue_color));
            cutLineDataSet.setFillAlpha(65);
        } else {
            cutLineDataSet.setFillDrawable(ContextCompat.getDrawable(App.getInstance(), R.drawable.fade_blue));
        }

        cutLineDataSet.setHighLightColor(App.getInstance().getResources().getColor(R.color.history_chart_red_color));
        cutLineDataSet.setAxisDependency(YAxis.AxisDependency.LEFT);

        //  all below is used to go
        goLineDataSet.setColor(App.getInstance().getResources().getColor(R.color.history_chart_blue_color));
        goLineDataSet.setDrawCircles(false);
        goLineDataSet.setDrawValues(false);
        goLineDataSet.setLineWidth(1f);
        // Only the cut set is shaded, which visually separates the two parts of the route at the
        // split point.
        goLineDataSet.setDrawFilled(false);
        goLineDataSet.setHighLightColor(App.getInstance().getResources().getColor(R.color.history_chart_red_color));
        goLineDataSet.setAxisDependency(YAxis.AxisDependency.LEFT);

        // The cut set is passed first and the go set second.
        showData(cutLineDataSet, goLineDataSet);
    }
}
