package im.xingzhe.util.chart;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.interfaces.dataprovider.LineDataProvider;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.renderer.LineChartRenderer;
import com.github.mikephil.charting.utils.Utils;
import com.github.mikephil.charting.utils.ViewPortHandler;

/**
 * Draws a line chart and, over each MarkerEntry of a MarkerLineDataSet, a filled circle with the
 * entry's label in it.
 */
public class MarkerChartRenderer extends LineChartRenderer {

    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float[] point = new float[2];

    public MarkerChartRenderer(LineDataProvider chart, ChartAnimator animator, ViewPortHandler viewPortHandler) {
        super(chart, animator, viewPortHandler);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    @Override
    public void drawExtras(Canvas c) {
        super.drawExtras(c);
        LineData data = mChart.getLineData();
        for (int i = 0; data != null && i < data.getDataSetCount(); i++) {
            ILineDataSet set = data.getDataSetByIndex(i);
            if (!(set instanceof MarkerLineDataSet)) {
                continue;
            }
            MarkerLineDataSet markerSet = (MarkerLineDataSet) set;
            for (int j = 0; j < set.getEntryCount(); j++) {
                Entry entry = set.getEntryForIndex(j);
                if (entry instanceof MarkerEntry) {
                    drawMarker(c, markerSet, (MarkerEntry) entry);
                }
            }
        }
    }

    private void drawMarker(Canvas c, MarkerLineDataSet set, MarkerEntry entry) {
        point[0] = entry.getX();
        point[1] = entry.getY() * mAnimator.getPhaseY();
        mChart.getTransformer(set.getAxisDependency()).pointValuesToPixel(point);
        if (!mViewPortHandler.isInBoundsX(point[0])) {
            return;
        }
        float radius = Utils.convertDpToPixel(set.getRadius());
        float cy = point[1] - Utils.convertDpToPixel(set.getOffsetY());
        dotPaint.setColor(set.getDotFillColor());
        c.drawCircle(point[0], cy, radius, dotPaint);
        if (entry.getText() != null) {
            textPaint.setColor(set.getTextColor());
            textPaint.setTextSize(Utils.convertDpToPixel(set.getTextSize()));
            c.drawText(entry.getText(), point[0], cy - (textPaint.descent() + textPaint.ascent()) / 2, textPaint);
        }
    }
}
