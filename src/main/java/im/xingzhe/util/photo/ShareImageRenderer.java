/*
 * Renders a watermark overlay onto a transparent bitmap of the requested size: a dark gradient
 * band along the bottom, the app logo in the bottom-left corner and, when a workout is given, a
 * row of stats to the right of the logo. Layout is written in reference units for a 375-unit-wide
 * design and turned into pixels by two matrices that scale by width over that reference width, one
 * anchored at the top-left corner and one at the bottom-left. Helpers return their bounds so the
 * next element can be placed after them, and the stat row feeds each drawStat's returned right
 * edge into the next call. Each instance owns one bitmap, which draw paints onto and returns.
 */
package im.xingzhe.util.photo;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.EmbossMaskFilter;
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

import im.xingzhe.App;
import im.xingzhe.R;
import im.xingzhe.model.database.ITrackPoint;
import im.xingzhe.model.database.IWorkout;
import im.xingzhe.util.BikeLogger;
import im.xingzhe.util.TimeFormatter;

import java.text.MessageFormat;
import java.util.List;

class ShareImageRenderer {
    /**
     * Scales reference-unit coordinates about the top-left corner, so elements placed from the top
     * keep a distance from the top edge proportional to the width.
     */
    private Matrix topMatrix;
    /**
     * Scales about (0, height): a reference point at height - d lands at height - d * scale, so
     * bottom-anchored elements stay against the bottom edge.
     */
    private Matrix bottomMatrix;
    /**
     * Shared by every stat; drawStat sets its size before each piece of text it draws.
     */
    private Paint textPaint;
    private Canvas canvas;
    private Bitmap bitmap;
    private int width;
    private int height;
    private boolean isPortrait;
    /**
     * Pixels per reference unit, e.g. if toScreenPx(375) comes to 375, a 750 px wide image gives
     * 2; the same factor is used vertically.
     */
    private float scale = 1;

    ShareImageRenderer(int width, int height) {
        this.width = width;
        this.height = height;
        // Picks the larger portrait sizes or the smaller landscape sizes used throughout; a square
        // image counts as landscape.
        isPortrait = width < height;


        float originWidth = WatermarkComposer.toScreenPx(375f);

        topMatrix = new Matrix();
        bottomMatrix = new Matrix();
        scale = width / originWidth;
        topMatrix.postScale(scale, scale, 0, 0);
        bottomMatrix.postScale(scale, scale, 0, height);

        bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        canvas = new Canvas(bitmap);
        // Clears to fully transparent, so anything not drawn below stays see-through.
        canvas.drawColor(0);

        textPaint = new Paint();
        textPaint.setColor(Color.WHITE);
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(WatermarkComposer.toScreenPx(10f));
        Typeface typeface = Typeface.createFromAsset(App.getContext().getAssets(), "");
        textPaint.setTypeface(typeface);
    }


    /**
     * Paints the gradient first so logo and text land on top of it. The stats are laid out in
     * reference units, starting at the logo's unmapped right edge and centred on its centre line;
     * a null workout leaves only the gradient and the logo.
     */
    public Bitmap draw(IWorkout workout, List<ITrackPoint> trackPointList) {
        drawBottomGradient();
        RectF logo = drawLogo();


        //drawWorkoutInfo
        if (workout != null) {
            String labelDistance = App.getContext().getString(R.string.workout_detail_label_distance);
            String labelDuration = App.getContext().getString(R.string.workout_detail_label_sport_duration);
            String labelElevationGain = App.getContext().getString(R.string.total_elevation_gain);
            String labelAvgHr = App.getContext().getString(R.string.current_altitude);

            double altitude = 0;
            // Altitude is the GPS altitude of the last track point, or 0 for a null or empty list.
            if (trackPointList != null && !trackPointList.isEmpty()) {
                altitude = trackPointList.get(trackPointList.size() - 1).getAltitudeGps();
            }

            float right = logo.right;
            // Distance arrives in metres and is shown in kilometres with up to two decimals, e.g.
            // 12340 becomes "12.34". Only this first stat draws a separator, which sits between
            // the logo and the row; an empty unit skips the unit text.
            right = drawStat(true, MessageFormat.format("{0,number,#.##}", workout.getDistance() / 1000d), "", labelDistance, logo.centerY(), right);
            // Seconds are multiplied by 1000 to hand milliseconds to the formatter; a null unit is
            // skipped like an empty one.
            right = drawStat(false, TimeFormatter.format(workout.getDuration() * 1000L, 2), null, labelDuration, logo.centerY(), right);
            right = drawStat(false, MessageFormat.format("{0,number,#.#}", workout.getElevationGain()), "", labelElevationGain, logo.centerY(), right);
            drawStat(false, MessageFormat.format("{0,number,#.#}", altitude), "", labelAvgHr, logo.centerY(), right);
        }

        return bitmap;
    }

