/*
 * Draws ride statistics onto a transparent bitmap the size of the target image. It adds a
 * darkening band along the bottom, the current time and a logo at the bottom right, and stacked
 * icon labels at the bottom left. At the top left it draws a square track thumbnail with an end
 * marker and altitude. Layout values are written in design units relative to one corner, then
 * mapped through a matrix scaled about that corner, so each element stays pinned to its corner.
 * The constructor sets up the canvas, paints and matrices; render then draws in a fixed order, and
 * the shared textPaint carries size and shadow from step to step.
 */
package im.xingzhe.util.photo;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.support.annotation.DrawableRes;
import android.text.TextUtils;

import com.baidu.mapapi.model.LatLng;

import im.xingzhe.App;
import im.xingzhe.R;
import im.xingzhe.model.database.ITrackPoint;
import im.xingzhe.model.database.IWorkout;
import im.xingzhe.util.BikeLogger;
import im.xingzhe.util.TimeFormatter;

import java.text.MessageFormat;
import java.util.List;

/**
 * 骑行数据水印
 */
class WorkoutWatermark {

    private int width;

    private int height;

    /**
     * True when width is less than height; it selects the first of each paired layout size.
     */
    private boolean landscape;

    /**
     * Ratio of image width to 375 design units; it multiplies text sizes, strokes and offsets
     * given in pixels.
     */
    private float scale = 1f;

    private Paint textPaint;

    private Paint bitmapPaint;

    private Bitmap bitmap;

    private Canvas canvas;

    /**
     * Scales about (0,0), so positions measured from the top-left keep that anchor.
     */
    private Matrix matrixTopLeft;

    private Matrix matrixBottomRight;

    private Matrix matrixBottomLeft;

    WorkoutWatermark(int width, int height) {
        this.width = width;
        this.height = height;
        this.landscape = width < height;
        float baseSize = WatermarkComposer.toScreenPx(375);

        matrixTopLeft = new Matrix();
        matrixBottomRight = new Matrix();
        matrixBottomLeft = new Matrix();
        // For example, if toScreenPx(375) returns 1125 and the image is 1080 wide, scale is 0.96
        // and everything drawn shrinks by that factor.
        scale = (float)width / baseSize;
        matrixTopLeft.postScale(scale, scale, 0, 0);
        // Scaling about (width, height) pulls points toward the bottom-right corner. With scale
        // 0.5, (width-10, height-8) maps to (width-5, height-4).
        matrixBottomRight.postScale(scale, scale, width, height);
        matrixBottomLeft.postScale(scale, scale, 0, height);

        // ARGB_8888 keeps alpha, so only the drawn parts cover the photo when this bitmap is
        // composited.
        bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        canvas = new Canvas(bitmap);
        canvas.drawColor(Color.TRANSPARENT);
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(0xffffffff);
        Typeface typeface = Typeface.createFromAsset(App.getContext().getAssets(), "fonts/AkzidenzGrotConBQ_Bold.otf");
        textPaint.setTypeface(typeface);
        textPaint.setShadowLayer(WatermarkComposer.toScreenPx(1) * scale, 0, WatermarkComposer.toScreenPx(0.5f) * scale, 0x80000000);

        bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        bitmapPaint.setFilterBitmap(true);
    }

