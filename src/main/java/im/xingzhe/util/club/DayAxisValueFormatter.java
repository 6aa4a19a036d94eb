/*
 * Turns an x value counted in whole days since the epoch, as produced by ClubUtils.toChartValues,
 * back into a GMT "M.d" label, dropping any fractional day.
 */
package im.xingzhe.util.club;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;

import java.util.concurrent.TimeUnit;

public class DayAxisValueFormatter implements IAxisValueFormatter {

    @Override
    public String getFormattedValue(float value, AxisBase axis) {
        long millis = TimeUnit.DAYS.toMillis((long) value);
        return ClubUtils.DAY_FORMAT.format(millis);
    }

}
