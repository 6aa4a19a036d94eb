/*
 * Draws MPAndroidChart line data sets with the visible entries thinned out, so that a wide x-range
 * is stroked and filled from about maxDrawPoints sampled points rather than from every entry.
 * drawCubicBezier and drawLinear both compute a sampling step, landscapeRate, from the visible
 * bounds in mXBounds, then walk the entries by that step. When filling is on, drawLinear first
 * paints the area under the line through drawFilledSegments. That method splits the range into
 * chunks, and buildFillPath traces each chunk as a closed path down to the fill baseline; the
 * stroke is drawn afterwards, on top. EntryWindow holds a short sliding list of entries with a
 * couple of summary measures.
 */
package im.xingzhe.util.ui;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.dataprovider.LineDataProvider;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.renderer.BarLineScatterCandleBubbleRenderer;
import com.github.mikephil.charting.renderer.LineChartRenderer;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.ViewPortHandler;

import im.xingzhe.test.LogTimer;

import java.util.LinkedList;

public class FilledLineChartRenderer extends LineChartRenderer {

    private static final String TAG = "LineChartSampleRenderer";

    /**
     * Target number of sampled points per visible range; the step is range+1 divided by this, so
     * 400 or more visible entries give a step of at least 2.
     */
    private int maxDrawPoints = 200;

    /**
     * Reused buffer of x/y float pairs for Canvas.drawLines; it grows on demand, and the
     * single-color branch of drawLinear replaces it with a trimmed copy.
     */
    private float[] linePoints = new float[4];

    /**
     * Scratch path for the fill chunks; buildFillPath resets it before each chunk, so this one
     * instance serves every chunk of every data set.
     */
    protected Path fillPath = new Path();

    public FilledLineChartRenderer(LineDataProvider chart, ChartAnimator animator, ViewPortHandler viewPortHandler) {
        super(chart, animator, viewPortHandler);
    }

    @Override
    protected void drawCubicBezier(ILineDataSet dataSet) {

        float phaseX = Math.max(0f, Math.min(1f, mAnimator.getPhaseX()));
        float phaseY = mAnimator.getPhaseY();

        Transformer trans = mChart.getTransformer(dataSet.getAxisDependency());

        mXBounds.set(mChart, dataSet);

        // Sampling step: 1000 visible entries (range 999) give 1000/200 = 5, so every fifth entry
        // is drawn; fewer than 200 entries give 0, which is raised to 1 below so the loop still
        // advances.
        int landscapeRate = (mXBounds.range + 1) / maxDrawPoints;
        if (landscapeRate == 0) {
            landscapeRate = 1;
        }

        float intensity = dataSet.getCubicIntensity();

        cubicPath.reset();

        // With fewer than two visible entries no curve is built, but the fill and stroke below
        // still run, on the empty path.
        if (mXBounds.range >= 1) {

            int firstIndex = mXBounds.min + 1;

            // Seeds the control-point calculation: prev is the entry at mXBounds.min, and prevPrev
            // is the one before it, or the same entry when min is 0.
            Entry prevPrev = dataSet.getEntryForIndex(Math.max(firstIndex - 2, 0));
            Entry prev = dataSet.getEntryForIndex(Math.max(firstIndex - 1, 0));
            int nextIndex = -1;

            if (prev == null) {
                return;
            }

            // let the spline start
            cubicPath.moveTo(prev.getX(), prev.getY() * phaseY);

            Entry cur = prev;

            // only every landscapeRate-th entry is drawn
            for (int i = mXBounds.min + 1; i <= mXBounds.range + mXBounds.min; i += landscapeRate) {

                // reuse the previously fetched next entry when stepping by one
                if (nextIndex != i) {
                    // On the first pass nextIndex is -1, so cur is always fetched there.
                    cur = dataSet.getEntryForIndex(i);
                }

                // next is the adjacent entry i+1, clamped to i at the end of the data set, so the
                // tangent at cur uses its direct neighbour even when entries are being skipped.
                nextIndex = i + 1 < dataSet.getEntryCount() ? i + 1 : i;

                Entry next = dataSet.getEntryForIndex(nextIndex);

                // Each tangent is the chord between a point's neighbours scaled by the cubic
                // intensity; with intensity 0.2 and neighbours 10 apart in x, the control point
                // sits 2 units from its point. The y values are also scaled by phaseY for the
                // grow-in animation.
                float prevDx = (cur.getX() - prevPrev.getX()) * intensity;
                float prevDy = (cur.getY() - prevPrev.getY()) * intensity;
                float curDx = (next.getX() - prev.getX()) * intensity;
                float curDy = (next.getY() - prev.getY()) * intensity;

                cubicPath.cubicTo(
                        prev.getX() + prevDx, (prev.getY() + prevDy) * phaseY,
                        cur.getX() - curDx, (cur.getY() - curDy) * phaseY,
                        cur.getX(), cur.getY() * phaseY);

                // Shifts the window forward; cur takes next so that the step-1 case can reuse it
                // without another lookup.
                prevPrev = prev;
                prev = cur;
                cur = next;
            }
        }

        if (dataSet.isDrawFilledEnabled()) {

            // The fill is copied from cubicPath while cubicPath is still in value coordinates,
            // before it is converted to pixels below.
            cubicFillPath.reset();
            cubicFillPath.addPath(cubicPath);

            drawCubicFill(mBitmapCanvas, dataSet, cubicFillPath, trans, mXBounds);
        }

        mRenderPaint.setColor(dataSet.getColor());

        mRenderPaint.setStyle(Paint.Style.STROKE);

        // Converts the curve to screen pixels in place; after this, cubicPath can no longer serve
        // as a value-space source for the fill.
        trans.pathValueToPixel(cubicPath);

        mBitmapCanvas.drawPath(cubicPath, mRenderPaint);

        mRenderPaint.setPathEffect(null);
    }

