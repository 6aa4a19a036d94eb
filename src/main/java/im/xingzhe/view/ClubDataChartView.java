/*
 * Draws club statistics as a styled line chart with one or two color-cycled series. init sets up
 * the legend, the axes, the marker and a custom left axis with its renderer while the chart is
 * built. setTitle places a heading in the description slot. setChartType must be called before
 * setChartData, because the type decides whether the Y axis is inverted and how the fill is drawn.
 * setChartData turns each raw series into a data set through createDataSet, highlights the last
 * point of each set and swaps in the new LineData; it clears the chart on a parse failure or when
 * no series is usable.
 */
package im.xingzhe.view;

import android.content.Context;
import android.graphics.Paint;
import android.support.annotation.ColorInt;
import android.support.annotation.ColorRes;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.utils.Utils;

import im.xingzhe.R;
import im.xingzhe.model.json.club.ClubStatistic;
import im.xingzhe.util.DensityUtil2;
import im.xingzhe.util.club.ChartMaxFillFormatter;
import im.xingzhe.util.club.ChartType;
import im.xingzhe.util.club.ClubChartMarker;
import im.xingzhe.util.club.ClubUtils;
import im.xingzhe.util.club.ClubYAxis;
import im.xingzhe.util.club.ClubYAxisRenderer;
import im.xingzhe.util.club.DayAxisValueFormatter;
import im.xingzhe.util.club.IntAxisFormatter;
import im.xingzhe.util.club.IntValueFormatter;
import im.xingzhe.util.club.MonthAxisFormatter;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

public class ClubDataChartView extends LineChart {

    /**
     * 图形类型，会涉及y坐标轴格式化
     */
    private ChartType chartType;

    /**
     * 图形颜色
     */
    @ColorRes
    private final int[] chartColors = new int[] {
            R.color.club_data_statistic_value_first,
            R.color.club_data_statistic_value_second,
    };

    public ClubDataChartView(Context context) {
        super(context);
    }

    public ClubDataChartView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public ClubDataChartView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void init() {
        super.init();

        Context context = getContext();
        int axisColor = ContextCompat.getColor(context, R.color.club_data_statistic_x_axis);
        int axisValueColor = ContextCompat.getColor(context, R.color.club_data_statistic_x_axis_value);
        int legendColor = ContextCompat.getColor(context, R.color.club_data_statistic_legend);

        // Legend
        Legend legend = getLegend();
        legend.setForm(Legend.LegendForm.CIRCLE);
        legend.setVerticalAlignment(Legend.LegendVerticalAlignment.TOP);
        legend.setHorizontalAlignment(Legend.LegendHorizontalAlignment.RIGHT);
        legend.setOrientation(Legend.LegendOrientation.HORIZONTAL);
        legend.setTextColor(legendColor);
        legend.setTextSize(10);
        legend.setDrawInside(true);

        // XAxis
        XAxis xAxis = getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setTextColor(axisValueColor);
        xAxis.setAxisLineColor(axisColor);
        xAxis.setGridColor(axisColor);
        xAxis.setLabelCount(8, true);
        xAxis.setTextSize(10);
        xAxis.setAvoidFirstLastClipping(true);

        // Y轴
        mAxisLeft = new ClubYAxis(YAxis.AxisDependency.LEFT);
        YAxis yAxis = getAxisLeft();
        yAxis.setTextColor(axisValueColor);
        yAxis.setAxisLineColor(axisColor);
        yAxis.setGridColor(axisColor);
        yAxis.setTextSize(10);
        yAxis.setValueFormatter(new IntAxisFormatter());
        yAxis.setMinWidth(30);

        // right axis
        getAxisRight().setEnabled(false);

        // Marker
        setMarker(new ClubChartMarker(this));

        // The renderer is built last, from the already styled custom axis and the left
        // transformer, so it holds the replaced axis object and not the stock one.
        setRendererLeftYAxis(new ClubYAxisRenderer(getViewPortHandler(), yAxis, getTransformer(YAxis.AxisDependency.LEFT)));
    }

    /**
     * Turns off pinch and double-tap zoom once inflation has finished, so the chart stays at its
     * fitted scale.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        setScaleEnabled(false);
        setDoubleTapToZoomEnabled(false);
    }

    /**
     * Shows the title through the chart's description and creates one if none exists. The
     * description paint is set to 14 dp only to measure the text height. The text is then anchored
     * left at the left axis x offset and placed height + 5 from the top, and the extra top offset
     * of 30 keeps the plot clear of it.
     */
    public void setTitle(String title) {
        Description description = getDescription();
        if (description == null) {
            description = new Description();
            setDescription(description);
        }
        Paint paint = getPaint(PAINT_DESCRIPTION);
        paint.setTextSize(DensityUtil2.dpToPx(getContext(), 14));
        int height = Utils.calcTextHeight(paint, title);

        description.setText(title);
        description.setTextAlign(Paint.Align.LEFT);
        description.setTextColor(ContextCompat.getColor(getContext(), R.color.club_data_statistic_title));
        description.setTextSize(14);
        description.setPosition(getAxisLeft().getXOffset(), height + 5);

        // 为描述文本留出顶部空间
        setExtraTopOffset(30);
    }

