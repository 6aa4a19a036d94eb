/*
 * Draws a polyline of geographic vertices as an osmdroid overlay and hit-tests taps against it.
 * Vertices are kept twice: coords holds raw microdegree pairs, while screenPoints holds Points
 * converted in place to projected coordinates by projectPendingPoints, with drawnIndex marking
 * progress. setPoints rebuilds both and the bounds, optionally inserting great-circle points; draw
 * culls by bounds, projects pending points and builds one Path, merging close points and splitting
 * segments that cross the wrap edges; isHit reuses the projected points for onSingleTapConfirmed.
 */
package im.xingzhe.util.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.List;

import im.xingzhe.util.DensityUtil2;

import org.osmdroid.util.BoundingBoxE6;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.util.TileSystem;
import org.osmdroid.views.MapView;
import org.osmdroid.views.Projection;
import org.osmdroid.views.overlay.OverlayWithIW;

public class PolylineOverlay extends OverlayWithIW {

    private final Path path = new Path();
    protected Paint paint = new Paint();
    /**
     * draw the path again, shifted by one map size, to wrap around the map edges
     */
    public boolean wrapAround = false;
    private final Rect segmentRect = new Rect();
    /**
     * Refilled by every draw, widened by the stroke width and, on a rotated map, mapped back to
     * unrotated pixels.
     */
    private Rect viewRect = new Rect();
    /**
     * startPoint and scratchPoint are scratch Points shared by draw and isHit, holding the current
     * segment's screen start and end.
     */
    private final Point startPoint = new Point();
    private final Point scratchPoint = new Point();
    protected boolean geodesic;
    /**
     * Compared against squared pixel distances, so it is a squared length; the constructor
     * replaces the -1.
     */
    private double simplifyThreshold = -1;
    /**
     * Entries hold latitudeE6 in x and longitudeE6 in y until projectPendingPoints overwrites them
     * with projected coordinates; drawnIndex counts the converted prefix.
     */
    private ArrayList<Point> screenPoints;
    private BoundingBoxE6 bounds;
    protected OnPolylineClickListener clickListener;
    private int drawnIndex;

    private int[][] coords;
    private int zIndex;
    /**
     * Mirrors the colour last passed to setColor, so setShadow derives its shade from it even
     * after draw has recoloured paint for a gradient.
     */
    int color = Color.BLACK;

    // 用来画渐变色
    private List<Integer> colors = new ArrayList<>();

    public PolylineOverlay(final Context ctx) {
        super(ctx);
        paint.setColor(Color.BLACK);
        paint.setStrokeWidth(10.0f);
        paint.setStyle(Paint.Style.STROKE);
        paint.setAntiAlias(true);
        paint.setPathEffect(new CornerPathEffect(5f));
        paint.setPathEffect(paint.getPathEffect());
        reset();
        coords = new int[0][2];
        geodesic = false;
        zIndex = 10;
        // The square of 5 dp in pixels: if dpToPx returned 15, the threshold is 225, so points
        // within 15 px of the segment start get merged.
        simplifyThreshold = Math.pow(DensityUtil2.dpToPx(ctx, 5f), 2);
    }

    /**
     * Drops screen points and projection progress but not coords or bounds, which setPoints
     * overwrites afterwards.
     */
    protected void reset() {
        screenPoints = new ArrayList<>();
        drawnIndex = 0;
    }

    protected void addPoint(final GeoPoint pt) {
        addPoint(pt.getLatitudeE6(), pt.getLongitudeE6());
    }

    /**
     * Grows bounds to include the point; the first point makes a zero-size box.
     */
    protected void addPoint(final int latitudeE6, final int longitudeE6) {
        screenPoints.add(new Point(latitudeE6, longitudeE6));
        if (bounds == null) {
            bounds = new BoundingBoxE6(latitudeE6, longitudeE6, latitudeE6, longitudeE6);
        } else {
            bounds = new BoundingBoxE6(
                    Math.max(bounds.getLatNorthE6(), latitudeE6),
                    Math.max(bounds.getLonEastE6(), longitudeE6),
                    Math.min(bounds.getLatSouthE6(), latitudeE6),
                    Math.min(bounds.getLonWestE6(), longitudeE6));
        }
    }

    /**
     * Rebuilds the whole line from a copy of coords, so each append re-adds and, for geodesic
     * lines, re-interpolates every vertex.
     */
    public synchronized void appendPoint(GeoPoint point) {
        List<GeoPoint> points = getPoints();
        points.add(point);
        setPoints(points);
    }

