/*
 * Glide bitmap transform that clips an image to a rounded rectangle and can stroke a border along
 * the same outline. transform ignores the requested size and calls roundCorners. roundCorners
 * converts the source to ARGB_8888 if needed, draws it through a shader into a pooled bitmap of
 * the same size, strokes the border, and returns any temporary copy to the pool. equals, hashCode
 * and updateDiskCacheKey all depend on radius, border width and border color, so Glide caches each
 * combination separately.
 */
package im.xingzhe.util.image.transform;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.Build;
import android.support.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.util.Preconditions;
import com.bumptech.glide.util.Util;

import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Rounds the corners of a bitmap and draws a border along them.
 */
public class RoundedCornersWithBorder extends BitmapTransformation {

    private static final String ID = "im.xingzhe.util.image.bitmaptransformation.RoundedCornersWithBorder";
    private static final byte[] ID_BYTES = ID.getBytes(CHARSET);

    /**
     * On the listed device models running API 22, drawing is serialized by one shared
     * ReentrantLock; everywhere else NoOpLock makes lock and unlock do nothing.
     */
    private static final List<String> LOCK_MODELS =
            Arrays.asList("XT1085", "XT1092", "XT1093", "XT1094", "XT1095", "XT1096", "XT1097", "XT1098");
    private static final Lock LOCK =
            LOCK_MODELS.contains(Build.MODEL) && Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP_MR1
                    ? new ReentrantLock() : new NoOpLock();

    private float borderWidth;
    private int borderColor;
    private int radius;

    /**
     * borderWidth is kept as a float so the half-width inset keeps fractions; for example, a width
     * of 3 insets by 1.5.
     */
    public RoundedCornersWithBorder(Context context, int borderWidth, int borderColor, int radius) {
        super();
        this.borderWidth = borderWidth;
        this.borderColor = borderColor;
        this.radius = radius;
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        return roundCorners(pool, toTransform, radius);
    }


    /**
     * Cache identity depends on ID, radius, border width and border color.
     */
    @Override
    public boolean equals(Object o) {
        return o instanceof RoundedCornersWithBorder && radius == ((RoundedCornersWithBorder) o)
                .radius && borderWidth == ((RoundedCornersWithBorder) o).borderWidth
                && borderColor == ((RoundedCornersWithBorder) o).borderColor;
    }

    @Override
    public int hashCode() {
        return Util.hashCode(ID.hashCode(), Util.hashCode(radius,
                Util.hashCode(borderWidth, Util.hashCode(borderColor))));
    }

    /**
     * Writes the ID bytes, then the radius as 4 bytes, so instances that differ in any of the
     * three values get different disk cache keys.
     */
    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        messageDigest.update(ID_BYTES);
        messageDigest.update(ByteBuffer.allocate(Integer.SIZE / Byte.SIZE).putInt(radius).array());
        // Then the border width and border color follow as 4 big-endian bytes each.
        messageDigest.update(ByteBuffer.allocate(8).putFloat(borderWidth).putInt(borderColor).array());
    }


    public Bitmap roundCorners(@NonNull BitmapPool pool, @NonNull Bitmap inBitmap, int roundingRadius) {
        // A radius of 0 or less throws IllegalArgumentException.
        Preconditions.checkArgument(roundingRadius > 0, "roundingRadius must be greater than 0.");

        Bitmap toTransform = toArgb8888(pool, inBitmap);
        // A pooled bitmap can still hold old pixels, which is why the canvas is cleared before
        // drawing.
        Bitmap result = pool.get(toTransform.getWidth(), toTransform.getHeight(), Bitmap.Config.ARGB_8888);
        result.setHasAlpha(true);

        BitmapShader shader = new BitmapShader(toTransform, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);

        Paint bitmapPaint = new Paint();
        bitmapPaint.setAntiAlias(true);
        bitmapPaint.setShader(shader);

        Paint borderPaint = new Paint();
        borderPaint.setDither(true);// 防抖
        borderPaint.setAntiAlias(true);// 抗锯齿
        // A border color of 0 keeps the paint's default color, and with a width of 0 the border is
        // never drawn.
        if (borderColor != 0) borderPaint.setColor(borderColor);
        if (borderWidth != 0) {
            borderPaint.setStrokeWidth(borderWidth);
            borderPaint.setStyle(Paint.Style.STROKE);
        }

        // A stroke is centered on its path, so insetting by half the width keeps the stroke inside
        // the bitmap. For a 100x100 bitmap and a width of 4, the rect runs from 2,2 to 98,98 and
        // the stroke covers 0 to 4 and 96 to 100; with a width of 0 the rect is the whole bitmap.
        RectF rectF = new RectF(borderWidth / 2, borderWidth / 2,
                result.getWidth() - borderWidth / 2, result.getHeight() - borderWidth / 2);


        LOCK.lock();
        try {
            Canvas canvas = new Canvas(result);
            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            // The image is filled first and the border is stroked over its edge; in the reverse
            // order, the image would cover the border's inner half.
            canvas.drawRoundRect(rectF, roundingRadius, roundingRadius, bitmapPaint);
            if (borderWidth != 0) canvas.drawRoundRect(rectF, roundingRadius, roundingRadius, borderPaint);
            releaseCanvas(canvas);
        } finally {
            LOCK.unlock();
        }

        // Only a converted copy goes back to the pool; inBitmap itself is not put back here.
        if (!toTransform.equals(inBitmap)) {
            pool.put(toTransform);
        }

        return result;
    }


    private static Bitmap toArgb8888(@NonNull BitmapPool pool, @NonNull Bitmap bitmap) {
        if (Bitmap.Config.ARGB_8888.equals(bitmap.getConfig())) {
            return bitmap;
        }

        Bitmap argbBitmap = pool.get(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        new Canvas(argbBitmap).drawBitmap(bitmap, 0, 0, null /*paint*/);

        return argbBitmap;
    }

    private static void releaseCanvas(Canvas canvas) {
        // Drops the canvas's reference to its bitmap.
        canvas.setBitmap(null);
    }

    /**
     * A Lock whose calls all return immediately without blocking; newCondition throws
     * UnsupportedOperationException.
     */
    private static final class NoOpLock implements Lock {

        NoOpLock() {
        }

        @Override
        public void lock() {
            // do nothing.
        }

        @Override
        public void lockInterruptibly() throws InterruptedException {
            // do nothing.
        }

        @Override
        public boolean tryLock() {
            return true;
        }

        @Override
        public boolean tryLock(long time, @NonNull TimeUnit unit) throws InterruptedException {
            return true;
        }

        @Override
        public void unlock() {
            // do nothing.
        }

        @NonNull
        @Override
        public Condition newCondition() {
            throw new UnsupportedOperationException("Should not be called");
        }
    }
}
