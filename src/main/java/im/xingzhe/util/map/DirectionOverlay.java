/*
 * Draws a location marker on an osmdroid map: a white-rimmed dot, an optional direction arrow, and
 * either a translucent accuracy circle or, when highlighted, a pulsing pair of circles. Callers
 * push state through the setters (location, bearing, accuracy, flat, highlighted), and draw()
 * reads that state on each frame; nothing is drawn until a location is set. draw() projects the
 * location to pixels and skips the frame when the marker's bounding square misses the visible
 * screen rect. Otherwise it paints under the projection's inverted scale-rotate matrix, so the
 * marker keeps a fixed screen size and orientation.
 */
package im.xingzhe.util.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;

import im.xingzhe.R;
import im.xingzhe.util.DensityUtil2;

import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;

public class DirectionOverlay extends org.osmdroid.views.overlay.Overlay {
	
	/**
	 * Arrow image whose half sizes are cached in bitmapHalfWidth and bitmapHalfHeight; replace it
	 * through setArrowBitmap so those stay in step.
	 */
	protected Bitmap arrowBitmap;
    /**
     * Degrees in (-360, 360) after setBearing; draw() rotates and shows the unflat arrow only when
     * this is above zero.
     */
    protected float bearing;
    protected GeoPoint location;

    protected final Paint bitmapPaint = new Paint();
    protected final Paint circlePaint = new Paint();

    /**
     * Reused pixel holder for the projected location, overwritten on every draw.
     */
    private final Point screenPoint = new Point();

    /**
     * Accuracy radius in meters; the circle is drawn only when this is above 10.
     */
    private int accuracyMeters = 0;

    private boolean showAccuracy = true;
    private boolean flat = false;
    private boolean highlighted = false;

    /**
     * Dot radius, 7 dp, converted to pixels in the constructor.
     */
    private float markerRadius = 7f;
    private int normalColor = Color.parseColor("#00a0e9");
    private int highlightColor = Color.parseColor("#f3352b");
    private float bitmapHalfWidth;
    private float bitmapHalfHeight;
    private Rect visibleRect = new Rect();
    private Rect markerRect = new Rect();

    // 最大扩散半径
    private static final int PULSE_MAX_RADIUS = DensityUtil2.dipToPxInt(40);
    // 时间周期，单位毫秒
    private static final float PULSE_PERIOD_MS = 800;
    /**
     * Time of the first pulse frame, or -1 before any; computePulseOffset measures the pulse phase
     * from it.
     */
    private long pulseStartTime = -1;

    private int zIndex;

	public DirectionOverlay(Context context) {
		super(context);
        setArrowBitmap(((BitmapDrawable) context.getResources().getDrawable(R.drawable.direction_arrow)).getBitmap());

		bitmapHalfWidth = arrowBitmap.getWidth() / 2f;
        bitmapHalfHeight = arrowBitmap.getHeight() / 2f;

		bitmapPaint.setFilterBitmap(true);

		circlePaint.setStrokeWidth(2);
		circlePaint.setColor(Color.BLUE);
        circlePaint.setAntiAlias(true);

		zIndex = 98;

        // Scales to pixels: with density 3.0 the 7 dp radius becomes 21 px.
        markerRadius *= context.getResources().getDisplayMetrics().density;

	}

    public int getZIndex() {
        return zIndex;
    }

    public void setArrowBitmap(Bitmap arrowBitmap) {
        this.arrowBitmap = arrowBitmap;
        bitmapHalfWidth = this.arrowBitmap.getWidth() / 2f;
        bitmapHalfHeight = this.arrowBitmap.getHeight() / 2f;
    }

    // ===========================================================
	// Getter & Setter
	// ===========================================================
    public void setShowAccuracy(boolean showAccuracy) {
        this.showAccuracy = showAccuracy;
    }

	public void setLocation(final GeoPoint location) {
		this.location = location;
	}

	public GeoPoint getLocation() {
		return this.location;
	}

	public void setAccuracy(final int meters) {
		this.accuracyMeters = meters;
	}

	public void setBearing(float bearing) {
		// Java's % keeps the sign: 370 becomes 10 while -30 stays -30, and a negative or zero
		// result means no arrow unless flat.
		this.bearing = bearing % 360;
	}
	
	// ===========================================================
	// Methods for SuperClass/Interfaces
	// ===========================================================

