/*
 * Draws a workout summary onto camera images: a darkened bottom band, a location line, optional
 * stats stacked upward, a square thumbnail of the recorded track with current altitude, the
 * current time and a logo. drawWatermark paints straight onto a mutable copy of a bitmap.
 * makeWatermarkedJpeg decodes an NV21 frame, rotates it, paints the same elements onto a
 * transparent layer sized to the rotated frame, overlays that layer and converts the result back
 * to YUV bytes. Every size goes through dp, which scales against the shorter image side. Each draw
 * step records its box in a field that a later step reads, so the calls must run in the order
 * shown.
 */
package im.xingzhe.record.c;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.text.TextUtils;

import com.baidu.mapapi.model.LatLng;

import im.xingzhe.R;
import im.xingzhe.calc.data.DisplayPoint;
import im.xingzhe.settings.AppSettings;
import im.xingzhe.model.database.ITrackPoint;
import im.xingzhe.model.database.Trackpoint;
import im.xingzhe.util.BikeLogger;
import im.xingzhe.util.TimeFormatter;

import java.text.MessageFormat;
import java.util.List;

public class WatermarkRenderer {

    private static final String TAG = "zdf";
    /**
     * Pixels per layout unit: the shorter image side divided by 360. It is set at the start of
     * each render and is 1 until then.
     */
    private float scale = 1;
    /**
     * Pixel size of the canvas being drawn on; every draw step lays itself out against these two
     * fields.
     */
    private float bitmapWidth = 0;
    private float bitmapHeight = 0;
    private Context context;
    /**
     * Layout boxes from the current render. Each stat row reads the top of the row drawn before
     * it, and the logo reads timeRect, so a box holds a value only after its own draw step has
     * run.
     */
    private RectF gradientRect;
    private RectF mapRect;
    private RectF timeRect;
    private RectF durationRect;
    private RectF distanceRect;
    private RectF locationRect;
    private RectF elevationRect;
    private RectF logoRect;
    private Typeface typeface;

    public WatermarkRenderer(Context context) {
        this.context = context;
    }

    /**
     * Returns null for a null background. Otherwise the passed bitmap is recycled and a new
     * RGB_565 copy carrying the overlay is returned, so the caller must switch to the returned
     * bitmap.
     */
    public Bitmap drawWatermark(Bitmap background, DisplayPoint displayPoint, String address) {
        if (background == null) {
            return null;
        } else {
            bitmapWidth = background.getWidth();
            bitmapHeight = background.getHeight();
            // A 1080x1920 bitmap gives scale 1080/360 = 3.
            scale = Math.min(bitmapWidth, bitmapHeight) / 360f;

            BikeLogger.logVerbose(TAG, "makeWatermark, scale = " + scale
                    + ", bmpWidth = " + bitmapWidth
                    + ", bmpHeight = " + bitmapHeight);

            // The copy is mutable so a Canvas can draw on it; RGB_565 keeps no alpha.
            Bitmap temp = background.copy(Bitmap.Config.RGB_565, true);
            background.recycle();
            background = temp;

            Canvas canvas = new Canvas(background);
            drawGradientBackground(canvas);
            // Must run before the stat rows. drawElevationGain positions itself from the
            // locationRect set here, duration from elevation, and distance from duration.
            drawLocationText(canvas, address);
            BikeLogger.logVerbose(TAG, "makeWatermark, displayPoint = " + displayPoint);
            if (displayPoint != null) {
                long workoutId = displayPoint.getId();
                drawWorkoutTrack(canvas, workoutId);
                drawElevationGain(canvas, displayPoint.getElevationGainOr(0f));
                drawDuration(canvas, displayPoint.getDurationOr(0));
                drawDistance(canvas, displayPoint.getDistanceOr(0d));
            }
            // Must run before drawLogo, which sits above the timeRect set here.
            drawTime(canvas);
            drawLogo(canvas);

            return background;
        }
    }

    /**
     * Expects NV21 bytes of width x height and a rotation in degrees. The returned bytes are the
     * YUV 4:2:0 output of bitmapToYuv, not JPEG data, and they describe the rotated frame.
     */
    public byte[] makeWatermarkedJpeg(byte[] source, int width, int height, int rotation, DisplayPoint displayPoint, String address) {

        System.currentTimeMillis();
        Bitmap bitmap = decodeRotated(source, width, height, rotation);
        Bitmap watermarked = overlay(bitmap, createWatermarkLayer(width, height, rotation, displayPoint, address));
        return BitmapUtils.bitmapToYuv(watermarked);
    }

