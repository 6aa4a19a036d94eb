/*
 * Builds watermarked copies of images. Each Uri method decodes a photo, copies it onto an opaque
 * RGB_565 bitmap, and overlays a full-size transparent watermark bitmap, user-placed WatermarkView
 * items, or both. create picks the renderer: WorkoutWatermark when the workout flag is set,
 * ShareImageRenderer otherwise. Both strip paths give it the image size and the workout's
 * watermark track points. View items are scaled to the image's pixel width only while they are
 * drawn, then scaled back, so the live view keeps its layout.
 */
package im.xingzhe.util.photo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import im.xingzhe.App;
import im.xingzhe.util.DensityUtil2;
import im.xingzhe.model.database.ITrackPoint;
import im.xingzhe.model.database.IWorkout;
import im.xingzhe.util.ImageUtils;
import im.xingzhe.view.WatermarkView;

import java.util.List;

/**
 * Watermark helper.
 */

public class WatermarkComposer {

    /**
     * Target width and height passed to ImageUtils when decoding every source image.
     */
    public static final int IMAGE_SIZE = 1080;

    public static Bitmap create(boolean isWorkout, int width, int height, @Nullable String prefix, @Nullable IWorkout workout, @Nullable List<ITrackPoint> trackPoints) {
        if (isWorkout) {
            return new WorkoutWatermark(width, height).render(prefix, workout, trackPoints);
        } else {
            ShareImageRenderer renderer = new ShareImageRenderer(width, height);
            return renderer.draw(workout, trackPoints);
        }
    }

    public static Bitmap createFromUri(boolean isWorkout, @NonNull Context context, @NonNull Uri uri, String prefix, @Nullable IWorkout workout) {
        Bitmap bitmap = ImageUtils.decodeBitmapFromUri(IMAGE_SIZE, IMAGE_SIZE, context, uri);
        // A failed decode returns null and no watermark is built.
        if (bitmap == null) {
            return null;
        }
        // RGB_565 has no alpha channel, so the result is opaque; the watermark bitmap drawn over
        // it supplies any transparency effects.
        Bitmap result = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(bitmap, 0, 0, null);

        List<ITrackPoint> trackPoints = null;
        if (workout != null) {
            trackPoints = workout.getByWorkoutForWatermark();
        }
        Bitmap bitmapWatermark = create(isWorkout, bitmap.getWidth(), bitmap.getHeight(), prefix, workout, trackPoints);
        canvas.drawBitmap(bitmapWatermark, 0, 0, null);
        return result;
    }

    @Nullable
    public static Bitmap applyWatermark(@NonNull Context context, @NonNull WatermarkView watermarkView,
                                        @NonNull WatermarkView.WatermarkItem item, @NonNull Uri imageUri) {

        Bitmap bitmap = ImageUtils.decodeBitmapFromUri(IMAGE_SIZE, IMAGE_SIZE, context, imageUri);
        if (bitmap == null) {
            return null;
        }

        Bitmap result = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(bitmap, 0, 0, null);
        // Maps view coordinates to image pixels. For example, a 1080px-wide image in a 540px-wide
        // view gives scale 2, so the item is doubled about the origin for drawing and halved back
        // afterwards.
        float scale = (float) bitmap.getWidth() / watermarkView.getWidth();
        item.scaleAt(scale, 0, 0);
        // The editable flag is saved and cleared for drawing, then restored, so the caller's view
        // keeps its editing state.
        boolean editable = item.isEditable();
        item.setEditable(false);
        item.draw(canvas);
        item.scaleAt(1 / scale, 0, 0);
        item.setEditable(editable);
        return result;
    }

    @Nullable
    public static Bitmap applyWatermarks(@NonNull Context context, @NonNull WatermarkView watermarkView, @NonNull Uri imageUri, int stripType, @Nullable IWorkout workout, String prefix, @NonNull WatermarkView.WatermarkItem... items) {

        Bitmap bitmap = ImageUtils.decodeBitmapFromUri(IMAGE_SIZE, IMAGE_SIZE, context, imageUri);
        if (bitmap == null) {
            return null;
        }

        Bitmap result = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(bitmap, 0, 0, null);
        // -1 and -2 draw the bottom strip; -2 uses the workout watermark
        if (stripType == -1 || stripType == -2) {
            List<ITrackPoint> trackPoints = null;
            if (workout != null) {
                trackPoints = workout.getByWorkoutForWatermark();
            }

            // Only -2 selects the workout renderer and -1 uses ShareImageRenderer; any other
            // stripType skips the strip and draws only the items.
            Bitmap bitmapWatermark = create(stripType == -2, bitmap.getWidth(), bitmap.getHeight(), prefix, workout, trackPoints);
            canvas.drawBitmap(bitmapWatermark, 0, 0, null);
        }
        float scale = (float) bitmap.getWidth() / watermarkView.getWidth();
        // One scale is shared by all items, and they draw in argument order, so later items cover
        // earlier ones.
        for (WatermarkView.WatermarkItem item : items) {
            item.scaleAt(scale, 0, 0);
            boolean editable = item.isEditable();
            item.setEditable(false);
            item.draw(canvas);
            item.scaleAt(1 / scale, 0, 0);
            item.setEditable(editable);
        }
        return result;
    }

    /**
     * Passes a design value through DensityUtil2.dp2px with the application context; every layout
     * size in WorkoutWatermark goes through here.
     */
    public static float toScreenPx(float designPx) {
        return DensityUtil2.dp2px(App.getContext(), designPx);
    }
}