    public Bitmap render(String prefix, IWorkout workout, List<ITrackPoint> trackPoints) {
        drawBottomGradient();

        drawTimestamp();

        drawLogo();

        float labelWidth, labelHeight;
        labelWidth = WatermarkComposer.toScreenPx(landscape ? 8 : 6.1f);
        labelHeight = WatermarkComposer.toScreenPx(landscape ? 3 : 2.8f);
        // bottom is a design-unit y before mapping. Each drawLabel returns a smaller value, so
        // labels stack upward: location lowest, then elevation gain, then distance.
        float bottom = height - labelHeight;
        String location = prefix;
        // With no prefix, the last track point supplies the location as longitude then latitude to
        // four decimals. For example, 116.40741 and 39.90421 become "116.4074, 39.9042".
        if (TextUtils.isEmpty(location) && trackPoints != null && !trackPoints.isEmpty()) {
            ITrackPoint p = trackPoints.get(trackPoints.size() - 1);
            location = MessageFormat.format("{0,number,#.####}, {1,number,#.####}", p.getLongitude(), p.getLatitude());
        }
        if (!TextUtils.isEmpty(location)) {
            bottom = drawLabel(R.drawable.share_photo_location, landscape ? 12 : 8, location, null, bottom, labelWidth);
        }

        if (workout != null) {
            // The track is drawn before the two stat labels, so the shadow it sets on textPaint
            // also applies to them.
            if (trackPoints != null) {
                drawTrack(trackPoints);
            }
            bottom = drawLabel(
                    R.drawable.share_photo_elevation_gain, landscape ? 16 : 12,
                    MessageFormat.format("{0,number,#.#}", workout.getElevationGain()), "m",
                    bottom, labelWidth);
            // Distance is divided by 1000 and labelled km; the returned bottom is not kept because
            // nothing stacks above it.
            drawLabel(
                    R.drawable.share_photo_distance, landscape ? 16 : 12,
                    MessageFormat.format("{0,number,#.##}", workout.getDistance() / 1000), "km",
                    bottom, labelWidth);
        }

        return bitmap;
    }

    private RectF drawTimestamp() {
        float textSize = WatermarkComposer.toScreenPx(landscape ? 10 : 8);
        // Sizes are set in pixels here, so scale is applied directly rather than through a matrix.
        textSize *= scale;
        textPaint.setTextSize(textSize);
        String dateTime = TimeFormatter.format(System.currentTimeMillis(), 6);
        Rect rectBound = new Rect();
        textPaint.getTextBounds(dateTime, 0, dateTime.length(), rectBound);

        float margin = WatermarkComposer.toScreenPx(landscape ? 10 : 9.4f);
        float marginBottom = WatermarkComposer.toScreenPx(landscape ? 9 : 7.4f);
        float[] src = new float[2];
        float[] dst = new float[2];
        src[0] = width - margin;
        src[1] = height - marginBottom;
        // The anchor is mapped about the bottom-right corner, then the text width is subtracted,
        // so the text ends at that point.
        matrixBottomRight.mapPoints(dst, src);
        float left = dst[0] - rectBound.width();
        canvas.drawText(dateTime, left, dst[1], textPaint);

        RectF rectRight = new RectF(margin - rectBound.width(), marginBottom - rectBound.height(),
                margin, marginBottom);
        matrixBottomRight.mapRect(rectRight);
        return rectRight;
    }

    private RectF drawBottomGradient() {
        float topGradientHeight = WatermarkComposer.toScreenPx(landscape ? 60 : 45);
        RectF rect = new RectF(0f, height - topGradientHeight, width, height);
        // Mapping about the bottom-left scales the band's height while keeping it on the bottom
        // edge.
        matrixBottomLeft.mapRect(rect);
        // The gradient runs from half-opaque black at the bottom to transparent at the top. CLAMP
        // keeps everything above the band transparent, so drawPaint over the whole canvas darkens
        // only the band.
        LinearGradient linearGradient = new LinearGradient(
                0f, rect.bottom, 0f, rect.top,
                new int[]{0x80000000, 0x4d000000, 0x00000000},
                null,
                Shader.TileMode.CLAMP);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(linearGradient);

        canvas.drawPaint(paint);
        return rect;
    }

