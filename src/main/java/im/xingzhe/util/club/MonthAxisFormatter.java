/*
 * Shows month numbers as "N月" axis labels.
 */
package im.xingzhe.util.club;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;

import java.util.Locale;

public class MonthAxisFormatter implements IAxisValueFormatter {

    @Override
    public String getFormattedValue(float value, AxisBase axis) {
        // Zero and negative values wrap back into 1 to 12 counting from December: 0 gives 12, -1
        // gives 11 and -13 gives 11.
        if(value <= 0) {
            value = 12 - (Math.abs(value) % 12);
        }
        return String.format(Locale.getDefault(), "%d月", (int) value);
    }
}
