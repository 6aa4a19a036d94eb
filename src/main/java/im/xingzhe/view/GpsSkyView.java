/*
 * Draws a circular sky plot of GNSS satellites. Each satellite is placed around the dial by
 * azimuth and toward the center by elevation, drawn with a shape chosen from its PRN's
 * constellation, colored by signal-to-noise ratio, and labeled with its PRN. onLayout fixes the
 * center and radius. setSats copies satellite data into parallel arrays, and onDraw reads the
 * first satelliteCount entries of them. setHeading rotates the grid, the north arrow and the
 * satellite bearings so the plot turns against the device heading. setStarted and setStopped
 * switch between a white and a gray background, and stopping also hides all satellites.
 */
package im.xingzhe.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.util.AttributeSet;
import android.view.View;

import im.xingzhe.util.DensityUtil2;
import im.xingzhe.util.DeviceUtils;
import im.xingzhe.util.GnssType;

import java.util.Iterator;

public class GpsSkyView extends View {

    /**
     * Multiplies markerRadius to get the PRN label text size; for example, a marker radius of 8 px
     * gives 20 px text.
     */
    private static final float sizeScale = 2.5f;
    private Paint satellitePaint;
    private Paint outlinePaint;
    private Path arrowPath;
    private Paint arrowFillPaint;
    private Paint arrowStrokePaint;
    private Paint blackStrokePaint;
    private Paint gridPaint;
    private Paint labelPaint;
    private float strokeUnit;
    private Paint grayPaint;
    private Paint whitePaint;
    /**
     * Selects the white (true) or gray (false) dial background; setSats also sets it to true.
     */
    private boolean started;
    // 最近一次的卫星数量
    private int satelliteCount;
    /**
     * Heading in degrees. The grid and arrow are drawn under a rotation of -heading, and satellite
     * bearings use azimuth - heading, so the whole plot turns opposite to the heading.
     */
    private float heading = 0f;


    /**
     * Paired with snrColors by index, so both arrays must keep the same length; the thresholds
     * must ascend for the bracket search in colorForSnr to work.
     */
    private final float[] snrThresholds = {0, 10, 20, 30};
    private final int[] snrColors = {Color.GRAY, Color.RED, Color.YELLOW, Color.GREEN};

    private PointF center;
    private float radius;
    /**
     * Parallel arrays indexed by satellite slot. They are allocated once, on the first setSats
     * call, and only the first satelliteCount entries hold current data.
     */
    private float[] snrs;
    private float[] elevations;
    private float[] azimuths;
    private int[] prns;
    /**
     * Marker half-size in pixels (4 dp). It also shrinks the usable plot radius in
     * computeRingRadius, so a satellite at elevation 0 stays inside the border.
     */
    private final int markerRadius;