    private RectF drawTrack(List<ITrackPoint> trackPoints) {
        BikeLogger.logVerbose("watermark", "drawWorkout, trackpoints.size() = " + trackPoints.size());
        // An empty list draws nothing and returns null.
        if (trackPoints.size() <= 0) {
            return null;
        }
        // 计算边界
        ITrackPoint start = trackPoints.get(0);
        double minLatitude = start.getLatitude();
        double maxLongitude = start.getLongitude();
        // Bounds use roughly 100 sampled points. For example, 250 points give step 2 (indices 0,
        // 2, …, 248), and any list under 200 points uses step 1, which is every point.
        int sample_rate = Math.max(trackPoints.size() / 100, 1);
        double minLongitude = maxLongitude;
        double maxLatitude = minLatitude;
        for (int i = 0; i < trackPoints.size(); i+=sample_rate) {
            ITrackPoint wp = trackPoints.get(i);
            LatLng latlng = new LatLng(wp.getLatitude(), wp.getLongitude());
            if (!(maxLatitude > latlng.latitude))
                maxLatitude = latlng.latitude;
            if (!(maxLongitude > latlng.longitude))
                maxLongitude = latlng.longitude;

            if (!(minLatitude < latlng.latitude))
                minLatitude = latlng.latitude;
            if (!(minLongitude < latlng.longitude))
                minLongitude = latlng.longitude;
        }

        // 改成等宽高
        double a = maxLatitude - minLatitude;
        double b = maxLongitude - minLongitude;
        // Widens the smaller span equally on both sides so the square box keeps the track's shape.
        // For example, latitude span 0.02 and longitude span 0.01 move each longitude bound out by
        // 0.005.
        if (a > b) {
            double delta = (a - b) / 2;
            minLongitude -= delta;
            maxLongitude += delta;
        } else {
            double delta = (b - a) / 2;
            maxLatitude += delta;
            minLatitude -= delta;
        }

        Paint activityPaint = new Paint();
        activityPaint.setColor(0xffffffff);
        activityPaint.setStyle(Paint.Style.STROKE);
        activityPaint.setStrokeWidth(WatermarkComposer.toScreenPx(0.5f) * scale);
        activityPaint.setAntiAlias(true);
        // Changes the shared text shadow offset; it stays in effect for the altitude text and for
        // labels drawn later.
        textPaint.setShadowLayer(WatermarkComposer.toScreenPx(1) * scale, 0, WatermarkComposer.toScreenPx(0.3f) * scale, 0x80000000);
        Paint bg = new Paint();
        bg.setColor(0x4d000000);
        bg.setStyle(Paint.Style.FILL);

        // draw bg
        float left = WatermarkComposer.toScreenPx(landscape ? 9 : 6.8f);
        float top = WatermarkComposer.toScreenPx(8);
        float width = WatermarkComposer.toScreenPx(landscape ? 60 : 45);

        // The box is laid out from the top-left in design units, then mapped, so its size follows
        // the image.
        RectF rectLeft = new RectF(left, top,
                left + width, top + width);
        matrixTopLeft.mapRect(rectLeft);

        // innerWidth and pt give the square inside the box after padding is removed on each side,
        // already in image pixels.
        float innerWidth = rectLeft.width() - (WatermarkComposer.toScreenPx(landscape ? 5.6f : 4)) * 2 * scale;
        float[] pt = new float[2];
        matrixTopLeft.mapPoints(pt, new float[]{left + (WatermarkComposer.toScreenPx(landscape ? 5.6f : 4)),
                top + (WatermarkComposer.toScreenPx(landscape ? 5.6f : 4))});
        canvas.drawRect(rectLeft, bg);
        canvas.drawRect(rectLeft, activityPaint);

        // draw track
        activityPaint.setPathEffect(new CornerPathEffect(3));
        activityPaint.setStrokeWidth(WatermarkComposer.toScreenPx(1) * scale);
        Path path = new Path();
        ITrackPoint last = null;
        float lastX = 0, lastY = 0;
        for (int i = 0; i < trackPoints.size(); i++) {
            ITrackPoint wp = trackPoints.get(i);
            // Each point is normalised into the square. Longitude grows to the right and latitude
            // is inverted so north is up; a zero span, as with a single point, centres that axis
            // at 0.5.
            float dx = maxLongitude > minLongitude ? (float) ((wp.getLongitude() - minLongitude) / (maxLongitude - minLongitude)) : 0.5f;
            float dy = maxLatitude > minLatitude ? (float) (1 - ((wp.getLatitude() - minLatitude) / (maxLatitude - minLatitude))) : 0.5f;
            float x = dx * innerWidth + pt[0];
            float y = dy * innerWidth + pt[1];
            if (i == 0) {
                path.moveTo(x, y);
            } else {
                path.lineTo(x, y);
            }
            // The final point is remembered for the end marker and its altitude.
            if (i == trackPoints.size() - 1) {
                last = wp;
                lastX = x;
                lastY = y;
            }
        }
        canvas.drawPath(path, activityPaint);

        // end mark
        if (last != null) {
            drawEndMarker(lastX, lastY);
            // The box corner is already in image pixels, so the altitude sits just below the box.
            drawAltitude(last.getAltitudeGps(), rectLeft.left, rectLeft.bottom);
        }

        return rectLeft;
    }

