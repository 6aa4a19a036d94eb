/*
 * Draws the touch marker for the club statistics line chart. For the touched x position it gathers
 * one highlight per highlight-enabled data set and draws, for each, a filled circle on the point
 * and a rounded bubble with an arrow showing the formatted value. MPAndroidChart calls
 * refreshContent first, which fills the shared highlights list and moves the touched data set's
 * highlight to the end so it is painted last and sits on top; draw then walks that list. For each
 * highlight, computeMarkerRect stores the bubble position in markerRect and gravity, which
 * drawArrow and drawLabel read afterwards, so these calls must stay in that order.
 */
package im.xingzhe.util.club;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.support.v4.view.GravityCompat;
import android.view.Gravity;

import com.github.mikephil.charting.components.IMarker;
import com.github.mikephil.charting.data.BarLineScatterCandleBubbleData;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.utils.MPPointD;
import com.github.mikephil.charting.utils.MPPointF;
import com.github.mikephil.charting.utils.Utils;

import im.xingzhe.R;
import im.xingzhe.view.ClubDataChartView;

import java.util.ArrayList;
import java.util.List;

public class ClubChartMarker implements IMarker {

    /**
     * Set in draw from the data set being drawn and read by formatMarkerValue, so it matches the
     * current highlight's data set.
     */
    IValueFormatter valueFormatter;

    private Paint textPaint;
    private Paint circlePaint;
    private Paint circleHolePaint;
    private Paint bgPaint;
    private Path arrowPath;
    private RectF roundRect;
    /**
     * Bubble bounds in pixels. It is created on first use and overwritten for each highlight by
     * computeMarkerRect before drawArrow and drawLabel read it.
     */
    private RectF markerRect;

    /**
     * Gap in pixels between the highlighted point and the bubble. It is also the width of the
     * arrow's base.
     */
    private float arrowSize;
    /**
     * Which side of the point the bubble sits on, as Gravity flags: START or END for left or right
     * of the point, TOP or BOTTOM for above or below it.
     */
    private int gravity;
    private ClubDataChartView chartView;
    /**
     * Highlight list reused on every refresh. findHighlights clears and refills this same
     * instance, with at most one highlight per data set.
     */
    private List<Highlight> highlights;

    public ClubChartMarker(ClubDataChartView chartView) {
        this.chartView = chartView;
        initPaints();
    }

    private void initPaints() {
        textPaint = new Paint();
        textPaint.setColor(0xffffffff);
        textPaint.setTextSize(Utils.convertDpToPixel(12));

        circlePaint = new Paint();
        circlePaint.setStyle(Paint.Style.FILL);

        circleHolePaint = new Paint();
        circleHolePaint.setStyle(Paint.Style.FILL);

        bgPaint = new Paint();
        bgPaint.setStyle(Paint.Style.FILL_AND_STROKE);

        arrowPath = new Path();
        roundRect = new RectF();

        arrowSize = Utils.convertDpToPixel(8);
        gravity = GravityCompat.START;

        highlights = new ArrayList<>();
    }


    @Override
    public MPPointF getOffset() {
        return null;
    }

    @Override
    public MPPointF getOffsetForDrawingAtPoint(float posX, float posY) {
        return null;
    }

    /**
     * Only the entry's x value selects highlights, so every data set's point nearest that x is
     * shown, not only the touched one. If none of them equals the touched highlight, the one at
     * index 0 is moved instead.
     */
    @Override
    public void refreshContent(Entry e, Highlight highlight) {
        float xVal = e.getX();
        this.highlights = findHighlights(xVal, highlight.getX(), highlight.getY());
        if(highlights == null || highlights.isEmpty()) return;
        int highlightIndex = 0;
        for (int i = 0; i < highlights.size(); i++) {
            if(highlight.equalTo(highlights.get(i))) {
                highlightIndex = i;
            }
        }
        // Removing and re-adding at the end makes the touched series the last one drawn, so its
        // bubble covers those of the other series where they overlap.
        Highlight remove = highlights.remove(highlightIndex);
        highlights.add(highlights.size(), remove);
    }

    @Override
    public void draw(Canvas canvas, float posX, float posY) {
        // Nothing is drawn until refreshContent has found at least one highlight.
        if(highlights == null || highlights.isEmpty()) return;
        for (Highlight highlight : highlights) {
            float highlightX = highlight.getXPx();
            float highlightY = highlight.getYPx();

            ILineDataSet dataSet = chartView.getLineData().getDataSetByIndex(highlight.getDataSetIndex());
            valueFormatter = dataSet.getValueFormatter();
            bgPaint.setColor(dataSet.getColor());

            Entry e = dataSet.getEntryForXValue(highlight.getX(), highlight.getY());
            // The entry is looked up again from the stored x and y. When it is no longer in the
            // data set, this highlight is skipped and the rest are still drawn.
            if(e == null) continue;
            String label = formatMarkerValue(e, highlight.getDataSetIndex());
            // 绘制箭头、圆点和文字气泡
            computeMarkerRect(label, highlightX, highlightY);
            drawArrow(canvas, highlightX, highlightY);
            drawCircles(canvas, highlightX, highlightY, dataSet);
            drawLabel(canvas, label, highlightX, highlightY);
        }
    }

