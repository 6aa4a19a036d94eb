/*
 * Y axis whose range is replaced after the library's own calculation: the bottom sits 10 percent
 * of the maximum below zero, and the top is rounded up to whole steps.
 */
package im.xingzhe.util.club;

import com.github.mikephil.charting.components.YAxis;

public class ClubYAxis extends YAxis {

    public ClubYAxis() {
        super();
    }

    public ClubYAxis(AxisDependency position) {
        super(position);
    }

    @Override
    public void calculate(float dataMin, float dataMax) {
        super.calculate(dataMin, dataMax);

        // Maxima below 1 are lifted to 1. For example, dataMax 347 gives a range from -34.7 to
        // 360.
        float curMax = Math.max(1, dataMax);
        mAxisMinimum = -(curMax * 0.1f);
        mAxisMaximum = ClubUtils.roundAxisValueAligned(curMax, ClubUtils.AXIS_SEGMENTS);
        mAxisRange = Math.abs(mAxisMaximum - mAxisMinimum);
    }
}