    private void drawEndMarker(float lastX, float lastY) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(App.getContext().getResources().getColor(R.color.global_blue_color));
        paint.setStyle(Paint.Style.FILL);
        // Draws a filled blue dot, then strokes a white ring of the same radius over its edge.
        canvas.drawCircle(lastX, lastY, WatermarkComposer.toScreenPx( landscape ? 4 : 3) * scale, paint);

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(WatermarkComposer.toScreenPx(1) * scale);
        paint.setColor(Color.WHITE);
        canvas.drawCircle(lastX, lastY, WatermarkComposer.toScreenPx( landscape ? 4 : 3) * scale, paint);
    }

    private void drawAltitude(double altitude, float left, float bottom) {
        // The first three characters are drawn at one size and the rest beside them at another;
        // substring throws if the text has fewer than three characters.
        String text = App.getContext().getString(R.string.map_tool_altitude_info,
                MessageFormat.format("{0,number,#.#}", altitude)) + " m";
        textPaint.setTextSize(WatermarkComposer.toScreenPx(landscape ? 9 : 7.2f) * scale);
        Rect rectBound = new Rect();
        textPaint.getTextBounds(text, 0, 3, rectBound);
        // left and bottom are already image pixels, so the 2-unit gap is multiplied by scale
        // instead of being mapped.
        bottom += rectBound.height() + (WatermarkComposer.toScreenPx(2)) * scale;
        canvas.drawText(text.substring(0, 3), left, bottom, textPaint);

        textPaint.setTextSize(WatermarkComposer.toScreenPx(landscape ? 9 : 8) * scale);
        left += (WatermarkComposer.toScreenPx(1)) * scale;
        canvas.drawText(text.substring(3, text.length()), left + rectBound.width(), bottom, textPaint);
    }

    private RectF drawLogo() {
        // The logo resource is decoded again on every call.
        Bitmap logo = BitmapFactory.decodeResource(App.getContext().getResources(), R.drawable.share_photo_xingzhe_logo);

        float logoRight = WatermarkComposer.toScreenPx(landscape ? 8 : 5);
        float logoWidth = WatermarkComposer.toScreenPx(landscape ? 54 : 41);
        float logoHeight = WatermarkComposer.toScreenPx(landscape ? 28 : 21);
        float logoYOffest = WatermarkComposer.toScreenPx(landscape ? 28 : 22.2f);
        // The logo box is computed in design units from the bottom-right corner, then scaled about
        // that corner by matrixBottomRight.
        float logoTop = height - logoYOffest - logoHeight;
        float logoBottom = height - logoYOffest;
        float logoLeft = width - logoRight - logoWidth;
        logoRight = width - logoRight;

        Rect rectSrc = new Rect(0, 0, logo.getWidth(), logo.getHeight());
        RectF rectDst = new RectF(logoLeft, logoTop, logoRight, logoBottom);

        RectF rectLeft = new RectF(rectDst);
        matrixBottomRight.mapRect(rectDst);
        canvas.drawBitmap(logo, rectSrc, rectDst, bitmapPaint);
        return rectLeft;
    }

    private float drawLabel(@DrawableRes int drawableIcon, float size, String text, String unit, float bottom, float labelWidth) {
        float margin = WatermarkComposer.toScreenPx(landscape ? 6 : 5);
        float[] pt = new float[2];
        float labelIconHeight = WatermarkComposer.toScreenPx(landscape ? 14 : 10.6f);
        float offset = WatermarkComposer.toScreenPx(4);
        Rect rectBound = new Rect();
        // labelWidth is the left margin; the value text starts after the icon and a 4-unit gap.
        float labelLeft = labelWidth + labelIconHeight + offset;
        float valueTop = bottom - margin;
        if (!TextUtils.isEmpty(text)) {
            textPaint.setTextSize(WatermarkComposer.toScreenPx(size) * scale);
            textPaint.getTextBounds(text, 0, text.length(), rectBound);
            matrixBottomLeft.mapPoints(pt, new float[] { labelLeft, valueTop});
            canvas.drawText(text, pt[0], pt[1], textPaint);
            labelLeft += (WatermarkComposer.toScreenPx(4));
        }
        Rect rectBoundUnit = new Rect();
        if (!TextUtils.isEmpty(unit)) {
            textPaint.getTextBounds(unit, 0, unit.length(), rectBoundUnit);
            textPaint.setTextSize(WatermarkComposer.toScreenPx(landscape ? 10 : 8) * scale);
            // Text bounds are in image pixels, so dividing by scale turns the value's width back
            // into design units before it is added.
            labelLeft += rectBound.width() / scale;
            matrixBottomLeft.mapPoints(pt, new float[] { labelLeft, valueTop});
            canvas.drawText(unit, pt[0], pt[1], textPaint);
        }

        Bitmap icon = BitmapFactory.decodeResource(App.getContext().getResources(), drawableIcon);
        if (icon != null) {
            // The icon is centred vertically on the taller of value and unit, converted to design
            // units.
            float center = valueTop - Math.max(rectBound.height(), rectBoundUnit.height()) / scale / 2;
            Rect rectIconSrc = new Rect(0, 0, icon.getWidth(), icon.getHeight());
            RectF rectIconDst = new RectF(labelWidth, center - labelIconHeight/2, labelWidth + labelIconHeight, center + labelIconHeight/2);
            matrixBottomLeft.mapRect(rectIconDst);
            canvas.drawBitmap(icon, rectIconSrc, rectIconDst, bitmapPaint);
        }

        // Returns the top of this label in design units. For example, with bottom 600, margin 5
        // and a 24px-tall value at scale 2, the next label's bottom is 595 − 12 = 583.
        return valueTop - Math.max(rectBound.height(), rectBoundUnit.height()) / scale;
    }

    private float drawStat(boolean verticalLine, String value, String unit, String label, float baseLine, float left) {
        float spaceWidth = WatermarkComposer.toScreenPx(landscape ? 14 : 12);
        float[] pt = new float[2];
        if (verticalLine) {
            left += spaceWidth / 1;
            float height = WatermarkComposer.toScreenPx(landscape ? 12 : 9);
            Paint activityPaint = new Paint();
            activityPaint.setColor(0x80ffffff);
            activityPaint.setStyle(Paint.Style.STROKE);
            activityPaint.setStrokeWidth(WatermarkComposer.toScreenPx(1) * scale);

            matrixBottomLeft.mapPoints(pt, new float[] { left, baseLine - height});
            float[] pt2 = new float[2];
            matrixBottomLeft.mapPoints(pt2, new float[] { left, baseLine + height});
            canvas.drawLine(pt[0], pt[1], pt2[0], pt2[1], activityPaint);
        }

        left += spaceWidth;
        textPaint.setTextSize(WatermarkComposer.toScreenPx(landscape ? 18 : 14) * scale);
        Rect rectBound = new Rect();
        textPaint.getTextBounds(value, 0, value.length(), rectBound);
        float topline = baseLine - WatermarkComposer.toScreenPx(1);
        matrixBottomLeft.mapPoints(pt, new float[] { left, topline});
        canvas.drawText(value, pt[0], pt[1], textPaint);

        Rect rectBoundUnit = new Rect();
        if (!TextUtils.isEmpty(unit)) {
            textPaint.getTextBounds(unit, 0, unit.length(), rectBoundUnit);
            textPaint.setTextSize(WatermarkComposer.toScreenPx(landscape ? 12 : 9) * scale);
            matrixBottomLeft.mapPoints(pt, new float[] { left + rectBound.width() / scale + WatermarkComposer.toScreenPx(4), topline});
            canvas.drawText(unit, pt[0], pt[1], textPaint);
        }

        Rect rectBoundLabel = new Rect();
        textPaint.setTextSize(WatermarkComposer.toScreenPx(landscape ? 10 : 8) * scale);
        textPaint.getTextBounds(label, 0, label.length(), rectBoundLabel);
        matrixBottomLeft.mapPoints(pt, new float[] { left, baseLine + WatermarkComposer.toScreenPx(3)});
        canvas.drawText(label, pt[0], pt[1] + rectBoundLabel.height(), textPaint);
        return left + Math.max(rectBound.width() + rectBoundUnit.width(), rectBoundLabel.width()) / scale;
    }
}
