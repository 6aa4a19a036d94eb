/*
 * Draws a workout's elevation profile (altitude against distance) on an MPAndroidChart LineChart
 * and overlays each climb segment as a thick line with dashed start and end markers.
 * setSlopePoints must run first: it stores the sample lists and sets a filled base data set on the
 * chart. setSlopes then maps each segment's start and end times to sample indices and rebuilds the
 * chart data with one set of overlays per segment. Taps inside a segment's bounds, or selectSlope,
 * zoom onto that segment through an animated viewport job. A long press switches the chart from
 * dragging to a highlight mode that reports the nearest sample to valueListener.
 */
package im.xingzhe.activity.slope;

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
import im.xingzhe.model.json.WorkoutSlopeBean;
import im.xingzhe.model.json.WorkoutSlopePointBean;
import im.xingzhe.activity.route.ChartPositionRunnable;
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
 * 坡度曲线图表
 */
public class SlopeChart {

    /**
     * Main-thread handler that runs the delayed long-press highlight; scale and translate gestures
     * remove the pending task from it.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * True from the long press until the finger lifts; while set, move events drive highlightAt
     * instead of chart dragging.
     */
    private boolean inLongPress;
    /**
     * Kept so enableChartDrag can restore X scaling to the constructor's choice after a long press
     * turns it off.
     */
    private boolean zoomEnabled;
    /**
     * Delayed twin of highlightAt: it reads the coordinates stored through setPosition and reuses
     * one two-slot array instead of allocating a new one on each run.
     */
    private ChartPositionRunnable highlightTask = new ChartPositionRunnable() {

        float[] values = new float[2];

        @Override
        public void run() {
            if (mainDataSet == null) {
                return;
            }
            values[0] = pointX;
            values[1] = pointY;

            // pixelsToValue converts the touch pixel into chart values in place; only the X value
            // is used, because the nearest sample is picked by distance.
            Transformer transformer = chart.getTransformer(mainDataSet.getAxisDependency());
            transformer.pixelsToValue(values);
            float x = values[0];
            // 找到最近的一个点
            int dataSetIndex = mainDataSet.getEntryIndex(x, Float.NaN, DataSet.Rounding.CLOSEST);
            if (dataSetIndex != -1) {
                Entry entry = mainDataSet.getEntryForIndex(dataSetIndex);
                Object data = entry.getData();
                // Only entries whose data is a Float are reported; when the lookup returns no
                // entry or the data is of another type, nothing is sent to the listener.
                if (data== null || !(data instanceof Float)) {
                    return;
                }

                // Converts the entry's X back to a pixel so the highlight snaps to the sample's
                // horizontal position, while the finger's pixel Y is passed on unchanged.
                values[0] = entry.getX();
                values[1] = 0;
                transformer.pointValuesToPixel(values);
                valueListener.onHighlightSelected(values[0], pointY, (Float) data, entry.getX());
            }
        }
    };
    // 图表视图
    private LineChart chart;
    /**
     * Number of Y-axis labels; setupChart passes it with force set to true, so exactly this many
     * labels are drawn.
     */
    private int labelCount;
    /**
     * Receives the Float data of a tapped entry; when it is null, tap and drag highlighting are
     * turned off in setupChart.
     */
    private FloatValueListener selectionCallback;
    private ChartHighlightListener valueListener;
    private ChartScaleListener scaleListener;
    private SlopeSelectListener selectListener;

    // 坡度数据
    private WorkoutSlopePointBean slopePoints;
    /**
     * Altitude and distance are index-aligned sample lists: sample i is drawn at (distances[i],
     * altitudes[i]).
     */
    private List<Float> altitudes;
    private List<Float> distances;
    /**
     * Sample timestamps, used only to map each segment's start and end times onto sample indices.
     */
    private List<Long> times;
    private List<WorkoutSlopeBean.SlopesBean> slopes;

    // MPChart 的曲线数据
    private LineDataSet mainDataSet;
    /**
     * One data set per segment, in the same order as slopes, so index i here matches
     * slopeBounds[i] and slopes[i].
     */
    private List<IDataSet> slopeDataSets;
    /**
     * Value-space rectangle around each segment's points, padded vertically by renderSlopes and
     * used for tap hit tests.
     */
    private List<RectF> slopeBounds;

