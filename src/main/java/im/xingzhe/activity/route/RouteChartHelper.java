/*
 * Draws a route's elevation profile on an MPAndroidChart LineChart, with distance on the x axis
 * and altitude on the y axis, and lays each slope over it as a thicker line between two dashed
 * vertical boundaries. setData builds the filled main data set from sampled points. setSlopes or
 * setSlopesAnimated then rebuild the chart data with a boundary pair and a line for each slope, so
 * setData must come first. Touch handling turns long-press drags into highlight callbacks, through
 * a delayed runnable and a lookup on each move. When scrolling is on, tapping a slope zooms to it,
 * and zooming runs as an animated viewport job whose target scale goes to the scale listener.
 */
package im.xingzhe.activity.route;

import android.content.Context;
import android.graphics.Color;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.formatter.IFillFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.dataprovider.LineDataProvider;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.MPPointD;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.ViewPortHandler;

import im.xingzhe.R;
import im.xingzhe.util.DensityUtil2;
import im.xingzhe.model.database.LushuPoint;
import im.xingzhe.model.database.RouteSlope;
import im.xingzhe.util.BikeLogger;
import im.xingzhe.util.chart.ChartGestureAdapter;
import im.xingzhe.util.chart.MarkerChartRenderer;
import im.xingzhe.util.chart.MarkerEntry;
import im.xingzhe.util.chart.MarkerLineDataSet;
import im.xingzhe.util.ui.ZoomAnimJob;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Helper class for route chart.
 */
public class RouteChartHelper {

    private LineChart chart;
    private LineDataSet mainDataSet;
    private List<RouteSlope> slopes;
    /**
     * Indexed like slopes: entry i is the line for slope i, so a tap found in slopeRects at i maps
     * straight to focusSlopeAnimated(i). Both lists are rebuilt on every buildChartData call.
     */
    private List<IDataSet> slopeDataSets;
    /**
     * Bounds of each slope in chart values (distance, altitude). Each is widened vertically by 5%
     * of the y range, so taps a little above or below the line still hit.
     */
    private List<RectF> slopeRects;
    private int labelCount;
    private PointSelectListener pointListener;
    private ChartHighlightListener selectListener;
    private ChartScaleListener scaleListener;
    private SlopeSelectListener slopeListener;
    private List<LushuPoint> points;
    /**
     * Holds the distances list passed to setData, the x value of each point; zoom targets and
     * centerOnData read x positions from here.
     */
    private List<Float> altitudes;
    /**
     * Main-looper handler, so delayed highlights run on the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Runs 50 ms after a long press and reports the chart point nearest the press. Scroll and
     * scale gestures remove it first, so a press that turns into panning reports nothing.
     */
    private ChartPositionRunnable pendingTap = new ChartPositionRunnable() {

        float[] values = new float[2];

        @Override
        public void run() {
            // The delayed run can fire before any data has been set.
            if (mainDataSet == null) {
                return;
            }
            values[0] = pointX;
            values[1] = pointY;
            Transformer transformer = chart.getTransformer(mainDataSet.getAxisDependency());
            // Converts the stored pixel position into chart values in place; only the x value is
            // used to find the nearest entry by distance.
            transformer.pixelsToValue(values);
            float dataX = values[0];
            int entryIndex = mainDataSet.getEntryIndex(dataX, Float.NaN, DataSet.Rounding.CLOSEST);
            if (entryIndex != -1) {
                Entry e = mainDataSet.getEntryForIndex(entryIndex);
                Object data = e.getData();
                // Only main-set entries carry a LushuPoint; any other entry is ignored.
                if (data == null || !(data instanceof LushuPoint)) {
                    return;
                }
                // 坐标为图表中点的坐标, 而非手指触摸位置
                values[0] = e.getX();
                // Y 0 only fills the array for the conversion; the listener receives pointY, the
                // raw touch y, together with the snapped pixel x.
                values[1] = 0;
                transformer.pointValuesToPixel(values);
                selectListener.onHighlightStart(values[0], pointY, (LushuPoint) data, e.getX());
            }
        }

    };
    /**
     * True from a detected long press until the next up or cancel; while it is set, moves are
     * reported as highlights and consumed.
     */
    private boolean longPressing;
    /**
     * Kept so endLongPress can restore x scaling to the constructor's choice.
     */
    private boolean scrollable;