    /**
     * Rotates after decoding, and recycles the unrotated bitmap once the rotated copy exists.
     */
    private Bitmap decodeRotated(byte[] source, int width, int height, int rotation) {
        Bitmap bitmap =  BitmapUtils.yuvToBitmap(source, width, height);
        if (rotation != 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(rotation);
            Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            bitmap.recycle();
            bitmap = rotated;
        }
        return bitmap;
    }

    private Bitmap createWatermarkLayer(int bitmapWidth, int bitmapHeight, int rotation, DisplayPoint displayPoint, String address) {
        // Quarter turns swap the sides: 1920x1080 at rotation 90 gives a 1080x1920 layer, matching
        // the bitmap from decodeRotated.
        int width = rotation % 180 == 0 ? bitmapWidth : bitmapHeight;
        int height = rotation % 180 == 0 ? bitmapHeight : bitmapWidth;
        // A new ARGB_8888 bitmap starts fully transparent, so only the painted elements cover the
        // photo when overlaid.
        Bitmap watermarked = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

        this.bitmapWidth = width;
        this.bitmapHeight = height;
        scale = Math.min(this.bitmapWidth, this.bitmapHeight) / 360f;

        BikeLogger.logVerbose(TAG, "makeWatermark, scale = " + scale
                + ", bmpWidth = " + this.bitmapWidth
                + ", bmpHeight = " + this.bitmapHeight);

        Canvas canvas = new Canvas(watermarked);
        drawGradientBackground(canvas);
        drawLocationText(canvas, address);
        BikeLogger.logVerbose(TAG, "makeWatermark, displayPoint = " + displayPoint);
        if (displayPoint != null) {
            long workoutId = displayPoint.getId();
            drawWorkoutTrack(canvas, workoutId);
            drawElevationGain(canvas, displayPoint.getElevationGainOr(0f));
            drawDuration(canvas, displayPoint.getDurationOr(0));
            drawDistance(canvas, displayPoint.getDistanceOr(0d));
        }
        drawTime(canvas);
        drawLogo(canvas);

        return watermarked;
    }

    /**
     * Recycles both inputs. With a null background the layer itself is returned unblended.
     */
    private Bitmap overlay(Bitmap background, Bitmap bitmap) {
        Bitmap watermarked;
        if (background != null) {
            watermarked = background.copy(Bitmap.Config.RGB_565, true);
            background.recycle();
            Canvas canvas = new Canvas(watermarked);
            // Layer and background share size and origin, so the layer is drawn unscaled at the
            // top-left.
            canvas.drawBitmap(bitmap, 0, 0, null);
            bitmap.recycle();
            return watermarked;
        }
        return bitmap;
    }

    private void drawGradientBackground(Canvas canvas) {
        float height = 120f;
        int startColor = 0xA0000000;
        int endColor = 0x00000000;

        gradientRect = new RectF();

        gradientRect.left = 0;
        gradientRect.bottom = bitmapHeight;
        gradientRect.right = bitmapWidth;
        gradientRect.top = bitmapHeight - dp(height);
        // The gradient runs upward from the bottom edge. CLAMP extends the transparent end colour
        // above the band and the dark start colour below it, so drawPaint over the whole canvas
        // darkens only the bottom dp(120).
        LinearGradient shader = new LinearGradient(0, gradientRect.bottom, 0, gradientRect.top, startColor, endColor, Shader.TileMode.CLAMP);

        Paint paint = new Paint();
        paint.setShader(shader);
        canvas.drawPaint(paint);
    }