    @Override
    public void draw(Canvas canvas, MapView mapView, boolean shadow) {

        // Only the non-shadow pass paints.
        if(shadow) {
            return;
        }

        if (this.location != null) {
            final org.osmdroid.views.Projection pj = mapView.getProjection();
            pj.toPixels(this.location, this.screenPoint);

            // 箭头中心点相对圆心的偏移距离
            float arrowOffset = (markerRadius + bitmapHalfHeight) * 0.8f;
            // Half side of the square that must be visible, covering the dot, the arrow offset and
            // the arrow image; with markerRadius 21 and bitmap half sizes 15, arrowOffset is 28.8
            // and the radius rounds to 29.
            float maxOffset = Math.max(markerRadius, arrowOffset);
            float imageSize = Math.max(bitmapHalfWidth, bitmapHalfHeight);
            final int radius = (int)(Math.max(maxOffset, imageSize) + 0.5);
            markerRect.set(screenPoint.x - radius, screenPoint.y - radius, screenPoint.x + radius, screenPoint.y + radius);
            // While the map animates or is rotated, the point is mapped into rotated, scaled
            // screen coordinates to match the inverted matrix concatenated below.
            boolean leaningOrTilting = mapView.isAnimating() || pj.getMapOrientation() != 0 || mapView.getMapOrientation() != 0.0f;
            if ( leaningOrTilting )
                pj.rotateAndScalePoint(this.screenPoint.x, this.screenPoint.y, this.screenPoint);
            // markerRect was built from the point before rotation; when it misses the map's screen
            // rect the frame is skipped.
            mapView.getIntrinsicScreenRect(visibleRect);
            boolean rectIntersection = Rect.intersects( visibleRect, markerRect );
            if ( !rectIntersection )
                return;

            canvas.save();
            // Undoes the map's scale and rotation so circles and arrow draw at fixed screen size;
            // the restore at the end of draw pairs with this save.
            canvas.concat(pj.getInvertedScaleRotateCanvasMatrix());

            if(highlighted) {
                circlePaint.setAntiAlias(false);
                circlePaint.setAlpha(30);
                circlePaint.setStyle(Paint.Style.FILL);
                // The two circles move in opposite directions: one grows from 0 to
                // PULSE_MAX_RADIUS while the other shrinks by the same amount.
                int offset = computePulseOffset();
                canvas.drawCircle(screenPoint.x, screenPoint.y, PULSE_MAX_RADIUS - offset, circlePaint);
                canvas.drawCircle(screenPoint.x, screenPoint.y, offset, circlePaint);
                // Schedules the next frame in 30 ms, so the pulse keeps animating for as long as
                // highlighted stays true.
                mapView.postInvalidateDelayed(30);
            } else {
                if (showAccuracy && this.accuracyMeters > 10) {
                    // The meter radius is converted to pixels; on a rotated or scaled map it also
                    // passes through the inverted matrix so it matches the canvas transform.
                    float radius2 = pj.metersToPixels(this.accuracyMeters);
                    if (leaningOrTilting) {
                        Matrix matrix = pj.getInvertedScaleRotateCanvasMatrix();
                        radius2 = matrix.mapRadius(radius2);
                    }
                    // Circles of 8 px or less are skipped; otherwise a fill at alpha 30 goes
                    // first, then an antialiased outline at alpha 150, both in the color chosen by
                    // setHighlighted.
                    if (radius2 > 8) {
                        circlePaint.setAntiAlias(false);
                        circlePaint.setAlpha(30);
                        circlePaint.setStyle(Paint.Style.FILL);
                        canvas.drawCircle((float) this.screenPoint.x,
                                (float) this.screenPoint.y, radius2, this.circlePaint);
                        circlePaint.setAntiAlias(true);
                        circlePaint.setAlpha(150);
                        circlePaint.setStyle(Paint.Style.STROKE);
                        canvas.drawCircle((float) this.screenPoint.x,
                                (float) this.screenPoint.y, radius2, this.circlePaint);
                    }
                }
            }

            // 绘制箭头
            if(!highlighted) {
                // 关闭朝向时箭头不旋转
                if (flat) {
                    canvas.save();
                    // In flat mode the arrow is shifted straight up by arrowOffset and not
                    // rotated.
                    canvas.translate(0, -arrowOffset);
                    canvas.drawBitmap(arrowBitmap, screenPoint.x - bitmapHalfWidth, screenPoint.y - bitmapHalfHeight, bitmapPaint);
                    canvas.restore();
                } else if(bearing > 0) {
                    canvas.save();
                    // Rotating about the dot and then shifting up in the rotated frame places the
                    // arrow outside the dot, in the bearing direction.
                    canvas.rotate(bearing, screenPoint.x, screenPoint.y);
                    canvas.translate(0, -(markerRadius + bitmapHalfHeight) * 0.80f);
                    canvas.drawBitmap(arrowBitmap, screenPoint.x - bitmapHalfWidth, screenPoint.y - bitmapHalfHeight, bitmapPaint);
                    canvas.restore();
                }
            }

            // 绘制实心圆
            bitmapPaint.setAntiAlias(true);
            bitmapPaint.setStyle(Paint.Style.FILL);
            bitmapPaint.setColor(Color.WHITE);
            // A white disc, then a colored disc at 0.8 of the radius, leaves a white rim 0.2
            // radius wide.
            canvas.drawCircle(screenPoint.x, screenPoint.y, markerRadius, bitmapPaint);
            bitmapPaint.setColor(highlighted ? highlightColor : normalColor);
            canvas.drawCircle(screenPoint.x, screenPoint.y, markerRadius * 0.8f, bitmapPaint);
            canvas.restore();

        }
    }

    /**
     * Maps the time elapsed since the first pulse frame into 0..PULSE_MAX_RADIUS, repeating every
     * 800 ms; the first call records the start and returns 0. With PULSE_MAX_RADIUS at 120 px and
     * 1000 ms elapsed, 1000 % 800 = 200, giving 120 * 0.25 = 30.
     */
    private int computePulseOffset() {
        long now = System.currentTimeMillis();
        if(pulseStartTime < 0) {
            pulseStartTime = now;
            return 0;
        }
        float offset = (now - pulseStartTime) % PULSE_PERIOD_MS;
        return (int) (PULSE_MAX_RADIUS * (offset / PULSE_PERIOD_MS));
    }

    public void setHighlighted(boolean highlighted) {
        this.highlighted = highlighted;
        // circlePaint is shared by the pulse and accuracy circles; draw() sets its alpha after
        // this color is applied.
        this.circlePaint.setColor(highlighted ? highlightColor : Color.BLUE);
    }


    public boolean isFlat() {
        return flat;
    }

    /**
     * 是否关闭箭头朝向
     * @param flat
     */
    public void setFlat(boolean flat) {
        this.flat = flat;
    }
}