    @Override
    protected void drawLinear(Canvas c, ILineDataSet dataSet) {

        int entryCount = dataSet.getEntryCount();

        final boolean isDrawSteppedEnabled = dataSet.isDrawSteppedEnabled();
        // Points per segment group: a plain segment needs a start and an end (2 points), while a
        // stepped segment goes horizontal, then vertical, and needs 4.
        final int pointsPerEntryPair = isDrawSteppedEnabled ? 4 : 2;

        Transformer trans = mChart.getTransformer(dataSet.getAxisDependency());

        float phaseY = mAnimator.getPhaseY();

        mRenderPaint.setStyle(Paint.Style.STROKE);

        Canvas canvas = null;

        if (dataSet.isDashedLineEnabled()) {
            canvas = mBitmapCanvas;
        } else {
            canvas = c;
        }

        mXBounds.set(mChart, dataSet);

        int landscapeRate = (mXBounds.range + 1) / maxDrawPoints;
        if (landscapeRate == 0) {
            landscapeRate = 1;
        }
        // The fill is painted before any stroke so that the line ends up on top of it; it always
        // goes to c, even for dashed sets, and uses the same sampling step as the line.
        if (dataSet.isDrawFilledEnabled() && entryCount > 0) {
            drawFilledSegments(c, dataSet, trans, mXBounds, landscapeRate);
        }

        // if the data-set is dashed, draw on bitmap-canvas

        if (dataSet.getColors().size() > 1) {

            // Multi-color sets draw one entry at a time in that entry's color and visit every
            // visible entry, without the sampling step; size is 4 floats for a plain segment and 8
            // for a stepped pair.
            int size = pointsPerEntryPair * 2;

            // On first use, the initial 4-float buffer is replaced by 8 floats (plain) or 16
            // (stepped).
            if (linePoints.length <= size)
                linePoints = new float[pointsPerEntryPair * 4];

            for (int i = mXBounds.min; i <= mXBounds.range + mXBounds.min; i++) {

                Entry e = dataSet.getEntryForIndex(i);

                if (e == null) continue;

                linePoints[0] = e.getX();
                linePoints[1] = e.getY() * phaseY;

                // Each entry before the last visible one connects to its successor; the last one
                // gets a zero-length segment to itself.
                if (i < mXBounds.max) {

                    Entry next = dataSet.getEntryForIndex(i + 1);

                    if (next == null) break;

                    if (isDrawSteppedEnabled) {

                        linePoints[2] = next.getX();
                        linePoints[3] = linePoints[1];
                        linePoints[4] = linePoints[2];
                        linePoints[5] = linePoints[3];
                        linePoints[6] = next.getX();
                        linePoints[7] = next.getY() * phaseY;
                    } else {
                        linePoints[2] = next.getX();
                        linePoints[3] = next.getY() * phaseY;
                    }

                } else {
                    linePoints[2] = linePoints[0];
                    linePoints[3] = linePoints[1];
                }

                trans.pointValuesToPixel(linePoints);

                // The loop stops at the first segment whose start lies past the right edge of the
                // viewport.
                if (!mViewPortHandler.isInBoundsRight(linePoints[0]))
                    break;

                // make sure the lines don't do shitty things outside bounds
                if (!mViewPortHandler.isInBoundsLeft(linePoints[2])
                        || (!mViewPortHandler.isInBoundsTop(linePoints[1])
                        && !mViewPortHandler.isInBoundsBottom(linePoints[3])))
                    continue;

                // get the color that is set for this line-segment
                mRenderPaint.setColor(dataSet.getColor(i));

                canvas.drawLines(linePoints, 0, size, mRenderPaint);
            }
        } else { // only one color per dataset

            // Single-color branch: room is sized up front. Each drawn entry writes at most
            // 2×pointsPerEntryPair floats (4 plain, 8 stepped), and at most range+1 ≤ entryCount
            // entries are drawn, so entryCount×pointsPerEntryPair×2 floats always suffice.
            int size = entryCount * pointsPerEntryPair;

            if (linePoints.length < Math.max(size, pointsPerEntryPair) * 2) {
                linePoints = new float[Math.max(size, pointsPerEntryPair) * 4];
            }

            Entry prev, cur;

            // prev starts at the first visible entry, and on the first pass cur equals prev, which
            // produces a zero-length leading segment.
            prev = dataSet.getEntryForIndex(mXBounds.min);
            int preOut = 0;


            LogTimer.markStart();

            if (prev != null) {

                int maxEntryCount = mXBounds.range + mXBounds.min;

                int j = mXBounds.min;
                while (j <= maxEntryCount) {

                    cur = dataSet.getEntryForIndex(j);

                    // A null entry is skipped without moving prev, so the next segment bridges
                    // over it.
                    if (cur == null) {
                        j++;
                        continue;
                    }

                    linePoints[preOut++] = prev.getX();
                    linePoints[preOut++] = prev.getY() * phaseY;

                    if (isDrawSteppedEnabled) {
                        linePoints[preOut++] = cur.getX();
                        linePoints[preOut++] = prev.getY() * phaseY;

                        linePoints[preOut++] = cur.getX();
                        linePoints[preOut++] = prev.getY() * phaseY;
                    }

                    linePoints[preOut++] = cur.getX();
                    linePoints[preOut++] = cur.getY() * phaseY;

                    // skip ahead by the sampling rate at aligned indices
                    if (j % landscapeRate == 0) {
                        // With rate 5 and min 3, j visits 3, 4, 5, 10, 15, …; unaligned start
                        // indices advance by one until they reach a multiple of the rate.
                        j += landscapeRate;
                    } else {
                        j++;
                    }

                    // prev tracks the last drawn entry, so with a step above 1 each segment spans
                    // the skipped entries.
                    prev = cur;
                }

                if (preOut > 0) {

                    Log.i(TAG, "drawLinear: original = " + linePoints.length + ", size = " + preOut);

                    // The buffer is trimmed to exactly the written floats and kept as the new
                    // linePoints, so the pixel conversion and drawLines see only real data; the
                    // next call regrows it through the size check above.
                    float[] result = new float[preOut];
                    System.arraycopy(linePoints, 0, result, 0, preOut);


                    linePoints = result;

                    trans.pointValuesToPixel(linePoints);

                    // Determine how many lines still fit into the array
                    int numberOfLines = Math.max(linePoints.length / 2, pointsPerEntryPair);

                    mRenderPaint.setColor(dataSet.getColor());

                    // numberOfLines*2 equals the trimmed length whenever at least one segment
                    // group was written (40 floats give 20, then 40 again), so every segment is
                    // drawn.
                    canvas.drawLines(linePoints, 0, numberOfLines * 2, mRenderPaint);
                }
            }

            LogTimer.logElapsed("draw chart cost:");
        }

        mRenderPaint.setPathEffect(null);
    }