    private void drawWorkoutTrack(Canvas canvas, long workoutId) {
        int top = 84;
        int padding = 4;
        List<? extends ITrackPoint> trackpoints = Trackpoint.getByWorkoutForMap(workoutId, 1);
        BikeLogger.logVerbose(TAG, "drawWorkout, trackpoints.size() = " + trackpoints.size());
        // With no points nothing is drawn here, including the altitude line.
        if (trackpoints.size() <= 0) {
            return;
        }

        ITrackPoint trackPoint = trackpoints.get(0);
        double south = trackPoint.getLatitude();
        double east = trackPoint.getLongitude();
        double west = east;
        double north = south;

        // Bounds come from about 100 samples: 2500 points give step 25, and fewer than 200 points
        // give step 1, so every point is checked.
        int step = Math.max(trackpoints.size() / 100, 1);
        for (int i = 0; i < trackpoints.size(); i += step) {
            trackPoint = trackpoints.get(i);
            LatLng point = new LatLng(trackPoint.getLatitude(), trackPoint.getLongitude());
            // Each negated comparison moves the bound to the point when the point lies on or
            // beyond it.
            if (!(north > point.latitude)) {
                north = point.latitude;
            }
            if (!(east > point.longitude)) {
                east = point.longitude;
            }

            if (!(south < point.latitude)) {
                south = point.latitude;
            }
            if (!(west < point.longitude)) {
                west = point.longitude;
            }
        }

        // make it a square
        double dy = north - south;
        double dx = east - west;
        // Widens the narrower span by half the difference on each side, so both axes share one
        // span and the track keeps its proportions in the square. For example, dy 0.02 and dx 0.01
        // move west and east out by 0.005 each.
        if (dy > dx) {
            double d = (dy - dx) / 2;
            west -= d;
            east += d;
        } else {
            double d = (dx - dy) / 2;
            south -= d;
            north += d;
        }

        Paint paint = new Paint();
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(dp(0.4f));
        paint.setAntiAlias(true);

        Paint fill = new Paint();
        fill.setColor(0x30000000);
        fill.setStyle(Paint.Style.FILL);

        // The map box is dp(84) square at the origin; drawCurrentAltitude places its text below
        // the box's bottom.
        mapRect = new RectF(0, 0, dp(top), dp(top));

        // At scale 3: offset 30.5, frame side 252.5 - 30.5 = 222, inset 12.5, and track area 222 -
        // 25 = 197 pixels.
        float offsetX = dp(10);
        float offsetY = dp(10);
        float width = mapRect.width() - offsetX;
        float inset = dp(padding);
        float trackWidth = width - 2 * inset;
        canvas.drawRect(offsetX, offsetY, offsetX + width, offsetY + width, fill);
        canvas.drawRect(offsetX, offsetY, offsetX + width, offsetY + width, paint);
        paint.setStrokeWidth(dp(1.4f));

        float x = 0;
        float y = 0;
        Path path = new Path();

        // Unlike the bounds pass, the path uses every point.
        int size = trackpoints.size();
        ITrackPoint last = null;
        for (int i = 0; i < size; i++) {
            trackPoint = trackpoints.get(i);
            // Longitude maps left to right, and latitude is flipped so north is at the top. When a
            // span is zero the point sits at the centre (0.5) instead of dividing by zero.
            x = (float) (east == west ? 0.5 : (trackPoint.getLongitude() - west) / (east - west)) * trackWidth + offsetX + inset;
            y = (float) (1 - (north == south ? 0.5 : (trackPoint.getLatitude() - south) / (north - south))) * trackWidth + offsetY + inset;
            if (i == 0) {
                path.moveTo(x, y);
            } else {
                path.lineTo(x, y);
            }
            if (i == size - 1) {
                last = trackPoint;
            }
        }
        canvas.drawPath(path, paint);

        // x and y still hold the final point's position after the loop, so the marker lands on the
        // end of the track.
        if (last != null) {
            drawCurrentLocationMarker(canvas, x, y);
            drawCurrentAltitude(canvas, last.getAltitude());
        }
    }

    /**
     * The marker is dp(8) wide and dp(8) tall, centred on x with its bottom edge at y, so its
     * bottom tip points at the location.
     */
    private void drawCurrentLocationMarker(Canvas canvas, float x, float y) {
        float size = 8;
        float offsetY = 8;
        Bitmap dot = BitmapFactory.decodeResource(context.getResources(), R.drawable.share_photo_cur_location);
        canvas.drawBitmap(dot,
                new Rect(0, 0, dot.getWidth(), dot.getHeight()),
                new RectF(x - dp(size) / 2, y - dp(offsetY), x + dp(size) / 2, y),
                null);
    }

