/*
 * Abstract LinearLayout base for line charts drawn from track points. Subclasses call initContext
 * and create chart, give each point's distance, build interpolated points, and render through
 * setPointData, which should end in setChartData. setData decides whether the x axis shows
 * distance or time, and formatAxisValue labels the axis to match. fillMissingPoints rewrites
 * zero-distance samples in place by interpolating between non-zero neighbours. Only the view's
 * visibility is kept across instance-state save and restore, through SavedState.
 */
package im.xingzhe.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.ColorRes;
import android.support.annotation.StringRes;
import android.support.v4.content.res.ResourcesCompat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.formatter.IFillFormatter;
import com.github.mikephil.charting.interfaces.dataprovider.LineDataProvider;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import im.xingzhe.model.database.ITrackPoint;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 图表基类，需要实现基本的抽象方法。
 * 该类没有对调用者做强校验，请务必保证轨迹/数据/单位的正确性！
 */
public abstract class BaseChartView extends LinearLayout {

    public static final String SAMPLE_POINTS_KEY = "sample_points";
    public static final String DISTANCE_LIST_KEY = "distance_list";

    protected static final int MODE_DISTANCE = 0x001;
    protected static final int MODE_TIME = 0x002;

    /**
     * Distance mode is the default until setData runs.
     */
    protected int xAxisMode = MODE_DISTANCE;
    // 点数据
    protected List<ITrackPoint> trackPoints;
    // 总长度或总时间，方便控制横轴刻度。
    protected double totalDistance;
    protected LineChart chart;
    protected Context context;
    private Resources resources;

    /**
     * One decimal place, used for distances between 1 and 10 km.
     */
    protected DecimalFormat distanceFormat = new DecimalFormat("0.0");
    // 是否有数据
    protected boolean dataLoaded;

    /**
     * Default labels just drop the fraction, so 12.7 shows as "12".
     */
    protected IAxisValueFormatter xAxisFormatter = new IAxisValueFormatter() {

        @Override
        public String getFormattedValue(float value, AxisBase axis) {
            return String.valueOf((int) value);
        }
    };

    /**
     * Fills the area under each line down to the chart's lowest Y value.
     */
    protected IFillFormatter fillFormatter = new IFillFormatter() {
        @Override
        public float getFillLinePosition(ILineDataSet dataSet, LineDataProvider dataProvider) {
            return dataProvider.getYChartMin();
        }
    };

    public BaseChartView(Context context) {
        super(context);
    }

    public BaseChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseChartView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public BaseChartView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Must run before getColorCompat or getStringCompat, which would otherwise read null fields;
     * no constructor shown here calls it.
     */
    protected void initContext(Context context) {
        this.context = context;
        this.resources = context.getResources();
        dataLoaded = false;
    }

    /**
     * 填补距离为 0 的采样点，按前后两点的距离插值。
     */
    public List<ITrackPoint> fillMissingPoints(List<ITrackPoint> sampledTrack) {
        // Walks the list once, tracking the last known non-zero distance as the start and the next
        // non-zero distance after a run of zeros as the end. Zeros before the first non-zero point
        // or after the last one stay unchanged. The list is changed in place and must allow remove
        // and add. Example: [100, 0, 0, 160] gives step 60 / 3 = 20 and becomes [100, 120, 140,
        // 160].
        double startDistance = 0;
        double endDistance = 0;
        int startIndex = 0;
        int endIndex = 0;
        for (int i = 0; i < sampledTrack.size(); i++) {
            if (getPointDistance(sampledTrack.get(i)) == 0) {
                int startOffset = i + 1;
                // The first non-zero point after a zero becomes the end when a start is already
                // known, and otherwise becomes the start, as with leading zeros.
                if (startOffset < sampledTrack.size() && getPointDistance(sampledTrack.get(startOffset)) != 0) {
                    if (startDistance > 0) {
                        endDistance = getPointDistance(sampledTrack.get(startOffset));
                        endIndex = startOffset;
                    } else {
                        startDistance = getPointDistance(sampledTrack.get(startOffset));
                        startIndex = startOffset;
                    }
                }
                if (startDistance > 0 && endDistance > 0) {
                    // The step is truncated to an integer, so the last filled point may fall short
                    // of the end distance.
                    int step = (int) (Math.abs(endDistance - startDistance) / (endIndex - startIndex));
                    // Keeps a step of at least 1 when the gap is smaller than the number of
                    // points.
                    step = step == 0 ? 1 : step;
                    // Only the points strictly between startIndex and endIndex are replaced; the
                    // distance moves down when the end is smaller than the start.
                    for (int j = ++startIndex; j < endIndex; j++) {
                        if (startDistance > endDistance) {
                            startDistance -= step;
                        } else {
                            startDistance += step;
                        }
                        // Remove followed by add at the same index swaps the point without
                        // changing the list size, so the loop indexes stay valid.
                        ITrackPoint replaced = sampledTrack.remove(j);
                        sampledTrack.add(j, createPointAt(replaced, (int) (startDistance)));
                    }
                    // The end point becomes the start of the next gap.
                    startDistance = endDistance;
                    startIndex = endIndex;
                    endIndex = 0;
                    endDistance = 0;
                }
            } else {
                startDistance = getPointDistance(sampledTrack.get(i));
                startIndex = i;
            }
        }

        return sampledTrack;
    }