    /**
     * Draws the current time in embossed white text near the top-left corner and returns its
     * bounds. The anchor is given in reference units and mapped with topMatrix; the baseline is
     * pushed down by the text height so the glyph tops sit near the anchor.
     */
    private RectF drawTimestamp() {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        paint.setMaskFilter(new EmbossMaskFilter(new float[]{1, 1, 1}, 0.6f, 6.0f, 3.0f));
        // Text size is multiplied by scale here because the matrix maps positions only, not the
        // paint.
        paint.setTextSize(WatermarkComposer.toScreenPx(isPortrait ? 12f : 10f) * scale);
        String timestamp = TimeFormatter.format(System.currentTimeMillis(), 6);
        Rect bounds = new Rect();
        paint.getTextBounds(timestamp, 0, timestamp.length(), bounds);

        float x = WatermarkComposer.toScreenPx(isPortrait ? 12f : 9f);
        float y = WatermarkComposer.toScreenPx(isPortrait ? 10f : 8f);

        float[] points = new float[2];
        topMatrix.mapPoints(points, new float[]{x, y});
        canvas.drawText(timestamp, points[0], points[1] + bounds.height(), paint);

        RectF rect = new RectF(x, y, x + bounds.width(), y + bounds.height());
        topMatrix.mapRect(rect);

        return rect;
    }


    private RectF drawBottomGradient() {
        int stopColor = 0x80000000;
        int startColor = 0x4d000000;

        float backgroundHeight = WatermarkComposer.toScreenPx(isPortrait ? 60f : 45f);
        RectF rect = new RectF(0, height - backgroundHeight, width, height);
        // After mapping, the band top becomes height - backgroundHeight * scale while its bottom
        // stays at height.
        bottomMatrix.mapRect(rect);

        // draw a gradient
        LinearGradient mLinearGradient = new LinearGradient(0, rect.bottom, 0, rect.top, new int[]{stopColor, startColor, Color.TRANSPARENT}, null, Shader.TileMode.CLAMP);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(mLinearGradient);
        // drawPaint covers the whole canvas, but the gradient runs from 50%-alpha black at the
        // band bottom through 30% to transparent at its top, and CLAMP keeps everything above the
        // band transparent; with null positions the three colours are spaced evenly.
        canvas.drawPaint(paint);

        return rect;
    }

