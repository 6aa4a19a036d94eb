// Stand-in for MPAndroidChart 3.0.x (com.github.mikephil.charting, not on Maven Central): a labelled list of entries,
// sorted by x, with its value bounds, colors, axis and look-ups by x value.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public abstract class DataSet<T extends Entry> implements IDataSet<T> {

    /** Which entry to take when no entry has exactly the x value looked for. */
    public enum Rounding {
        UP, DOWN, CLOSEST
    }

    private static final DecimalFormat VALUE_FORMAT = new DecimalFormat("###,###,##0.0");
    private static final IValueFormatter DEFAULT_VALUE_FORMATTER =
            (value, entry, dataSetIndex, viewPortHandler) -> VALUE_FORMAT.format(value);

    protected List<T> mValues;
    protected float mYMax = -Float.MAX_VALUE;
    protected float mYMin = Float.MAX_VALUE;
    protected float mXMax = -Float.MAX_VALUE;
    protected float mXMin = Float.MAX_VALUE;
    protected List<Integer> mColors = new ArrayList<>();
    private final String mLabel;
    protected YAxis.AxisDependency mAxisDependency = YAxis.AxisDependency.LEFT;
    protected boolean mHighlightEnabled = true;
    protected boolean mDrawValues = true;
    protected IValueFormatter mValueFormatter;

    public DataSet(List<T> values, String label) {
        mLabel = label;
        mValues = values == null ? new ArrayList<T>() : values;
        mColors.add(Color.rgb(140, 234, 255));
        calcMinMax();
    }

    @Override
    public void calcMinMax() {
        mYMax = -Float.MAX_VALUE;
        mYMin = Float.MAX_VALUE;
        mXMax = -Float.MAX_VALUE;
        mXMin = Float.MAX_VALUE;
        for (T e : mValues) {
            if (e == null) {
                continue;
            }
            mYMin = Math.min(mYMin, e.getY());
            mYMax = Math.max(mYMax, e.getY());
            mXMin = Math.min(mXMin, e.getX());
            mXMax = Math.max(mXMax, e.getX());
        }
    }

    public List<T> getValues() { return mValues; }
    @Override public float getYMin() { return mYMin; }
    @Override public float getYMax() { return mYMax; }
    @Override public float getXMin() { return mXMin; }
    @Override public float getXMax() { return mXMax; }
    @Override public int getEntryCount() { return mValues.size(); }

    @Override
    public T getEntryForIndex(int index) {
        // An index outside the list gives null in this stub; the library's DataSet calls
        // mValues.get directly and so throws IndexOutOfBoundsException.
        return index >= 0 && index < mValues.size() ? mValues.get(index) : null;
    }

    /**
     * Index of the entry at xValue; failing that the next one up, down or the closest, as rounding says. Among
     * entries sharing that x, the one whose y is closest to closestToY (unless NaN). -1 when empty.
     */
    @Override
    public int getEntryIndex(float xValue, float closestToY, Rounding rounding) {
        int size = mValues.size();
        if (size == 0) {
            return -1;
        }
        int low = 0, high = size - 1;
        while (low < high) {
            int mid = (low + high) >>> 1;
            if (mValues.get(mid).getX() < xValue) {
                low = mid + 1;
            } else {
                high = mid;
            }
        }
        int i = low;
        float x = mValues.get(i).getX();
        if (x > xValue && i > 0) {
            float below = mValues.get(i - 1).getX();
            if (rounding == Rounding.DOWN || (rounding == Rounding.CLOSEST && xValue - below <= x - xValue)) {
                i--;
                x = below;
            }
        }
        while (i > 0 && mValues.get(i - 1).getX() == x) {
            i--;
        }
        if (!Float.isNaN(closestToY)) {
            int best = i;
            for (int j = i; j < size && mValues.get(j).getX() == x; j++) {
                if (Math.abs(mValues.get(j).getY() - closestToY) < Math.abs(mValues.get(best).getY() - closestToY)) {
                    best = j;
                }
            }
            i = best;
        }
        return i;
    }

    @Override
    public T getEntryForXValue(float xValue, float closestToY, Rounding rounding) {
        int index = getEntryIndex(xValue, closestToY, rounding);
        return index > -1 ? mValues.get(index) : null;
    }

    @Override
    public T getEntryForXValue(float xValue, float closestToY) {
        return getEntryForXValue(xValue, closestToY, Rounding.CLOSEST);
    }

    @Override
    public List<T> getEntriesForXValue(float xValue) {
        List<T> entries = new ArrayList<>();
        int index = getEntryIndex(xValue, Float.NaN, Rounding.CLOSEST);
        for (int i = Math.max(index, 0); index > -1 && i < mValues.size() && mValues.get(i).getX() == xValue; i++) {
            entries.add(mValues.get(i));
        }
        return entries;
    }

    @Override public String getLabel() { return mLabel; }
    @Override public YAxis.AxisDependency getAxisDependency() { return mAxisDependency; }
    @Override public void setAxisDependency(YAxis.AxisDependency dependency) { mAxisDependency = dependency; }
    @Override public boolean isHighlightEnabled() { return mHighlightEnabled; }
    @Override public void setHighlightEnabled(boolean enabled) { mHighlightEnabled = enabled; }
    @Override public int getColor() { return mColors.get(0); }
    /** Colors repeat when there are fewer colors than entries. */
    @Override public int getColor(int index) { return mColors.get(index % mColors.size()); }
    @Override public List<Integer> getColors() { return mColors; }

    public void setColor(int color) {
        mColors.clear();
        mColors.add(color);
    }

    public void setColors(List<Integer> colors) { mColors = colors; }
    @Override public void setDrawValues(boolean enabled) { mDrawValues = enabled; }
    @Override public boolean isDrawValuesEnabled() { return mDrawValues; }
    @Override public void setValueFormatter(IValueFormatter formatter) { mValueFormatter = formatter; }

    @Override
    public IValueFormatter getValueFormatter() {
        return mValueFormatter != null ? mValueFormatter : DEFAULT_VALUE_FORMATTER;
    }
}
