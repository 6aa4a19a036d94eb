/*
 * Adds single-series plotting to BaseLineChartView: a subclass maps each point to a Y value
 * through getPointValue and supplies colours, fill and label through the other abstract hooks.
 * configureAxes styles both axes, adds one dashed limit line and stores the axes for getXAxis and
 * getYAxis. plotSeries scales the given distances so the last one lands at xRange, builds a filled
 * LineDataSet and hands it to showData. fillZeroGaps is an optional pre-pass that replaces runs of
 * zero values lying between non-zero points with integer steps, writing them back through
 * withPointValue.
 */
package im.xingzhe.chart.line;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.ColorInt;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineDataSet;

import im.xingzhe.R;

import java.util.ArrayList;
import java.util.List;

/**
 * @param <T> target series serialize model class
 */
public abstract class BaseSingleLineChartView<T> extends BaseLineChartView<T> {
    /**
     * Both stay null until configureAxes runs, so the getters below return null before then.
     */
    private XAxis xAxis;
    private YAxis yAxis;

    public BaseSingleLineChartView(Context context) {
        super(context);
    }

    public BaseSingleLineChartView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseSingleLineChartView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public BaseSingleLineChartView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public YAxis getYAxis() {
        return yAxis;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    /**
     * Colour for the Y-axis labels.
     */
    @ColorInt
    abstract protected int getTextColor();

    /**
     * Colour resource for the X-axis labels; subclasses may override it.
     */
    protected int getAxisLabelColorRes() {
        return R.color.grey_999999;
    }

    @ColorInt
    abstract protected int getLimitLineColor();

    /**
     * 配置底部横向X/Y轴风格
     * @param minValue Y轴最小值，可以为空
     * @param maxValue Y轴最大值，可以为空
     * @param limitValue 至少配置一个限制线
     */
    public void configureAxes(Float minValue, Float maxValue, float limitValue) {
        // Null minValue or maxValue leaves that end of the Y axis automatic. The limit line
        // replaces the one of an earlier call.
        disableInteraction();

        yAxis = chart.getAxisLeft();
        if (minValue != null) {
            yAxis.setAxisMinimum(minValue);
        }

        if (maxValue != null) {
            yAxis.setAxisMaximum(maxValue);
        }

        yAxis.setTextColor(getTextColor());
        // 不显示轴线
        yAxis.setDrawAxisLine(false);
        yAxis.setDrawGridLines(true);// 显示格子线
        yAxis.setDrawZeroLine(false);// 不显示0线

        // The same 10-on, 10-off dash pattern with zero phase is used for the Y grid and the limit
        // line.
        float dashWidth = 10f;
        float space = 10f;
        yAxis.enableGridDashedLine(dashWidth, space, 0f);
        yAxis.setGridColor(resolveColor(getGridColorRes()));

        // With force set to true the axis shows exactly five evenly spaced labels between its
        // minimum and maximum.
        yAxis.setLabelCount(5, true);// 显示5个刻度
        // 设置Y轴刻度显示值
        yAxis.setValueFormatter(xValueFormatter);

        YAxis rightYAxis = chart.getAxisRight();
        rightYAxis.setEnabled(false);// 右侧不显示Y轴

        LimitLine limitLine = new LimitLine(limitValue, "");// 平均值虚线
        limitLine.setLineWidth(0.6f);
        limitLine.setLineColor(getLimitLineColor());
        limitLine.enableDashedLine(dashWidth, space, 0f);
        yAxis.removeAllLimitLines();
        yAxis.addLimitLine(limitLine);
        // 虚线在背面
        yAxis.setDrawLimitLinesBehindData(true);

        xAxis = chart.getXAxis();
        xAxis.setDrawAxisLine(false);// 不显示轴线
        xAxis.setDrawGridLines(false);// 不显示格子线
        // Six forced labels, whose text comes from the formatter plotSeries installs through
        // setXAxisFormatter.
        xAxis.setLabelCount(6, true);// 显示6个刻度
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setTextColor(resolveColor(getAxisLabelColorRes()));
        xAxis.setTextSize(10f);
    }

    /**
     * 给子类抽象的接口
     */
    protected abstract float getPointValue(T t);

    @ColorInt
    protected abstract int getLineColor();

    /**
     * Flat fill colour for the path plotSeries takes below API 18.
     */
    @ColorInt
    protected abstract int getFillColor();

    /**
     * Fill drawable for the path plotSeries takes from API 18 on.
     */
    protected abstract Drawable getFillDrawable();

    @ColorInt
    protected abstract int getHighlightColor();

    protected abstract String getLabel();

    /**
     * Returns the point fillZeroGaps stores at a filled index, carrying the given value; an
     * implementation may change and return the same object.
     */
    protected abstract T withPointValue(T t, double value);

    /**
     * Synchronized on this view, so concurrent calls build and apply their data sets one at a
     * time. Returns without plotting when either list is null or empty or their sizes differ.
     */
    protected synchronized void plotSeries(List<Double> distances, List<? extends T> points, boolean highlightable) {
        if (distances == null || distances.size() == 0 || points == null || points.size() == 0 || points.size() != distances.size()) {
            return;
        }
        // The last distance is taken as the full span; a zero span returns early, since it would
        // make the ratio below infinite.
        double dataRange = distances.get(distances.size() - 1);
        if (dataRange == 0) {
            return;
        }
        List<Entry> xAxisValues = new ArrayList<>();

        // Scales distances so the last one lands at xRange: distances 0, 500 and 1000 with xRange
        // 2000 give ratio 2 and X positions 0, 1000 and 2000. xRange stays 0 until setXData runs,
        // which would put every point at X 0.
        double ratio = xRange / dataRange;
        for (int i = 0; i < points.size(); i++) {
            float y = getPointValue(points.get(i));
            Entry entry;
            // When highlightable is true the source point is attached as the entry's data, so a
            // highlight can reach it.
            if (highlightable) {
                entry = new Entry((float) (distances.get(i) * ratio), y, points.get(i));
            } else {
                entry = new Entry((float) (distances.get(i) * ratio), y);
            }
            xAxisValues.add(entry);
        }
        // Reinstalled on every plot, so the X labels follow the current xDataType.
        setXAxisFormatter();
        LineDataSet dataSet = new LineDataSet(xAxisValues, getLabel());
        dataSet.setColor(getLineColor());
        dataSet.setDrawCircles(false);
        dataSet.setDrawValues(false);// 不显示每个值
        dataSet.setLineWidth(1f);
        dataSet.setDrawFilled(true);
        dataSet.setFillFormatter(fillFormatter);
        // Below API 18 a flat colour at alpha 65 of 255 fills the area; from API 18 the drawable
        // from getFillDrawable does.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            dataSet.setFillColor(getFillColor());
            dataSet.setFillAlpha(65);
        } else {
            dataSet.setFillDrawable(getFillDrawable());
        }
        dataSet.setHighLightColor(getHighlightColor());
        showData(dataSet);
    }