    /**
     * Draws a thumbnail of the route inside a translucent square near the top-left corner, marks
     * the last point, and returns the square in pixels. An empty list returns null before anything
     * is drawn.
     */
    private RectF drawTrack(Canvas canvas, List<ITrackPoint> trackPointList) {
        BikeLogger.logVerbose("", "drawWorkout, trackpoints.size() = " + trackPointList.size());

        if (trackPointList.size() <= 0) {
            return null;
        }

        int len = trackPointList.size();
        double north = trackPointList.get(0).getLatitude();
        double south = trackPointList.get(0).getLatitude();
        double west = trackPointList.get(0).getLongitude();
        double east = trackPointList.get(0).getLongitude();


        int trackPointListSize = trackPointList.size();
        int maxPointCount = 100;//最大采样数为100个点
        // Sampling stride for the bounding box: 1050 points give a stride of 10, reading indices
        // 0, 10, ..., 1040; lists under 200 points give a stride of 1, so every point is read.
        int everyNumber = Math.max(trackPointListSize/maxPointCount, 1);

        for (int n = 0; n < trackPointList.size(); n += everyNumber) {
            ITrackPoint trackPoint = trackPointList.get(n);
            LatLng latLng = new LatLng(trackPoint.getLatitude(), trackPoint.getLongitude());
            // Negated comparisons also accept equal values; each bound ends as the extreme among
            // the sampled points.
            if (!(north > latLng.latitude)) {
                north = latLng.latitude;
            }
            if (!(east > latLng.longitude)) {
                east = latLng.longitude;
            }
            if (!(south < latLng.latitude)) {
                south = latLng.latitude;
            }
            if (!(west < latLng.longitude)) {
                west = latLng.longitude;
            }

        }

        // Widens the smaller span equally on both sides to match the larger: a latitude span of
        // 0.02 against a longitude span of 0.01 gives d = 0.005, pushing west and east out to a
        // 0.02 span, so one factor serves both axes and the route sits centred.
        if (north - south > east - west) {
            double d = ((north - south) - (east - west)) / 2;
            west -= d;
            east += d;
        } else {
            double d = ((east - west) - (north - south)) / 2;
            south -= d;
            north += d;
        }

        Paint paint = new Paint();
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(WatermarkComposer.toScreenPx(0.4f));
        paint.setAntiAlias(true);
        paint.setPathEffect(new CornerPathEffect(3.0f));

        Paint trackBackgroundPaint = new Paint();
        trackBackgroundPaint.setColor(0x4d000000);
        trackBackgroundPaint.setStyle(Paint.Style.FILL);

        float left = WatermarkComposer.toScreenPx(isPortrait ? 12f : 9f);
        float top = WatermarkComposer.toScreenPx(isPortrait ? 27f : 20f);
        float width = WatermarkComposer.toScreenPx(isPortrait ? 80f : 60f);
        float height = width;
        RectF track = new RectF(left, top, left + width, top + height);
        // The square is built in reference units and mapped, so size is already in pixels, while
        // the reference-unit padding is multiplied by scale before it is taken off both sides.
        topMatrix.mapRect(track);
        float size = track.width();
        float padding = WatermarkComposer.toScreenPx(isPortrait ? 5.6f : 4f);
        float drawTrackWidth = size - padding * 2 * scale;

        float[] leftTopXY = new float[2];
        // Pixel position of the inner top-left corner, inside the padding.
        topMatrix.mapPoints(leftTopXY, new float[]{left + padding, top + padding});
        canvas.drawRect(track, trackBackgroundPaint);
        // Replaces the 0.4 width set above.
        paint.setStrokeWidth(WatermarkComposer.toScreenPx(1.4f) * scale);

        Path path = new Path();

        float endX = 0;
        float endY = 0;
        ITrackPoint endTrackPoint = null;
        // Every point goes into the path, not only the sampled ones.
        for (int n = 0; n < len; n++) {
            ITrackPoint trackPoint = trackPointList.get(n);
            double lat = trackPoint.getLatitude();
            double lng = trackPoint.getLongitude();
            // lngSize runs from 0 at west to 1 at east; latSize is inverted because canvas y grows
            // downward, so the northern bound maps to the top. Both fractions use the same pixel
            // side, which is why the box was squared.
            double lngSize = (lng - west) / (east - west);
            double latSize = 1 - (lat - south) / (north - south);

            float xDraw = leftTopXY[0] + (float) lngSize * drawTrackWidth;
            float yDraw = leftTopXY[1] + (float) latSize * drawTrackWidth;

            if (n == 0) {
                path.moveTo(xDraw, yDraw);
            } else {
                path.lineTo(xDraw, yDraw);
            }

            if (n == len - 1) {
                endTrackPoint = trackPoint;
                endX = xDraw;
                endY = yDraw;
            }
        }
        // CornerPathEffect rounds the joins between segments.
        canvas.drawPath(path, paint);

        if (endTrackPoint != null) {
            drawEndMarker(endX, endY);
        }

        return track;
    }

    /**
     * Takes a position already in pixels and draws a filled blue dot, then a white ring of the
     * same radius stroked over its edge.
     */
    private void drawEndMarker(float x, float y) {
        Paint endPointPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        endPointPaint.setColor(App.getContext().getResources().getColor(R.color.global_blue_color));
        endPointPaint.setStyle(Paint.Style.FILL);
        canvas.drawCircle(x, y, WatermarkComposer.toScreenPx(isPortrait ? 4f : 3f) * scale, endPointPaint);
        endPointPaint.setStyle(Paint.Style.STROKE);
        endPointPaint.setStrokeWidth(WatermarkComposer.toScreenPx(1f) * scale);
        endPointPaint.setColor(Color.WHITE);
        canvas.drawCircle(x, y, WatermarkComposer.toScreenPx(isPortrait ? 4f : 3f) * scale, endPointPaint);
    }

