/*
 * Keeps a list of geographic points and draws them on an osmdroid MapView as a polyline with an
 * optional fill, a dashed closing segment while the shape is open, and an icon at each point.
 * setPoints fills both coords, which holds raw E6 pairs, and points, through appendPoint, which
 * drops a point when the list is full or when its segment back to the previous point would cross
 * an earlier one. Stored points are projected lazily by projectPoints, which validatePoint and
 * both draw methods call first; each draw then turns them into screen pixels, skips
 * near-duplicates and shifts segments that wrap across the map edge. Stroke widths are rescaled
 * while the map animates or is rotated, and restored at the end of the draw. dashedPaint is read
 * only while closed is false, the only state in which setClosed creates it.
 */
package im.xingzhe.util.map.offline;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import im.xingzhe.util.DensityUtil2;
import im.xingzhe.util.map.GeoMath;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.osmdroid.util.BoundingBoxE6;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Overlay;

/**
 * 轨迹线图层
 *
 */
public class PolylineOverlay extends Overlay {

    /**
     * The view whose context and projection the constructor and validatePoint use; draw and
     * drawClipped use their own mapView parameter instead.
     */
    private MapView mapView;

    /**
     * Raw [latE6, lonE6] rows exactly as passed to setPoints, including any that appendPoint
     * dropped; getPoints rebuilds from it and updateClosingBounds reads its first and last rows.
     */
    int[][] coords;
    /**
     * Each entry starts as Point(lat, lon), with x holding latitude. projectPoints then hands it
     * to pj.toProjectedPixels as its third argument.
     */
    private LinkedList<Point> points;
    /**
     * Cap on stored points, 1024 unless setMaxPoints changes it; validatePoint returns -1 once
     * points.size() reaches it.
     */
    private int maxPoints;
    /**
     * Null until a point is added or setPoints runs; a null box makes isOffScreen report false, so
     * drawing goes ahead.
     */
    private BoundingBoxE6 bounds;	// Max/min bounds of the full polygon
    private boolean closed;			// whether or not to draw a line back to start
    /**
     * Refreshed only by setPoints while the overlay is open; null when fewer than three points are
     * stored.
     */
    private BoundingBoxE6 closingBounds;  // Max/min bounds of the closing line back to start

    /**
     * Drawn centred on each visible point; the constructor calls setBounds on it, so it must be
     * non-null there.
     */
    private Drawable icon;
    /**
     * Scratch rect reused for each segment's pixel box, tested against viewRect.
     */
    private final Rect segmentRect = new Rect();
    /**
     * Empty rect given to the icon in the constructor; each draw sets the icon bounds again per
     * point.
     */
    private final Rect iconBounds = new Rect();

    /**
     * Solid stroke for the polyline, red and two density units wide by default.
     */
    private Paint linePaint;
    /**
     * Colour 0 is fully transparent, so the fill draws nothing until setFillColor is called.
     */
    private Paint fillPaint;
    /**
     * Dashed stroke for the closing segment; it exists only while closed is false and is null
     * otherwise.
     */
    private Paint dashedPaint;
    /**
     * Rebuilt on each draw from the segments that touch the view, then reused for the dashed
     * closing line.
     */
    private Path linePath;
    private Path fillPath;
    /**
     * Filled from getIntrinsicScreenRect at the start of each draw, then grown by the stroke width
     * and, on a rotated map, mapped through the inverted canvas matrix.
     */
    private Rect viewRect = new Rect();
    /**
     * The draw loop keeps last in scratchPoint and each next in scratchPoint2, so it copies
     * coordinates from next into last instead of sharing one object.
     */
    private final Point scratchPoint = new Point();
    private final Point scratchPoint2 = new Point();
    /**
     * Number of leading entries of points already projected; reset to 0 along with the list.
     */
    private int projectedCount;
    /**
     * Squared pixel distance under which an intermediate point is skipped when drawing; the
     * constructor replaces the -1.
     */
    private double distThresholdSq = -1;
    /** The screen density, which sizes the line and the icon fallback. */
    private final float scale;

    /**
     * Sets the default paints and the 1024-point cap, squares 5 dip converted to pixels to get the
     * skip threshold, and ends with setClosed(true), which leaves dashedPaint null. Example: if
     * dipToPx returns 10, distThresholdSq is 100.
     */
    public PolylineOverlay(MapView mapView, Drawable icon){
        super(mapView.getContext());
        this.mapView = mapView;
        scale = mapView.getContext().getResources().getDisplayMetrics().density;
        coords = new int[0][2];
        points = new LinkedList<>();
        maxPoints = 1024;
        this.icon = icon;
        this.icon.setBounds(iconBounds);

        linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        linePaint.setColor(0xFFFF0000);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(scale * 2f);

        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(0);

        linePath = new Path();
        fillPath = new Path();
        double dst = DensityUtil2.dipToPx(mapView.getContext(), 5.0F);
        distThresholdSq = Math.pow(dst, 2);
        setClosed(true);
    }

