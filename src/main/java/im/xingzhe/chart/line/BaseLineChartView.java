/*
 * Abstract LinearLayout base for line charts that plot a series against distance or time on an
 * MPAndroidChart LineChart. A subclass assigns chart, normally in an overriding init, and callers
 * set the X range and type with setXData before data goes to showData. formatXValue turns X
 * positions into second, metre or kilometre labels, and fillFormatter shades the area down to the
 * chart's Y minimum. dataShown records that a data set reached the chart. Only the view's
 * visibility is kept across instance-state saves, through SavedState.
 */
package im.xingzhe.chart.line;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.ColorRes;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.annotation.StringRes;
import android.support.v4.content.res.ResourcesCompat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.formatter.IFillFormatter;
import com.github.mikephil.charting.interfaces.dataprovider.LineDataProvider;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import im.xingzhe.R;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.text.DecimalFormat;

public abstract class BaseLineChartView<T> extends LinearLayout {
    /**
     * Source-retained marker for the xDataType argument of setXData; nothing of it remains at
     * runtime.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface ChartStyle {}

    public static final int X_TYPE_DISTANCE = 1;
    public static final int X_TYPE_TIME = 2;

    /**
     * Kept for resource and theme lookups by resolveColor, getString and subclasses such as
     * getFillDrawable.
     */
    protected Context context;
    private Resources resources;
    protected DecimalFormat decimalFormat = new DecimalFormat("0.0");
    /**
     * Set to true only after chart.setData succeeds in showData; init resets it to false.
     */
    protected boolean dataShown;


    // X轴数据类型
    protected int xDataType = X_TYPE_DISTANCE;
    // X轴数值
    protected double xRange;
    // 图表
    protected LineChart chart;
    // 刻度值格式化器
    protected IAxisValueFormatter xValueFormatter = new IAxisValueFormatter() {
        @Override
        public String getFormattedValue(float value, AxisBase axis) {
            // Truncates toward zero, so 87.6 shows as "87"; configureAxes uses this formatter for
            // the Y-axis labels.
            return String.valueOf((int) value);
        }
    };
    // X轴填充数据投影到X轴格式化器
    protected IFillFormatter fillFormatter = new IFillFormatter() {
        @Override
        public float getFillLinePosition(ILineDataSet dataSet, LineDataProvider dataProvider) {
            // The fill reaches down to the chart's current Y minimum, so the shaded area meets the
            // bottom of the visible axis even when that axis does not start at zero.
            float fillMin = dataProvider.getYChartMin();
            return fillMin;
        }
    };

    /**
     * Each constructor runs init exactly once: the one- and two-argument forms delegate here, and
     * the four-argument form calls init itself.
     */
    public BaseLineChartView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // init runs inside this superclass constructor, before any subclass field initializers, so
        // a field a subclass assigns in an overriding init must have no initializer of its own or
        // it would be overwritten.
        init(context);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public BaseLineChartView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    public BaseLineChartView(Context context) {
        this(context, null);
    }

    public BaseLineChartView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Subclasses override this to inflate their layout and assign chart, calling super first so
     * context and resources are set.
     */
    protected void init(Context context) {
        this.context = context;
        resources = context.getResources();
        dataShown = false;

    }

    /**
     * Needs chart already assigned; with chart still null the first call throws
     * NullPointerException.
     */
    public void disableInteraction() {
        chart.getDescription().setEnabled(false);
        chart.setDrawGridBackground(false);
        chart.setHighlightPerDragEnabled(false);
        chart.setHighlightPerTapEnabled(false);
        chart.setTouchEnabled(false);
        chart.setDragEnabled(false);
        chart.setScaleEnabled(false);
        chart.setPinchZoom(false);
        // 不显示图例
        Legend l = chart.getLegend();
        l.setEnabled(false);
    }

    /**
     * Must be called before plotSeries: xRange drives the X scaling there, and xDataType picks the
     * label style in formatXValue.
     */
    public void setXData(double xRange, @ChartStyle int xDataType) {
        this.xRange = xRange;
        this.xDataType = xDataType;
    }

    /**
     * 设置X坐标轴刻度值格式化器
     */
    protected void setXAxisFormatter() {
        // Replaces any earlier X formatter; values are cut to whole units first, so 1234.9 is
        // passed as 1234 and shows as "1.2km".
        chart.getXAxis().setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                return formatXValue((int)value);
            }
        });
    }

    /**
     * 格式化x坐标刻度文本
     */
    protected String formatXValue(double xValue) {
        String text;
        // Time values print as whole seconds, so 125.7 gives "125s".
        if (xDataType == X_TYPE_TIME) {

            text = (int)xValue+"s";
        } else {
            // 距离格式化为文本
            if (xValue > 10000) {
                text = (int) (xValue / 1000) + "km";
            } else if (xValue > 1000) {
                text = decimalFormat.format(xValue/1000) + "km";
            } else {
                text = (int) xValue + "m";
            }
        }
        return text;
    }

    /**
     * 显示图表
     */
    protected void showData(LineDataSet... dataSets) {

        // An exception from setData or postInvalidate is printed and swallowed, leaving dataShown
        // as it was.
        LineData data = new LineData(dataSets);
        try {
            chart.setData(data);
            // postInvalidate only schedules a redraw, so this may run off the UI thread.
            chart.postInvalidate();
            dataShown = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected int resolveColor(@ColorRes int id) {
        // Resolved against the context's theme, so themed colour resources follow the current
        // theme.
        return ResourcesCompat.getColor(resources, id, context.getTheme());
    }

    protected String getString(@StringRes int id) {
        return context.getString(id);
    }

    /**
     * 图表的进入动画
     */
    public void animateIn() {
        // Skipped while the view is not visible or before a subclass assigns chart; the X axis is
        // revealed over 1000 ms at a linear rate.
        if (getVisibility() == View.VISIBLE && chart != null) {
            chart.animateX(1000, Easing.EasingOption.Linear);
        }
    }

    public boolean hasDataShown() {
        // A view that is not VISIBLE reports true whatever dataShown holds; a visible one reports
        // true only after showData succeeded.
        return getVisibility() != VISIBLE || dataShown;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // Expects the state produced by onSaveInstanceState below; any other Parcelable makes this
        // cast throw ClassCastException.
        SavedState savedState = (SavedState) state;
        super.onRestoreInstanceState(savedState.getSuperState());
        setVisibility(savedState.visibility);
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        SavedState savedState = new SavedState(superState);
        // Only visibility is added to the superclass state; the chart's data is not saved.
        savedState.visibility  = getVisibility();
        return savedState;
    }

    /**
     * Parcelable that carries the view's visibility alongside the parent's saved state.
     */
    static class SavedState extends BaseSavedState {
        private int visibility;

        public SavedState(Parcelable superState) {
            super(superState);
        }

        public SavedState(Parcel source) {
            super(source);
            // Read order must match writeToParcel: superclass state first, then the visibility
            // int.
            visibility = source.readInt();
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeInt(visibility);
        }

        /**
         * Android looks up this static CREATOR field to rebuild SavedState from a Parcel.
         */
        public static final Creator<SavedState> CREATOR = new Creator<SavedState>() {

            @Override
            public SavedState createFromParcel(Parcel source) {
                return new SavedState(source);
            }

            @Override
            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };
    }

    /**
     * Subclasses may override this to change the dashed Y grid colour set in configureAxes.
     */
    protected int getGridColorRes() {
        return R.color.grey_ffebebeb;
    }
}