    public GpsSkyView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        markerRadius = DensityUtil2.dip2px(context, 4.0f);
        initPaints(context);
    }

    public GpsSkyView(Context context) {
        this(context, null);
    }

    public GpsSkyView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Builds every paint once. strokeUnit (1 dp in px) must be set before the stroke paints that
     * use it. markerRadius must already be set by the constructor, because labelPaint's text size
     * depends on it.
     */
    public void initPaints(Context context) {
        whitePaint = new Paint();
        whitePaint.setColor(Color.WHITE);
        whitePaint.setStyle(Paint.Style.FILL);
        whitePaint.setAntiAlias(true);

        grayPaint = new Paint();
        grayPaint.setColor(Color.LTGRAY);
        grayPaint.setStyle(Paint.Style.FILL);
        grayPaint.setAntiAlias(true);

        strokeUnit = DensityUtil2.dip2px(context, 1.0f);

        blackStrokePaint = new Paint();
        blackStrokePaint.setColor(Color.BLACK);
        blackStrokePaint.setStyle(Paint.Style.STROKE);
        blackStrokePaint.setStrokeWidth(strokeUnit);
        blackStrokePaint.setAntiAlias(true);

        gridPaint = new Paint();
        gridPaint.setColor(Color.GRAY);
        gridPaint.setStyle(Paint.Style.STROKE);
        gridPaint.setStrokeWidth(strokeUnit / 2);
        gridPaint.setAntiAlias(true);

        satellitePaint = new Paint();
        satellitePaint.setColor(Color.YELLOW);
        satellitePaint.setStyle(Paint.Style.FILL);
        satellitePaint.setAntiAlias(true);

        outlinePaint = new Paint();
        outlinePaint.setColor(Color.BLACK);
        outlinePaint.setStyle(Paint.Style.STROKE);
        outlinePaint.setStrokeWidth(strokeUnit);
        outlinePaint.setAntiAlias(true);

        arrowStrokePaint = new Paint();
        arrowStrokePaint.setColor(Color.BLACK);
        arrowStrokePaint.setStyle(Paint.Style.STROKE);
        arrowStrokePaint.setStrokeWidth(strokeUnit);
        arrowStrokePaint.setAntiAlias(true);

        arrowFillPaint = new Paint();
        arrowFillPaint.setColor(Color.GRAY);
        arrowFillPaint.setStyle(Paint.Style.FILL);
        arrowFillPaint.setAntiAlias(true);

        labelPaint = new Paint();
        labelPaint.setColor(Color.BLACK);
        labelPaint.setStyle(Paint.Style.STROKE);
        labelPaint.setStrokeWidth(strokeUnit * 2);
        labelPaint.setTextSize(markerRadius * sizeScale);
        labelPaint.setAntiAlias(true);

        arrowPath = new Path();

        center = new PointF();

        setFocusable(true);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Geometry is recomputed only when the bounds change; before the first layout, radius is 0
        // and center is (0, 0).
        if (changed) {
            int w = right - left;
            int h = bottom - top;
            int pLeft = getPaddingLeft();
            int pRight = getPaddingRight();
            int pTop = getPaddingTop();
            int pBottom = getPaddingBottom();
            // The plot is a circle that fits the smaller side of the padded content area. Example:
            // a 300 x 200 view with 10 px padding on each side gives side min(280, 180) = 180,
            // radius 90 and center ((300 + 10 - 10) / 2, (200 + 10 - 10) / 2) = (150, 100).
            int side = Math.min(w - pLeft - pRight, h - pTop - pBottom);
            radius = side * 0.5f;
            center.set((w + pLeft - pRight) * 0.5f, (h + pTop - pBottom) * 0.5f);
        }
    }

    public void setStarted() {
        started = true;
        // refresh
        invalidate();
    }

    public void setStopped() {
        started = false;
        // Zeroing the count makes onDraw skip every satellite, while the arrays keep their old
        // values.
        satelliteCount = 0;
        // refresh
        invalidate();
    }

    public void setSats(GpsStatus status) {

        Iterable<GpsSatellite> satellites = status.getSatellites();
        Iterator<GpsSatellite> iterator = satellites.iterator();
        // The arrays are sized from the first status only and reused on later calls; each call
        // overwrites slots from 0, and satelliteCount records how many are valid.
        if (snrs == null) {
            int count = status.getMaxSatellites();
            snrs = new float[count];
            elevations = new float[count];
            azimuths = new float[count];
            prns = new int[count];
        }
        // init values
        satelliteCount = 0;
        while (iterator.hasNext()) {

            GpsSatellite sat = iterator.next();
            snrs[satelliteCount] = sat.getSnr();
            elevations[satelliteCount] = sat.getElevation();
            azimuths[satelliteCount] = sat.getAzimuth();
            prns[satelliteCount] = sat.getPrn();
            satelliteCount++;
        }

        started = true;
        // refresh
        invalidate();
    }

    /**
     * Rotates the segment from anchor to grid point about its own midpoint by heading degrees. It
     * converts to y-up coordinates before the rotation and back after, which matches the
     * counterclockwise on-screen turn of canvas.rotate(-heading).
     */
    private void drawGridLine(Canvas canvas, float anchorX, float anchorY, float gridX, float gridY) {
        double slopeGrid = Math.toRadians(-heading);
        float cosr = (float) Math.cos(slopeGrid);
        float sinr = (float) Math.sin(slopeGrid);
        float centerX = (anchorX + gridX) / 2;
        float centerY = (anchorY + gridY) / 2;
        float gxx = anchorX - centerX;
        float gxy = centerY - anchorY;
        float gx = gxx * cosr + gxy * sinr + centerX;
        float gy = centerY - (gxx * -sinr + gxy * cosr);
        float gx2xx = gridX - centerX;
        float gx2xy = centerY - gridY;
        float gx2 = gx2xx * cosr + gx2xy * sinr + centerX;
        float gy2 = centerY - (gx2xx * -sinr + gx2xy * cosr);
        canvas.drawLine(gx, gy, gx2, gy2, gridPaint);
    }

    /**
     * Draws the background first, then the two crossing grid lines under a rotated canvas, then
     * the elevation rings at 60, 30 and 0 degrees, and last the border. The border is inset by
     * half a stroke so the full stroke width stays inside radius.
     */
    private void drawDial(Canvas canvas, float centerX, float centerY, float radius) {
        // draw border and background
        canvas.drawCircle(centerX, centerY, radius, started ? whitePaint : grayPaint);
        // grid lines
        canvas.save();
        canvas.rotate(-heading, centerX, centerY);
        canvas.drawLine(centerX - radius, centerY, centerX + radius, centerY, gridPaint);
        canvas.drawLine(centerX, centerY - radius, centerX, centerY + radius, gridPaint);
        canvas.restore();

        // degrees
        canvas.drawCircle(centerX, centerY, computeRingRadius(radius, 60), gridPaint);
        canvas.drawCircle(centerX, centerY, computeRingRadius(radius, 30), gridPaint);
        canvas.drawCircle(centerX, centerY, computeRingRadius(radius, 0), gridPaint);
        // border
        canvas.drawCircle(centerX, centerY, radius - strokeUnit / 2, blackStrokePaint);

    }

    private void drawNorthArrow(Canvas canvas, float centerX, float centerY, float radius) {
        // computeRingRadius(radius, 90) is 0, so the arrow tip sits two stroke widths below the
        // top of the dial. The base lies 0.1 * radius below the tip and 0.05 * radius to each
        // side, so radius 100 gives a triangle 10 px wide and 10 px tall, turned by -heading about
        // the center.
        float ay = centerY - radius + computeRingRadius(radius, 90) + strokeUnit + arrowStrokePaint.getStrokeWidth();
        // 0.05 * radius
        float aax = radius * 0.05f;
        float aay = ay;
        float abx = centerX + aax;
        float aby = aay + 0.1f * radius;
        float acx = centerX - aax;
        float acy = aay + 0.1f * radius;
        arrowPath.reset();
        arrowPath.setFillType(Path.FillType.EVEN_ODD);
        arrowPath.moveTo(centerX, aay);
        arrowPath.lineTo(abx, aby);
        arrowPath.lineTo(acx, acy);
        arrowPath.lineTo(centerX, aay);
        arrowPath.close();
        canvas.save();
        canvas.rotate(-heading, centerX, centerY);
        canvas.drawPath(arrowPath, arrowStrokePaint);
        canvas.drawPath(arrowPath, arrowFillPaint);
        canvas.restore();
    }

    private void drawSatellite(Canvas canvas, float centerX, float centerY, float radius, float elevation, float azimuth, float snr, int prn) {
        // colorForSnr returns a new paint, so satellitePaint itself is never recolored.
        Paint paint = colorForSnr(satellitePaint, snr);
        float c = computeRingRadius(radius, elevation);
        // Azimuth is measured clockwise from the top of the dial, less the heading. Example:
        // radius 100, markerRadius 10, elevation 45, azimuth 90 and heading 0 give c = 90 * 0.5 =
        // 45, putting the marker at (centerX + 45, centerY); with heading 90, the same satellite
        // moves to the top.
        float a = (float) Math.toRadians(azimuth - heading);
        // 以中心为点（0, 0）
        float x = (float) (centerX + c * Math.sin(a));
        float y = (float) (centerY - c * Math.cos(a));
        GnssType gnssType = DeviceUtils.getGnssTypeByPrn(prn);
        // NAVSTAR draws a circle, BEIDOU a star, GLONASS a square and QZSS a triangle, each filled
        // and then outlined; a type outside these cases gets only its PRN label.
        switch (gnssType) {
            case NAVSTAR:
                canvas.drawCircle(x, y, markerRadius, paint);
                canvas.drawCircle(x, y, markerRadius, outlinePaint);
                break;
            case BEIDOU:
                drawStar(canvas, x, y, paint);
                break;
            case GLONASS:
                canvas.drawRect(x - markerRadius, y - markerRadius, x + markerRadius, y + markerRadius, paint);
                canvas.drawRect(x - markerRadius, y - markerRadius, x + markerRadius, y + markerRadius, outlinePaint);
                break;
            case QZSS:
                drawTriangle(canvas, x, y, paint);
                break;
        }
        // Offsets are truncated to whole pixels and place the label left of and below the marker.
        // drawText positions by baseline, so with markerRadius 8 the baseline is 28 px under the
        // marker center and the text starts 11 px to its left.
        int i = (int) (markerRadius * 1.4);
        int j = (int) (markerRadius * 3.5);
        canvas.drawText(String.valueOf(prn), x - i, y + j, labelPaint);
    }

    private float computeRingRadius(float radius, float elevation) {
        // Maps elevation linearly onto distance from the center: 90 degrees gives 0 (the center),
        // and 0 degrees gives radius - markerRadius.
        return (radius - markerRadius) * (1 - elevation / 90);
    }

    private void drawTriangle(Canvas canvas, float centerX, float centerY, Paint paint) {
        float ax = centerX;
        float ay = centerY - markerRadius;
        float abx = centerX - markerRadius;
        float aby = centerY + markerRadius;
        float acx = centerX + markerRadius;
        float acy = centerY + markerRadius;
        // Builds an upward triangle inside the marker's square, with its tip at the top center and
        // its base along the bottom edge.
        Path triangle = new Path();
        triangle.setFillType(Path.FillType.EVEN_ODD);
        triangle.moveTo(ax, ay);
        triangle.lineTo(abx, aby);
        triangle.lineTo(acx, acy);
        triangle.lineTo(ax, ay);
        triangle.close();
        canvas.drawPath(triangle, paint);
        canvas.drawPath(triangle, outlinePaint);
    }

    /**
     * Traces five vertices: the top center, two side points one third of markerRadius above
     * center, and two bottom corners two thirds of markerRadius from center. markerRadius / 3 is
     * integer division before the float cast, so with markerRadius 8 the offsets are 2 and 4 px.
     */
    private void drawStar(Canvas canvas, float centerX, float centerY, Paint paint) {
        float baseX = centerX;
        float baseY = centerY - (float) markerRadius;
        float c1x = centerX - (float) markerRadius;
        float c1y = centerY - (float) (markerRadius / 3);
        float c2x = centerX - (float) (markerRadius / 3 * 2);
        float c2y = (float) markerRadius + centerY;
        float c3x = (float) (markerRadius / 3 * 2) + centerX;
        float c3y = (float) markerRadius + centerY;
        float c4x = centerX + (float) markerRadius;
        float c4y = centerY - (float) (markerRadius / 3);
        Path star = new Path();
        star.moveTo(baseX, baseY);
        star.lineTo(c1x, c1y);
        star.lineTo(c2x, c2y);
        star.lineTo(c3x, c3y);
        star.lineTo(c4x, c4y);
        star.close();
        canvas.drawPath(star, paint);
        canvas.drawPath(star, outlinePaint);
    }

    /**
     * Returns a copy of src colored by snr: gray at or below 0, green at or above 30, and
     * otherwise a linear blend of the two colors whose thresholds bracket snr. Example: snr 15
     * falls in 10..20 with r = 0.5, blending red (255, 0, 0) and yellow (255, 255, 0) into (255,
     * 127, 0). On a shared bound such as 10, the lower bracket wins with r = 1, giving exactly
     * red.
     */
    private Paint colorForSnr(Paint src, float snr) {
        Paint paint = new Paint(src);

        int thresholdsSize = snrThresholds.length;
        if (snr <= snrThresholds[0]) {
            paint.setColor(snrColors[0]);
        } else if (snr >= snrThresholds[thresholdsSize - 1]) {
            paint.setColor(snrColors[thresholdsSize - 1]);
        } else {
            boolean found = false;
            for (int i = 0; i < thresholdsSize - 1; i++) {
                float v = snrThresholds[i];
                float nv = snrThresholds[i + 1];
                if (snr >= v && snr <= nv) {
                    //interpolate
                    int color = snrColors[i];
                    float red = Color.red(color);
                    float green = Color.green(color);
                    float blue = Color.blue(color);

                    int ncolor = snrColors[i + 1];
                    float nred = Color.red(ncolor);
                    float ngreen = Color.green(ncolor);
                    float nblue = Color.blue(ncolor);

                    float cur = snr - v;
                    float r = cur / (nv - v);
                    float r1 = 1 - r;
                    paint.setColor(Color.rgb(
                            (int) (nred * r + red * r1),
                            (int) (ngreen * r + green * r1),
                            (int) (nblue * r + blue * r1)));
                    found = true;
                    break;
                }
            }
            // Reached only when no bracket matched, as for a NaN snr, which fails every comparison
            // above.
            if (!found) paint.setColor(Color.MAGENTA);
        }

        return paint;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth();
        int h = getHeight();
        int size = Math.min(w, h);
        // draw dial
        drawDial(canvas, center.x, center.y, radius);
        // draw arrow
        drawNorthArrow(canvas, center.x, center.y, radius);
        // draw satellite
        if (elevations != null) {
            // Only the slots filled by the latest setSats are drawn; if setSats was never called,
            // the arrays are null and only the dial and arrow appear.
            int count = satelliteCount;
            for (int i = 0; i < count; i++) {
                drawSatellite(canvas, center.x, center.y, radius, elevations[i], azimuths[i], snrs[i], prns[i]);
            }
        }
    }

    /**
     * Invalidates on every new value, so each heading update redraws the plot; the value is in
     * degrees.
     */
    public void setHeading(float heading) {
        this.heading = heading;
        invalidate();
    }
}