    /**
     * Empties the list and resets the projection counter; bounds is left as it was.
     */
    private void clearPoints() {
        points.clear();
        projectedCount = 0;
    }

    public void setMaxPoints(int maxPoints) {
        this.maxPoints = maxPoints;
    }

    /**
     * Returns -1 when the list is full, -2 when the segment from the candidate to the last stored
     * point crosses an earlier stored segment, and 0 otherwise; with fewer than three points only
     * the size cap applies.
     */
    public int validatePoint(int latE6, int lonE6) {
        int n = points.size();
        if (n >= maxPoints) return -1;

        org.osmdroid.views.Projection pj = mapView.getProjection();
        // Every stored point must be in projected pixels before it can be compared with the
        // projected candidate.
        projectPoints(pj);
        if (n < 3) return 0;

        // the new segment runs from the projected new point to the last point
        Point next = pj.toProjectedPixels(latE6, lonE6, null);
        Point l0 = points.get(n - 1);
        // Tests segments points[i-1] to points[i] for i up to n-2, leaving out the final segment,
        // which shares l0 with the new one. Example with four points p0..p3: p0-p1 and p1-p2 are
        // tested, p2-p3 is not.
        for (int i = 1; i < n - 1; i++) {
            Point o0 = points.get(i);
            Point o1 = points.get(i - 1);
            if (GeoMath.segmentsIntersect(next.x, next.y, l0.x, l0.y, o0.x, o0.y, o1.x, o1.y)) return -2;
        }
        return 0;
    }

    /**
     * Passes the point's E6 latitude and longitude on to appendPoint.
     */
    protected void addPoint(GeoPoint pt) {
        appendPoint(pt.getLatitudeE6(), pt.getLongitudeE6());
    }
    protected void appendPoint(int lat, int lon) {
        // A rejected point is dropped and the caller is given no result.
        if (validatePoint(lat, lon) < 0) return;
        // Stored as raw (lat, lon); projectPoints overwrites it with projected values on a later
        // call.
        points.add(new Point(lat, lon));
        if (bounds == null) {
            bounds = new BoundingBoxE6(lat, lon, lat, lon);
        } else {
            int minLat = Math.min(bounds.getLatSouthE6(), lat);
            int minLon = Math.min(bounds.getLonWestE6(), lon);
            int maxLat = Math.max(bounds.getLatNorthE6(), lat);
            int maxLon = Math.max(bounds.getLonEastE6(), lon);
            // BoundingBoxE6 takes north, east, south, west, so the maxima come first.
            bounds = new BoundingBoxE6(maxLat, maxLon, minLat, minLon);
        }
    }
    /**
     * Builds the box spanning the first and last rows of coords, which isOffScreen uses to decide
     * whether to draw the dashed closing line; below three stored points the box is null, which
     * counts as on screen.
     */
    protected void updateClosingBounds() {
        if(points.size() < 3) {
            closingBounds = null;
        } else {
            int[] firstCoord = coords[0];
            int[] lastCoord = coords[coords.length - 1];
            int minLat = Math.min(firstCoord[0], lastCoord[0]);
            int minLon = Math.min(firstCoord[1], lastCoord[1]);
            int maxLat = Math.max(firstCoord[0], lastCoord[0]);
            int maxLon = Math.max(firstCoord[1], lastCoord[1]);
            closingBounds = new BoundingBoxE6(maxLat, maxLon, minLat, minLon);
        }
    }

    /**
     * Set the points which comprise the polygon.
     */
    public void setPoints(List<GeoPoint> pts) {
        // Replaces all points: each input row goes into coords and through addPoint, then the box
        // is recomputed from every input point, overwriting the one addPoint grew. With an empty
        // list the box ends with north Integer.MIN_VALUE and south Integer.MAX_VALUE, which
        // isOffScreen always reports as off screen, so nothing is drawn.
        clearPoints();

        coords = new int[pts.size()][2];
        int minLat = Integer.MAX_VALUE;
        int minLong = Integer.MAX_VALUE;
        int maxLat = Integer.MIN_VALUE;
        int maxLong = Integer.MIN_VALUE;

        final int size = pts.size();
        for(int i = 0; i < size; i++) {
            GeoPoint pt = pts.get(i);

            coords[i][0] = pt.getLatitudeE6();
            coords[i][1] = pt.getLongitudeE6();
            addPoint(pt);

            minLat = Math.min(minLat, pt.getLatitudeE6());
            minLong = Math.min(minLong, pt.getLongitudeE6());
            maxLat = Math.max(maxLat, pt.getLatitudeE6());
            maxLong = Math.max(maxLong, pt.getLongitudeE6());
        }

        bounds = new BoundingBoxE6(maxLat, maxLong, minLat, minLong);

        // A later setClosed(false) does not refresh the closing box.
        if(!closed) {
            updateClosingBounds();
        }
    }

