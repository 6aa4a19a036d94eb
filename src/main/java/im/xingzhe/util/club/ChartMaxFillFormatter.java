/*
 * Supplies MPAndroidChart with the fill boundary for line data sets by returning the chart's
 * current Y maximum, so the area between each line and the top of the chart is filled.
 */
package im.xingzhe.util.club;

import com.github.mikephil.charting.formatter.IFillFormatter;
import com.github.mikephil.charting.interfaces.dataprovider.LineDataProvider;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

public class ChartMaxFillFormatter implements IFillFormatter {

    @Override
    public float getFillLinePosition(ILineDataSet dataSet, LineDataProvider dataProvider) {
        return dataProvider.getYChartMax();
    }

}