    public double getSimplifyThreshold() {
        return simplifyThreshold;
    }

    public void setSimplifyThreshold(final double threshold) {
        this.simplifyThreshold = threshold;
    }

    /**
     * @return a List of this Polyline's vertices
     */
    public List<GeoPoint> getPoints() {
        // Builds fresh GeoPoints from coords, so edits to the returned list change nothing until
        // passed back to setPoints.
        List<GeoPoint> pts = new ArrayList<>(coords.length);
        for (int[] coord : coords) {
            pts.add(new GeoPoint(coord[0], coord[1]));
        }
        return pts;
    }

    public int getPointCount() {
        return coords.length;
    }

    /**
     * @return the color of this Polyline
     */
    public int getColor() {
        // After a gradient draw this returns the last entry of colors used, since draw recolours
        // paint per segment.
        return paint.getColor();
    }

    /**
     * @return width of this Polyline, in screen pixels
     */
    public void setZIndex(int zIndex) {
        this.zIndex = zIndex;
    }

    public int getZIndex() {
        return zIndex;
    }

    public float getStrokeWidth() {
        return paint.getStrokeWidth();
    }

    /**
     * @return the Paint used to draw this Polyline onto a Canvas
     */
    public Paint getPaint() {
        return paint;
    }

    public boolean isReadyToDraw() {
        return isEnabled();
    }

    /**
     * @return true if this Polyline has been set to geodesic
     */
    public boolean isGeodesic() {
        return geodesic;
    }

    public void setColor(int colorColor) {
        this.paint.setColor(colorColor);
        this.color = colorColor;
    }


    public void setShadow(boolean shadow) {
        // Passing false leaves an earlier shadow layer in place; the shade comes from the color
        // field, so call setColor first.
        if (shadow) this.paint.setShadowLayer(12.0f, 0.0f, 0.0f, shadowColor(color));
    }