    public SlopeChart(LineChart chart, boolean enableZoom, int labelCount) {
        this(chart, enableZoom, labelCount, null);
    }

    public SlopeChart(LineChart chart, boolean enableZoom, int labelCount, FloatValueListener selectionCallback) {
        this.chart = chart;
        this.labelCount = labelCount;
        this.selectionCallback = selectionCallback;
        // Chart styling and listeners are installed once here; data only arrives later through
        // setSlopePoints and setSlopes.
        setupChart(enableZoom);
    }


    public void setValueListener(ChartHighlightListener valueListener) {
        this.valueListener = valueListener;
    }

    public void setScaleListener(ChartScaleListener scaleListener) {
        this.scaleListener = scaleListener;
    }

    public void setSelectListener(SlopeSelectListener selectListener) {
        this.selectListener = selectListener;
    }

    public void setSlopePoints(WorkoutSlopePointBean slopePoints) {
        // Replaces the chart's data at once with the base profile, which drops any segment
        // overlays until updateSlopes runs again.
        this.slopePoints = slopePoints;
        this.altitudes = slopePoints.getAltitudes();
        this.distances = slopePoints.getDistance();
        this.times = slopePoints.getTime();
        this.mainDataSet = buildMainDataSet(altitudes, distances);
    }

    public void setSlopes(List<WorkoutSlopeBean.SlopesBean> slopes) {
        updateSlopes(slopes, true);
    }

    /**
     * Before rendering, writes sample indices into the segment beans themselves, so later reads of
     * getSample_start_index and getSample_end_index see the mapped values.
     */
    public void updateSlopes(List<WorkoutSlopeBean.SlopesBean> slopes, boolean forceUpdate) {
        // Without times the stored indices are left as they are and the segments render with
        // whatever indices the beans already hold.
        if (times != null) {
            // 设置坡段的起点和终点对应到坡度point的下标
            for (WorkoutSlopeBean.SlopesBean slope : slopes) {
                // Each sample i covers the interval [times[i], times[i+1]], and the last sample
                // covers only its own timestamp. A time on a boundary matches two intervals and
                // the later one wins: with times 0, 10, 20, a start of 10 first gets index 0 and
                // then index 1, and a start of 12 gets index 1.
                for (int i = 0, l = times.size(); i < l; i++) {
                    long start = this.times.get(i);
                    long end = i == this.times.size() -1 ? this.times.get(i) : this.times.get(i + 1);
                    if (start <= slope.getStart_time() && slope.getStart_time() <= end) {
                        slope.setSample_start_index(i);
                    }
                    if (start <= slope.getEnd_time() && slope.getEnd_time() <= end) {
                        slope.setSample_end_index(i);
                    }
                }
            }
        }
        this.slopes = slopes;
        renderSlopes(this.altitudes, this.distances, slopes, forceUpdate);
    }