    /**
     * Without a point listener, highlighting by tap or drag stays off. The listener can only be
     * given here because initChart reads it once.
     */
    public RouteChartHelper(LineChart chart, boolean scrollable, int labelCount) {
        this(chart, scrollable, labelCount, null);
    }

    public RouteChartHelper(LineChart chart, boolean scrollable, int labelCount, PointSelectListener listener) {
        this.chart = chart;
        this.labelCount = labelCount;
        this.pointListener = listener;
        initChart(scrollable);
    }

    public void setSelectListener(ChartHighlightListener listener) {
        this.selectListener = listener;
    }

    public void setScaleListener(ChartScaleListener listener) {
        this.scaleListener = listener;
    }

    public void setSlopeListener(SlopeSelectListener listener) {
        this.slopeListener = listener;
    }

    /**
     * 设置图形数据
     * @param points        采样的轨迹点
     * @param distances     对应轨迹点的距离
     */
    public void setData(List<LushuPoint> points, List<Float> distances) {
        // Replaces the chart data with the main set alone, so slope overlays vanish until
        // setSlopes runs again. Entry i pairs points[i] with distances[i], so distances needs at
        // least as many items as points.
        this.points = points;
        this.altitudes = distances;
        this.mainDataSet = createMainDataSet(points, distances);
    }

    /**
     * 设置坡度
     *
     * @param slopes 坡度
     */
    public void setSlopes(List<RouteSlope> slopes) {
        setSlopesAnimated(slopes, true);
    }

    /**
     * Needs setData to have run, because buildChartData reads the stored points and distances.
     * animate chooses whether each slope's last entry is a MarkerEntry carrying the slope level or
     * a plain Entry.
     */
    public void setSlopesAnimated(List<RouteSlope> slopes, boolean animate) {
        this.slopes = slopes;
        buildChartData(points, altitudes, slopes, animate);
    }

    /**
     * Configures axes, touch modes and listeners once. The labelCount field must be set before
     * this runs because the y axis reads it.
     */
    private void initChart(boolean scrollable) {
        Context context = chart.getContext();
        int gridColor = context.getResources().getColor(R.color.grey_999999);

        // y轴设置
        YAxis yAxisLeft = chart.getAxisLeft();
        yAxisLeft.setDrawGridLines(true);
        yAxisLeft.setDrawZeroLine(false);
        yAxisLeft.enableGridDashedLine(DensityUtil2.dp2px(context, 2), DensityUtil2.dp2px(context, 1), 0);
        // Forced label count, so the y axis shows exactly labelCount evenly spaced labels.
        yAxisLeft.setLabelCount(labelCount,true);
        yAxisLeft.setTextColor(gridColor);
        // x轴标签
        IAxisValueFormatter formatter = new IAxisValueFormatter() {

            private DecimalFormat decimalFormat = new DecimalFormat("0.0");

            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                // X values are distances in meters: 12345 gives "12km", 1500 gives "1.5km", and
                // 1000 or less gives whole meters such as "1000m".
                if (value > 10000) {
                    return (int)(value / 1000.0f) + "km";
                } else if (value > 1000) {
                    return decimalFormat.format(value / 1000.0f) + "km";
                }
                return (int) value + "m";
            }
        };