    /**
     * compute the mark rect frame
     */
    private void computeMarkerRect(String label, float x, float y) {
        // The default bubble sits up and to the left, with its right edge on the point's x and its
        // bottom edge arrowSize above the point. Example at density 1, with a 40×12 px label,
        // arrowSize 8 and point (50, 30): the bubble is 60×22, left is -10 and top is 0. Both
        // edges are out, so it flips to (50, 38)–(110, 60) with END|BOTTOM.
        float paddingW = Utils.convertDpToPixel(20);
        float paddingH = Utils.convertDpToPixel(10);
        float width = Utils.calcTextWidth(textPaint, label) + paddingW;
        float height = Utils.calcTextHeight(textPaint, label) + paddingH;
        float leftEdge = x - width;
        float topEdge = y - height - arrowSize;
        float rightEdge = leftEdge + width;
        float bottomEdge = topEdge + height;
        gravity = GravityCompat.START | Gravity.TOP;
        // A bubble that would reach x ≤ 0 or y ≤ 0 is moved to the right of or below the point,
        // each side independently. The case where both edges are out is tested first.
        if (leftEdge <= 0 && topEdge <= 0) {
            // exceed from top and left
            leftEdge = x;
            rightEdge = x + width;
            topEdge = y + arrowSize;
            bottomEdge = topEdge + height;
            gravity = GravityCompat.END | Gravity.BOTTOM;
        } else if (leftEdge <= 0) {
            // from right to left
            leftEdge = x;
            rightEdge = x + width;
            gravity = GravityCompat.END | Gravity.TOP;
        } else if (topEdge <= 0) {
            // from bottom to top
            topEdge = y + arrowSize;
            bottomEdge = topEdge + height;
            gravity = GravityCompat.START | Gravity.BOTTOM;
        } else {
            leftEdge = x - width;
        }
        if(markerRect == null) {
            markerRect = new RectF();
        }
        markerRect.set(leftEdge, topEdge, rightEdge, bottomEdge);
    }

    /**
     * Centers the text in markerRect, so computeMarkerRect must have run for the same label.
     */
    protected void drawLabel(Canvas canvas, String text, float x, float y) {
        int textHeight = Utils.calcTextHeight(textPaint, text);
        int textWidth = Utils.calcTextWidth(textPaint, text);
        float whitespaceWidth = markerRect.width() - textWidth;
        float labelX = markerRect.left + whitespaceWidth / 2;
        // The baseline sits half the text height below the bubble's middle. For example, a 22 px
        // bubble with 12 px text puts it 17 px under the top.
        float labelY = markerRect.top + (markerRect.height() + textHeight) / 2;
        canvas.drawText(text, labelX, labelY, textPaint);
    }

    /**
     * 绘制三角箭头
     *
     * @param canvas             当前操作的画布
     * @param highlightPositionX 当前点的位置x
     * @param highlightPositionY 当前点的位置y
     */
    protected void drawArrow(Canvas canvas, float highlightPositionX, float highlightPositionY) {
        float arrowLength = arrowSize;
        // The arrow base starts 1.2 arrow sizes in from the bubble's edge nearest the point.
        float margin = arrowLength * 1.2f;
        float radius = Utils.convertDpToPixel(2);
        arrowPath.reset();
        // draw the arrow path
        int absoluteGravity = GravityCompat.getAbsoluteGravity(gravity, 0);
        int vGravity = gravity & Gravity.VERTICAL_GRAVITY_MASK;
        int hGravity = absoluteGravity & Gravity.HORIZONTAL_GRAVITY_MASK;
        float edgeY = 0;
        float edgeX = 0;
        // A bubble above the point (TOP) takes the arrow on its bottom edge, and one below the
        // point takes it on its top edge.
        switch (vGravity) {
            case Gravity.TOP:
                edgeY = markerRect.bottom;
                break;
            case Gravity.BOTTOM:
                edgeY = markerRect.top;
                break;
            default:
                break;
        }
        switch (hGravity) {
            case Gravity.LEFT:
                edgeX = markerRect.right - margin - arrowLength;
                break;
            case Gravity.RIGHT:
                edgeX = markerRect.left + margin;
                break;
            default:
                break;
        }
        arrowPath.moveTo(highlightPositionX, highlightPositionY);
        arrowPath.lineTo(edgeX, edgeY);
        // The second subpath runs from the point to both base corners, forming the triangle that
        // the fill paints. The triangle and the rounded box are filled together in the data set's
        // color.
        arrowPath.moveTo(highlightPositionX, highlightPositionY);
        arrowPath.lineTo(edgeX + arrowLength, edgeY);
        arrowPath.lineTo(edgeX, edgeY);
        roundRect.set(markerRect.left, markerRect.top, markerRect.right, markerRect.bottom);
        arrowPath.addRoundRect(roundRect, radius, radius, Path.Direction.CW);
        arrowPath.close();
        canvas.drawPath(arrowPath, bgPaint);
    }