    /**
     * Fills the area under the sampled line in chunks of skip×128 entries, each built and drawn
     * separately in fillPath. If the first visible index isn't a multiple of skip, the entries
     * from it up to the next multiple are filled one by one first, so that the main chunks start
     * on aligned indices and match the points drawLinear visits.
     */
    protected void drawFilledSegments(Canvas c, ILineDataSet dataSet, Transformer trans, BarLineScatterCandleBubbleRenderer.XBounds xBounds, int skip) {

        Path filled = fillPath;
        int startingIndex = xBounds.min;
        int endingIndex = xBounds.range + xBounds.min;
        int indicesInterval = skip * 128;

        Drawable drawable = dataSet.getFillDrawable();

        // With skip 5 and a first index of 3, count reaches 2, startIndex becomes 5, and the head
        // 3..5 is filled at step 1; with skip 1 there is never a head.
        int startIndex = startingIndex % skip;
        int count = 0;
        if (startIndex != 0) {
            while (true) {
                int curIndex = startingIndex + (++count);
                if (curIndex % skip == 0) {
                    startIndex = curIndex;
                    break;
                }
            }

            if (startIndex <= endingIndex) {
                buildFillPath(dataSet, startingIndex, startIndex, filled, 1);
                trans.pathValueToPixel(filled);

                if (drawable != null) {
                    drawFilledPath(c, filled, drawable);
                } else {
                    drawFilledPath(c, filled, dataSet.getFillColor(), dataSet.getFillAlpha());
                }
            }
        }

        // preIndex is the first aligned index (startingIndex itself when count stayed 0); the
        // chunks start from there.
        int preIndex = startingIndex + count;

        for (int curIndex = 0; ; curIndex++) {

            // Consecutive chunks share their boundary index, so their fills meet without a gap;
            // with skip 5, preIndex 5 and a last index of 1000, the chunks are 5..645 and
            // 645..1000, and the third start, 1285, ends the loop.
            int startOrigin = curIndex * indicesInterval + preIndex;
            int endIndex = startOrigin + indicesInterval;

            int endOrigin = endIndex > endingIndex ? endingIndex : endIndex;

            if (startOrigin <= endOrigin) {

                // create a new path
                buildFillPath(dataSet, startOrigin, endOrigin, filled, skip);

                // pathValueToPixel converts fillPath in place, which is why buildFillPath resets
                // and rebuilds it for every chunk.
                trans.pathValueToPixel(filled);

                if (drawable != null) {
                    drawFilledPath(c, filled, drawable);
                } else {
                    drawFilledPath(c, filled, dataSet.getFillColor(), dataSet.getFillAlpha());
                }
            }

            if (startOrigin > endOrigin) {
                break;
            }
        }
    }