    /**
     * Stretches the logo into a fixed box whose bottom sits a small margin above the canvas bottom
     * and draws it through bottomMatrix. The returned copy is taken before mapping, so it stays in
     * reference units; draw relies on this because drawStat maps its coordinates itself.
     */
    private RectF drawLogo() {
        Bitmap logo = BitmapFactory.decodeResource(App.getContext().getResources(), R.drawable.share_photo_xingzhe_logo);
        float logoWidth = WatermarkComposer.toScreenPx(isPortrait ? 60f : 48f);
        float logoHeight = WatermarkComposer.toScreenPx(isPortrait ? 30f : 24f);
        float x = WatermarkComposer.toScreenPx(isPortrait ? 12f : 9f);
        float y = height - WatermarkComposer.toScreenPx(isPortrait ? 10f : 8f);

        Rect src = new Rect(0, 0, logo.getWidth(), logo.getHeight());
        RectF dst = new RectF(x, y - logoHeight, x + logoWidth, y);

        RectF ret = new RectF(dst);

        bottomMatrix.mapRect(dst);
        canvas.drawBitmap(logo, src, dst, null);
        return ret;
    }

    /**
     * Draws one stat as a large value, an optional smaller unit to its right and a small label
     * below, all in white. left and centerY are reference units mapped through bottomMatrix; the
     * return is the right edge of the wider of the value row and the label, in reference units,
     * ready to be the next left.
     */
    private float drawStat(boolean showSep, String value, String unit, String label, float centerY, float left) {
        float padding = WatermarkComposer.toScreenPx(isPortrait ? 14f : 12f);
        float[] points = new float[2];
        // The separator is a vertical line one padding right of left, spanning sepPadding above
        // and below the centre line; the value then starts one more padding to its right.
        if (showSep) {
            left += padding;
            float sepPadding = WatermarkComposer.toScreenPx(isPortrait ? 12f : 9f);
            Paint sepPaint = new Paint();
            sepPaint.setColor(0x80ffffff);
            sepPaint.setStyle(Paint.Style.STROKE);
            sepPaint.setStrokeWidth(WatermarkComposer.toScreenPx(1f) * scale);
            bottomMatrix.mapPoints(points, new float[]{left, centerY - sepPadding});
            float[] points2 = new float[2];
            bottomMatrix.mapPoints(points2, new float[]{left, centerY + sepPadding});
            canvas.drawLine(points[0], points[1], points2[0], points2[1], sepPaint);
        }

        // Because sizes include scale, measured bounds come out in pixels and are divided by scale
        // further down to get back to reference units.
        textPaint.setTextSize(WatermarkComposer.toScreenPx(isPortrait ? 18f : 14f) * scale);
        Rect bounds = new Rect();
        textPaint.getTextBounds(value, 0, value.length(), bounds);
        float x = left + padding;
        // The value baseline sits just above the centre line and the label top just below it, so
        // the two rows straddle centerY.
        float y = centerY - WatermarkComposer.toScreenPx(1f);
        bottomMatrix.mapPoints(points, new float[]{x, y});
        canvas.drawText(value, points[0], points[1], textPaint);

        Rect unitBounds = new Rect();
        if (!TextUtils.isEmpty(unit)) {
            textPaint.getTextBounds(unit, 0, unit.length(), unitBounds);
            textPaint.setTextSize(WatermarkComposer.toScreenPx(isPortrait ? 12f : 9f) * scale);
            // The unit starts 4 reference units right of the value's measured width.
            float x2 = x + bounds.width() / scale + WatermarkComposer.toScreenPx(4f);
            bottomMatrix.mapPoints(points, new float[]{x2, y});
            canvas.drawText(unit, points[0], points[1], textPaint);
        }

        Rect labelbounds = new Rect();
        textPaint.setTextSize(WatermarkComposer.toScreenPx(isPortrait ? 10f : 8f) * scale);
        textPaint.getTextBounds(label, 0, label.length(), labelbounds);
        y = centerY + WatermarkComposer.toScreenPx(3f);
        bottomMatrix.mapPoints(points, new float[]{x, y});
        // Adding the label height moves the baseline down so the label's top sits near y.
        canvas.drawText(label, points[0], points[1] + labelbounds.height(), textPaint);

        // Example: with scale 2, a value 80 px wide, no unit and a label 60 px wide, this returns
        // x + 40.
        return x + Math.max(bounds.width() + unitBounds.width(), labelbounds.width()) / scale;
    }
}
