/*
 * Puts x-axis labels only at the x positions of the bar data set's entries inside the visible
 * range, replacing the evenly spaced positions the base renderer computes.
 */
package im.xingzhe.chart.renderer;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.renderer.XAxisRenderer;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.util.ArrayList;
import java.util.List;

public class FilteredXAxisRenderer extends XAxisRenderer {

    private IBarDataSet dataSet;

    public FilteredXAxisRenderer(ViewPortHandler viewPortHandler, XAxis xAxis, Transformer trans) {
        super(viewPortHandler, xAxis, trans);
    }

    public void setDataSet(IBarDataSet dataSet) {
        this.dataSet = dataSet;
    }

    /**
     * The base call still runs first, and its entry positions are then replaced. With no data set
     * the default positions stay. Example: entries at x 1, 2 and 5 with range 1.5 to 6 give labels
     * at 2 and 5.
     */
    @Override
    protected void computeAxisValues(float min, float max) {
        super.computeAxisValues(min, max);
        if (this.dataSet == null) return;
        float xMin = min;
        float xMax = max;
        int labels = dataSet.getEntryCount();
        List<Float> xLabels = new ArrayList<>();
        for (int i = 0; i < labels; i++) {
            float x = dataSet.getEntryForIndex(i).getX();
            // Both bounds are inclusive, so an entry exactly on the edge keeps its label.
            if (x >= xMin && x <= xMax) {
                xLabels.add(x);
            }
        }
        int filteredCount = xLabels.size();
        mAxis.mEntries = new float[filteredCount];
        for (int i = 0; i < filteredCount; i++) {
            mAxis.mEntries[i] = xLabels.get(i);
        }
        // Kept equal to the new array's length so the count and the entries agree.
        mAxis.mEntryCount = filteredCount;
    }
}