    /**
     * Traces one closed fill polygon: up from the baseline at indexFrom's x, along every
     * landscape-th entry up to the last one not beyond indexTo, then down to the baseline at that
     * entry's x. Y values are scaled by the animation phase; the baseline is not. When the loop
     * adds no entry, entryTo stays null and close() joins the rising edge straight back to its
     * start.
     */
    private void buildFillPath(ILineDataSet dataSet, int indexFrom, int indexTo, Path filledPath, int landscape) {

        // Baseline y, in value coordinates, that the fill edges run down (or up) to.
        float fillMin = dataSet.getFillFormatter().getFillLinePosition(dataSet, mChart);

        Entry entryTo = null;
        Entry entryFrom = null;
        int current = 0;
        float phaseY = mAnimator.getPhaseY();
        boolean isStepMode = dataSet.getMode() == LineDataSet.Mode.STEPPED;

        filledPath.reset();

        entryFrom = dataSet.getEntryForIndex(indexFrom);

        filledPath.moveTo(entryFrom.getX(), fillMin);
        filledPath.lineTo(entryFrom.getX(), entryFrom.getY() * phaseY);

        for (current = indexFrom + landscape; current <= indexTo; current += landscape) {
            Entry previous = entryTo;
            entryTo = dataSet.getEntryForIndex(current);
            if (isStepMode && previous != null) {
                filledPath.lineTo(entryTo.getX(), previous.getY() * phaseY);
            }
            filledPath.lineTo(entryTo.getX(), entryTo.getY() * phaseY);
        }

        if (entryTo != null)
            filledPath.lineTo(entryTo.getX(), fillMin);

        filledPath.close();
    }

    /**
     * Sliding window of entries in insertion order, capped at maxSize by dropping the oldest; the
     * defaults are 20 entries and a minimum of 10 for yDeltaSum.
     */
    private class EntryWindow {

        private int maxSize = 20;
        private int minCount = 10;

        private LinkedList<Entry> entries;

        private EntryWindow() {
            this.entries = new LinkedList<>();
        }

        public EntryWindow(int maxSize, int minCount) {
            this.maxSize = maxSize;
            this.minCount = minCount;
            this.entries = new LinkedList<>();
        }

        public void clear() {
            entries.clear();
        }

        public void fillFrom(ILineDataSet dataSet, int before) {

            entries.clear();

            // Walks backwards from before-1 and inserts at the front, so the window ends in
            // ascending index order with at most minCount non-null entries.
            for (int i = before - 1; i >= 0 && entries.size() < minCount; i--) {
                Entry e = dataSet.getEntryForIndex(i);
                if (e != null) {
                    entries.add(0, e);
                }
            }
        }

        public void add(Entry entry) {
            entries.add(entry);
            while (entries.size() > maxSize) {
                entries.removeFirst();
            }
        }

        /**
         * X gap between the two newest entries; Float.MAX_VALUE when fewer than two are held.
         */
        public float lastXDelta() {
            int s = entries.size();
            if (s < 2) return Float.MAX_VALUE;
            return entries.get(s -1).getX() - entries.get(s - 2).getX();
        }

        /**
         * The consecutive differences cancel out, so the result equals the newest y minus the
         * oldest y: 3, 5, 4 gives 2 + (−1) = 1 = 4 − 3. With fewer than minCount entries it
         * returns 0.
         */
        public float yDeltaSum() {

            if (entries.size() < minCount) {
                return 0f;
            }

            float s = 0f;
            for (int i = 1; i < entries.size(); i++) {
                s += entries.get(i).getY() - entries.get(i -1).getY();
            }
            return s;
        }
    }
}
