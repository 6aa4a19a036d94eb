// Stand-in for MPAndroidChart 3.0.x (com.github.mikephil.charting, not on Maven Central): the data sets of a chart
// and their joint bounds, per axis too.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;

import java.util.ArrayList;
import java.util.List;

public abstract class ChartData<T extends IDataSet<? extends Entry>> {

    protected float mYMax, mYMin, mXMax, mXMin;
    protected float mLeftAxisMax, mLeftAxisMin, mRightAxisMax, mRightAxisMin;
    protected List<T> mDataSets;

    public ChartData(List<T> dataSets) {
        mDataSets = dataSets == null ? new ArrayList<T>() : dataSets;
        calcMinMax();
    }

    /** Bounds over all entries; all 0 when there are none. An axis with no data set takes the other's. */
    public void calcMinMax() {
        float[] left = {Float.MAX_VALUE, -Float.MAX_VALUE}, right = {Float.MAX_VALUE, -Float.MAX_VALUE};
        mXMin = Float.MAX_VALUE;
        mXMax = -Float.MAX_VALUE;
        for (T set : mDataSets) {
            set.calcMinMax();
            if (set.getEntryCount() == 0) {
                continue;
            }
            float[] axis = set.getAxisDependency() == YAxis.AxisDependency.LEFT ? left : right;
            axis[0] = Math.min(axis[0], set.getYMin());
            axis[1] = Math.max(axis[1], set.getYMax());
            mXMin = Math.min(mXMin, set.getXMin());
            mXMax = Math.max(mXMax, set.getXMax());
        }
        if (left[0] > left[1]) {
            left = right;
        } else if (right[0] > right[1]) {
            right = left;
        }
        // With no entries at all, this stub sets every bound to 0; the library instead leaves the
        // starting Float.MAX_VALUE and -Float.MAX_VALUE extremes in place.
        if (left[0] > left[1]) {
            left = right = new float[]{0f, 0f};
            mXMin = mXMax = 0f;
        }
        mLeftAxisMin = left[0];
        mLeftAxisMax = left[1];
        mRightAxisMin = right[0];
        mRightAxisMax = right[1];
        mYMin = Math.min(left[0], right[0]);
        mYMax = Math.max(left[1], right[1]);
    }

    public float getYMin() { return mYMin; }
    public float getYMax() { return mYMax; }

    public float getYMin(YAxis.AxisDependency axis) {
        return axis == YAxis.AxisDependency.LEFT ? mLeftAxisMin : mRightAxisMin;
    }

    public float getYMax(YAxis.AxisDependency axis) {
        return axis == YAxis.AxisDependency.LEFT ? mLeftAxisMax : mRightAxisMax;
    }

    public float getXMin() { return mXMin; }
    public float getXMax() { return mXMax; }
    public int getDataSetCount() { return mDataSets.size(); }
    public List<T> getDataSets() { return mDataSets; }

    public T getDataSetByIndex(int index) {
        return index >= 0 && index < mDataSets.size() ? mDataSets.get(index) : null;
    }

    /** The entry of the highlighted data set at the highlight's x (and y, unless NaN); null if none. */
    public Entry getEntryForHighlight(Highlight highlight) {
        T set = getDataSetByIndex(highlight.getDataSetIndex());
        if (set == null) {
            return null;
        }
        // This stub finds only an entry at exactly the highlight's x, and also exactly its y
        // unless that is NaN; the library takes the closest entry through getEntryForXValue.
        for (Entry e : set.getEntriesForXValue(highlight.getX())) {
            if (Float.isNaN(highlight.getY()) || e.getY() == highlight.getY()) {
                return e;
            }
        }
        return null;
    }

    public void setDrawValues(boolean enabled) {
        for (T set : mDataSets) {
            set.setDrawValues(enabled);
        }
    }

    public void setValueFormatter(IValueFormatter formatter) {
        for (T set : mDataSets) {
            set.setValueFormatter(formatter);
        }
    }
}