        yAxisLeft.setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                // Altitudes are shown rounded to whole numbers, e.g. 123.6 as "124".
                return String.valueOf(Math.round(value));
            }
        });

        chart.getAxisRight().setEnabled(false);
        // x轴设置
        XAxis xAxis = chart.getXAxis();
        xAxis.setDrawGridLines(false);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setValueFormatter(formatter);
        // 防止第一个x轴标签被截断
        xAxis.setAvoidFirstLastClipping(true);
        xAxis.setTextColor(gridColor);

        boolean hasLabelSelectedListener = pointListener != null;

        chart.getDescription().setEnabled(false);
        chart.setDrawGridBackground(false);
        // Tap and drag highlighting follow the point listener; touch is on if either that listener
        // or scrolling is wanted.
        chart.setHighlightPerDragEnabled(hasLabelSelectedListener);
        chart.setHighlightPerTapEnabled(hasLabelSelectedListener);
        chart.setTouchEnabled(hasLabelSelectedListener||scrollable);
        this.scrollable = scrollable;
        chart.setScaleXEnabled(scrollable);
        chart.setScaleYEnabled(false);

        chart.setDoubleTapToZoomEnabled(false);
        chart.setPinchZoom(false);

        chart.getLegend().setEnabled(false);
        // Hide chart marker/
        chart.setDrawMarkers(false);

        chart.setRenderer(new MarkerChartRenderer(chart, chart.getAnimator(), chart.getViewPortHandler()));

        chart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {

            @Override
            public void onValueSelected(Entry e, Highlight h) {
                // 这里是由lineChart中setHighlightPerDragEnabled(true | false)控制的, 是滑动显示数据标签还是点击显示数据标签
                Object data = e.getData();
                // Main-set entries carry a LushuPoint, slope entries a RouteSlope and boundary
                // entries a String, so only main-set selections reach the point listener.
                if (data == null) {
                    return;
                }
                if (data instanceof LushuPoint && pointListener != null) {
                    pointListener.onPointSelected((LushuPoint) data);
                }
            }

            @Override
            public void onNothingSelected() {
                //不属于线段不做处理
            }
        });

        if (scrollable) {
            chart.setOnChartGestureListener(new ChartGestureAdapter() {

                // Reused buffer holding the tap point and the pixels (0,0) and (1,1), all
                // converted in one call.
                float[] values = new float[6];

                // About 5 dp in pixels, turned into a y tolerance for slope taps.
                int touchSlop = DensityUtil2.dp2px(chart.getContext(), 5);

                @Override
                public void onChartSingleTapped(MotionEvent me) {
                    if (slopeRects == null || slopeDataSets == null) {
                        return;
                    }
                    values[0] = me.getX();
                    values[1] = me.getY();
                    values[2] = 0;
                    values[3] = 0;
                    values[4] = 1;
                    values[5] = 1;
                    Transformer transformer = chart.getTransformer(mainDataSet.getAxisDependency());
                    transformer.pixelsToValue(values);
                    float tappedX = values[0];
                    // The y value span of one pixel, times the slop in pixels, gives the vertical
                    // tolerance passed to getEntryIndex.
                    float touchYRange = (values[5] - values[3]) * touchSlop;
                    for (int i = 0; i < slopeRects.size(); i++) {
                        RectF slopeRect = slopeRects.get(i);
                        // Rects are tested in slope order and the first hit with a nearby entry
                        // wins, so where rects overlap the earlier slope is chosen.
                        if (slopeRect.contains(values[0], values[1])) {
                            // 确定是否点到数据
                            IDataSet slopeDataSet = slopeDataSets.get(i);
                            int entryIndex = slopeDataSet.getEntryIndex(tappedX, touchYRange, DataSet.Rounding.CLOSEST);
                            if (entryIndex != -1) {
                                focusSlopeAnimated(i, true);
                                return;
                            }
                        }
                    }
                }

                @Override
                public void onChartScale(MotionEvent me, float scaleX, float scaleY) {
                    super.onChartScale(me, scaleX, scaleY);
                    if (scaleListener != null) {
                        ViewPortHandler mViewPortHandler = chart.getViewPortHandler();
                        // The listener gets the total scale after this gesture step: the current
                        // viewport scale times the step factor. It is clamped below at 1, so
                        // zooming out past full view reports 1.
                        float scaX = mViewPortHandler.getScaleX() * scaleX;
                        float scaY = mViewPortHandler.getScaleY() * scaleY;
                        BikeLogger.logInfo("chartHelp", "scale X=" + scaX + ", scale Y=" + scaY);
                        if (scaX < 1) {
                            scaX = 1;
                        }
                        if (scaY < 1) {
                            scaY = 1;
                        }
                        scaleListener.onChartScaled(scaX, scaY);
                    }
                    // Scaling cancels a pending long-press highlight.
                    handler .removeCallbacks(pendingTap);
                }

                @Override
                public void onChartTranslate(MotionEvent me, float dX, float dY) {
                    super.onChartTranslate(me, dX, dY);
                    handler .removeCallbacks(pendingTap);
                }

                @Override
                public void onChartLongPressed(MotionEvent me) {
                    super.onChartLongPressed(me);
                }
            });

        }

        // 长按后拖动时逐点回调选中的位置
        chart.setOnTouchListener(new View.OnTouchListener() {

            // Detects long presses alongside the chart's own gesture handling; it sees every event
            // because onTouch feeds them all in.
            GestureDetector gestureDetector = new GestureDetector(chart.getContext(), new GestureDetector.SimpleOnGestureListener() {
                @Override
                public void onLongPress(MotionEvent e) {
                    super.onLongPress(e);
                    beginLongPress();
                    scheduleHighlight(e.getX(), e.getY());
                }
            });

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean onDrag = false;
                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        if (longPressing) {
                            endLongPress();
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (longPressing) {
                            onDrag = true;
                            notifyPointAt(event.getX(), event.getY());
                        }
                        break;
                }
                // Returning true on a long-press move consumes it, so the chart's own drag
                // handling never sees it. Other events return whatever the detector returns.
                return gestureDetector.onTouchEvent(event) || onDrag;
            }
        });
    }

    /**
     * Debounces highlights: each call drops any pending run and posts a new one 50 ms later.
     * Nothing is posted without a select listener.
     */
    private void scheduleHighlight(float pointX, float pointY) {
        if (selectListener != null) {
            handler.removeCallbacks(pendingTap);
            pendingTap.setPosition(pointX, pointY);
            handler.postDelayed(pendingTap, 50);
        }
    }

    /**
     * Does the same lookup as pendingTap but synchronously, and runs for every move during a long
     * press.
     */
    private void notifyPointAt(float pointX, float pointY) {
        if (selectListener == null || mainDataSet == null) {
            return;
        }
        float[] values = new float[]{pointX, pointY};
        Transformer transformer = chart.getTransformer(mainDataSet.getAxisDependency());
        transformer.pixelsToValue(values);
        float dataX = values[0];
        int entryIndex = mainDataSet.getEntryIndex(dataX, Float.NaN, DataSet.Rounding.CLOSEST);
        if (entryIndex != -1) {
            Entry e = mainDataSet.getEntryForIndex(entryIndex);
            Object data = e.getData();
            if (data == null || !(data instanceof LushuPoint)) {
                return;
            }
            // 坐标为图表中点的坐标, 而非手指触摸位置
            values[0] = e.getX();
            values[1] = 0;
            transformer.pointValuesToPixel(values);
            selectListener.onHighlightStart(values[0], pointY, (LushuPoint) data, e.getX());
        }
    }

    /**
     * Locks drag and x scaling and stops parents from intercepting, so the finger's moves go to
     * highlighting instead of panning.
     */
    private void beginLongPress() {
        chart.setDragEnabled(false);
        chart.setScaleXEnabled(false);
        chart.requestDisallowInterceptTouchEvent(true);
        longPressing = true;
    }

    /**
     * Drag is re-enabled unconditionally; x-scaling is restored to what initChart set.
     */
    private void endLongPress() {
        chart.setDragEnabled(true);
        chart.setScaleXEnabled(scrollable);
        chart.requestDisallowInterceptTouchEvent(true);
        longPressing = false;
        // Called on every up or cancel that ends a long press, even if no point was reported
        // during it.
        if (selectListener != null) {
            selectListener.onHighlightEnd();
        }
    }

    /**
     * Builds the filled altitude line and at once installs it as the chart's only data, clearing
     * highlights. Exceptions from setData are printed and swallowed.
     */
    private LineDataSet createMainDataSet(List<LushuPoint> points, List<Float> distances) {
        int fillColor = chart.getContext().getResources().getColor(R.color.route_chart_fill_color);
        LineDataSet mainDataSet = createPointDataSet(points, distances);
        mainDataSet.setColor(fillColor);
        mainDataSet.setDrawCircles(false);  // 不绘制点
        mainDataSet.setDrawValues(false);   // 不绘制数值文字
        mainDataSet.setLineWidth(0.2f);
        mainDataSet.setFillFormatter(new IFillFormatter() {
            @Override
            public float getFillLinePosition(ILineDataSet dataSet, LineDataProvider dataProvider) {
                // Fills down to the chart's y minimum, so the area reaches the bottom of the plot
                // rather than stopping at zero.
                return dataProvider.getYChartMin();
            }
        });
        mainDataSet.setHighLightColor(Color.RED);
        mainDataSet.setAxisDependency(YAxis.AxisDependency.LEFT);
        mainDataSet.setDrawFilled(true);
        mainDataSet.setFillColor(fillColor);
        LineData data = new LineData(mainDataSet);
        // Clears any highlight that would point into the old data.
        chart.highlightValues(null);
        try {
            chart.setData(data);
        } catch (Exception e) {
            e.printStackTrace();
        }
        chart.postInvalidate();
        return mainDataSet;
    }

    /**
     * Chart data runs in this order: the main set, then for each slope its start line, end line
     * and slope line. Null boundary lines are left out of the chart data only, so slopeRects and
     * slopeDataSets stay aligned with slopes.
     */
    private void buildChartData(List<LushuPoint> points, List<Float> distances, List<RouteSlope> slopes, boolean animate) {
        Context context = chart.getContext();
        List<IDataSet> dataSets = new ArrayList<>(slopes.size() + 1);
        if (mainDataSet == null) {
            mainDataSet = createMainDataSet(points, distances);
        }
        dataSets.add(mainDataSet);

        YAxis yAxis = chart.getAxisLeft();
        // Pins the axis minimum to the current chart minimum, so the boundary lines, which run
        // down to getYChartMin, end at the axis bottom.
        yAxis.setAxisMinimum(chart.getYChartMin());
        // mAxisRange comes from the data installed earlier. For example, a range of 200 m gives
        // deltaY of 10 m of tap padding above and below each slope.
        float range = yAxis.mAxisRange;
        float deltaY = range * 0.05f;
        int slopeSize = slopes.size();
        slopeRects = new ArrayList<>(slopeSize);
        slopeDataSets = new ArrayList<>(slopeSize);

        for (int i = 0; i < slopeSize; i++) {
            RouteSlope slope = slopes.get(i);
            // The sample end index is exclusive, so minus one gives the slope's last sample.
            int endIndex = slope.getSampleEndIndex() - 1;
            LineDataSet slopeStart = createSlopeBoundaryLine(context, slope.getSampleStartIndex(), points, distances, slope.getLevel());
            LineDataSet slopeEnd = createSlopeBoundaryLine(context, endIndex, points, distances, slope.getLevel());
            RectF slopeRect = new RectF();
            LineDataSet slopeDataSet = createSlopeDataSet(context, slope, points, distances, slopeRect, animate);

            slopeDataSets.add(slopeDataSet);
            // Uniting with a point grows the rect to include it; these two calls pad the top and
            // bottom by deltaY.
            slopeRect.union(slopeRect.left, slopeRect.top - deltaY);
            slopeRect.union(slopeRect.left, slopeRect.bottom + deltaY);
            slopeRects.add(slopeRect);

            if (slopeStart != null) {
                dataSets.add(slopeStart);
            }
            if (slopeEnd != null) {
                dataSets.add(slopeEnd);
            }
            if (slopeDataSet != null) {
                dataSets.add(slopeDataSet);
            }
        }
        LineData data = new LineData(dataSets.toArray(new LineDataSet[dataSets.size()]));
        try {
            chart.setData(data);
        } catch (Exception e) {
            e.printStackTrace();
        }
        chart.postInvalidate();
    }

    @NonNull
    private LineDataSet createPointDataSet(List<LushuPoint> points, List<Float> distances) {
        int pointsSize = points.size();
        List<Entry> dataPoints = new ArrayList<>(pointsSize);
        for (int i = 0; i < pointsSize; i++) {
            LushuPoint point = points.get(i);
            Float distance = distances.get(i);
            dataPoints.add(new Entry(distance, (float)point.getAltitude(), point));
        }
        return new LineDataSet(dataPoints, "");
    }

    /**
     * Builds the slope's line from its samples, skipping indices outside points, and fills
     * slopeRect with their bounds. For example, start 3 and sample end 7 give indices 3 to 5 in
     * the loop and index 6 as the final entry.
     */
    private LineDataSet createSlopeDataSet(Context context, RouteSlope slope, List<LushuPoint> points, List<Float> distances, RectF slopeRect, boolean animate) {
        // 坡度开始点
        int startIndex = slope.getSampleStartIndex();
        // 坡度结束点
        int endIndex = slope.getSampleEndIndex() - 1;
        // A sample end of 0 is clamped so the last-point lookup uses index 0.
        if (endIndex < 0) {
            endIndex = 0;
        }

        List<Entry> slopePoints = new ArrayList<>(endIndex - startIndex + 1);
        boolean setRect = false;
        for (int i = startIndex; i < endIndex; i++) {
            if (i < 0 || i >= points.size()) {
                continue;
            }
            LushuPoint point = points.get(i);
            Float distance = distances.get(i);
            float y = (float) point.getAltitude();
            slopePoints.add(new Entry(distance, y, slope));
            // The first point sets the rect to a zero-size box, and later points grow it.
            if (setRect) {
                slopeRect.union(distance, y);
            } else {
                slopeRect.set(distance, y, distance, y);
                setRect = true;
            }
        }
        // 最后一个点需要设置level
        int lastIndex = endIndex;
        //noinspection ConstantConditions
        LushuPoint point = points.get(lastIndex);
        Float distance = distances.get(lastIndex);
        float y = (float) point.getAltitude();
        // Only the last entry can be a MarkerEntry carrying the level, and only when animate is
        // true.
        slopePoints.add(animate ? new MarkerEntry(distance, y, slope, slope.getLevel()) : new Entry(distance, y, slope));
        // If the loop added no points, the rect covers just this last point.
        if (setRect) {
            slopeRect.union(distances.get(lastIndex), y);
        } else {
            slopeRect.set(distance, y, distance, y);
        }

        MarkerLineDataSet slopeDataSet = new MarkerLineDataSet(slopePoints, slope.getLevel());
        slopeDataSet.setColor(context.getResources().getColor(R.color.route_chart_slope_line_color));
        slopeDataSet.setDrawCircles(false);  // 不绘制点
        slopeDataSet.setDrawValues(false);   // 不绘制数值文字
        slopeDataSet.setLineWidth(2f);
        slopeDataSet.setDrawFilled(false);  // 不填充
        slopeDataSet.setDrawHighlightIndicators(false); // 不绘制高亮指示线
        slopeDataSet.setHighlightEnabled(true); // 允许选中本曲线, 允许点击监听
        slopeDataSet.setAxisDependency(YAxis.AxisDependency.LEFT);
        // 设置坡度文字属性
        slopeDataSet.setDotFillColor(context.getResources().getColor(R.color.route_chart_slope_level_color));
        slopeDataSet.setTextSize(10);
        slopeDataSet.setTextColor(Color.WHITE);
        slopeDataSet.setOffsetY(12f);
        slopeDataSet.setRadius(8);

        return slopeDataSet;
    }

    /**
     * Builds a dashed white vertical line with two entries at the sample's distance, running from
     * its altitude down to the chart minimum; the first entry carries text as data. Returns null
     * for an index outside distances, and the caller then leaves the line out.
     */
    private LineDataSet createSlopeBoundaryLine(Context context, int index, List<LushuPoint> points, List<Float> distances, String text) {
        if (index < 0 || index >= distances.size()) {
            return null;
        }
        List<Entry> data = new ArrayList<>(0);
        float distance = distances.get(index);
        LushuPoint point = points.get(index);
        Entry entry = new Entry(distance, (float)point.getAltitude());
        entry.setData(text);
        data.add(entry);
        // 第一个点为数据点, 第二个点在图表底部, 绘制一条竖线
        data.add(new Entry(distance, chart.getYChartMin()));
        LineDataSet startLineDataSet = new LineDataSet(data, "");

        startLineDataSet.setColor(context.getResources().getColor(R.color.white));
        startLineDataSet.setDrawCircles(false);  // 不绘制点
        startLineDataSet.setDrawValues(false);   // 不绘制数值文字
        startLineDataSet.setLineWidth(1f);
        startLineDataSet.enableDashedLine(DensityUtil2.dp2px(context, 3), DensityUtil2.dp2px(context, 2), 0);
        startLineDataSet.setDrawFilled(false);  // 不填充
        // Boundary lines cannot be highlighted, so taps never select them.
        startLineDataSet.setHighlightEnabled(false);
        startLineDataSet.setAxisDependency(YAxis.AxisDependency.LEFT);

        return startLineDataSet;
    }

    /**
     * The slope listener receives animate false from here, while a chart tap passes true.
     */
    public void focusSlope(int position) {
        focusSlopeAnimated(position, false);
    }

    /**
     * 缩放并居中显示指定坡度
     * @param position 坡度位置
     */
    private void focusSlopeAnimated(int position, boolean animate) {
        // Does nothing until data and slopes are set, or for a position outside slopes.
        if (mainDataSet == null || altitudes == null || slopes == null) {
            return;
        }
        if (position < 0 || position >= slopes.size()) {
            return;
        }
        RouteSlope slope = slopes.get(position);
        int start = slope.getSampleStartIndex();
        int end = slope.getSampleEndIndex() - 1;
        // 开始和结束的索引相等时向外扩展一个点
        if (start == end) {
            if (end < altitudes.size() - 1) {
                end ++;
            } else if (start > 0) {
                start --;
            }
        }

        float tappedStartX = altitudes.get(start);
        float tappedEndX = altitudes.get(end);
        float chartXMin = chart.getXChartMin();
        float chartXMax = chart.getXChartMax();
        float tappedLength = tappedEndX - tappedStartX;

        // The scale fits the slope into the full x range with a 4% margin. A chart from 0 to 50000
        // m and a slope from 10000 to 15000 give 50000 / 5200, about 9.6, centred at 12500. A zero
        // or negative span uses 100, which zoomTo clamps to the viewport limits.
        float scale;
        if (tappedLength <= 0) {
            scale = 100;
        } else {
            scale = (chartXMax - chartXMin) / (tappedLength * 1.04f);
        }
        float centerX = (tappedStartX + tappedEndX) / 2;

        zoomTo(scale, centerX);
        if (slopeListener != null) {
            slopeListener.onSlopeSelected(position, slope, animate);
        }
    }

    /**
     * 将全部轨迹显示到图表中间
     */
    public void centerOnData() {
        // Scale 1 shows the whole range, centred between the first and last distance.
        if (altitudes == null || altitudes.isEmpty()) {
            return;
        }
        float first = altitudes.get(0);
        float last = altitudes.get(altitudes.size() - 1);
        zoomTo(1, (first + last) / 2);
    }

    /**
     * 将图形缩放到指定的比例并移动指定的位置
     * @param scaleX        x坐标缩放的比例
     * @param centerX       缩放中心点的位置
     */
    private void zoomTo(float scaleX, float centerX) {
        // Clamps scaleX to the viewport's min and max. It then animates over 500 ms from the
        // current scale and the value at the content's top-left corner to the target, with the y
        // scale at 1 and y centred on the middle of the main set's altitude range. Requires
        // mainDataSet to be set.
        YAxis.AxisDependency axis = mainDataSet.getAxisDependency();
        ViewPortHandler mViewPortHandler = chart.getViewPortHandler();
        MPPointD origin = chart.getValuesByTouchPoint(mViewPortHandler.contentLeft(), mViewPortHandler.contentTop(), axis);
        if (scaleX > mViewPortHandler.getMaxScaleX()) {
            scaleX = mViewPortHandler.getMaxScaleX();
        } else if (scaleX < mViewPortHandler.getMinScaleX()) {
            scaleX = mViewPortHandler.getMinScaleX();
        }

        float oldValue = chart.getXAxis().mAxisRange;
        ZoomAnimJob job = new ZoomAnimJob(mViewPortHandler,
                chart,
                chart.getTransformer(axis),
                chart.getAxis(axis), oldValue, scaleX, 1f,
                mViewPortHandler.getScaleX(),
                mViewPortHandler.getScaleY(),
                centerX,
                (mainDataSet.getYMin() + mainDataSet.getYMax()) / 2,
                (float)origin.x,
                (float)origin.y,
                500l
        );
        chart.addViewportJob(job);
        // The point comes from MPAndroidChart's pool and goes back to it once its values are
        // passed into the job.
        MPPointD.recycleInstance(origin);

        // The listener hears the clamped target at once, before the animation finishes.
        if (scaleListener != null) {
            scaleListener.onChartScaled(scaleX, 1f);
        }
    }

    public List<LushuPoint> getPoints() {
        return points;
    }

    /**
     * Returns the distances list stored by setData.
     */
    public List<Float> getAltitudes() {
        return altitudes;
    }

    public List<RouteSlope> getSlopes() {
        return slopes;
    }

}