    private void drawCurrentAltitude(Canvas canvas, double altitude) {
        Paint paint = new Paint();
        paint.setColor(context.getResources().getColor(R.color.global_blue_color));
        paint.setAntiAlias(true);
        paint.setTextSize(dp(10));
        paint.setTypeface(typeface);
        float offset = 12;
        float spacing = 4;

        String s = String.format("当前海拔: %.1f m", altitude);
        Rect rect = new Rect();
        paint.getTextBounds(s, 0, s.length(), rect);
        // The baseline sits dp(4) plus the text height below the map box, and the altitude is
        // printed with one decimal.
        canvas.drawText(s, dp(offset), mapRect.bottom + dp(spacing) + rect.height(), paint);
    }

    private void drawLocationText(Canvas canvas, String address) {
        Paint paint = new Paint();
        paint.setColor(Color.WHITE);
        paint.setAntiAlias(true);
        paint.setTextSize(dp(12));

        String location = address;
        // With a null or empty address, the stored current position is shown instead, as longitude
        // then latitude with four decimals.
        if (TextUtils.isEmpty(location)) {
            LatLng latLng = AppSettings.getInstance().getCurLocation();
            location = String.format("%.4f  %.4f",latLng.longitude, latLng.latitude);
        }

        Rect rect = new Rect();
        paint.getTextBounds(location, 0, location.length(), rect);

        float startX = 10;
        float padding = 10;
        float spacing = 8;
        float iconSize = 12;
        float height = rect.height() + dp(padding);

        float x = dp(startX);
        // The text baseline sits dp(10) above the bottom edge, and the icon's bottom edge is
        // aligned to that baseline.
        float y = bitmapHeight - dp(padding);

        Bitmap locationIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.share_photo_location);
        canvas.drawBitmap(locationIcon,
                new Rect(0, 0, locationIcon.getWidth(), locationIcon.getHeight()),
                new RectF(x, y - dp(iconSize), x + dp(iconSize), y),
                null);

        x = x + dp(iconSize) + dp(spacing);
        canvas.drawText(location, x, y, paint);

