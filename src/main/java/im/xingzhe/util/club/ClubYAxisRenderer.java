/*
 * Renders the Y axis with five labels at equal steps from zero, replacing the library's own label
 * spacing.
 */
package im.xingzhe.util.club;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.renderer.YAxisRenderer;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.ViewPortHandler;

public class ClubYAxisRenderer extends YAxisRenderer {

    public static final int DIVISIONS = 4;

    public ClubYAxisRenderer(ViewPortHandler viewPortHandler, YAxis yAxis, Transformer trans) {
        super(viewPortHandler, yAxis, trans);
    }

    @Override
    protected void computeAxisValues(float min, float max) {
        // The step comes from max alone and labels start at 0; for example, max 360 gives 0, 90,
        // 180, 270 and 360. Centered entries are left empty.
        float curInterval = ClubUtils.roundAxisValue(max, DIVISIONS);
        float[] entries = new float[DIVISIONS + 1];
        for (int i = 0; i < entries.length; i++) {
            entries[i] = i * curInterval;
        }

        mAxis.mEntries = entries;
        mAxis.mEntryCount = entries.length;
        mAxis.mCenteredEntries = new float[0];
    }

}