    public List<GeoPoint> getPoints()
    {
        // Built from coords, so it returns every point given to setPoints, as new GeoPoint
        // objects.
        List<GeoPoint> result = new ArrayList<GeoPoint>(coords.length);
        for (int[] pt : coords)
        {
            result.add(new GeoPoint(pt[0], pt[1]));
        }
        return result;
    }


    /**
     * The dashed stroke follows the same width, with each dash and gap twice the width; for
     * example, 3 px gives 6 px on and 6 px off.
     */
    public void setStrokeWidth(float width) {
        linePaint.setStrokeWidth(width);
        if(!closed) {
            dashedPaint.setStrokeWidth(width);
            float gap = 2.0f * width;
            DashPathEffect dashPathEffect = new DashPathEffect(new float[]{gap, gap, gap, gap}, 1);
            dashedPaint.setPathEffect(dashPathEffect);
        }
    }

    public float getStrokeWidth() {
        return linePaint.getStrokeWidth();
    }

    /**
     * dashedPaint is updated only while open, since it is null when closed.
     */
    public void setColor(int color) {
        linePaint.setColor(color);
        if(!closed) {
            dashedPaint.setColor(color);
        }
    }

    public int getColor() {
        return linePaint.getColor();
    }

    public void setFillColor(int color) {
        fillPaint.setColor(color);
    }

    /**
     * Opening creates a fresh dashedPaint from the current line colour and width, with pattern
     * {gap, gap, gap, gap} at phase 1 and gap twice the width; closing discards it.
     */
    public void setClosed(boolean closed) {
        this.closed = closed;
        if(!closed) {
            dashedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            dashedPaint.setColor(getColor());
            dashedPaint.setStyle(Paint.Style.STROKE);
            float width = getStrokeWidth();
            dashedPaint.setStrokeWidth(width);
            float gap = 2.0f * width;
            DashPathEffect dashPathEffect = new DashPathEffect(new float[]{gap, gap, gap, gap}, 1);
            dashedPaint.setPathEffect(dashPathEffect);
        } else {
            dashedPaint = null;
        }
    }
    public boolean isClosed() {
        return closed;
    }

    /**
     * Hands each stored point to pj.toProjectedPixels once, in insertion order. projectedCount
     * marks how far this has got, so repeated calls only process points appended since the last
     * call.
     */
    protected void projectPoints(org.osmdroid.views.Projection pj) {
        int n = points.size();
        while (this.projectedCount < n) {
            Point pt = points.get(this.projectedCount);
            // Passing pt as the output overwrites its lat/lon with projected values, so an entry
            // must go through here only once, which the counter ensures.
            pj.toProjectedPixels(pt.x, pt.y, pt);
            this.projectedCount++;
        }
    }

