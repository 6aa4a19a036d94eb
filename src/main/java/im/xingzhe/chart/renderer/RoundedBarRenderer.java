/*
 * Draws bars and their shadows with rounded top corners and square bottom corners by overriding
 * the chart library's data-set drawing. drawDataSet works out each bar's rectangle in pixels and
 * skips bars outside the content area. It then turns each remaining bar into a path through
 * buildRoundedPath, fills it, and strokes it when a border width is set. One rect and one path are
 * reused for every bar.
 */
package im.xingzhe.chart.renderer;

import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;

import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.buffer.BarBuffer;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.interfaces.dataprovider.BarDataProvider;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.renderer.BarChartRenderer;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.Utils;
import com.github.mikephil.charting.utils.ViewPortHandler;

public class RoundedBarRenderer extends BarChartRenderer {

    /**
     * Radius in pixels; zero until setCornerRadius is called, which leaves the corners square.
     */
    private float cornerRadius;

    private RectF rect = new RectF();

    private Path path = new Path();

    public RoundedBarRenderer(BarDataProvider chart, ChartAnimator animator, ViewPortHandler viewPortHandler) {
        super(chart, animator, viewPortHandler);
    }

    /**
     * Takes the radius in dp and converts it once, e.g. 4 dp at density 2 becomes 8 px.
     */
    public void setCornerRadius(float radius) {
        this.cornerRadius = Utils.convertDpToPixel(radius);
    }

    @Override
    protected void drawDataSet(Canvas c, IBarDataSet dataSet, int index) {

        Transformer trans = mChart.getTransformer(dataSet.getAxisDependency());

        mBarBorderPaint.setColor(dataSet.getBarBorderColor());
        mBarBorderPaint.setStrokeWidth(Utils.convertDpToPixel(dataSet.getBarBorderWidth()));

        // The border is stroked only for a positive width; its stroke width is converted from dp
        // just above.
        final boolean drawBorder = dataSet.getBarBorderWidth() > 0.f;

        float phaseX = mAnimator.getPhaseX();
        float phaseY = mAnimator.getPhaseY();

        // draw the bar shadow before the values
        if (mChart.isDrawBarShadowEnabled()) {
            mShadowPaint.setColor(dataSet.getBarShadowColor());

            BarData barData = mChart.getBarData();

            final float barWidth = barData.getBarWidth();
            final float barWidthHalf = barWidth / 2.0f;
            float x;

            // Shadows follow the x animation: 10 entries at phaseX 0.45 give ceil(4.5) = 5
            // shadows, and min keeps the count within the entry count.
            for (int i = 0, count = Math.min((int)Math.ceil((float)dataSet.getEntryCount() * phaseX), dataSet.getEntryCount());
                 i < count;
                 i++) {

                BarEntry e = dataSet.getEntryForIndex(i);

                x = e.getX();

                rect.left = x - barWidthHalf;
                rect.right = x + barWidthHalf;

                trans.rectValueToPixel(rect);

                // Bars left of the content are skipped, and the first bar past the right edge ends
                // the loop; that break assumes entries in ascending x.
                if (!mViewPortHandler.isInBoundsLeft(rect.right))
                    continue;

                if (!mViewPortHandler.isInBoundsRight(rect.left))
                    break;

                // A shadow spans the full content height; only its horizontal extent comes from
                // the entry.
                rect.top = mViewPortHandler.contentTop();
                rect.bottom = mViewPortHandler.contentBottom();

                buildRoundedPath(path, rect.left, rect.top, rect.right, rect.bottom, cornerRadius, cornerRadius, true);
                c.drawPath(path, mShadowPaint);
            }
        }

        // initialize the buffer
        BarBuffer buffer = mBarBuffers[index];
        // The buffer is filled with four values per bar, then converted in place from value units
        // to pixels.
        buffer.setPhases(phaseX, phaseY);
        buffer.setDataSet(index);
        buffer.setInverted(mChart.isInverted(dataSet.getAxisDependency()));
        buffer.setBarWidth(mChart.getBarData().getBarWidth());

        buffer.feed(dataSet);

        trans.pointValuesToPixel(buffer.buffer);

        final boolean isSingleColor = dataSet.getColors().size() == 1;

        if (isSingleColor) {
            mRenderPaint.setColor(dataSet.getColor());
        }

        // Each bar takes four floats, left, top, right, bottom, so j = 8 is the third bar and j /
        // 4 picks its color below.
        for (int j = 0; j < buffer.size(); j += 4) {

            // Same culling as for shadows: the right edge is tested against the left bound, the
            // left edge against the right bound.
            if (!mViewPortHandler.isInBoundsLeft(buffer.buffer[j + 2]))
                continue;

            if (!mViewPortHandler.isInBoundsRight(buffer.buffer[j]))
                break;

            if (!isSingleColor) {
                // Set the color for the currently drawn value. If the index
                // is out of bounds, reuse colors.
                mRenderPaint.setColor(dataSet.getColor(j / 4));
            }

            buildRoundedPath(path, buffer.buffer[j], buffer.buffer[j + 1], buffer.buffer[j + 2], buffer.buffer[j + 3], cornerRadius, cornerRadius, true);
            c.drawPath(path, mRenderPaint);

            // The border is stroked on the same path as the fill, so it follows the rounded
            // corners.
            if (drawBorder) {
                c.drawPath(path, mBarBorderPaint);
            }
        }
    }

    /**
     * Builds a closed outline of the rectangle, resetting the path first so each bar starts empty.
     * Radii are clamped to 0 and to half the width and height, e.g. width 10 and rx 8 give rx 5,
     * so the corners never overlap. With rounded true the bottom corners are square, and every
     * call here passes true.
     */
    private static void buildRoundedPath(Path path, float left, float top, float right, float bottom, float rx, float ry, boolean rounded) {

        path.reset();

        if (rx < 0)
            rx = 0;
        if (ry < 0)
            ry = 0;
        float width = right - left;
        float height = bottom - top;
        float halfWidth = width / 2;
        float halfHeight = height / 2;

        if (rx > halfWidth)
            rx = halfWidth;

        if (ry > halfHeight)
            ry = halfHeight;

        float fW = width - 2 * rx;
        float fH = height - 2 * ry;

        // Starts on the right edge just below the top-right curve, then runs up, across the top to
        // the left and down; each rQuadTo uses the corner as its control point.
        path.moveTo(right, top + ry);
        path.rQuadTo(0, -ry, -rx, -ry);//top-right corner
        path.rLineTo(-fW, 0);
        path.rQuadTo(-rx, 0, -rx, ry); //top-left corner
        path.rLineTo(0, fH);
        // Square bottom: go down the remaining ry, cross the full width and climb ry back, leaving
        // fH for the last climb to the start.
        if (rounded) {
            path.rLineTo(0, ry);
            path.rLineTo(width, 0);
            path.rLineTo(0, -ry);
        } else {
            path.rQuadTo(0, ry, rx, ry);//bottom-left corner
            path.rLineTo(fW, 0);
            path.rQuadTo(rx, 0, rx, -ry); //bottom-right corner
        }
        path.rLineTo(0, -fH);

        path.close();//Given close, last lineto can be removed.

    }

}