        // The box spans from the text height plus padding above the bottom edge down to that edge,
        // and out to the end of the text. The elevation row is placed above its top.
        locationRect = new RectF(0, bitmapHeight - height, x + rect.width(), bitmapHeight);
    }

    private void drawElevationGain(Canvas canvas, float elevationGain) {
        Paint paint = new Paint();
        paint.setColor(Color.WHITE);
        paint.setAntiAlias(true);
        paint.setTextSize(dp(12));
        paint.setTypeface(typeface);

        String location = String.format("%.1f m", elevationGain);

        Rect rect = new Rect();
        paint.getTextBounds(location, 0, location.length(), rect);

        float startX = 10;
        float padding = 10;
        float spacing = 8;
        float iconSize = 12;
        float height = rect.height() + dp(padding);

        float x = dp(startX);
        // Each stat row puts its baseline dp(10) above the box of the row below it and records a
        // box of its text height plus dp(10).
        float y = locationRect.top - dp(padding);

        Bitmap elevationGainIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.share_photo_elevation_gain);
        canvas.drawBitmap(elevationGainIcon,
                new Rect(0, 0, elevationGainIcon.getWidth(), elevationGainIcon.getHeight()),
                new RectF(x, y - dp(iconSize), x + dp(iconSize), y),
                null);

        x = x + dp(iconSize) + dp(spacing);
        canvas.drawText(location, x, y, paint);

        elevationRect = new RectF(0, locationRect.top - height, x + rect.width(), locationRect.top);
    }

    private void drawDuration(Canvas canvas, long duration) {
        Paint paint = new Paint();
        paint.setColor(Color.WHITE);
        paint.setAntiAlias(true);
        paint.setTextSize(dp(12));
        paint.setTypeface(typeface);

        // The value is multiplied by 1000 before formatting.
        String location = TimeFormatter.format(duration * 1000, 2);
        Rect rect = new Rect();
        paint.getTextBounds(location, 0, location.length(), rect);

        float startX = 10;
        float padding = 10;
        float spacing = 8;
        float iconSize = 12;
        float height = rect.height() + dp(padding);

        float x = dp(startX);
        float y = elevationRect.top - dp(padding);

        Bitmap locationIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.share_photo_duration);
        canvas.drawBitmap(locationIcon,
                new Rect(0, 0, locationIcon.getWidth(), locationIcon.getHeight()),
                new RectF(x, y - dp(iconSize), x + dp(iconSize), y),
                null);

        x = x + dp(iconSize) + dp(spacing);
        canvas.drawText(location, x, y, paint);

        durationRect = new RectF(0, elevationRect.top - height, x + rect.width(), elevationRect.top);
    }

    private void drawDistance(Canvas canvas, double distance) {
        Paint paint = new Paint();
        paint.setColor(Color.WHITE);
        paint.setAntiAlias(true);
        paint.setTextSize(dp(24));
        paint.setTypeface(typeface);

        // Converts metres to kilometres with at most two decimals, so 12345.6 m prints as 12.35.
        String location = MessageFormat.format("{0,number,#.##}", distance / 1000);

        Rect rect = new Rect();
        paint.getTextBounds(location, 0, location.length(), rect);

        Paint unitPaint = new Paint();
        unitPaint.setColor(Color.WHITE);
        unitPaint.setAntiAlias(true);
        unitPaint.setTextSize(dp(12));
        unitPaint.setTypeface(typeface);

        String unit = "km";
        Rect unitRect = new Rect();
        unitPaint.getTextBounds(unit, 0, unit.length(), unitRect);

        float startX = 10;
        float padding = 10;
        float spacing = 8;
        float iconSize = 12;
        float height = rect.height() + dp(padding);

        float x = dp(startX);
        float y = durationRect.top - dp(padding);

        Bitmap locationIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.share_photo_distance);
        canvas.drawBitmap(locationIcon,
                new Rect(0, 0, locationIcon.getWidth(), locationIcon.getHeight()),
                new RectF(x, y - dp(iconSize), x + dp(iconSize), y),
                null);

        x = x + dp(iconSize) + dp(spacing);
        canvas.drawText(location, x, y, paint);
        // The smaller unit text follows the number after a dp(8) gap and shares its baseline. The
        // row height comes from the larger number only.
        x = x + rect.width() + dp(8);
        canvas.drawText(unit, x, y, unitPaint);

        distanceRect = new RectF(0, durationRect.top - height, x + unitRect.width(), durationRect.top);
    }

    private void drawTime(Canvas canvas) {
        Paint paint = new Paint();
        paint.setColor(Color.WHITE);
        paint.setAntiAlias(true);
        paint.setTextSize(dp(10));
        paint.setTypeface(typeface);

        String date = TimeFormatter.format(System.currentTimeMillis(), 0);
        Rect rect = new Rect();
        paint.getTextBounds(date, 0, date.length(), rect);

        float startX = 10;
        float padding = 10;
        float height = rect.height() + dp(padding);

        // Right-aligned, so the text ends dp(10) from the right edge.
        float x = bitmapWidth - dp(startX) - rect.width();
        float y = bitmapHeight - dp(padding);

        canvas.drawText(date, x, y, paint);

        timeRect = new RectF(x, bitmapHeight - height, bitmapWidth, bitmapHeight);
    }

    private void drawLogo(Canvas canvas) {
        Bitmap logo = BitmapFactory.decodeResource(context.getResources(), R.drawable.share_photo_xingzhe_logo);
        float width = 48;
        float height = 24;
        float margin = 10;
        float offset = 10;

        float right = bitmapWidth - dp(margin);
        // The logo box is dp(48) by dp(24), set dp(10) in from the right and dp(10) above the time
        // text's box.
        float bottom = timeRect.top - dp(offset);
        float left = right - dp(width);
        float top = bottom - dp(height);


        canvas.drawBitmap(logo,
                new Rect(0, 0, logo.getWidth(), logo.getHeight()),
                new RectF(left, top, right, bottom),
                null);

        logoRect = new RectF(left, top, bitmapWidth, dp(height) + dp(offset) + top);
    }

    /**
     * Converts layout units to pixels. The added 0.5 is half a pixel, so at scale 3, dp(12) gives
     * 36.5.
     */
    public float dp(float value) {
        return value * scale + 0.5f;
    }

}