    private int shadowColor(int color) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        hsv[1] = hsv[1] + 0.1f;
        hsv[2] = hsv[2] - 0.1f;
        return Color.HSVToColor(hsv);
    }

    /**
     * draw reads colors.get(i) for every screen point index from 1 upward, so a non-empty list
     * needs at least getPointSize entries; an empty list keeps the single paint colour.
     */
    public void setColors(List<Integer> colors) {
        this.colors = colors;
    }

    /**
     * Corner radius follows the width, so width 12 gives joins of radius 6; this also replaces any
     * dash effect.
     */
    public void setWidth(float strokeWidth) {
        this.paint.setStrokeWidth(strokeWidth);
        this.paint.setPathEffect(new CornerPathEffect(strokeWidth / 2));
    }

    public void setDashed(boolean dashed) {
        if (dashed) {
            // Dashes are 20 units on and 10 off, and each call with true shrinks the width by 1.5:
            // 12 becomes 8, then about 5.33 on a second call; turning dashes off keeps the reduced
            // width.
            paint.setPathEffect(new DashPathEffect(new float[]{20f, 10f}, 0));
            this.paint.setStrokeWidth((float) (paint.getStrokeWidth() / 1.5));
        } else {
            paint.setPathEffect(new CornerPathEffect(paint.getStrokeWidth() / 2));
            this.paint.setStrokeWidth(paint.getStrokeWidth());
        }
    }

    public void setHighlighted(boolean isSelected) {
        setEnabled(isSelected);
    }

    /**
     * @param clickListener the OnPolylineClickListener to receive click events
     */
    public void setClickListener(final OnPolylineClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Create a geodesic sub-segment of the projected latitude, longitude points
     *
     * @param gp1           the starting point
     * @param gp2           the end point
     * @param splitInterval the number of points to insert between the two points
     */
    protected void addGreatCircleSegment(final GeoPoint gp1, final GeoPoint gp2, final int splitInterval) {
        // d is the haversine angular distance in radians; each step places a point at fraction f =
        // step / (splitInterval + 1) of it, so splitInterval 3 gives f = 0.25, 0.5 and 0.75.
        double d, bearing;
        // converting to radians
        double lat1 = gp1.getLatitude() * 0.01745329238474369;
        double lon1 = gp1.getLongitude() * 0.01745329238474369;
        double lat2 = gp2.getLatitude() * 0.01745329238474369;
        double lon2 = gp2.getLongitude() * 0.01745329238474369;
        d = 2 * Math.asin(Math.sqrt(Math.pow((Math.sin((lat1 - lat2) / 2.0)), 2.0)
                + Math.cos(lat1) * Math.cos(lat2) * Math.pow((Math.sin((lon1 - lon2) / 2.0)), 2.0)));

        bearing = Math.atan2(
                Math.sin(lon1 - lon2) * Math.cos(lat2),
                Math.cos(lat1) * Math.sin(lat2) - Math.sin(lat1) * Math.cos(lat2) * Math.cos(lon1 - lon2)) / -0.01745329238474369;
        bearing = bearing < 0 ? 360 + bearing : bearing;
        double f, A, B, x, y, z;
        // Iterate over steps
        for (int step = 1; step <= splitInterval; step++) {
            f = step * 1.0 / (splitInterval + 1);
            // A and B weight the two end points' unit vectors for spherical interpolation; x, y, z
            // is the resulting point, converted back to latitude and longitude.
            A = Math.sin((1 - f) * d) / Math.sin(d);
            B = Math.sin(f * d) / Math.sin(d);
            x = A * Math.cos(lat1) * Math.cos(lon1) + B * Math.cos(lat2) * Math.cos(lon2);
            y = A * Math.cos(lat1) * Math.sin(lon1) + B * Math.cos(lat2) * Math.sin(lon2);
            z = A * Math.sin(lat1) + B * Math.sin(lat2);
            double lat3 = Math.atan2(z, Math.sqrt(Math.pow(x, 2) + Math.pow(y, 2)));
            double lon3 = Math.atan2(y, x);
            // Only the intermediate points are added, in order; setPoints adds the end vertices
            // itself.
            addPoint((int) (lat3 * 57.295780181884766 * 1E6), (int) (lon3 * 57.295780181884766 * 1E6));
        }
    }

    /**
     * @param points of the points to be drawn
     */
    public void setPoints(final List<GeoPoint> points) {
        reset();
        int maxLatitude = Integer.MIN_VALUE;
        int maxLongitude = Integer.MIN_VALUE;
        int minLatitude = Integer.MAX_VALUE;
        int minLongitude = Integer.MAX_VALUE;
        final int nbPoints = points.size();
        coords = new int[nbPoints][2];
        for (int i = 0; i < nbPoints; i++) {
            GeoPoint geoPoint = points.get(i);
            coords[i][0] = geoPoint.getLatitudeE6();
            coords[i][1] = geoPoint.getLongitudeE6();
            if (geodesic) {
                if (i > 0) {
                    // One point is inserted per whole 100 km between neighbours, before the
                    // current vertex: 350 km inserts 3 points and anything under 100 km inserts
                    // none.
                    addGreatCircleSegment(points.get(i - 1), geoPoint, points.get(i - 1).distanceTo(geoPoint) / 100000);
                }
                addPoint(geoPoint);
            } else {
                addPoint(geoPoint);
            }
            minLatitude = Math.min(minLatitude, geoPoint.getLatitudeE6());
            minLongitude = Math.min(minLongitude, geoPoint.getLongitudeE6());
            maxLatitude = Math.max(maxLatitude, geoPoint.getLatitudeE6());
            maxLongitude = Math.max(maxLongitude, geoPoint.getLongitudeE6());
        }

        // Bounds come only from the original vertices, replacing the box addPoint grew along the
        // way.
        bounds = new BoundingBoxE6(maxLatitude, maxLongitude, minLatitude, minLongitude);
    }

    public int getPointSize() {
        return screenPoints.size();
    }

    /**
     * @param geodesic set the Polyline to be geodesic (or not)
     */
    public void setGeodesic(final boolean geodesic) {
        this.geodesic = geodesic;
    }

    /**
     * Projects only points added since the last call and advances drawnIndex, so later draws and
     * hit tests reuse earlier work.
     */
    protected void projectPendingPoints(final Projection pj) {
        final int size = screenPoints.size();
        while (drawnIndex < size) {
            final Point pt = screenPoints.get(drawnIndex);
            pj.toProjectedPixels(pt.x, pt.y, pt);
            drawnIndex++;
        }
    }

    @Override
    public void draw(final Canvas canvas, final MapView mapView, final boolean shadow) {
        if (shadow) return;
        final int size = screenPoints.size();
        if (size < 2) {
            return;
        }
        final Projection pj = mapView.getProjection();
        // circumference is the world width in pixels at the current zoom, used to spot jumps
        // across the wrap edge; wrappingLimitY is the screen y of the map's mercator bottom edge.
        final int halfCircumference = TileSystem.MapSize(mapView.getProjection().getZoomLevel()) / 2;
        final int circumference = halfCircumference * 2;
        final int wrappingLimitY = pj.toPixelsFromMercator(0, circumference, null).y;

        //Gets the image bounding points
        mapView.getIntrinsicScreenRect(viewRect);
        final float rotation = mapView.getMapOrientation();

        // Nothing is projected or drawn when the bounds miss the visible box; a line without
        // bounds is not culled.
        if (isOutsideView(pj)) {
            return;
        }

        // Increase view rect to account for potential half-size paint
        viewRect.inset(-(int) this.getStrokeWidth(), -(int) this.getStrokeWidth());
        // Starts as the widened view and grows with each drawn segment, to decide below whether
        // the path fits the canvas.
        final Rect dirtyRect = new Rect(viewRect);

        // Convert latitude/longitude to pixels, and build path

        projectPendingPoints(pj);
        final Point projectedPoint0 = screenPoints.get(0);

        pj.toPixelsFromProjected(projectedPoint0, startPoint);

        // Mapping viewRect through the inverse rotation lets the intersection tests below compare
        // against unrotated segment coordinates.
        if (pj.getMapOrientation() != 0) {
            RectF rect = new RectF(viewRect);
            Matrix mInvertedRotationMatrix = pj.getInvertedScaleRotateCanvasMatrix();
            mInvertedRotationMatrix.mapRect(rect);

            viewRect.set((int) rect.left, (int) rect.top, (int) rect.right, (int) rect.bottom);
        }

        path.rewind();
        // needsBegin forces a moveTo before the next visible segment, so segments separated by
        // off-screen ones start a new subpath; visiblePart records whether anything was added.
        boolean needsBegin = true;
        boolean visiblePart = false;
        for (int i = 1; i < size; i++) {
            if (colors.size() > 0) {
                // The path so far goes out in the colour it was built with before the next is set.
                if (!path.isEmpty()) {
                    canvas.drawPath(path, paint);
                    path.rewind();
                    needsBegin = true;
                }
                // colors.get(i) colours the segment ending at point i; index 0 is never read.
                paint.setColor(colors.get(i));
            }
            Point projectedPoint1 = pj.toPixelsFromProjected(screenPoints.get(i), scratchPoint);

            // A point this close to the segment start is merged into a longer segment unless it is
            // the last point or either end sits on the wrap line, so the line still ends at its
            // final vertex.
            if ((i < size - 1)
                    && Math.pow((projectedPoint1.x - startPoint.x), 2) + Math.pow((projectedPoint1.y - startPoint.y), 2) < simplifyThreshold
                    && startPoint.y != wrappingLimitY && projectedPoint1.y != wrappingLimitY) {
                continue;
            }
            // A jump of more than half the world width, or a change of side of the bottom wrap
            // line, means the segment crosses the edge and is drawn as two pieces.
            if (Math.abs(projectedPoint1.x - startPoint.x) > halfCircumference
                    || (projectedPoint1.y >= wrappingLimitY) != (startPoint.y >= wrappingLimitY)) {
                // crossing the dateline or poles, needs 2 lines

                int startX = startPoint.x;
                int startY = startPoint.y;
                int endX = projectedPoint1.x;
                int endY = projectedPoint1.y;

                // With circumference 1024, start x 1000 and end x 20 left of centre, the first
                // piece runs 1000 to 1044 and the start moves to -24, so the second runs -24 to
                // 20.
                if (Math.abs(projectedPoint1.x - startX) > halfCircumference) {
                    if (projectedPoint1.x < mapView.getWidth() / 2) {
                        endX += circumference;
                        startX -= circumference;
                    } else {
                        endX -= circumference;
                        startX += circumference;
                    }
                }
                if ((projectedPoint1.y >= wrappingLimitY) != (startPoint.y >= wrappingLimitY)) {
                    if (projectedPoint1.y >= wrappingLimitY) {
                        endY -= circumference;
                        startY += circumference;
                    } else {
                        endY += circumference;
                        startY -= circumference;
                    }
                }

                segmentRect.set(startPoint.x, startPoint.y, endX, endY);
                segmentRect.sort();
                if (Rect.intersects(viewRect, segmentRect)) {
                    if (needsBegin) {
                        path.moveTo(startPoint.x, startPoint.y);
                        needsBegin = false;
                    }
                    path.lineTo(endX, endY);
                    dirtyRect.union(segmentRect);
                    visiblePart = true;
                } else {
                    needsBegin = true;
                }
                // The shifted start is stored and a new subpath forced, so the regular segment
                // below is the second piece entering from the opposite edge.
                startPoint.x = startX;
                startPoint.y = startY;
                needsBegin = true;
            }
            segmentRect.set(startPoint.x, startPoint.y, projectedPoint1.x, projectedPoint1.y);
            segmentRect.sort();
            if (Rect.intersects(viewRect, segmentRect)) {
                if (needsBegin) {
                    path.moveTo(startPoint.x, startPoint.y);
                    needsBegin = false;
                }
                path.lineTo(projectedPoint1.x, projectedPoint1.y);
                dirtyRect.union(segmentRect);
                visiblePart = true;
            } else {
                needsBegin = true;
            }
            // The end of each drawn segment becomes the next start; merged points do not move it.
            startPoint.x = projectedPoint1.x;
            startPoint.y = projectedPoint1.y;
        }
        if (visiblePart) {
            float origStrokeWidth = getStrokeWidth();
            // While animating or rotated, the width is mapped through the inverted scale-rotate
            // matrix and restored after drawing; -1 marks that nothing needs restoring.
            if (mapView.isAnimating() || pj.getMapOrientation() != 0) {
                paint.setStrokeWidth(pj.getInvertedScaleRotateCanvasMatrix().mapRadius(origStrokeWidth));
            } else {
                origStrokeWidth = -1f;
            }

            // Paths larger than the canvas's maximum bitmap size are rendered into a view-sized
            // software bitmap instead.
            if (dirtyRect.width() < canvas.getMaximumBitmapWidth() && dirtyRect.height() < canvas.getMaximumBitmapHeight()) {
                canvas.drawPath(path, paint);
            } else {
                // path too big for the canvas, draw it through an offscreen bitmap
                Rect r = new Rect(0, 0, mapView.getWidth() - 1, mapView.getHeight() - 1);
                //use software bitmap renderer
                Bitmap offscreen = Bitmap.createBitmap(mapView.getWidth(), mapView.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas can = new Canvas(offscreen);
                // The offscreen drawing is rotated about the view centre like the map, and the
                // main canvas is unrotated while the bitmap is copied, then rotated back, so the
                // rotation applies once.
                if (rotation != 0) {
                    can.rotate(rotation, mapView.getWidth() / 2, mapView.getHeight() / 2);
                }
                can.drawPath(path, paint);
                if (rotation != 0) {
                    canvas.rotate(-rotation, mapView.getWidth() / 2, mapView.getHeight() / 2);
                }
                canvas.drawBitmap(offscreen, r, r, null);
                if (rotation != 0) {
                    canvas.rotate(rotation, mapView.getWidth() / 2, mapView.getHeight() / 2);
                }
            }

            if (origStrokeWidth > 0f) {
                paint.setStrokeWidth(origStrokeWidth);
            }
        }

        //draw again but with wrap around
        if (wrapAround) {
            // Copies are shifted one world left, right, down and up; the right and down copies are
            // added only when the world is narrower or shorter than the view.
            final Path wrappedPath = new Path(path);
            wrappedPath.offset(-circumference, 0f);
            if (circumference < mapView.getWidth())
                wrappedPath.addPath(path, circumference, 0f);
            if (circumference < mapView.getHeight()) {
                wrappedPath.addPath(wrappedPath, 0f, circumference);
                wrappedPath.addPath(path, 0f, circumference);
            }
            wrappedPath.addPath(path, 0f, -circumference);
            canvas.drawPath(wrappedPath, paint);
        }
    }

    /**
     * Plain overlap test of two latitude/longitude boxes; a line with no bounds counts as visible.
     */
    private boolean isOutsideView(Projection pj) {
        final BoundingBoxE6 curBounds = bounds;
        if (curBounds == null) {
            return false;
        }
        final BoundingBoxE6 viewBox = pj.getBoundingBoxE6();
        return !(curBounds.getLatSouthE6() <= viewBox.getLatNorthE6()
                && curBounds.getLatNorthE6() >= viewBox.getLatSouthE6()
                && curBounds.getLonEastE6() >= viewBox.getLonWestE6()
                && curBounds.getLonWestE6() <= viewBox.getLonEastE6());
    }

    /**
     * Checks whether the given point lies within hitTolerance screen pixels of one of
     * the projected segments of this line.
     *
     * The distance between a segment and the tap is the height of the triangle formed by
     * the tap and the segment's end points; if the angle at one of the end points is obtuse,
     * the distance to that end point is used instead.
     */
    public boolean isHit(final GeoPoint hitPoint, double hitTolerance, final MapView mapView) {
        // Projects pending points first, then walks segments up to drawnIndex in screen pixels,
        // reusing each end as the next start, and returns on the first segment within tolerance.
        final Projection pj = mapView.getProjection();
        projectPendingPoints(pj);
        Point hit = pj.toPixels(hitPoint, null);
        for (int i = 0; i < drawnIndex - 1; i++) {
            if (i == 0) {
                pj.toPixelsFromProjected(screenPoints.get(i), startPoint);
            } else {
                startPoint.set(scratchPoint.x, scratchPoint.y);
            }
            pj.toPixelsFromProjected(screenPoints.get(i + 1), scratchPoint);

            double distance = segmentDistance(startPoint, scratchPoint, hit, true);
            if (distance <= hitTolerance) {
                return true;
            }
        }
        return false;
    }

    private double dot(final Point sps, final Point spf, final Point P) {
        // Dot product of the segment vector and the vector from its end to P; a positive value
        // means P lies beyond that end.
        return ((double) (spf.x - sps.x) * (P.x - spf.x)) + ((double) (spf.y - sps.y) * (P.y - spf.y));
    }

    //area * length of SF
    //0 if co-linear
    private double cross(final Point sps, final Point spf, final Point P) {
        // Divided by the segment length this gives the signed perpendicular distance: S(0,0),
        // F(10,0), P(5,3) gives 30 / 10 = 3.
        return ((double) (spf.x - sps.x) * (P.y - sps.y)) - ((double) (spf.y - sps.y) * (P.x - sps.x));
    }

    //distance between provided points
    private double distance(final Point p1, final Point p2) {
        final double dx = p1.x - p2.x;
        final double dy = p1.y - p2.y;
        return Math.sqrt(dx * dx + dy * dy);
    }

    private double segmentDistance(final Point startPoint, final Point scratchPoint, final Point hit, final boolean isSegment) {
        final double start2scratch = distance(startPoint, scratchPoint);
        // A zero-length segment, from repeated points, falls back to point distance so no division
        // by zero occurs.
        if (start2scratch == 0) {
            return distance(startPoint, hit);
        }

        double result = cross(startPoint, scratchPoint, hit) / start2scratch;
        if (isSegment) {
            //just to a segment, not infinite line
            if (dot(startPoint, scratchPoint, hit) > 0) {
                return distance(scratchPoint, hit);
            }
            if (dot(scratchPoint, startPoint, hit) > 0) {
                return distance(startPoint, hit);
            }
        }
        return Math.abs(result);
    }

    public void notifyClick(GeoPoint hotspot) {
        if (mInfoWindow == null) return;
        mInfoWindow.open(this, hotspot, 0, 0);
    }

    /**
     * Set tap handling to be on the polyline, not the map.
     *
     * @param e
     * @param mapView
     * @return true if the event is handled
     */
    @Override
    public boolean onSingleTapConfirmed(MotionEvent e, MapView mapView) {
        GeoPoint hotspot = (GeoPoint) mapView.getProjection().fromPixels((int) e.getX(), (int) e.getY());
        // The full stroke width is the tolerance, so taps up to one stroke width from the centre
        // line count as hits; misses return false.
        if (isHit(hotspot, paint.getStrokeWidth(), mapView)) {
            if (clickListener == null)
                return onClickDefault(this, mapView, hotspot);
            return clickListener.onClick(this, mapView, hotspot);
        }
        return false;
    }

    /**
     * Default click handling when no OnPolylineClickListener is set
     *
     * @param polyline
     * @param mapView
     * @param hotspot
     */
    protected boolean onClickDefault(PolylineOverlay polyline, MapView mapView, GeoPoint hotspot) {
        polyline.notifyClick(hotspot);
        return true;//unless the click should be propagated to a lower Overlay, should return true
    }

    /**
     * OnPolylineClickListener called when a Polyline is clicked (i.e. touched)
     */
    public interface OnPolylineClickListener {
        /**
         * Called when a Polyline is clicked, i.e. touched
         */
        boolean onClick(PolylineOverlay polyline, MapView mapView, GeoPoint eventPos);
    }


}