    /**
     * Builds linePath from the segments that touch the view and fillPath from every kept point,
     * draws both, then the dashed closing line when open and an icon at each visible point. It
     * returns early for the shadow pass and when the bounding box lies outside the visible area.
     */
    @Override
    public void draw(Canvas canvas, final MapView mapView, final boolean shadow) {
        if (shadow) {
            return;
        }

        final org.osmdroid.views.Projection pj = mapView.getProjection();

        //calculate half the circumference, saves math repetition
        int maxX = org.osmdroid.util.TileSystem.MapSize(mapView.getProjection().getZoomLevel()) / 2;
        // mapSize is the world width in pixels at the current zoom; maxX, half of it, is the
        // largest x gap a segment may span before it is handled as wrapping.
        int mapSize = maxX * 2;
        // The screen y that pj gives for Mercator pixel (0, mapSize); segments whose ends lie on
        // different sides of it are handled as crossings below.
        int mapCenter = pj.toPixelsFromMercator(0, mapSize, null).y;

        mapView.getIntrinsicScreenRect(viewRect);

        // Map rotation in degrees, later used to rotate the off-screen buffer.
        float foo = mapView.getMapOrientation();
        if (isOffScreen(bounds, pj)) {
            return;
        }

        // Projects any points added since the last call; each stored value is then turned into
        // screen pixels by toPixelsFromProjected.
        projectPoints(pj);
        final int n = points.size();

        boolean optimized = false;
        // In this mode the stroke width is scaled by pj.getInvertedScaleRotateCanvasMatrix(). The
        // original width is put back at the end of the method, otherwise the scaling would compound
        // on every draw.
        if (mapView.isAnimating() || pj.getMapOrientation() != 0) {
            optimized = true;
        }

        // Saved so the width can be restored after a scaled draw.
        float startingPaintWidth = getStrokeWidth();
        if(optimized) {
            // mapRadius gives the width after the inverted scale/rotate matrix.
            float strokeWidthPx = pj.getInvertedScaleRotateCanvasMatrix().mapRadius(startingPaintWidth);
            linePaint.setStrokeWidth(strokeWidthPx);
            if(!closed) {
                dashedPaint.setStrokeWidth(strokeWidthPx);
            }
        }

        // Only go on if we have some points
        if(n >= 2) {
            // Grows the view by the stroke width on every side so segments just outside still
            // count; for example, a 4 px stroke turns 0,0-480,800 into -4,-4-484,804.
            viewRect.inset(-(int)getStrokeWidth(), -(int)getStrokeWidth());
            // Copied before any rotation mapping; it gathers the union of the drawn segment boxes
            // and decides whether the paths fit in one bitmap.
            Rect finalSegmentsRect = new Rect(viewRect);

            final Point last = pj.toPixelsFromProjected(points.get(0), scratchPoint);
            // On a rotated map the view rect becomes the bounding box of its mapped corners,
            // truncated to ints.
            if (pj.getMapOrientation() != 0) {
                RectF lineRect = new RectF(viewRect);
                Matrix m = pj.getInvertedScaleRotateCanvasMatrix();
                m.mapRect(lineRect);
                viewRect.set((int)lineRect.left, (int)lineRect.top, (int)lineRect.right, (int)lineRect.bottom);
            }

            linePath.rewind();
            fillPath.rewind();

            // The fill outline starts at the first point even when that point is off screen.
            fillPath.moveTo(last.x, last.y);

            final int pn = n;
            // needsNewStart forces a moveTo at the next visible segment, so hidden stretches
            // become gaps in linePath; needsClip records that at least one segment was visible.
            boolean needsNewStart = true;
            boolean needsClip = false;
            for (int i = 1; i < pn; i++) {
                final Point next = pj.toPixelsFromProjected(points.get(i), scratchPoint2);

                boolean closeEnough = false;
                // The final point is never skipped, so the line always reaches it.
                if (i < pn - 1) {
                    // With a threshold of 100, a step of (6, 8) gives 36 + 64 = 100, which is not
                    // below the threshold, so the point is kept; a step of (6, 7) gives 85 and is
                    // skipped.
                    double distSq = Math.pow(next.x - last.x, 2) + Math.pow(next.y - last.y, 2);
                    if (distSq < distThresholdSq) {
                        // Points lying exactly on the mapCenter line are kept even when close,
                        // because the crossing test below depends on that line.
                        if (last.y == mapCenter || next.y == mapCenter) {
                        } else {
                            closeEnough = true;
                        }
                    }
                }
                // A skipped point leaves last unchanged, so the next kept point joins the one
                // before the gap in both paths.
                if (closeEnough) {
                    continue;
                }


                // A segment counts as crossing when its x span exceeds half the world or its ends
                // sit on opposite sides of mapCenter.
                boolean doesCross =
                        Math.abs(next.x - last.x) > maxX || ((next.y >= mapCenter) != (last.y >= mapCenter));

                if (doesCross) {
                    // (bx, by) is next shifted by one world size toward last's side, and (ax, ay)
                    // is last shifted the other way. Example with mapSize 256 and maxX 128: last.x
                    // 250 and next.x 5 differ by 245; if 5 is left of the view's middle, bx
                    // becomes 261 and ax becomes -6.
                    int ax = last.x, ay = last.y, bx = next.x, by = next.y;
                    if (Math.abs(next.x - last.x) > maxX) {

                        if (next.x < mapView.getWidth() / 2) {
                            bx += mapSize;
                            ax -= mapSize;
                        } else {
                            bx -= mapSize;
                            ax += mapSize;
                        }
                    }

                    // The y values are shifted by mapSize in the same way when the ends lie on
                    // opposite sides of mapCenter.
                    if ((next.y >= mapCenter) != (last.y >= mapCenter)) {
                        if (next.y >= mapCenter) {
                            by -= mapSize;
                            ay += mapSize;
                        } else {
                            by += mapSize;
                            ay -= mapSize;
                        }
                    }

                    // The box spans last and (bx, by); after a gap the path restarts at (ax, ay),
                    // otherwise it continues from its current point to (bx, by).
                    segmentRect.set(Math.min(last.x, bx), Math.min(last.y, by), Math.max(last.x, bx), Math.max(last.y, by));
                    // if this segment is on view: draw it
                    if (Rect.intersects(viewRect, segmentRect)) {
                        if (needsNewStart) {
                            linePath.moveTo(ax, ay);
                            needsNewStart = false;
                        }
                        linePath.lineTo(bx, by);
                        finalSegmentsRect.union(segmentRect);
                        needsClip = true;
                    } else {
                        needsNewStart = true;
                    }
                    // last moves to its shifted copy, so the ordinary step below runs from (ax,
                    // ay) to next.
                    last.x = ax;
                    last.y = ay;
                }

                // The segment is added only when its box touches the grown view rect.
                segmentRect.set(Math.min(last.x, next.x), Math.min(last.y, next.y), Math.max(last.x, next.x), Math.max(last.y, next.y));
                // if this segment is on view: draw it
                if (Rect.intersects(viewRect, segmentRect)) {
                    if (needsNewStart) {
                        linePath.moveTo(last.x, last.y);
                        needsNewStart = false;
                    }
                    linePath.lineTo(next.x, next.y);
                    finalSegmentsRect.union(segmentRect);
                    needsClip = true;
                } else {
                    needsNewStart = true;
                }
                // add the new point to the full path for fill
                fillPath.lineTo(next.x, next.y);

                // Copies rather than reassigns, because last and next are the two shared scratch
                // points.
                last.x = next.x;
                last.y = next.y;
            }

            // close with the initial coordinate
            final Point infill = pj.toPixelsFromProjected(points.get(0), scratchPoint2);
            fillPath.lineTo(infill.x, infill.y);


            // When closed, the last-to-first segment joins linePath if its box touches the view.
            if (closed) {
                segmentRect.set(Math.min(last.x, infill.x), Math.min(last.y, infill.y), Math.max(last.x, infill.x), Math.max(last.y, infill.y));
                // if this segment is on view: draw it
                if (Rect.intersects(viewRect, segmentRect)) {
                    if (needsNewStart) {
                        linePath.moveTo(last.x, last.y);
                    }
                    linePath.lineTo(infill.x, infill.y);
                }
            }


            // render only if some bounds inside screen bounds
            if (needsClip) {
                // Paths whose drawn extent fits within the canvas's maximum bitmap size are drawn
                // straight onto the canvas.
                if (finalSegmentsRect.width() < canvas.getMaximumBitmapWidth()
                        && finalSegmentsRect.height() < canvas.getMaximumBitmapHeight()) {
                    canvas.drawPath(fillPath, fillPaint);
                    canvas.drawPath(linePath, linePaint);
                } else {
                    /**
                     *  Draw using an off-screen Bitmap
                     */

                    Rect canvasRect = new Rect(0, 0, mapView.getWidth()-1, mapView.getHeight()-1);
                    // Otherwise both paths go into a view-sized bitmap, which is copied onto the
                    // canvas with its rotation undone and then redone; a new bitmap is allocated
                    // on every such draw.
                    Bitmap bufferBitmap = Bitmap.createBitmap(mapView.getWidth(), mapView.getHeight(), Bitmap.Config.ARGB_8888);
                    Canvas bufferCanvas = new Canvas(bufferBitmap);

                    // Match the mapView's rotation
                    if (foo != 0f) {
                        bufferCanvas.rotate(foo, mapView.getWidth() / 2, mapView.getHeight() / 2);
                    }

                    // Draw the final route
                    bufferCanvas.drawPath(fillPath, fillPaint);
                    bufferCanvas.drawPath(linePath, linePaint);

                    // "Unrotate" the original canvas (if necessary)
                    if (foo != 0f) {
                        canvas.rotate(-foo, mapView.getWidth() / 2, mapView.getHeight() / 2);
                    }

                    // Copy the bitmap to the original canvas
                    canvas.drawBitmap(bufferBitmap, canvasRect, canvasRect, null);

                    // Re-rotate the original canvas (if necessary)
                    if (foo != 0f) {
                        canvas.rotate(foo, mapView.getWidth() / 2, mapView.getHeight() / 2);
                    }
                }
            }

            // An open shape with more than two points gets a dashed line from the last point back
            // to the first, unless closingBounds lies outside the view; linePath is rewound and
            // reused for it.
            if(!closed && n > 2 && !isOffScreen(closingBounds, pj)) {
                Point last2 = pj.toPixelsFromProjected(points.get(n - 1), scratchPoint);
                Point next2 = pj.toPixelsFromProjected(points.get(0), scratchPoint2);
                linePath.rewind();
                linePath.moveTo(last2.x, last2.y);
                linePath.lineTo(next2.x, next2.y);
                canvas.drawPath(linePath, dashedPaint);
            }
        }


        // Icons are drawn even with fewer than two points; in that case viewRect has not been
        // grown or mapped.
        if(icon != null && n > 0) {
            canvas.save();


            // A drawable with no intrinsic size reports -1, and -1/2 is 0 in integer division. The
            // <= 0 checks therefore send it to the density-based fallback.
            int width = icon.getIntrinsicWidth()/2, height = icon.getIntrinsicHeight()/2;
            if (width <= 0.0) {
                width = (int)(scale * 4f);
            }
            if (height <= 0.0) {
                height = (int)(scale * 4f);
            }
            // While optimized, the half sizes are scaled by the same inverted matrix as the
            // stroke.
            if (optimized) {
                Matrix m = pj.getInvertedScaleRotateCanvasMatrix();
                width = (int)m.mapRadius(width);
                height = (int)m.mapRadius(height);
            }

            // Every stored point gets an icon, including those skipped from the line as too close.
            for (Point point : points) {
                final Point pt = pj.toPixelsFromProjected(point, scratchPoint);
                // viewRect here is the grown rect, mapped through
                // pj.getInvertedScaleRotateCanvasMatrix() when the map is rotated, so icons just past
                // the edge are still drawn.
                if (!viewRect.contains(pt.x, pt.y)) {
                    continue;
                }
                // The bounds are centred on the origin; drawAt places them at the point's pixel.
                icon.setBounds(-width, -height, width, height);
                drawAt(canvas, icon, pt.x, pt.y, shadow,mapView.getMapOrientation());
            }
            canvas.restore();
        }
        // A width of 0 is not restored, since scaling 0 leaves it at 0.
        if (optimized && startingPaintWidth > 0.0f) {
            linePaint.setStrokeWidth(startingPaintWidth);
            if(!closed) {
                dashedPaint.setStrokeWidth(startingPaintWidth);
            }
        }
    }


