/*
 * Line chart renderer for club charts; the constructor and the drawExtras override both pass
 * straight through to LineChartRenderer, so output matches the parent renderer.
 */
package im.xingzhe.adapter.holder;

import android.graphics.Canvas;

import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.interfaces.dataprovider.LineDataProvider;
import com.github.mikephil.charting.renderer.LineChartRenderer;
import com.github.mikephil.charting.utils.ViewPortHandler;

public class ClubChartRenderer extends LineChartRenderer {

    public ClubChartRenderer(LineDataProvider chart, ChartAnimator animator, ViewPortHandler viewPortHandler) {
        super(chart, animator, viewPortHandler);
    }

    @Override
    public void drawExtras(Canvas c) {
        super.drawExtras(c);
    }

}
