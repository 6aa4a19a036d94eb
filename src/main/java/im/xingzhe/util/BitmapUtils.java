/*
 * Static helpers that decode, encode, scale, rotate, capture, render text into and release Android
 * bitmaps, holding no state between calls. Several chain together: the two-argument compressBitmap
 * fixes PNG, and scaleBitmap calls scaleAndRotate with rotation 0. scaleByRatio turns a ratio into
 * pixel targets for scaleBitmapTo, scaleDrawable rasterizes through drawableToBitmap, and the
 * recycle helpers all end in recycleBitmap. File decoders pass the Uri's path straight to
 * BitmapFactory, and deleteImageFile notifies the media system only after a delete succeeds.
 */
package im.xingzhe.util;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Picture;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 关于 Bitmap 处理的一些工具方法
 * 
 */
public class BitmapUtils {

    /**
     * 压缩 Bitmap 为 byte[]
     * 
     * @param isRecycle
     *            是否需要回收 Bitmap
     * @param bitmap
     *            需要压缩的 Bitmap
     * @return 压缩后的 byte[]
     */
    public static byte[] compressBitmap(Bitmap bitmap, boolean isRecycle, Bitmap.CompressFormat format) {
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        // Quality 100 is the highest JPEG or WEBP setting; PNG is lossless and ignores it.
        bitmap.compress(format, 100, os);
        // Recycling comes after compress, when every encoded byte is already in os; with isRecycle
        // true the caller's bitmap can no longer be drawn.
        if (isRecycle) {
            bitmap.recycle();
        }
        byte[] data = os.toByteArray();
        try {
            os.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;
    }
    
    /**
     * 压缩 Bitmap 为 PNG 格式的 byte[]
     * @param isRecycle
     * @param bitmap
     * @return
     */
    public static byte[] compressBitmap(Bitmap bitmap, boolean isRecycle) {
        return compressBitmap(bitmap, isRecycle, Bitmap.CompressFormat.PNG);
    }

    /**
     * 从字节数组中解码图片
     * 
     * @param data
     * @return Bitmap，如果解码过程中失败，则返回null。例如字节数组中含bitmap的图片损坏
     */
    public static Bitmap decodeBitmap(byte[] data) {
        if (data == null) {
            return null;
        }
        return BitmapFactory.decodeByteArray(data, 0, data.length);
    }

    /**
     * 对所传入的 Bitmap 进行等比缩放
     * 
     * @param origin
     *            原图
     * @param actualSize
     *            目标图的最长边大小 当原图的长宽都小于目标图最长边时，不进行缩放 否则进行等比缩放
     * @return 处理过后的 Bitmap
     */
    public static Bitmap scaleBitmap(Bitmap origin, int actualSize) {
    	return scaleAndRotate(origin, actualSize, 0);
    }
    
    /**
     * 对所传入的 Bitmap 进行等比缩放并旋转
     * 
     * @param origin
     *            原图
     * @param actualSize
     *            目标图的最长边大小 当原图的长宽都小于目标图最长边时，不进行缩放 否则进行等比缩放
     * @param rotation
     *            旋转角度
     * @return 处理过后的 Bitmap
     */
    public static Bitmap scaleAndRotate(Bitmap origin, int actualSize, int rotation) {

        // Both sides must be strictly below actualSize to skip scaling: 100x80 with actualSize 100
        // goes to the else branch with scale 1.0.
        if (actualSize > origin.getWidth() && actualSize > origin.getHeight()) {
        	
        	if (rotation == 0) {
        		// Returns the caller's own instance, so recycling the result also recycles origin.
        		return origin;
        	} else {
        		Matrix matrix = new Matrix();
        		matrix.postRotate(rotation);
        		return Bitmap.createBitmap(origin, 0, 0, origin.getWidth(), origin.getHeight(), matrix, true);
        	}
        	
        } else {
            float scale = 1;
            // Scale comes from the longer side and never exceeds 1 here: 4000x3000 with actualSize
            // 1000 gives 0.25 and a 1000x750 result; a square takes the width branch with the same
            // outcome.
            if (origin.getHeight() > origin.getWidth()) {
                scale = (float) actualSize / origin.getHeight();
            } else {
                scale = (float) actualSize / origin.getWidth();
            }

            Matrix matrix = new Matrix();
            matrix.postScale(scale, scale);
            // Rotation is applied after scaling, and the output takes the transformed bounds, so
            // 90 or 270 degrees swap width and height.
            matrix.postRotate(rotation);
            return Bitmap.createBitmap(origin, 0, 0, origin.getWidth(), origin.getHeight(), matrix, true);
        }
    }

    /**
     * 从 Uri 对应的文件中解码图片
     * @param uri
     * @return 处理过后的 Bitmap
     */
    public static Bitmap decodeBitmapFromUri(Uri uri) {

        BitmapFactory.Options options = new BitmapFactory.Options();
        // RGB_565 stores two bytes per pixel instead of four and drops transparency.
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        options.inPurgeable = true;
        options.inInputShareable = true;

        // Only the Uri's path is used, as a filesystem path; decodeFile returns null when the file
        // is missing or not an image.
        return BitmapFactory.decodeFile(uri.getPath(), options);
    }

    /**
     * 收缩图片，由于使用了BitmapFactory的inSampleSize参数，因此不仅起到缩放作用，也起到了节省内存的作用
     * @param uri
     * @param actualSize 指定缩放后的尺寸，最大长宽为actualsize
     * @return
     */
    public static Bitmap decodeSampledBitmap(Uri uri, int actualSize) {

        int width = 0;
        int height = 0;
        int inSampleSize = 0;

        BitmapFactory.Options options = new BitmapFactory.Options();
        // This first pass only fills outWidth and outHeight, without allocating pixels; the same
        // options object is reused for the real decode once inJustDecodeBounds is cleared.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(uri.getPath(), options);

        width = options.outWidth;
        height = options.outHeight;

        options.inPreferredConfig = Bitmap.Config.RGB_565;
        options.inJustDecodeBounds = false;

        if (actualSize > width && actualSize > height) {
            return BitmapFactory.decodeFile(uri.getPath(), options);
        } else {
            if (height > width) {
                // The ratio is rounded to nearest: 3000 against 1000 gives 3, and 2400 gives 2.
                // BitmapFactory rounds sample sizes down to a power of two and treats values below
                // 1 as 1, so 3 decodes at half size and the longest side can stay above
                // actualSize.
                inSampleSize = (int) ((float) height / (float) actualSize + 0.5);
            } else {
                inSampleSize = (int) ((float) width / (float) actualSize + 0.5);
            }

            options.inSampleSize = inSampleSize;
            return BitmapFactory.decodeFile(uri.getPath(), options);
        }
    }

    /**
     * 删除图片
     * 
     * @param uri
     * @param context
     * @return
     */
    public static boolean deleteImageFile(Uri uri, Context context) {
        // Returns true only when the path existed and was deleted. A null Uri or any exception
        // gives false, and the media system is notified only on success.
        if (uri != null) {
            try {
                File file = new File(uri.getPath());
                boolean exist = file.exists();
                if (exist && file.delete()) {
                    notifyMediaScanner(context, file);
                    return true;
                }
            } catch (Exception e) {
            }
        }
        return false;
    }

    /**
     * 通知图片浏览器删除图片
     * 
     * @param context
     * @param file
     */
    private static void notifyMediaScanner(Context context, File file) {
        try {
            // The first broadcast asks for a rescan of all external storage. If sending it throws,
            // the fallback asks to scan only the deleted file, and any failure there is ignored.
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri
                    .parse("file://" + Environment.getExternalStorageDirectory())));
        } catch (Exception e) {
            // 发送广播通知更新图库，这样系统相册才可以更新。
            try {
                Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                Uri localUri = Uri.fromFile(file);
                intent.setData(localUri);
                context.sendBroadcast(intent);
            } catch (Exception e2) {
                // 通知图库更新失败不是重要的事情
            }
        }
    }

    /**
     * 截取一个view的bitmap
     * 
     * @return
     */
    public static Bitmap captureView(View view) {

        // A view without a size gets WRAP_CONTENT params, replacing any it had. It is then
        // measured without constraints and laid out at the origin, so it has a size to draw.
        if (view.getWidth() <= 0 || view.getHeight() <= 0) {
            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            view.setLayoutParams(lp);

            int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            view.measure(w, h);

            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        }

        int width = view.getWidth();
        int height = view.getHeight();

        Bitmap bm = null;
        // Returns null when the view still has no width or height after measuring.
        if (width > 0 && height > 0) {
            bm = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(bm);
            view.draw(c);
        }
        return bm;
    }

    /**
     * 截取webView的PageView
     * 
     * @param webView
     * @return
     */
    public static Bitmap captureWebView(WebView webView) {

        // capturePicture records the whole page content, so the bitmap can be larger than the
        // visible WebView.
        Picture snapShot = webView.capturePicture();
        Bitmap bmp = Bitmap.createBitmap(snapShot.getWidth(), snapShot.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        snapShot.draw(canvas);

        return bmp;
    }

    /**
     * 缩放到一定比例
     * 
     * @param bitmap
     * @param ratio
     *            必须[0,1]的小数
     * @return
     */
    public static Bitmap scaleByRatio(Bitmap bitmap, float ratio) {
        if (bitmap == null) {
            return null;
        }
        // A ratio of 0, 1 or anything outside that range returns the same instance, so this never
        // enlarges.
        if (ratio <= 0 || ratio >= 1) {
            return bitmap;
        }

        // Sizes are truncated: 1000x600 at 0.5 gives 500x300, while 5x3 at 0.1 gives 0x0, which
        // scaleBitmapTo returns unchanged.
        return scaleBitmapTo(bitmap, (int) (bitmap.getWidth() * ratio), (int) (bitmap.getHeight() * ratio));
    }

    /**
     * 缩放到指定尺寸，为了不失真一般传入高宽比与源图相同
     * 
     * @param bitmap
     * @param dstWidth
     * @param dstHeight
     * @return
     */
    public static Bitmap scaleBitmapTo(Bitmap bitmap, int dstWidth, int dstHeight) {
        // When both targets are zero or negative, the same instance comes back.
        if (dstWidth <= 0 && dstHeight <= 0) {
            return bitmap;
        }

        int srcWidth = bitmap.getWidth();
        int srcHeight = bitmap.getHeight();
        float scaleW = (float) dstWidth / (float) srcWidth;
        float scaleH = (float) dstHeight / (float) srcHeight;
        // If only one target is zero or negative, that axis reuses the other's scale, keeping the
        // aspect ratio: 800x400 with width 400 and height 0 gives 400x200.
        if (dstWidth <= 0) {
            scaleW = scaleH;
        } else if (dstHeight <= 0) {
            scaleH = scaleW;
        }
        Matrix matrix = new Matrix();
        matrix.postScale(scaleW, scaleH);
        return Bitmap.createBitmap(bitmap, 0, 0, srcWidth, srcHeight, matrix, true);
    }

    /**
     * 将Bitmap保存为jpg文件
     * 
     * @param bitmap
     * @param path
     * @return
     */
    public static boolean saveBitmapToFile(Bitmap bitmap, String path) {
        if (path == null || bitmap == null) {
            return false;
        }

        boolean succ = false;
        FileOutputStream stream = null;
        try {
            stream = new FileOutputStream(path);
            // JPEG has no alpha channel, so transparency is not kept; an existing file at path is
            // overwritten.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
            stream.flush();
            stream.close();
            succ = true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return succ;
    }

    /**
     * 创建文字Bitmap
     * @param text
     * @param textSize : 单位sp
     * @param textColor : 0xAARRGGBB
     * @param bgColor : 背景色
     * @param paddingDp : 单位dp
     * @return
     */
    public static Bitmap createTextBitmap(String text, float textSize, int textColor, int bgColor, int paddingDp) {

        // Sizes are converted through the system-wide display metrics, not a Context's resources.
        DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
        float textSizePixel = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, textSize, dm);
        TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG | Paint.LINEAR_TEXT_FLAG);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setColor(textColor);

        textPaint.setTextSize(textSizePixel);

        Rect bounds = new Rect();
        textPaint.getTextBounds(text, 0, text.length(), bounds);
        int textAreaBound = 5 + 5;
        // The layout width is the measured text width plus 10 px, half on each side: bounds 100 px
        // wide give a 110 px layout. Longer text wraps at that width, and each line is centered.
        int maxRightWidth = bounds.width() + textAreaBound/2 + textAreaBound/2;
        StaticLayout layout = new StaticLayout(text, textPaint, maxRightWidth,
                Layout.Alignment.ALIGN_CENTER, 1f, 0, true);

        float shadowRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4f, dm);
        // shadowBottom carries paddingDp into the vertical padding and shadowTop is zero;
        // shadowRadius plus shadowRight form the horizontal padding.
        float shadowBottom = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0f + paddingDp, dm);
        float shadowRight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1.3f, dm);
        float shadowTop = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0f, dm);


        float rx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3f, dm);
        float ry = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3f, dm);

        // 边阴影
        float paddingHorizontal = shadowRadius + shadowRight;
        float paddingVertical = shadowBottom + shadowTop;
        float totalWidth = layout.getWidth() + shadowRight;
        float totalHeight = layout.getHeight() + shadowTop;

        // At density 2 with paddingDp 4 and a 110x40 layout, the horizontal padding is 8 + 2.6 =
        // 10.6 and the vertical padding is 8, so the bitmap is 120x48 after truncation.
        int bitmapWidth = (int) (layout.getWidth() + paddingHorizontal);
        int bitmapHeight = (int) (layout.getHeight() + paddingVertical);

        Bitmap bitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint backgroundPaint = new Paint();
        backgroundPaint.setColor(bgColor);

        RectF backgroundRectF = new RectF(0, 0, totalWidth, totalHeight);

        canvas.save();
        // The background rect is the layout width plus shadowRight by the layout height, shifted
        // by half of shadowRadius and half of shadowBottom; in that example it spans 4 to 116.6
        // across and 4 to 44 down.
        canvas.translate(shadowRadius/2, shadowBottom/2);
        canvas.drawRoundRect(backgroundRectF,rx ,ry, backgroundPaint);
        canvas.restore();

        canvas.save();
        // Text is offset by half of each padding, 5.3 by 4 in that example; save and restore keep
        // each shift to its own draw.
        canvas.translate(paddingHorizontal/2, paddingVertical/2);
        layout.draw(canvas);
        canvas.restore();
        return bitmap;
    }


    public static void recycleImageViewDrawable(ImageView imageView) {
        if (imageView != null) {
            // The drawable must be a BitmapDrawable or null, or this cast throws
            // ClassCastException.
            BitmapDrawable bd =  (BitmapDrawable) imageView.getDrawable();
            // The view drops the drawable before its bitmap is recycled, so it will not draw a
            // recycled bitmap.
            imageView.setImageBitmap(null);
            imageView.destroyDrawingCache();

            recycleBitmapDrawable(bd);
        }
    }

    public static void recycleImageViewBackground(ImageView imageView) {
        if (imageView != null) {
            BitmapDrawable bd =  (BitmapDrawable) imageView.getBackground();
            recycleBitmapDrawable(bd);

            // After recycling, the background is detached and its callback cleared, so the
            // drawable keeps no reference to the view.
            imageView.setBackgroundDrawable(null);
            if (bd != null) {
                bd.setCallback(null);
            }
        }
    }

    public static void recycleBitmapDrawable(BitmapDrawable drawable) {
        if (drawable != null) {
            Bitmap bm = drawable.getBitmap();
            recycleBitmap(bm);
        }
    }

    public static void recycleBitmap(Bitmap bitmap) {
        // The isRecycled check makes repeated calls on the same bitmap harmless.
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    /**
     * 用于缩放图片大小
     *
     * @param w
     * @param h
     */
    public static Drawable scaleDrawable(Drawable drawable, int w, int h) {
        // load the origial Bitmap
        int org_w = drawable.getIntrinsicWidth();
        int org_h = drawable.getIntrinsicHeight();
        Bitmap org_bmp = drawableToBitmap(drawable);
        Matrix matrix = new Matrix();
        // Each axis scales on its own, so the result's aspect ratio follows w and h: a 48x48
        // drawable sent to 96x24 gets factors 2.0 and 0.5.
        float scaleWidth = ((float) w / org_w);
        float scaleHeight = ((float) h / org_h);
        matrix.postScale(scaleWidth, scaleHeight);

        Bitmap resized_bmp = Bitmap.createBitmap(org_bmp, 0, 0, org_w, org_h, matrix, true);
        return new BitmapDrawable(null, resized_bmp);
    }

    /**
     * Drawable 转换成 bitmap
     *
     * @param drawable
     * @return
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        // The drawable needs a positive intrinsic width and height; one reporting -1 would make
        // createBitmap throw.
        int width = drawable.getIntrinsicWidth();
        int height = drawable.getIntrinsicHeight();
        Bitmap bitmap = Bitmap.createBitmap(
                width,
                height,
                drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888
                        : Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        // setBounds changes the passed drawable's own bounds, and they stay in effect after this
        // returns.
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }
}