    /**
     * Works on a shallow copy of the list, and a null list yields an empty one. Leading zeros,
     * trailing zeros and any zero run without a non-zero value on both sides stay unchanged.
     */
    public List<T> fillZeroGaps(List<T> points) {
        List<T> filledPoints;
        if (points != null) {
            filledPoints = new ArrayList<T>(points);
        } else {
            filledPoints = new ArrayList<>();
        }
        // p1 holds the last non-zero value and index before a zero run, p2 the first non-zero
        // value and index after it; a value of 0 means not found yet.
        double p1PointValue = 0.0;
        double p2PointValue = 0.0;
        int p1idx = 0;
        int p2idx = 0;
        for (int i = 0; i < filledPoints.size(); i++) {
            // A zero followed by a non-zero point ends a run: that next point becomes p2, or p1
            // when no earlier anchor exists.
            if (getPointValue(filledPoints.get(i)) == 0.0f) {
                if ((i + 1) < filledPoints.size() && getPointValue(filledPoints.get(i + 1)) != 0.0f) {
                    if (p1PointValue > 0) {
                        p2PointValue = getPointValue(filledPoints.get(i + 1));
                        p2idx = i + 1;
                    } else {
                        p1PointValue = getPointValue(filledPoints.get(i + 1));
                        p1idx = i + 1;
                    }
                }
            } else {
                // Each non-zero point becomes the new left anchor.
                p1PointValue = getPointValue(filledPoints.get(i));
                p1idx = i;
                continue;
            }
            if (p1PointValue > 0 && p2PointValue > 0) {
                // Integer step per index, at least 1. Values 100, 0, 0, 130 give step 30/3 = 10
                // and fill 110 and 120; values 100, 0, 0, 111 give step 11/3 = 3 and fill 103 and
                // 106.
                int avg = (int) (Math.abs(p2PointValue - p1PointValue) / (p2idx - p1idx));
                if (avg == 0) {
                    avg = 1;
                }
                // Walks from p1 toward p2, writing each gap index through withPointValue with the
                // running value cut to int.
                while (++p1idx < p2idx) {
                    if (p1PointValue > p2PointValue) {
                        p1PointValue = p1PointValue - avg;
                    } else {
                        p1PointValue = p1PointValue + avg;
                    }
                    filledPoints.set(p1idx, withPointValue(filledPoints.get(p1idx), (int) p1PointValue));
                }
                // p2 becomes the left anchor for the next run and is then cleared to not found.
                p1PointValue = p2PointValue;
                p2PointValue = 0;
                p1idx = p2idx;
                p2idx = 0;
            }
        }
        return filledPoints;
    }

    @Override
    protected int getGridColorRes() {
        return R.color.grey_ffebebeb;
    }
}
