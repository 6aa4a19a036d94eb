/*
 * Draws a workout's altitude and speed on one chart. Altitude is a filled area on the left axis,
 * and speed is a line on the right axis in km/h, scaled from m/s by 3.6. setPointData writes the
 * maximum altitude and maximum speed headers, then configureDualAxes sizes both axes from the
 * extremes. buildEntries then maps each point's distance onto xRange and passes both entry lists
 * to setDataSets, which styles them and calls showData.
 */
package im.xingzhe.chart.line;

import android.content.Context;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineDataSet;

import im.xingzhe.R;
import im.xingzhe.model.database.ITrackPoint;
import im.xingzhe.view.FontTextView;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class SpeedAltitudeChartView extends BaseLineChartView<ITrackPoint> {
    protected FontTextView maxAltitudeText;
    protected FontTextView maxSpeedText;

    public SpeedAltitudeChartView(Context context) {
        super(context);
    }

    public SpeedAltitudeChartView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public SpeedAltitudeChartView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public SpeedAltitudeChartView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void init(Context context) {
        super.init(context);

        LayoutInflater.from(context).inflate(getLayoutRes(), this);
        // Orientation is set after the layout is inflated.
        setOrientation(LinearLayout.VERTICAL);

        chart = (LineChart) findViewById(R.id.altitudeChart);
        maxAltitudeText = (FontTextView) findViewById(R.id.maxAltitudeView);
        maxSpeedText = (FontTextView) findViewById(R.id.maxSpeedView);
    }

    /**
     * Shows two decimals, for example 33.333 km/h becomes "33.33". The field is only read in
     * setPointData, after construction has finished.
     */
    private DecimalFormat speedFormat = new DecimalFormat("0.00");

    public void setPointData(double maxAltitude, double minAltitude, double maxSpeed, double avgSpeed, double totalDistance, int xDataType, List<ITrackPoint> points, List<Double> distances) {
        setXData(totalDistance, xDataType);

        String s = String.valueOf(maxAltitude);
        // The altitude is truncated, not rounded, to at most two decimals: "123.4567" becomes
        // "123.45", while "123.4" is left as is because ".4" is only two characters.
        if (s.contains(".") && s.substring(s.indexOf(".")).length() > 3) {
            s = s.substring(0, s.indexOf(".") + 3);
        }
        maxAltitudeText.setText(s);
        s = speedFormat.format(maxSpeed * 3.6);
        maxSpeedText.setText(s);

        // The arguments are passed maximum altitude first, then minimum, with both speeds
        // converted to km/h.
        configureDualAxes((float)maxAltitude, (float)minAltitude, (float)(maxSpeed * 3.6), (float)(avgSpeed * 3.6));

        // Entries are built only after both axes are configured.
        buildEntries(distances, points);
    }

    private void configureDualAxes(float maxAltitude, float minAltitude, float maxSpeed, float avgSpeed) {
        float minY;
        float maxY;
        // Below 50 the top is sized as if the maximum were 50, which keeps a minimum span. With a
        // minimum of 12 and a maximum of 30, minY is (12 - 5) / 5 * 5 = 5 and maxY is (45 + 15) /
        // 15 * 15 + 5 = 65. Integer division truncates before the value is stored as a float.
        if (maxAltitude < 50) {
            minY = ((int) minAltitude - 5) / 5 * 5;
            maxY = (((int) (50 - minY) + 15) / 15 * 15 + minY);
        } else {
            minY = ((int) minAltitude - 5) / 5 * 5;
            maxY = (((int) (maxAltitude - minY) + 15) / 15 * 15 + minY);
        }

        YAxis yAxis = chart.getAxisLeft();
        // Adds 5% of the span as padding above and below: a range of 5 to 65 becomes 2 to 68.
        float offset = (maxY - minY) * 0.05f;
        yAxis.setAxisMaximum(maxY + offset);
        yAxis.setAxisMinimum(minY - offset);
        yAxis.setDrawAxisLine(false);
        yAxis.setDrawGridLines(true);
        yAxis.setDrawZeroLine(false);
        yAxis.setTextColor(resolveColor(R.color.grey_999999));
        yAxis.enableGridDashedLine(10f, 10f, 0);
        yAxis.setGridColor(resolveColor(getGridColorRes()));
        yAxis.setLabelCount(5, true);
        yAxis.setValueFormatter(xValueFormatter);


        YAxis y1Axis = chart.getAxisRight();
        // The speed axis runs from 0 to 110% of the maximum speed, so the fastest point sits below
        // the top edge.
        y1Axis.setAxisMaximum(maxSpeed * 1.10f);
        y1Axis.setAxisMinimum(0);
        y1Axis.setTextColor(resolveColor(R.color.history_chart_blue_color));
        y1Axis.setDrawAxisLine(false);
        y1Axis.setDrawGridLines(false);
        y1Axis.setDrawZeroLine(false);
        y1Axis.setLabelCount(5, true);
        y1Axis.setValueFormatter(xValueFormatter);

        // Old limit lines are cleared first, so repeated setPointData calls do not stack average
        // lines.
        y1Axis.removeAllLimitLines();
        LimitLine ll = new LimitLine(avgSpeed, "");
        ll.setLineWidth(0.6f);
        ll.setLineColor(resolveColor(R.color.history_chart_dash_line));
        ll.enableDashedLine(10f, 10f, 0);
        y1Axis.addLimitLine(ll);
        y1Axis.setDrawLimitLinesBehindData(true);

        XAxis xAxis = chart.getXAxis();
        xAxis.setDrawAxisLine(false);
        xAxis.setDrawGridLines(false);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setAvoidFirstLastClipping(true);
        xAxis.setLabelCount(7, true);
        xAxis.setTextColor(resolveColor(getTextColorRes()));
        xAxis.setTextSize(10f);

        // Called last, after all three axes are set up.
        disableInteraction();
    }

    /**
     * Synchronized on this view, the same monitor as setDataSets; the nested call from here
     * re-enters the lock.
     */
    private synchronized void buildEntries(List<Double> distances, List<ITrackPoint> tailPoint) {
        // Null, empty or length-mismatched input returns without touching the chart, so the
        // previous data stays on screen.
        if (tailPoint == null || tailPoint.size() == 0 || distances == null || tailPoint.size() != distances.size() ) {
            return;
        }

        double lastDistance = distances.get(distances.size() - 1);
        // The last distance is the divisor for the ratio below, so a zero total is rejected.
        if (lastDistance == 0) {
            return;
        }

        ArrayList<Entry> altitudeLineValues = new ArrayList<Entry>();
        ArrayList<Entry> speedLineValues = new ArrayList<Entry>();

        // Maps distance onto 0 to xRange. For example, with an xRange of 100 and a last distance
        // of 25000, the ratio is 0.004, so a point at 12500 lands at x 50.
        double ratio = xRange / lastDistance;

        for (int i = 0; i < tailPoint.size(); i++) {
            // Altitude is truncated toward zero, so 45.9 plots as 45.
            int altitudeData = (int) tailPoint.get(i).getAltitude();
            altitudeLineValues.add(new Entry((float) (distances.get(i) * ratio), altitudeData));

            double speedData = tailPoint.get(i).getSpeed() * 3.6;
            // Speed is rounded half-up to one decimal after conversion, so 4.2 m/s gives 15.12 and
            // plots as 15.1.
            BigDecimal b = new BigDecimal(speedData).setScale(1, BigDecimal.ROUND_HALF_UP);
            speedLineValues.add(new Entry((float) (distances.get(i) * ratio), b.floatValue()));
        }
        setXAxisFormatter();
        setDataSets(altitudeLineValues, speedLineValues);
    }

    public synchronized void setDataSets(ArrayList<Entry> altitudeLineValues, ArrayList<Entry> speedLineValues) {
        // Returns without drawing when there is no context.
        if (context == null) {
            return;
        }
        LineDataSet altitudeDataSet = new LineDataSet(altitudeLineValues, getString(R.string.workout_chart_axis_altitude));

        // A transparent line colour leaves only the altitude fill visible.
        altitudeDataSet.setColor(resolveColor(R.color.Transparant));
        altitudeDataSet.setDrawCircles(false);
        altitudeDataSet.setDrawValues(false);
        altitudeDataSet.setLineWidth(1f);
        altitudeDataSet.setDrawFilled(true);
        altitudeDataSet.setFillFormatter(fillFormatter);
        // Below API 18 a flat grey fill with alpha 65 of 255 is used instead of the gradient
        // drawable.
        if (Build.VERSION.SDK_INT < 18) {
            altitudeDataSet.setFillColor(resolveColor(R.color.history_chart_grey_color));
            altitudeDataSet.setFillAlpha(65);
        } else {
            altitudeDataSet.setFillDrawable(ContextCompat.getDrawable(context, R.drawable.fade_speed));
        }
        altitudeDataSet.setHighLightColor(resolveColor(R.color.history_chart_grey_color));
        // The LEFT and RIGHT dependencies bind each set to the axis that configureDualAxes scaled
        // for it.
        altitudeDataSet.setAxisDependency(YAxis.AxisDependency.LEFT);

        LineDataSet speedeDataSet = new LineDataSet(speedLineValues, getString(R.string.workout_chart_axis_speed));
        speedeDataSet.setColor(resolveColor(R.color.history_chart_blue_color));
        speedeDataSet.setDrawCircles(false);
        speedeDataSet.setDrawValues(false);
        speedeDataSet.setLineWidth(2f);
        speedeDataSet.setHighLightColor(resolveColor(R.color.history_chart_blue_color));
        speedeDataSet.setAxisDependency(YAxis.AxisDependency.RIGHT);


        // Altitude is passed first and speed second.
        showData(altitudeDataSet, speedeDataSet);
    }

    @Override
    protected int getGridColorRes() {
        // Used by configureDualAxes for the left axis grid lines.
        return R.color.grey_ffebebeb;
    }

    protected int getLayoutRes() {
        return R.layout.speed_altitude_layout;
    }

    protected int getTextColorRes() {
        return R.color.grey_999999;
    }
}