    /**
     * Accepts one or more series; a null or empty array leaves the current chart untouched. Fill
     * and legend depend on the array length, null items included: two items with the first null
     * give one unfilled series with a legend. Null items and series whose times or values convert
     * to empty arrays are skipped, but the color is still chosen by array position, so the item in
     * slot 1 always gets the second color.
     */
    public void setChartData(ClubStatistic.ClubChartData ... datas) {
        if (datas == null || datas.length == 0) {
            return;
        }

        List<ILineDataSet> dataSets = new ArrayList<>();
        boolean drawFilled = datas.length == 1;
        boolean enableLegend = datas.length > 1;

        Context context = getContext();
        // For the two ranking types the left axis is later inverted and ChartMaxFillFormatter sets
        // the fill line; any other type, or a null type, keeps the default fill.
        boolean inverseY = chartType == ChartType.LOCAL_RANKING || chartType == ChartType.NATIONWIDE_RANKING;

        // Both are overwritten by every usable series, so the X label count and the X formatter
        // follow the last series added.
        float[] x = null;
        String timeType = "";
        // One highlight per added data set, in the same order as the data sets.
        List<Highlight> highlights = new ArrayList<>();
        float yMax = 0;

        for (int i = 0; i < datas.length; i++) {
            if (datas[i] == null) {
                continue;
            }

            ClubStatistic.ClubChartData data = datas[i];

            int color = ContextCompat.getColor(context, chartColors[i % chartColors.length]);

            try {

                // A ParseException while converting the times ends the whole call with a cleared
                // chart and drops any series already built in this call.
                timeType = data.getTimeType();

                // X轴
                float[] seriesX = ClubUtils.toChartValues(data.getTime(), timeType);

                // Y轴
                float[] y = ClubUtils.toFloatArray(data.getValue());

                if (seriesX == null || y == null || seriesX.length == 0 || y.length == 0) {
                    continue;
                }
                x = seriesX;

                // 数据集
                LineDataSet dataSet = createDataSet(data.getTitle(), x, y, color, drawFilled);
                // 填充线
                dataSet.setFillFormatter(inverseY ? new ChartMaxFillFormatter() : null);

                yMax = Math.max(dataSet.getYMax(), yMax);
                dataSets.add(dataSet);

                // Marks the newest point of each set. The data set index is dataSets.size() - 1
                // rather than i, so skipped slots do not shift it: with slot 0 null and slot 1
                // valid, the highlight gets data set index 0.
                Entry entry = dataSet.getEntryForIndex(dataSet.getEntryCount() - 1);
                highlights.add(new Highlight(entry.getX(), entry.getY(), dataSets.size() - 1));

            } catch (ParseException e) {
                clear();
                return;
            }
        }

        // Reached when every item was null or converted to nothing; the chart is cleared instead
        // of keeping stale data.
        if (dataSets == null || dataSets.isEmpty()) {
            clear();
            return;
        }

        highlightValues(highlights.toArray(new Highlight[0]));

        XAxis xAxis = getXAxis();
        // Forces one label per point of the last series, with a floor of 3: 2 points give 3 labels
        // and 12 points give 12.
        xAxis.setLabelCount(Math.max(3, x.length), true);
        xAxis.setCenterAxisLabels(false);
        // Time types other than day and month keep whatever X formatter was set before.
        switch (timeType) {
            case "day":
                xAxis.setValueFormatter(new DayAxisValueFormatter());
                break;
            case "month":
                xAxis.setValueFormatter(new MonthAxisFormatter());
                break;
        }

        getAxisLeft().setInverted(inverseY);

        Legend legend = getLegend();
        legend.setEnabled(enableLegend);

        LineData chartData = new LineData(dataSets);
        setData(chartData);
        invalidate();
    }

    /**
     * Pairs x[i] with y[i] for every x. Extra y values are dropped, and missing ones leave the
     * entry at Entry's default y. Each entry also keeps its raw x as its data object. The set is
     * drawn as a thick cubic line with hollow circles, no value labels and no highlight crosshair.
     * The fill uses alpha 85 of 255 and is drawn only when drawFilled is true.
     */
    private static LineDataSet createDataSet(String title, float[] x, float[] y, @ColorInt int color, boolean drawFilled) throws ParseException, NumberFormatException {
        List<Entry> entries = new ArrayList<>();

        for (int i = 0; i < x.length; i++) {
            Entry entry = new Entry();
            entry.setX(x[i]);
            entry.setData(x[i]); // 保存原始值
            if (i < y.length) {
                entry.setY(y[i]);
            }
            entries.add(entry);
        }

        LineDataSet dataSet = new LineDataSet(entries, title);
        dataSet.setCircleColor(color);
        dataSet.setCircleRadius(4);
        dataSet.setCircleHoleRadius(2);
        dataSet.setColor(color);
        dataSet.setDrawValues(false);
        dataSet.setLineWidth(3);
        dataSet.setDrawFilled(drawFilled);
        dataSet.setFillColor(color);
        dataSet.setFillAlpha(85); // 0 - 255
        dataSet.setMode(LineDataSet.Mode.CUBIC_BEZIER);
        dataSet.setDrawValues(false);
        dataSet.setDrawHighlightIndicators(false);
        dataSet.setValueFormatter(new IntValueFormatter());
        dataSet.setAxisDependency(YAxis.AxisDependency.LEFT);

        return dataSet;
    }

    public ChartType getChartType() {
        return chartType;
    }

    public void setChartType(ChartType chartType) {
        this.chartType = chartType;
    }
}