    /**
     * Sets up the left axis, bottom X axis, touch flags and gesture handlers once per chart.
     */
    private void setupChart(boolean enableZoom) {
        Context context = this.chart.getContext();
        int axisTextColor = context.getResources().getColor(R.color.grey_999999);
        YAxis yAxis = chart.getAxisLeft();
        yAxis.setDrawGridLines(true);
        yAxis.setDrawZeroLine(false);
        // The dash and gap lengths are converted from 2 dp and 1 dp to pixels, so the dashed grid
        // lines look the same at any screen density.
        yAxis.enableGridDashedLine(DensityUtil2.dpToPx(context, 2),
                DensityUtil2.dpToPx(context, 1), 0);
        yAxis.setLabelCount(this.labelCount, true);
        yAxis.setTextColor(axisTextColor);
        // Distance labels for the X axis: 12345 becomes "12km", 1500 becomes "1.5km" and 800
        // becomes "800m", the last value being cut to an int rather than rounded.
        IAxisValueFormatter fomatter = new IAxisValueFormatter() {
            private DecimalFormat mFormat = new DecimalFormat("0.0");
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                if (value > 10000) {
                    return ((int) (value/1000)) + "km";
                } else if (value > 1000) {
                    return mFormat.format(value/1000) + "km";
                } else {
                    return ((int) value) + "m";
                }
            }
        };
        // Altitude labels are rounded to whole numbers with no unit.
        yAxis.setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                return String.valueOf(Math.round(value));
            }
        });
        chart.getAxisRight().setEnabled(false);
        XAxis xAxis = chart.getXAxis();
        xAxis.setDrawGridLines(false);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setValueFormatter(fomatter);
        xAxis.setAvoidFirstLastClipping(true);
        xAxis.setTextColor(axisTextColor);

        // Value highlighting is turned on only when a selection callback exists; touch stays on
        // when either highlighting or zoom is wanted.
        boolean enableClick = selectionCallback != null;

        chart.getDescription().setEnabled(false);
        chart.setDrawGridBackground(false);
        chart.setHighlightPerDragEnabled(enableClick);
        chart.setHighlightPerTapEnabled(enableClick);
        chart.setTouchEnabled(enableClick || enableZoom);
        zoomEnabled = enableZoom;
        chart.setScaleXEnabled(enableZoom);
        chart.setScaleYEnabled(false);
        chart.setDoubleTapToZoomEnabled(false);
        chart.setPinchZoom(false);
        chart.getLegend().setEnabled(false);
        chart.setDrawMarkers(false);
        // MarkerChartRenderer replaces the default renderer so that the MarkerLineDataSet overlays
        // and the MarkerEntry built for the last point of each segment are drawn by it.
        chart.setRenderer(new MarkerChartRenderer(chart, chart.getAnimator(), chart.getViewPortHandler()));
        chart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {

            @Override
            public void onValueSelected(Entry e, Highlight h) {
                Object data = e.getData();
                if (data == null) {
                    return;
                }
                // Segment entries carry a SlopesBean as data and marker entries carry a String, so
                // only base-profile style Float data reaches the callback.
                if (data instanceof Float && selectionCallback != null) {
                    selectionCallback.onValueChanged((Float) data);
                }
            }

            @Override
            public void onNothingSelected() {

            }
        });

        // Tap-to-focus on a segment and the scale callbacks are installed only when zoom is
        // enabled.
        if (enableZoom) {
            chart.setOnChartGestureListener(new ChartGestureAdapter() {

                // Slots 0 and 1 hold the tap; slots 2 to 5 hold the pixels (0,0) and (1,1), which
                // after conversion give the width of one pixel in chart units.
                float[] points = new float[6];
                int distance = DensityUtil2.dpToPx(chart.getContext(), 5);

                @Override
                public void onChartSingleTapped(MotionEvent me) {
                    if (slopeBounds == null || slopeDataSets == null) {
                        return;
                    }

                    points[0] = me.getX();
                    points[1] = me.getY();
                    points[2] = 0;
                    points[3] = 0;
                    points[4] = 1;
                    points[5] = 1;
                    Transformer transformer = chart.getTransformer(mainDataSet.getAxisDependency());
                    transformer.pixelsToValue(points);

                    float touchX = points[0];

                    // 根据坐标对照的点，算出一个X方向的容忍值
                    float dx = (points[4] - points[2]) * distance;
                    // 判断区域和点是否有效
                    for (int i=0; i<slopeBounds.size(); i++) {
                        // The tap is tested in value space against the padded bounds; the first
                        // matching segment that also has an entry within dx is focused, and later
                        // ones are skipped.
                        boolean inBound = slopeBounds.get(i).contains(points[0], points[1]);
                        if (inBound) {
                            IDataSet dataSet = slopeDataSets.get(i);
                            int position = dataSet.getEntryIndex(touchX, dx, DataSet.Rounding.CLOSEST);
                            if (position != -1) {
                                focusSlope(i, true);
                                break;
                            }
                        }
                    }
                }

                @Override
                public void onChartScale(MotionEvent me, float scaleX, float scaleY) {
                    super.onChartScale(me, scaleX, scaleY);

                    if (scaleListener != null) {
                        ViewPortHandler handler = chart.getViewPortHandler();
                        // The viewport's current scale is multiplied by this gesture's factor to
                        // estimate the resulting scale; values under 1 are raised to 1 before the
                        // listener is told.
                        float xScale = handler.getScaleX() * scaleX;
                        float yScale = handler.getScaleY() * scaleY;
                        BikeLogger.logInfo("chartHelp", "scale X=" + xScale + ", scale Y=" + yScale);
                        if (xScale < 1) xScale = 1;
                        if (yScale < 1) yScale = 1;
                        scaleListener.onScaleChanged(xScale, yScale);
                    }
                    // Scaling cancels any long-press highlight that has not fired yet, so a pinch
                    // that began as a press does not show a highlight.
                    handler.removeCallbacks(highlightTask);
                }

                @Override
                public void onChartTranslate(MotionEvent me, float dX, float dY) {
                    super.onChartTranslate(me, dX, dY);
                    handler.removeCallbacks(highlightTask);
                }

                @Override
                public void onChartLongPressed(MotionEvent me) {
                    super.onChartLongPressed(me);
                }
            });
        }

        // This touch listener handles long-press highlighting whether or not zoom is enabled.
        chart.setOnTouchListener(new View.OnTouchListener() {

            private GestureDetector detector = new GestureDetector(chart.getContext(), new GestureDetector.SimpleOnGestureListener() {
                @Override
                public void onLongPress(MotionEvent e) {
                    super.onLongPress(e);
                    // Stops dragging and scaling first so the gestures that follow move the
                    // highlight instead of panning the chart.
                    disableChartDrag();
                    scheduleHighlight(e.getX(), e.getY());
                }
            });

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean consume = false;
                // DOWN is never consumed, so the chart still gets it and can begin its own drag or
                // tap handling.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        consume = false;
                        break;

                    case MotionEvent.ACTION_MOVE:
                        if (inLongPress) {
                            highlightAt(event.getX(), event.getY());
                            consume = true;
                        }
                        break;

                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        if (inLongPress) {
                            enableChartDrag();
                        }
                        consume = false;
                        break;
                }

                // The detector must see every event so it can spot the long press; the event is
                // reported as handled if either the detector or the long-press move logic used it.
                return detector.onTouchEvent(event) || consume;
            }
        });

    }

    /**
     * Only the newest position is kept: an earlier pending task is removed before the new one is
     * posted with a 50 ms delay.
     */
    private void scheduleHighlight(float x, float y) {
        if (valueListener == null) {
            return;
        }

        handler.removeCallbacks(highlightTask);
        highlightTask.setPosition(x, y);
        handler.postDelayed(highlightTask, 50);
    }

    /**
     * Runs for each move event during a long press and reports the sample nearest the finger's X,
     * snapped to that sample's pixel X.
     */
    private void highlightAt(float x, float y) {
        if (valueListener == null || mainDataSet == null) {
            return;
        }

        // A fresh array is used here rather than the task's shared one, because a posted task may
        // still be pending when this runs.
        float[] values = new float[2];
        values[0] = x;
        values[1] = y;

        Transformer transformer = chart.getTransformer(mainDataSet.getAxisDependency());
        transformer.pixelsToValue(values);
        float posX = values[0];

        // 找到最近的一个点
        int dataSetIndex = mainDataSet.getEntryIndex(posX, Float.NaN, DataSet.Rounding.CLOSEST);
        if (dataSetIndex != -1) {
            Entry entry = mainDataSet.getEntryForIndex(dataSetIndex);
            Object data = entry.getData();
            if (data== null || !(data instanceof Float)) {
                return;
            }

            values[0] = entry.getX();
            values[1] = 0;
            transformer.pointValuesToPixel(values);
            valueListener.onHighlightSelected(values[0], y, (Float) data, entry.getX());
        }
    }

    private void disableChartDrag() {
        chart.setDragEnabled(false);
        chart.setScaleXEnabled(false);
        // Asks parent views not to intercept touches, so a scrolling container does not take over
        // the long-press drag.
        chart.requestDisallowInterceptTouchEvent(true);
        inLongPress = true;
    }

    private void enableChartDrag() {
        chart.setDragEnabled(true);
        // Restores X scaling only when zoom was enabled in the constructor, and notifies the
        // listener that the highlight is gone.
        chart.setScaleXEnabled(zoomEnabled);
        chart.requestDisallowInterceptTouchEvent(false);
        inLongPress = false;
        if (valueListener != null) {
            valueListener.onHighlightCleared();
        }
    }

    /**
     * 创建比例尺上面的基准曲线
     */
    private LineDataSet buildMainDataSet(List<Float> altitudes, List<Float> distances) {
        // Base profile: a thin line filled in the same colour down to the chart's lowest Y value,
        // so the area below the curve is shaded.
        int colorRes = chart.getContext().getResources().getColor(R.color.route_chart_fill_color);
        LineDataSet dataSet = buildBaseDataSet(altitudes, distances);

        dataSet.setColor(colorRes);
        dataSet.setDrawCircles(false);
        dataSet.setDrawValues(false);
        dataSet.setLineWidth(0.2f);

        dataSet.setFillFormatter(new IFillFormatter() {
            @Override
            public float getFillLinePosition(ILineDataSet dataSet, LineDataProvider dataProvider) {
                return dataProvider.getYChartMin();
            }
        });
        dataSet.setHighLightColor(Color.RED);
        dataSet.setAxisDependency(YAxis.AxisDependency.LEFT);
        dataSet.setDrawFilled(true);
        dataSet.setFillColor(colorRes);

        LineData lineData = new LineData(dataSet);
        // Clears old highlights before new data is set, so none point at entries of the replaced
        // data.
        chart.highlightValues(null);
        try {
            // Exceptions from setData are printed and skipped; the redraw below is still posted.
            chart.setData(lineData);
        } catch (Exception e) {
            e.printStackTrace();
        }
        chart.postInvalidate();
        return dataSet;
    }

    /**
     * Rebuilds all chart data: the base set first, then the start marker, end marker and segment
     * line of each segment in order.
     */
    private void renderSlopes(List<Float> altitudes, List<Float> distances, List<WorkoutSlopeBean.SlopesBean> slopes, boolean forceUpdate) {
        Context context = chart.getContext();
        List<ILineDataSet> dataSets = new ArrayList<>(slopes.size() + 1);

        if (mainDataSet == null) {
            mainDataSet = buildMainDataSet(altitudes, distances);
        }
        dataSets.add(mainDataSet);

        YAxis axis = chart.getAxisLeft();
        // Fixes the axis minimum at the current chart minimum so that markers dropping to
        // getYChartMin keep the same floor; mAxisRange is read right after for the padding.
        axis.setAxisMinimum(chart.getYChartMin());
        // Each segment's tap area is padded vertically by 5% of the Y range: with a 200 m range,
        // 10 m is added above and below.
        float vOffset = axis.mAxisRange * 0.05f;

        int size = slopes.size();

        slopeBounds = new ArrayList<>(size);
        slopeDataSets = new ArrayList<>(size);

        for(int i=0; i<size; i++) {
            WorkoutSlopeBean.SlopesBean slope = slopes.get(i);

            int startIndex = slope.getSample_start_index();
            // The end index is reduced by one, matching the last point used in buildSlopeDataSet.
            int endIndex = slope.getSample_end_index() - 1;

            LineDataSet startMarker = buildMarkerDataSet(context, startIndex, altitudes, distances, slope.getCategory());
            LineDataSet endMarker = buildMarkerDataSet(context, endIndex, altitudes, distances, slope.getCategory());
            RectF slopeBound = new RectF();
            // The segment's RectF is filled in by buildSlopeDataSet, and forceUpdate decides
            // whether its last point becomes a MarkerEntry.
            LineDataSet slopeDataSet = buildSlopeDataSet(context, slope, altitudes, distances, slopeBound, forceUpdate);

            // Added before the null checks so slopeDataSets stays index-aligned with slopes and
            // slopeBounds.
            slopeDataSets.add(slopeDataSet);
            // Unioning with points above the top and below the bottom stretches the box vertically
            // and leaves its width alone.
            slopeBound.union(slopeBound.left, slopeBound.top - vOffset);
            slopeBound.union(slopeBound.left, slopeBound.bottom + vOffset);
            slopeBounds.add(slopeBound);

            if (startMarker != null) {
                dataSets.add(startMarker);
            }
            if (endMarker != null) {
                dataSets.add(endMarker);
            }
            if (slopeDataSet != null) {
                dataSets.add(slopeDataSet);
            }
        }

        LineDataSet[] mpDataSets = new LineDataSet[dataSets.size()];
        LineData lineData = new LineData(dataSets.toArray(mpDataSets));
        try {
            chart.setData(lineData);
        } catch (Exception e) {
            e.printStackTrace();
        }
        chart.postInvalidate();
    }

    @NonNull
    private LineDataSet buildBaseDataSet(List<Float> altitudes, List<Float> distances) {
        // Assumes distances has at least as many items as altitudes, since both lists are read
        // with the same index.
        List<Entry> entries = new ArrayList<>(altitudes.size());
        for (int i=0, size=altitudes.size(); i<size; i++) {
            Float altitude = altitudes.get(i);
            Float distance = distances.get(i);
            entries.add(new Entry(distance, altitude));
        }
        return new LineDataSet(entries, "");
    }

    /**
     * Builds the line for samples start to end-1 inclusive, tagging each entry with the segment
     * bean and growing slopeBound to enclose them.
     */
    private LineDataSet buildSlopeDataSet(Context context, WorkoutSlopeBean.SlopesBean slope, List<Float> altitudes, List<Float> distances, RectF slopeBound, boolean withMarker) {
        int start = slope.getSample_start_index();
        int end = slope.getSample_end_index() - 1;
        // A stored end index of 0 would give -1, so it is raised to 0.
        end = end < 0 ? 0 : end;

        List<Entry> entries = new ArrayList<>(end - start + 1);
        boolean boundInit = false;
        // The loop stops before end; indices outside the altitude list are skipped, and the first
        // valid point initialises the bound.
        for (int i = start; i < end; i++) {
            if (i < 0 || i >= altitudes.size()) {
                continue;
            }
            Float altitude = altitudes.get(i);
            Float distance = distances.get(i);
            Entry entry = new Entry(distance, altitude, slope);
            entries.add(entry);
            if (boundInit) {
                slopeBound.union(distance, altitude);
            } else {
                slopeBound.set(distance, altitude, distance, altitude);
                boundInit = true;
            }
        }

        // 最后一个点带上文本与图标信息
        Float altitude = altitudes.get(end);
        Float distance = distances.get(end);

        Entry entry = withMarker
                ? new MarkerEntry(distance, altitude, slope, slope.getCategory())
                : new Entry(distance, altitude, slope);
        entries.add(entry);
        // If the loop added no points, this last point alone sets the bound, which then has zero
        // width and height.
        if (boundInit) {
            slopeBound.union(distances.get(end), altitude);
        } else {
            slopeBound.set(distance, altitude, distance, altitude);
        }

        // 创建DataSet
        MarkerLineDataSet dataSet = new MarkerLineDataSet(entries, slope.getCategory());
        dataSet.setColor(context.getResources().getColor(R.color.route_chart_slope_line_color));
        dataSet.setDrawCircles(false);
        dataSet.setDrawValues(false);
        dataSet.setLineWidth(2f);
        dataSet.setDrawFilled(false);
        dataSet.setDrawHighlightIndicators(false);
        dataSet.setHighlightEnabled(true);
        dataSet.setAxisDependency(YAxis.AxisDependency.LEFT);

        // 点的颜色
        dataSet.setDotFillColor(context.getResources().getColor(R.color.route_chart_slope_level_color));
        dataSet.setTextSize(10f);
        dataSet.setTextColor(Color.WHITE);
        dataSet.setOffsetY(12);
        dataSet.setRadius(8);

        return dataSet;
    }

    /**
     * 构造坡段的start / end 标记的虚线dataset
     * @param text 标记的文本
     */
    private LineDataSet buildMarkerDataSet(Context context, int valueIndex, List<Float> altitudes, List<Float> distances, String text) {
        if (valueIndex < 0 || valueIndex >= distances.size()) {
            return null;
        }

        List<Entry> entries = new ArrayList<>(0);
        float x = distances.get(valueIndex);
        Float y = altitudes.get(valueIndex);
        Entry valueEntry = new Entry(x, y);
        // Stores the label text as entry data; this is why onValueSelected gets String data here,
        // and highlighting is off for the set anyway.
        valueEntry.setData(text);
        entries.add(valueEntry);
        entries.add(new Entry(x, chart.getYChartMin()));

        LineDataSet dataSet = new LineDataSet(entries, "");
        dataSet.setColor(context.getResources().getColor(R.color.white));
        dataSet.setDrawCircles(false);
        dataSet.setDrawValues(false);
        dataSet.setLineWidth(1f);
        dataSet.enableDashedLine(DensityUtil2.dpToPx(context, 3), DensityUtil2.dpToPx(context, 2), 0);
        dataSet.setDrawFilled(false);
        dataSet.setHighlightEnabled(false);
        dataSet.setAxisDependency(YAxis.AxisDependency.LEFT);

        return dataSet;
    }

    /**
     * Public entry point that focuses segment index with force set to false; a tap passes true
     * instead.
     */
    public void selectSlope(int index) {
        focusSlope(index, false);
    }

    /**
     * Zooms the X axis so the segment's span plus 4% fills the view, centred on it, then notifies
     * selectListener. Invalid indices or missing data return early.
     */
    private void focusSlope(int index, boolean force) {
        if (this.mainDataSet == null || this.distances == null || this.slopes == null
                || index < 0 || index >= slopes.size()) {
            return;
        }

        WorkoutSlopeBean.SlopesBean slope = slopes.get(index);

        int startIndex = slope.getSample_start_index();
        int endIndex = slope.getSample_end_index() - 1;
        // A one-sample segment is widened by a neighbour, to the right if possible and otherwise
        // to the left, so that its span can be above zero.
        if (startIndex == endIndex) {
            if (endIndex < this.distances.size() - 1) {
                endIndex++;
            } else if (startIndex > 0) {
                startIndex--;
            }
        }

        float startPosition = this.distances.get(startIndex);
        float endPosition = this.distances.get(endIndex);

        float currentXAxisRange = chart.getXChartMax() - chart.getXChartMin();
        float newXAxisRange = (endPosition - startPosition) * 1.04f;
        // Example: a full range of 10000 m and a segment from 2000 to 3000 m give a new range of
        // 1040, a scale of about 9.6 and a centre of 2500. A span of zero asks for a scale of 100,
        // which zoomTo then clamps.
        float scaleX = newXAxisRange <= 0 ? 100f : currentXAxisRange / newXAxisRange;
        float centerX = (startPosition + endPosition) / 2f;
        zoomTo(scaleX, centerX);

        if (selectListener != null) {
            selectListener.onSlopeSelected(index, slope, force);
        }
    }

    /**
     * Zooms back to a scale of 1, centred on the middle of the full distance range; it does
     * nothing when there are no samples.
     */
    public void resetZoom() {
        if (this.distances == null || this.distances.isEmpty()) {
            return;
        }

        float scaleX = 1;
        int size = this.distances.size();
        float startPosition = this.distances.get(0);
        float endPosition = this.distances.get(size -1);
        float centerX = (startPosition + endPosition) / 2f;
        zoomTo(scaleX, centerX);
    }

    /**
     * Clamps scaleX to the viewport's limits, queues an animated zoom job that keeps the Y scale
     * at 1, and reports the clamped scale.
     */
    private void zoomTo(float scaleX, float centerX) {
        YAxis.AxisDependency axisDependency = this.mainDataSet.getAxisDependency();

        ViewPortHandler handler = this.chart.getViewPortHandler();
        // The value under the content area's left and top edge, used as the zoom job's starting
        // point; the pooled point is recycled once the job is built.
        MPPointD leftBottom = this.chart.getValuesByTouchPoint(handler.contentLeft(), handler.contentTop(), axisDependency);


        if (scaleX > handler.getMaxScaleX()) {
            scaleX = handler.getMaxScaleX();
        } else if (scaleX < handler.getMinScaleX()) {
            scaleX = handler.getMinScaleX();
        }
        ZoomAnimJob zoomJob = new ZoomAnimJob(
                handler,
                this.chart,
                this.chart.getTransformer(axisDependency),
                this.chart.getAxis(axisDependency),
                this.chart.getXAxis().mAxisRange,
                scaleX,
                1,
                handler.getScaleX(),
                handler.getScaleY(),
                centerX,
                (this.mainDataSet.getYMin() + this.mainDataSet.getYMax()) / 2f,
                (float) leftBottom.x,
                (float) leftBottom.y,
                500
        );

        this.chart.addViewportJob(zoomJob);
        MPPointD.recycleInstance(leftBottom);

        if (scaleListener != null) {
            // The listener hears the target scale as soon as the job is queued, not when the
            // animation ends.
            scaleListener.onScaleChanged(scaleX, 1);
        }
    }

    public List<Float> getAltitudes() {
        return altitudes;
    }

    public List<Float> getDistances() {
        return distances;
    }

    public List<WorkoutSlopeBean.SlopesBean> getSlopes() {
        return slopes;
    }

    public WorkoutSlopePointBean getSlopePoints() {
        return slopePoints;
    }
}