    protected abstract double getPointDistance(ITrackPoint trackPoint);

    protected abstract ITrackPoint createPointAt(ITrackPoint start, double distance);

    /**
     * 公共配置
     */
    public void disableInteraction() {
        // Requires chart to be set; it turns off the description, grid background, highlighting,
        // touch, drag, zoom and legend.
        chart.getDescription().setEnabled(false);
        chart.setDrawGridBackground(false);
        chart.setHighlightPerDragEnabled(false);
        chart.setHighlightPerTapEnabled(false);
        chart.setTouchEnabled(false);
        chart.setDragEnabled(false);
        chart.setScaleEnabled(false);
        chart.setPinchZoom(false);
        chart.getLegend().setEnabled(false);
    }

    public void setData(double totalDistance, double totalTime) {
        this.totalDistance = totalDistance;
        // A zero total distance switches to time mode, and then totalDistance holds the total
        // time.
        xAxisMode = totalDistance != 0 ? MODE_DISTANCE : MODE_TIME;
        this.totalDistance = xAxisMode == MODE_DISTANCE ? totalDistance : totalTime;
    }

    /**
     * 渲染数据。
     */
    public abstract void setPointData(List<ITrackPoint> trackPoints, List<Double> sampleHeart);

    protected void setXAxisLabels(final ArrayList<String> labels) {

        chart.getXAxis().setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                // The x value is truncated to an index into labels; values outside the list get an
                // empty label.
                if (value < 0 || value >= labels.size()) {
                    return "";
                } else {
                    return labels.get((int) value);
                }
            }
        });
    }

    protected void setDistanceXAxisFormatter() {
        chart.getXAxis().setValueFormatter(new IAxisValueFormatter() {

            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                // The value is truncated to whole units before formatting.
                return formatAxisValue(((int) value));
            }
        });
    }

    protected String formatAxisValue(double value) {
        if (xAxisMode == MODE_TIME) {
            return ((int) value) + "s";
        }
        // Examples: 12345 gives "12km", 1500 gives "1.5km", 800 gives "800m", and exactly 10000
        // gives "10.0km". In time mode, 90 gives "90s".
        return value > 10000 ? (int) (value / 1000) + "km" : value > 1000 ? distanceFormat.format(value / 1e3) + "km" : ((int) (value)) + "m";
    }

    protected void setChartData(LineDataSet... lineDataSets) {
        LineData lineData = new LineData(lineDataSets);
        // Any exception from the chart is printed and swallowed, and dataLoaded then stays false.
        try {
            chart.setData(lineData);
            // postInvalidate asks for a redraw and may also be called off the UI thread.
            chart.postInvalidate();
            dataLoaded = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected int getColorCompat(@ColorRes int id) {
        return ResourcesCompat.getColor(resources, id, context.getTheme());
    }

    protected String getStringCompat(@StringRes int id) {
        return context.getString(id);
    }

    public void animateChart() {
        if (getVisibility() == View.VISIBLE && chart != null) {
            // Animates the Y values for 1000 ms only while the view is visible and has a chart.
            chart.animateY(1000, Easing.EasingOption.EaseInCubic);
        }
    }

    public boolean isReadyToShow() {
        // A hidden or gone chart counts as ready; a visible one is ready only after setChartData
        // has succeeded.
        return getVisibility() != View.VISIBLE || dataLoaded;
    }

    /**
     * Saved state stores the parent's state plus the view's visibility value.
     */
    static class SavedState extends BaseSavedState {

        private int visibility;

        public SavedState(Parcelable superState) {
            super(superState);
        }

        public SavedState(Parcel in) {
            super(in);
            // Must be read in the same order writeToParcel writes it.
            visibility = in.readInt();
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeInt(visibility);
        }

        //required field that makes Parcelables from a Parcel
        public static final Parcelable.Creator<SavedState> CREATOR =
                new Parcelable.Creator() {
                    public SavedState createFromParcel(Parcel in) {
                        return new SavedState(in);
                    }

                    public SavedState[] newArray(int size) {
                        return new SavedState[size];
                    }
                };
    }
    @Override
    public void onRestoreInstanceState(Parcelable state) {

        // The cast assumes the state came from onSaveInstanceState below.
        SavedState ss = (SavedState)state;
        super.onRestoreInstanceState(ss.getSuperState());
        setVisibility(ss.visibility);
    }

    @Override
    public Parcelable onSaveInstanceState() {

        Parcelable superState = super.onSaveInstanceState();
        SavedState ss = new SavedState(superState);
        ss.visibility = getVisibility();
        return ss;
    }
}
