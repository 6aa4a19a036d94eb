/*
 * Formats axis values as integers by truncating toward zero, so 2.9 shows as "2" and -2.9 as "-2".
 */
package im.xingzhe.util.club;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;

public class IntAxisFormatter implements IAxisValueFormatter {

    @Override
    public String getFormattedValue(float value, AxisBase axis) {
        return String.valueOf((int) value);
    }

}