    /**
     * Draw polygon as it's drawn on on MapView canvas.
     *
     * @param canvas Android Canvas
     * @param mapView MapView
     * @param shadow If the drawing should be for shadow. It's handled and managed by OSMDroid lib.
     */
    protected void drawClipped(Canvas canvas, MapView mapView, boolean shadow) {
        // Follows the same steps as draw, except that fillPath is clipped to the view. It starts
        // at the first point only if that point is visible. After each visible segment, it
        // receives the segment's crossings with viewRect, plus the endpoint when the endpoint is
        // inside or no edge is crossed.
        if (shadow) {
            return;
        }

        final org.osmdroid.views.Projection pj = mapView.getProjection();

        //calculate half the circumference, saves math repetition
        int maxX = org.osmdroid.util.TileSystem.MapSize(mapView.getProjection().getZoomLevel()) / 2;
        int mapSize = maxX * 2;
        int mapCenterY = pj.toPixelsFromMercator(0, mapSize, null).y;
        boolean optimized = false;

        mapView.getIntrinsicScreenRect(viewRect);

        float foo = mapView.getMapOrientation();
        if (isOffScreen(bounds, pj)) {
            return;
        }

        projectPoints(pj);
        final int n = points.size();

        if (mapView.isAnimating() || pj.getMapOrientation() != 0) {
            optimized = true;
        }

        float startingPaintWidth = getStrokeWidth();
        // Records that the stroke width was scaled, which decides the restore at the end.
        boolean wasModified = false;
        if (optimized) {
            float strokeWidthPx = pj.getInvertedScaleRotateCanvasMatrix().mapRadius(startingPaintWidth);
            wasModified = true;
            linePaint.setStrokeWidth(strokeWidthPx);
            if(!closed) {
                dashedPaint.setStrokeWidth(strokeWidthPx);
            }
        }

        // Only go on if we have some points
        if(n >= 2) {
            viewRect.inset(-(int)getStrokeWidth(), -(int)getStrokeWidth());
            Rect finalSegmentRect = new Rect(viewRect);

            Point last = pj.toPixelsFromProjected(points.get(0), scratchPoint);
            if (pj.getMapOrientation() != 0) {
                RectF lineRect = new RectF(viewRect);
                Matrix m = pj.getInvertedScaleRotateCanvasMatrix();
                m.mapRect(lineRect);
                viewRect.set((int)lineRect.left, (int)lineRect.top, (int)lineRect.right, (int)lineRect.bottom);
            }

            linePath.rewind();
            fillPath.rewind();

            // When the first point is hidden, the first appendToPath call starts the path instead.
            if (viewRect.contains(last.x, last.y)) {
                fillPath.moveTo(last.x, last.y);
            }

            boolean needsNewStart = true;
            boolean needsClip = false;
            for (int i = 1; i < n; i++) {
                Point next = pj.toPixelsFromProjected(points.get(i), scratchPoint2);

                boolean closeEnough = false;
                if (i < n - 1) {
                    double distSq = Math.pow(next.x - last.x, 2) + Math.pow(next.y - last.y, 2);
                    if (distSq < distThresholdSq) {
                        if (last.y == mapCenterY || next.y == mapCenterY) {
                        } else {
                            closeEnough = true;
                        }
                    }
                }
                if (closeEnough) {
                    continue;
                }


                boolean doesCross =
                        Math.abs(next.x - last.x) > maxX || ((next.y >= mapCenterY) != (last.y >= mapCenterY));

                if (doesCross) {
                    int ax = last.x, ay = last.y, bx = next.x, by = next.y;
                    if (Math.abs(next.x - last.x) > maxX) {

                        if (next.x < mapView.getWidth() / 2) {
                            bx += mapSize;
                            ax -= mapSize;
                        } else {
                            bx -= mapSize;
                            ax += mapSize;
                        }
                    }

                    if ((next.y >= mapCenterY) != (last.y >= mapCenterY)) {
                        if (next.y >= mapCenterY) {
                            by -= mapSize;
                            ay += mapSize;
                        } else {
                            by += mapSize;
                            ay -= mapSize;
                        }
                    }

                    segmentRect.set(Math.min(last.x, bx), Math.min(last.y, by), Math.max(last.x, bx), Math.max(last.y, by));
                    // if this segment is on view: draw it
                    if (Rect.intersects(viewRect, segmentRect)) {
                        if (needsNewStart) {
                            linePath.moveTo(ax, ay);
                            needsNewStart = false;
                        }
                        linePath.lineTo(bx, by);
                        finalSegmentRect.union(segmentRect);
                        needsClip = true;
                    } else {
                        needsNewStart = true;
                    }

                    // add the new point to the full path
                    if (!needsNewStart) {
                        // The wrapped endpoint follows any edge crossings of the shifted segment.
                        if (addRectCrossings(ax, ay, bx, by, viewRect) || viewRect.contains(bx, by)) {
                            appendToPath(fillPath, bx, by);
                        }
                    }
                    last.x = ax;
                    last.y = ay;
                }

                segmentRect.set(Math.min(last.x, next.x), Math.min(last.y, next.y), Math.max(last.x, next.x), Math.max(last.y, next.y));
                // if this segment is on view: draw it
                if (Rect.intersects(viewRect, segmentRect)) {
                    if (needsNewStart) {
                        linePath.moveTo(last.x, last.y);
                        needsNewStart = false;
                    }
                    linePath.lineTo(next.x, next.y);
                    finalSegmentRect.union(segmentRect);
                    needsClip = true;
                } else {
                    needsNewStart = true;
                }
                // add the new point to the full path
                if (!needsNewStart) {
                    // addRectCrossings returns true when no edge is crossed, so the endpoint is
                    // added either when it lies inside or when the segment crosses no edge.
                    if (addRectCrossings(last.x, last.y, next.x, next.y, viewRect) || viewRect.contains(next.x, next.y)) {
                        appendToPath(fillPath, next.x, next.y);
                    }
                }
                last.x = next.x;
                last.y = next.y;
            }

            // close with the initial coordinate
            Point infill = pj.toPixelsFromProjected(points.get(0), scratchPoint2);
            // Only the closing segment's edge crossings are added; the fill is not extended to the
            // first point itself.
            addRectCrossings(last.x, last.y, infill.x, infill.y, viewRect);

            // render only if some bounds inside screen bounds
            if (needsClip) {

                if (finalSegmentRect.width() < canvas.getMaximumBitmapWidth()
                        && finalSegmentRect.height() < canvas.getMaximumBitmapHeight()) {
                    canvas.drawPath(fillPath, fillPaint);
                    canvas.drawPath(linePath, linePaint);
                } else {
                    /**
                     *  Draw using an off-screen Bitmap
                     */

                    Rect canvasRect = new Rect(0, 0, mapView.getWidth()-1, mapView.getHeight()-1);
                    Bitmap bufferBitmap = Bitmap.createBitmap(mapView.getWidth(), mapView.getHeight(), Bitmap.Config.ARGB_8888);
                    Canvas bufferCanvas = new Canvas(bufferBitmap);

                    // Match the mapView's rotation
                    if (foo != 0f) {
                        bufferCanvas.rotate(foo, mapView.getWidth() / 2, mapView.getHeight() / 2);
                    }

                    // Draw the final route
                    bufferCanvas.drawPath(fillPath, fillPaint);
                    bufferCanvas.drawPath(linePath, linePaint);

                    // "Unrotate" the original canvas (if necessary)
                    if (foo != 0f) {
                        canvas.rotate(-foo, mapView.getWidth() / 2, mapView.getHeight() / 2);
                    }

                    // Copy the bitmap to the original canvas
                    canvas.drawBitmap(bufferBitmap, canvasRect, canvasRect, null);

                    // Re-rotate the original canvas (if necessary)
                    if (foo != 0f) {
                        canvas.rotate(foo, mapView.getWidth() / 2, mapView.getHeight() / 2);
                    }
                }
            }

            if(!closed && n > 2 && !isOffScreen(closingBounds, pj)) {
                Point last2 = pj.toPixelsFromProjected(points.get(n - 1), scratchPoint);
                Point next2 = pj.toPixelsFromProjected(points.get(0), scratchPoint2);
                linePath.rewind();
                linePath.moveTo(last2.x, last2.y);
                linePath.lineTo(next2.x, next2.y);
                canvas.drawPath(linePath, dashedPaint);
            }
        }


        if(icon != null && n > 0) {
            canvas.save();


            int width = icon.getIntrinsicWidth()/2, height = icon.getIntrinsicHeight()/2;
            if (width <= 0.0) {
                width = (int)(scale * 4f);
            }
            if (height <= 0.0) {
                height = (int)(scale * 4f);
            }
            if (optimized) {
                Matrix m = pj.getInvertedScaleRotateCanvasMatrix();
                width = (int)m.mapRadius(width);
                height = (int)m.mapRadius(height);
            }

            for (Point point : points) {
                Point pt = pj.toPixelsFromProjected(point, scratchPoint);
                if (!viewRect.contains(pt.x, pt.y)) {
                    continue;
                }
                icon.setBounds(-width, -height, width, height);
                drawAt(canvas, icon, pt.x, pt.y, shadow,mapView.getMapOrientation());
            }
            canvas.restore();
        }
        if (wasModified && startingPaintWidth > 0.0f) {
            linePaint.setStrokeWidth(startingPaintWidth);
            if(!closed) {
                dashedPaint.setStrokeWidth(startingPaintWidth);
            }
        }
    }