    /**
     * 绘制高亮点的圆
     *
     * @param canvas             当前操作的画布
     * @param highlightPositionX 当前点的位置x
     * @param highlightPositionY 当前点的位置y
     * @param dataSet            当前点所在的数据集
     */
    protected void drawCircles(Canvas canvas, float highlightPositionX, float highlightPositionY, ILineDataSet dataSet) {
        // Both radii are 1.5 times the data set's own circle settings, so the highlighted point is
        // drawn larger.
        float innerRadius = dataSet.getCircleRadius() * 1.5f;
        float outerRadius = dataSet.getCircleHoleRadius() * 1.5f;

        // The hole is drawn only when the data set enables it and its radius is positive and
        // smaller than the filled circle's, so it never covers the whole dot.
        boolean drawInnerCircle = dataSet.isDrawCircleHoleEnabled()
                && outerRadius < innerRadius && outerRadius > 0.f;

        // draw the circles of highlight
        circlePaint.setColor(dataSet.getColor());
        canvas.drawCircle(highlightPositionX, highlightPositionY, innerRadius, circlePaint);
        if (drawInnerCircle) {
            circleHolePaint.setColor(dataSet.getCircleHoleColor());
            canvas.drawCircle(highlightPositionX, highlightPositionY, outerRadius, circleHolePaint);
        }
    }

    private String formatMarkerValue(Entry e, int dataSetIndex) {
        // Uses the formatter saved by draw, so this must be called after that assignment. The
        // number is then wrapped in a resource string chosen by chart type; other chart types show
        // the plain number.
        String label = valueFormatter.getFormattedValue(e.getY(), e, dataSetIndex, chartView.getViewPortHandler());
        Context context = chartView.getContext();
        switch (chartView.getChartType()) {
            case NATIONWIDE_RANKING:
            case LOCAL_RANKING:
                label = context.getString(R.string.club_simple_news_statistic_rank_value_fm, label);
                break;
            case CUPS_PER_MONTH:
                label = context.getString(R.string.club_simple_news_statistic_cups_value_fm, label);
                break;
            case PEOPLE_AVA_HOTS_PER_MONTH:
            case HOTS_PER_MONTH:
                label = context.getString(R.string.club_simple_news_statistic_hots_value_fm, label);
                break;
            case ACTIVE:
            case MEMBERS:
                label = context.getString(R.string.club_simple_news_statistic_people_value_fm, label);
                break;
            default:
                break;
        }
        return label;
    }

    /**
     * Returns the shared highlights field, not a new list. When there is no line data, the list
     * comes back empty.
     */
    protected List<Highlight> findHighlights(float xVal, float x, float y) {
        highlights.clear();
        BarLineScatterCandleBubbleData lineData = chartView.getLineData();
        if(lineData == null) return highlights;

        int dataSetCount = lineData.getDataSetCount();
        for (int i = 0; i < dataSetCount; i++) {
            IDataSet set = lineData.getDataSetByIndex(i);
            if(set.isHighlightEnabled()) {
                // Only the first highlight per data set is kept, so a series with several entries
                // at one x shows a single marker.
                List<Highlight> list = buildHighlights(set, i, xVal, DataSet.Rounding.CLOSEST);
                if(!list.isEmpty()) {
                    highlights.add(list.get(0));
                }
            }
        }
        return this.highlights;
    }


    /**
     * An array of `Highlight` objects corresponding to the selected xIndex.
     */
    protected List<Highlight> buildHighlights(IDataSet set, int dataSetIndex, float xVal,
                                              DataSet.Rounding rounding) {

        // Collects the entries at exactly xVal. If there are none, the entry nearest xVal under
        // the given rounding supplies the x to use, and every entry at that x becomes a highlight.
        // Returns an empty list if the set has no entry to match.
        ArrayList<Highlight> highlights = new ArrayList<>();

        List<Entry> entries = set.getEntriesForXValue(xVal);
        if (entries.size() == 0) {
            // Try to find closest x-value and take all entries for that x-value
            Entry closest = set.getEntryForXValue(xVal, Float.NaN, rounding);
            if (closest != null) {
                entries = set.getEntriesForXValue(closest.getX());
            }
        }
        if (entries.size() == 0) {
            return highlights;
        }
        for (Entry entry : entries) {
            // Pixel positions come from the transformer of the axis the set is bound to, so draw
            // can place shapes at getXPx and getYPx without converting again.
            MPPointD pixels = chartView.getTransformer(set.getAxisDependency()).getPixelForValues(entry.getX(), entry.getY());
            highlights.add(new Highlight(entry.getX(), entry.getY(), (float) pixels.x, (float) pixels.y, dataSetIndex, set.getAxisDependency()));
        }
        return highlights;
    }


}
