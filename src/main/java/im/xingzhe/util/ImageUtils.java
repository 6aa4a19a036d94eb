/*
 * Builds storage paths and upload key strings for images, and decodes, resizes and saves bitmaps.
 * Most path builders join a category folder, the user id from AppSettings and the current time in
 * milliseconds into a relative ".jpg" path. The decoders first read only the image bounds, pick a
 * sample size, then decode fully and, where asked, rotate by the rotation AppUtils reads from the
 * file.
 */
package im.xingzhe.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.support.annotation.Nullable;

import im.xingzhe.App;
import im.xingzhe.settings.AppSettings;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图像相关操作
 */
public class ImageUtils {

    /**
     * Prefers the directory from FileUtils and falls back to the app's external cache dir. Returns
     * null only when the external cache dir is also unavailable.
     */
    @Nullable
    public static File getTempImageDir() {
        String tempDir = null;
        tempDir = FileUtils.buildExternalDirectoryPath("images//temp");

        File dir;
        if (tempDir != null) {
            dir = new File(tempDir);
        } else {
            dir = App.getInstance().getExternalCacheDir();
            if (dir == null) {
                return null;
            }
            dir = new File(dir, "images//temp");
        }
        // The mkdirs result is not checked, and a failure creating the .nomedia file is only
        // logged; the directory is returned either way.
        try {
            if (!dir.exists()) {
                dir.mkdirs();
            }
            FileUtils.createNoMediaFile(dir);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return dir;
    }

    public static String createPhotoPath() {
        // This relative directory is created against the process's working directory. The returned
        // string is the same relative path plus "<millis>.jpg".
        String dir = "photo/" + AppSettings.getInstance().getUserId() + File.separator + "ridelog";
        File newDir = new File(dir);
        if (!newDir.exists()) {
            newDir.mkdirs();
        }

        String fileName = System.currentTimeMillis() + ".jpg";

        return dir + File.separator + fileName;
    }

    public static String createEventImagePath() {
        int userId = AppSettings.getInstance().getUserId();

        // Key form is "event/<userId>/<millis>.jpg". Two calls in the same millisecond return the
        // same key, as with every builder of this form below.
        return "event"+ File.separator + userId + File.separator + System.currentTimeMillis() + ".jpg";
    }

    /**
     *
     * 获取话题图片保存的路径
     */
    public static String createTopicImagePath() {
        int userId = AppSettings.getInstance().getUserId();

        return "topic" + File.separator + userId + File.separator + System.currentTimeMillis() + ".jpg";
    }

    /**
     *
     * 获取话回复评论保存的路径
     */
    public static String createTopicCommentImagePath() {
        int userId = AppSettings.getInstance().getUserId();

        return "topic_comment" + File.separator + userId + File.separator + System.currentTimeMillis() + ".jpg";
    }

    /**
     *
     * 获取用户车辆图片保存的路径
     */
    public static String createBikeImagePath() {
        int userId = AppSettings.getInstance().getUserId();

        return "bike" + File.separator + userId + File.separator + System.currentTimeMillis() + ".jpg";
    }

    /**
     * Returns exactly the same format as createBikeImagePath.
     */
    public static String createBikeImageFilePath() {
        int userId = AppSettings.getInstance().getUserId();

        return "bike"+ File.separator + userId + File.separator + System.currentTimeMillis() + ".jpg";
    }

    public static String createClubImagePath() {
        int userId = AppSettings.getInstance().getUserId();

        return "club"+ File.separator + userId + File.separator + System.currentTimeMillis() + ".jpg";
    }

    public static String createPoiImagePath() {
        int userId = AppSettings.getInstance().getUserId();
        return "poi_images" + File.separator + userId + File.separator + System.currentTimeMillis() + ".jpg";
    }

    public static String createLushuCommentImagePath() {
        int userId = AppSettings.getInstance().getUserId();

        return "lushuComment"+ File.separator + userId + File.separator + System.currentTimeMillis() + ".jpg";
    }

    public static String createLushuWaypointImagePath() {
        int userId = AppSettings.getInstance().getUserId();

        return "lushuWaypoint"+ File.separator + userId + File.separator + System.currentTimeMillis() + ".jpg";
    }

    public static String createChatImagePath() {
        int userId = AppSettings.getInstance().getUserId();
        return "chat" + File.separator + userId + File.separator + System.currentTimeMillis() + ".jpg";
    }

    public static String getLushuImageUrl(String lushuId) {
        // File.separator is "/" on Android, so the URL ends in "/lushu/<id>.png".
        return "http://static.ridelog.example/lushu" + File.separator + lushuId + ".png";
    }

    public static String getWorkoutImageUrl(String workoutId) {
        return "http://static.ridelog.example/workout" + File.separator + workoutId + ".png";
    }

    /**
     * Creates missing parent directories, then writes the bitmap as JPEG at quality 0 to 100.
     * Errors are only logged.
     */
    public static void saveBitmap(Bitmap bitmap, String path, int quality) {
        File file = new File(path);
        if (!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }
        try {
            FileOutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
            // The bitmap is recycled right after compressing, so callers must not use it after
            // this call.
            BitmapUtils.recycleBitmap(bitmap);
            out.flush();
            out.close();

        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    /**
     * 计算图像转换的采样率
     */
    public static int calculateInSampleSize(BitmapFactory.Options options,
                                            int reqWidth, int reqHeight) {
        // 源图片的高度和宽度
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;
        // Returns 1 when neither side exceeds the request. Otherwise it doubles the sample size
        // while both half-dimensions, divided by it, still exceed the request. For a 4000x3000
        // image and a 1000x1000 request: the halves are 2000 and 1500; size 1 passes, so it
        // becomes 2; then 1500/2 = 750 fails, so it returns 2 and the decode is 2000x1500.
        if (height > reqHeight || width > reqWidth) {
            final int heightRatio = height / 2;
            final int widthRatio = width / 2;
            // 选择宽和高中最小的比率作为inSampleSize的值，这样可以保证最终图片的宽和高
            // 一定都会大于等于目标的宽和高。
            while (((heightRatio / inSampleSize) > reqHeight)
                    && ((widthRatio / inSampleSize) > reqWidth)) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }

    /**
     * Decodes with the width-based downsampling below but no rotation.
     */
    public static Bitmap decodeBitmap(String path){
        return decodeBitmapWithRotation(path, false);
    }

    public static Bitmap decodeBitmapWithRotation(String path, boolean rotate) {
        int threshold = 1080;

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int outWidth = options.outWidth;
        // The integer division happens before the float conversion. For example, a 3000 px width
        // gives 3000/1080 = 2, so scaleFactor 3, which is bumped to 4. A 1500 px width gives 1, so
        // 2. Widths under 1080 give 0 and keep scaleFactor 1.
        float inSampleSize = outWidth/threshold;
        int scaleFactor = 1;
        if(inSampleSize > 0){
            scaleFactor = 1 + (int)inSampleSize;
            if(scaleFactor%2 > 0){  //强制实现为偶数
                scaleFactor++;
            }
        }

// 确定图片缩放值
        options.inSampleSize = scaleFactor;
        options.inJustDecodeBounds = false;
        // The second decode uses the chosen inSampleSize and returns the pixels.
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (rotate) {
            // Only with rotate set is the decoded bitmap replaced by a copy rotated by the file's
            // recorded degrees.
            int degree = AppUtils.getImageRotation(path);
            if (0 != degree) {
                Matrix matrix = new Matrix();
                matrix.postRotate(degree);
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            }
        }
        return bitmap;
    }


    /**
     * 返回的数组，0:width; 1:height; 2:scale
     */
    public static float[] calculateFitSize(float origWidth, float origHeigt, float expectedWidth, float expectedHeight) {
        // Fits the original inside the expected box while keeping its aspect ratio. For 400x200
        // into 100x100, the ratio 2 > 1, so it returns width 100, height 50 and scale 0.25.
        float scaledWidth, scaledHeight, scale;
        float proportion = origWidth / origHeigt;

        float proportionExpected = expectedWidth / expectedHeight;

        //获取宽高缩放比
        float scaleWidth = expectedWidth / origWidth;
        float scaleHeight = expectedHeight / origHeigt;
        //取比例更小的那个作为缩放值
        if (proportion > proportionExpected) {
            scaledWidth = expectedWidth;
            scaledHeight = expectedWidth / proportion;
            scale = scaleWidth;
        } else {
            scaledHeight = expectedHeight;
            scaledWidth = expectedHeight * proportion;
            scale = scaleHeight;
        }
        float[] fit = new float[3];
        fit[0] = scaledWidth;
        fit[1] = scaledHeight;
        fit[2] = scale;

        return fit;
    }

    /**
     * Resolves the Uri to a file path through FileUtils, then decodes as decodeBitmapFromPath
     * does.
     */
    public static Bitmap decodeBitmapFromUri(int pW, int pH,Context context,Uri uri){
        String path = FileUtils.getFilePathFromUri(context,uri);
        return decodeBitmapFromPath(pW,pH,path);
    }
    /**
     * Samples down toward pW x pH with calculateInSampleSize and always applies the file's
     * recorded rotation, unlike decodeBitmap.
     */
    public static Bitmap decodeBitmapFromPath(int pW, int pH, String uri) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(uri, options);

        options.inSampleSize = ImageUtils.calculateInSampleSize(options, pW, pH);

        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(uri, options);
        int degree = AppUtils.getImageRotation(uri);
        if (0 != degree) {
            Matrix matrix = new Matrix();
            matrix.postRotate(degree);
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        }
        return bitmap;
    }
}
