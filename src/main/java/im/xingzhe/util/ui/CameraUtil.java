package im.xingzhe.util.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.hardware.Camera;
import android.media.ExifInterface;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.Surface;
import android.view.WindowManager;

import im.xingzhe.util.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

/**
 * Camera helpers for the riding camera: preview and picture sizes that keep the image undistorted
 * (the screen's ratio when full screen, else 4:3), the rotations, the focus-area matrix and the
 * saved photos.
 */
public class CameraUtil {

    private static final float RATIO_4_3 = 4f / 3f;
    private static CameraUtil instance;

    public static synchronized CameraUtil getInstance() {
        if (instance == null) {
            instance = new CameraUtil();
        }
        return instance;
    }

    public static int clamp(int x, int min, int max) {
        return Math.max(min, Math.min(x, max));
    }

    public static void toRect(RectF rectF, Rect rect) {
        rect.set(Math.round(rectF.left), Math.round(rectF.top), Math.round(rectF.right), Math.round(rectF.bottom));
    }

    /** Maps the driver's focus coordinates (-1000..1000) to the view: mirror, rotate, scale, centre. */
    public static void buildFocusMatrix(Matrix matrix, boolean mirror, int displayOrientation, int viewWidth, int viewHeight) {
        matrix.setScale(mirror ? -1 : 1, 1);
        matrix.postRotate(displayOrientation);
        matrix.postScale(viewWidth / 2000f, viewHeight / 2000f);
        matrix.postTranslate(viewWidth / 2f, viewHeight / 2f);
    }

    /** Writes the JPEG to path and makes it visible to the gallery; orientation (1 normal, 2 mirrored) is kept in EXIF when the camera set none. */
    public static void saveJpeg(Context context, byte[] data, String path, int orientation) throws IOException {
        try (FileOutputStream out = new FileOutputStream(path)) {
            out.write(data);
        }
        ExifInterface exif = new ExifInterface(path);
        if (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED) == ExifInterface.ORIENTATION_UNDEFINED) {
            exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(orientation));
            exif.saveAttributes();
        }
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(path))));
    }

    /** The rotation of the saved picture for the device orientation (degrees, from an OrientationEventListener). */
    public void setPictureRotation(int orientation, int cameraId, Camera camera) {
        if (camera == null || orientation < 0) {
            return;
        }
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        orientation = (orientation + 45) / 90 * 90;
        int rotation = info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT
                ? (info.orientation - orientation + 360) % 360 : (info.orientation + orientation) % 360;
        Camera.Parameters parameters = camera.getParameters();
        parameters.setRotation(rotation);
        camera.setParameters(parameters);
    }

    /** Turns the preview upright for the screen's rotation and returns the display orientation set. */
    public int setDisplayOrientation(Context context, int cameraId, Camera camera) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        int rotation = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();
        int degrees = rotation == Surface.ROTATION_90 ? 90 : rotation == Surface.ROTATION_180 ? 180 : rotation == Surface.ROTATION_270 ? 270 : 0;
        int result = info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT
                ? (360 - (info.orientation + degrees) % 360) % 360 : (info.orientation - degrees + 360) % 360;
        camera.setDisplayOrientation(result);
        return result;
    }

    /**
     * The preview size of the wanted ratio whose short side is nearest displayHeight; null when
     * full screen is asked and no size has the screen's ratio (4:3 falls back to the largest).
     */
    public Camera.Size chooseSize(List<Camera.Size> sizes, int displayHeight, boolean fullScreen) {
        float ratio = fullScreen ? screenRatio() : RATIO_4_3;
        Camera.Size best = null;
        for (Camera.Size size : sizes) {
            if (hasRatio(size, ratio) && (best == null
                    || Math.abs(size.height - displayHeight) < Math.abs(best.height - displayHeight))) {
                best = size;
            }
        }
        return best != null || fullScreen ? best : largest(sizes);
    }

    /** The largest picture size of the screen's ratio (full screen) or 4:3, else the largest. */
    public Camera.Size chooseSizeByRatio(List<Camera.Size> sizes, boolean fullScreen) {
        float ratio = fullScreen ? screenRatio() : RATIO_4_3;
        Camera.Size best = null;
        for (Camera.Size size : sizes) {
            if (hasRatio(size, ratio) && (best == null || size.width * size.height > best.width * best.height)) {
                best = size;
            }
        }
        return best != null ? best : largest(sizes);
    }

    /** The path of the newest photo this camera saved, or null. */
    public String findLatestCameraPhoto(Activity activity) {
        String dir = FileUtils.buildSystemCameraDirectoryPath("xingzhe_org");
        File[] files = dir == null ? null : new File(dir).listFiles();
        File latest = null;
        if (files != null) {
            for (File file : files) {
                if (file.getName().endsWith(".jpg") && (latest == null || file.lastModified() > latest.lastModified())) {
                    latest = file;
                }
            }
        }
        return latest == null ? null : latest.getAbsolutePath();
    }

    private static boolean hasRatio(Camera.Size size, float ratio) {
        return Math.abs((float) size.width / size.height - ratio) < 0.05f;
    }

    private static Camera.Size largest(List<Camera.Size> sizes) {
        Camera.Size best = null;
        for (Camera.Size size : sizes) {
            if (best == null || size.width * size.height > best.width * best.height) {
                best = size;
            }
        }
        return best;
    }

    private static float screenRatio() {
        DisplayMetrics dm = android.content.res.Resources.getSystem().getDisplayMetrics();
        return (float) Math.max(dm.widthPixels, dm.heightPixels) / Math.min(dm.widthPixels, dm.heightPixels);
    }
}