    // Appends the points where the segment crosses the rect edges to the fill path;
    // returns true if it crosses no edge.
    private boolean addRectCrossings(int a_x, int a_y, int b_x, int b_y, Rect r) {
        // Tests the left, top, right and bottom edges in that order and appends each crossing in
        // that order, not in order along the segment. Each crossing comes from linear
        // interpolation: for a at (0,0), b at (10,20) and left edge 5, y = 0 + (5 - 0) * (0 - 20)
        // / (0 - 10) = 10, giving (5, 10).
        boolean retValue = true;
        if (GeoMath.segmentsIntersect(a_x, a_y, b_x, b_y, r.left, r.top, r.left, r.bottom)) {
            float cross = a_y + ((float) r.left - a_x) * (a_y - b_y) / (a_x - b_x);
            appendToPath(fillPath, r.left, cross);
            retValue = false;
        }
        if (GeoMath.segmentsIntersect(a_x, a_y, b_x, b_y, r.left, r.top, r.right, r.top)) {
            // For the top edge, x is interpolated at y = r.top.
            float cross = a_x + ((float) r.top - a_y) * (a_x - b_x) / (a_y - b_y);
            appendToPath(fillPath, cross, r.top);
            if (retValue) {
                retValue = false;
            }
        }
        if (GeoMath.segmentsIntersect(a_x, a_y, b_x, b_y, r.right, r.top, r.right, r.bottom)) {
            float cross = a_y + ((float) r.right - a_x) * (a_y - b_y) / (a_x - b_x);
            appendToPath(fillPath, r.right, cross);
            if (retValue) {
                retValue = false;
            }
        }
        if (GeoMath.segmentsIntersect(a_x, a_y, b_x, b_y, r.left, r.bottom, r.right, r.bottom)) {
            float cross = a_x + ((float) r.bottom - a_y) * (a_x - b_x) / (a_y - b_y);
            appendToPath(fillPath, cross, r.bottom);
            if (retValue) {
                retValue = false;
            }
        }
        return retValue;
    }

    /**
     * Starts the path with moveTo while Path.isEmpty() reports it empty, then continues with
     * lineTo.
     */
    private void appendToPath(Path path, float x, float y) {
        if (path.isEmpty()) {
            path.moveTo(x, y);
        } else {
            path.lineTo(x, y);
        }
    }

    /**
     * Reports off screen only when the box shares no latitude or longitude range with the
     * projection's visible box; a null box counts as on screen. Example: a box whose south edge is
     * 40000000 against a view whose north edge is 39000000 is off screen.
     */
    private boolean isOffScreen(BoundingBoxE6 bounds, org.osmdroid.views.Projection pj) {
        if(bounds == null) {
            return false;
        }

        BoundingBoxE6 viewBox = pj.getBoundingBoxE6();
        return (
                   (bounds.getLatSouthE6() > viewBox.getLatNorthE6())
                || (bounds.getLatNorthE6() < viewBox.getLatSouthE6())
                || (bounds.getLonEastE6() < viewBox.getLonWestE6())
                || (bounds.getLonWestE6() > viewBox.getLonEastE6())
        );
    }


}
