/*
 * Blurs bitmaps with the RenderScript support library's ScriptIntrinsicBlur. blur passes straight
 * to the full-resolution path, which reads from one allocation and writes into a separate one. The
 * other path shrinks the image to a quarter of each side and stretches it back before blurring in
 * place. It also scales the requested radius by 2.5/4.
 */
package im.xingzhe.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v8.renderscript.Allocation;
import android.support.v8.renderscript.RenderScript;
import android.support.v8.renderscript.ScriptIntrinsicBlur;

public class BitmapBlurUtils {


    public static Bitmap blur(Context context, Bitmap bmp, int radius) {
         return blurBitmap(context, bmp, radius);
    }

    // 先缩小到 1/4 再放大回原尺寸后模糊
    private static Bitmap blurDownscaled(Context context, Bitmap sentBitmap, int radius) {

        // Sizes are truncated: a 1001x801 source shrinks to 250x200 and is then stretched back to
        // 1001x801, so detail finer than that grid is gone before the blur runs.
        Bitmap bitmap = Bitmap.createScaledBitmap(sentBitmap,
                (int)(sentBitmap.getWidth() / 4.0f),
                (int)(sentBitmap.getHeight() / 4.0f), true);

        bitmap = Bitmap.createScaledBitmap(bitmap, sentBitmap.getWidth(), sentBitmap.getHeight(), true);

        RenderScript renderScript = RenderScript.create(context);
        Allocation input = Allocation.createFromBitmap(renderScript, bitmap);
        ScriptIntrinsicBlur scriptIntrinsicBlur = ScriptIntrinsicBlur.create(renderScript, input.getElement());

        scriptIntrinsicBlur.setInput(input);
        // Radius 10 gives 6.25, which is passed on as 6.
        float realRS = (float)radius * 2.5f / 4.0f;
        scriptIntrinsicBlur.setRadius((int) realRS);
        scriptIntrinsicBlur.forEach(input);

        input.copyTo(bitmap);
        renderScript.destroy();
        return bitmap;
    }

    private static Bitmap blurBitmap(Context context, Bitmap sentBitmap, int radius) {
        // The blur writes into a second allocation that is copied back. radius must lie in (0, 25].
        // A RenderScript context is created and destroyed on every call.
        Bitmap bitmap = Bitmap.createBitmap(sentBitmap);
        RenderScript renderScript = RenderScript.create(context);
        Allocation input = Allocation.createFromBitmap(renderScript, bitmap);
        ScriptIntrinsicBlur scriptIntrinsicBlur = ScriptIntrinsicBlur.create(renderScript, input.getElement());

        scriptIntrinsicBlur.setInput(input);
        scriptIntrinsicBlur.setRadius(radius);
        // The output allocation wraps a fresh blank bitmap of the same size and config, so the
        // input pixels stay unchanged while the blur reads them.
        Allocation output = Allocation.createFromBitmap(renderScript,
                Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig()));
        scriptIntrinsicBlur.forEach(output);

        output.copyTo(bitmap);
        renderScript.destroy();

        return bitmap;
    }

}
