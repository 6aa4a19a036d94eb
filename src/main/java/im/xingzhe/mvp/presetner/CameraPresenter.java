/*
 * Drives an android.hardware.Camera for the recording screen: it stamps GPS data from the latest
 * display point into each picture, takes pictures and saves them off the main thread, switches the
 * flash mode and camera index, steps the zoom and performs touch-to-focus. Capture and flash calls
 * do nothing until setCamera supplies a camera. captureReady keeps a second capture from starting
 * before PictureSaver receives the image. cameraId, set by isSupported or indexOfMessage, decides
 * whether the saved JPEG is flagged as front-facing. Touch focus maps view coordinates through a
 * caller's preview matrix into focus and metering areas, and an AutoFocusTask later restores the
 * earlier focus mode.
 */
package im.xingzhe.mvp.presetner;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.hardware.Camera;
import android.location.Location;
import android.support.v4.util.SparseArrayCompat;
import android.text.TextUtils;
import android.view.MotionEvent;

import im.xingzhe.calc.data.DisplayPoint;
import im.xingzhe.calc.display.RemoteServiceManager;
import im.xingzhe.chat.jump.ChatHelper;
import im.xingzhe.util.DensityUtil2;
import im.xingzhe.record.b.RecordView;
import im.xingzhe.settings.AppSettings;
import im.xingzhe.util.BikeLogger;
import im.xingzhe.util.ui.CameraUtil;
import im.xingzhe.view.CameraSurfaceView;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class CameraPresenter extends BaseDisplayPresenter implements
        im.xingzhe.mvp.presetner.compare.CameraPresenter {

    /**
     * Flash option codes, used as keys into FLASH_MODES and persisted through AppSettings by
     * setZoom.
     */
    public static final int FLASH_AUTO = 0;
    public static final int FLASH_ON = 1;
    public static final int FLASH_OFF = 2;

    /**
     * Maps each flash code to the Camera.Parameters flash-mode string that applyFlashMode requests
     * from the device.
     */
    private static final SparseArrayCompat<String> FLASH_MODES =
            new SparseArrayCompat<>();

    static {
        FLASH_MODES.put(FLASH_AUTO, Camera.Parameters.FLASH_MODE_AUTO);
        FLASH_MODES.put(FLASH_ON, Camera.Parameters.FLASH_MODE_ON);
        FLASH_MODES.put(FLASH_OFF, Camera.Parameters.FLASH_MODE_OFF);
    }

    private Context context;
    private Camera camera;
    private RecordView recordView;
    private String pictureName;
    /**
     * Latest location from the display stream, written into the camera's GPS parameters just
     * before each capture; while it is null the GPS parameters are left as they are.
     */
    private Location currentLocation;
    private FocusListener focusListener;
    private AutoFocusTask autoFocusTask;
    private Matrix previewMatrix;
    /**
     * Last flash code that was successfully applied; it starts as FLASH_AUTO before any camera
     * call has confirmed it.
     */
    private int flashMode = FLASH_AUTO;
    /**
     * Cleared when a capture starts and set again when PictureSaver gets the image or takePicture
     * throws, so only one capture runs at a time.
     */
    private boolean captureReady = true;
    /**
     * False from the start of a touch-focus until the autofocus callback fires; exposed through
     * isFocusReady.
     */
    private boolean focusReady = true;
    /**
     * Index passed to Camera.getCameraInfo when a picture is saved; the facing it reports selects
     * the flag given to saveJpeg.
     */
    private int cameraId = 0;

    public CameraPresenter(Context context, RecordView recordView) {
        this.context = context;
        this.recordView = recordView;
        recordView.onLocationUpdate(this);
        RemoteServiceManager.getInstance().isSporting();
    }

    public void setCamera(Camera camera) {
        this.camera = camera;
    }

    @Override
    protected void onDisplayPoint(DisplayPoint displayPoint) {
        // Each display point replaces the stored location, so the next capture uses whichever
        // location arrived last.
        currentLocation = displayPoint.getLocation();
    }

    /**
     * Takes a picture. It returns false without a camera, while a capture is pending or when
     * takePicture fails, and true otherwise. The orientation argument is stored as cameraId and later
     * used to look up the camera facing.
     */
    @Override
    public boolean isSupported(String picName, int orientation) {
        if (camera == null || !captureReady) {
            return false;
        }
        // Cleared before takePicture so that any call arriving meanwhile returns false.
        captureReady = false;
        // GPS parameters must be applied before takePicture for the camera to embed them in the
        // captured JPEG.
        applyLocation(currentLocation);
        pictureName = picName;
        cameraId = orientation;
        try {
            camera.takePicture(null, null, new PictureSaver());
        } catch (Exception e) {
            e.printStackTrace();
            // No PictureSaver callback will come after a failed takePicture, so readiness is
            // restored here.
            captureReady = true;
            return false;
        }
        return true;
    }

    private void applyLocation(Location location) {
        if (camera != null && location != null) {
            Camera.Parameters parameters = camera.getParameters();
            // Earlier GPS values are cleared first so that a field not set below, such as the
            // processing method when the provider is empty, does not carry over.
            parameters.removeGpsData();
            parameters.setGpsAltitude(location.getAltitude());
            parameters.setGpsLatitude(location.getLatitude());
            parameters.setGpsLongitude(location.getLongitude());
            // Location time is in milliseconds and the camera expects seconds, e.g. 12345678 ms
            // becomes 12345.
            parameters.setGpsTimestamp(location.getTime() / 1000);
            String provider = location.getProvider();
            if (!TextUtils.isEmpty(provider)) {
                // The provider name is upper-cased, e.g. "gps" becomes "GPS".
                parameters.setGpsProcessingMethod(provider.toUpperCase());
            }
            // A failed write is only logged; the capture still proceeds without the new GPS data.
            try {
                camera.setParameters(parameters);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public int indexOfMessage(ChatHelper chatHelper, int orientation) {
        // Advances to the next index and wraps at the count, e.g. with 2 cameras and orientation
        // 1, (1 + 1) % 2 = 0.
        cameraId = (orientation + 1) % chatHelper.getCount();
        recordView.onStateChanged(cameraId);
        return cameraId;
    }

    @Override
    public boolean toggleFlash(boolean flash) {
        // Stores the flag as the full-screen camera setting and always reports false.
        AppSettings.getInstance().setCameraFullScreen(flash);
        return false;
    }

    @Override
    public void setZoom(int newFlashMode) {
        // The code that is already active causes no camera call and no settings write.
        if (newFlashMode == flashMode) {
            return;
        }
        // The persisted value is flashMode after the call, which can be FLASH_OFF instead of the
        // requested code when the fallback path was taken.
        if (applyFlashMode(newFlashMode)) {
            AppSettings.getInstance().setCameraFlashStatus(flashMode);
        }
    }

    /**
     * Uses the requested mode if the device lists it; otherwise it returns false when the current
     * mode is still listed, and otherwise forces "off". Returns true only when parameters were
     * written and flashMode changed, e.g. asking for FLASH_ON on a device that lists only "off"
     * while flashMode is FLASH_AUTO applies "off", sets FLASH_OFF and returns true.
     */
    private boolean applyFlashMode(int newFlashMode) {
        if (camera != null) {
            Camera.Parameters parameters = camera.getParameters();
            List<String> supportedModes = parameters.getSupportedFlashModes();
            String mode = FLASH_MODES.get(newFlashMode);
            if (supportedModes != null && supportedModes.contains(mode)) {
                parameters.setFlashMode(mode);
                try {
                    camera.setParameters(parameters);
                } catch (Exception e) {
                    e.printStackTrace();
                    return false;
                }
                // flashMode changes only after setParameters succeeds, so a failed write keeps the
                // old code.
                flashMode = newFlashMode;
                return true;
            }
            // The requested mode is unsupported; keep the current mode if the device still lists
            // it.
            mode = FLASH_MODES.get(flashMode);
            if (supportedModes != null && supportedModes.contains(mode)) {
                return false;
            }
            // Neither mode is listed, which includes a null supported list; fall back to "off".
            parameters.setFlashMode("off");
            try {
                camera.setParameters(parameters);
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
            flashMode = FLASH_OFF;
            return true;
        }
        return false;
    }

    @Override
    public void onCameraOpened(boolean zoomIn, Camera camera) {
        // Moves the zoom one step per call, clamped to 0..maxZoom, e.g. at 3 of 30 zooming in
        // gives 4, and at 0 zooming out stays 0.
        Camera.Parameters parameters = camera.getParameters();
        if (parameters.isZoomSupported()) {
            //获取最大的可调范围
            int maxZoom = parameters.getMaxZoom();
            //当前的
            int curZoom = parameters.getZoom();
            if (zoomIn) {//如果希望放大
                if (curZoom < maxZoom) {
                    curZoom++;
                }
            } else if (curZoom > 0) {//如果希望缩小并且当前的缩放倍率>0。
                curZoom--;
            }
            parameters.setZoom(curZoom);
            camera.setParameters(parameters);
        } else BikeLogger.logWarn("camera view", "not support zoom !");
    }

    @Override
    public void onTouchFocus(MotionEvent event, CameraSurfaceView surface, Matrix previewMatrix) {
        // Stored for buildFocusRect, which maps the touch square through it.
        this.previewMatrix = previewMatrix;
        focusReady = false;
        // Any autofocus still running is cancelled before the new areas are set.
        camera.cancelAutoFocus();

        final Camera.Parameters parameters = camera.getParameters();
        // The mode is read before it is changed below so that AutoFocusTask can restore it
        // afterwards.
        final String focusMode = parameters.getFocusMode();
        int targetX = Math.round(event.getX());
        int targetY = Math.round(event.getY());
        // Side of the focus square is 60 dp; the metering square below uses 1.5 times that.
        int focusLength = DensityUtil2.dpToPx(context, 60.0f);
        if (parameters.getMaxNumFocusAreas() > 0) {
            List<Camera.Area> focusAreas = new ArrayList<>();
            Rect focusRect = buildFocusRect(focusLength, targetX, targetY,
                    1.0f, surface.getWidth(), surface.getHeight());
            focusAreas.add(new Camera.Area(focusRect, 100));
            parameters.setFocusAreas(focusAreas);
        }
        if (parameters.getMaxNumMeteringAreas() > 0) {
            List<Camera.Area> weightAreas = new ArrayList<>();
            Rect weightRect = buildFocusRect(focusLength, targetX, targetY,
                    1.5f, surface.getWidth(), surface.getHeight());
            weightAreas.add(new Camera.Area(weightRect, 100));
            parameters.setMeteringAreas(weightAreas);
        }
        List<String> focusModes = parameters.getSupportedFocusModes();
        // Preference order is auto, then continuous-picture, then macro; if none is listed the
        // focus mode is left unchanged.
        if (focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
        } else if (focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
        } else if (focusModes.contains(Camera.Parameters.FOCUS_MODE_MACRO)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_MACRO);
        }
        try {
            // A failed write is only logged; autofocus still starts with the camera's current
            // parameters.
            camera.setParameters(parameters);
        } catch (Exception e) {
            e.printStackTrace();
            BikeLogger.logDebug("hh", "handleFocus camera.setParameters e.printStackTrace()："
                    + e.getMessage());
        }

        // 对焦
        camera.autoFocus(new Camera.AutoFocusCallback() {
            @Override
            public void onAutoFocus(boolean success, Camera cam) {
                focusReady = true;
                // A task that has not run yet is removed and reposted, which restarts its delay
                // and keeps its original focus mode and camera; otherwise a new task restores the
                // mode saved before this touch.
                if (autoFocusTask != null && !autoFocusTask.isDone()) {
                    //刷新任务
                    surface.removeCallbacks(autoFocusTask);
                } else {
                    autoFocusTask = new AutoFocusTask(focusMode, cam);
                }
                // After a successful focus the touched point is held for 10 seconds before the
                // earlier mode returns; after a failure the mode is restored at once.
                surface.postDelayed(autoFocusTask, success ? 10000 : 0);
            }
        });
        // The listener gets the raw view coordinates immediately and does not wait for the focus
        // result.
        if (focusListener != null) {
            focusListener.onFocusPoint(event.getX(), event.getY());
        }
    }

    /**
     * Builds a square of side * ratio centred on the touch, clamped inside the view and mapped
     * through previewMatrix, e.g. side 120 and ratio 1.5 give 180 and radius 90, so a touch at
     * (50, 400) in a 1080x1920 view yields left = clamp(-40, 0, 900) = 0, top = 310, rect (0, 310,
     * 180, 490) before mapping.
     */
    private Rect buildFocusRect(int side, int targetX, int targetY, float ratio,
                                int screenWidth, int screenHeight) {
        // The product is truncated toward zero, e.g. 121 * 1.5 = 181.5 gives 181.
        int lineLength = Float.valueOf(side * ratio).intValue();
        int radius = lineLength / 2;
        int lineLeft = CameraUtil.clamp(targetX - radius, 0, screenWidth - lineLength);
        int lineTop = CameraUtil.clamp(targetY - radius, 0, screenHeight - lineLength);
        RectF rect = new RectF(lineLeft, lineTop, lineLeft + lineLength, lineTop + lineLength);
        // previewMatrix must already be set; onTouchFocus stores it before calling here.
        previewMatrix.mapRect(rect);
        Rect result = new Rect();
        CameraUtil.toRect(rect, result);
        return result;
    }

    public void setFocusListener(FocusListener focusListener) {
        this.focusListener = focusListener;
    }

    public AutoFocusTask getAutoFocusTask() {
        return autoFocusTask;
    }

    public boolean isFocusReady() {
        return focusReady;
    }

    public interface FocusListener {
        void onFocusPoint(float x, float y);
    }

    /**
     * Posted on the surface after autofocus to put back the focus mode captured before the touch;
     * isDone lets onTouchFocus tell whether a posted task is still pending.
     */
    public class AutoFocusTask implements Runnable {
        private boolean done;
        private Camera camera;
        private String focusMode;

        public AutoFocusTask(String focusMode, Camera camera) {
            this.focusMode = focusMode;
            this.camera = camera;
            done = false;
        }

        @Override
        public void run() {
            try {
                Camera.Parameters params = camera.getParameters();
                params.setFocusMode(focusMode);
                camera.setParameters(params);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // done is set even when restoring fails, so the next focus creates a fresh task
            // instead of reposting this one.
            done = true;
        }

        public boolean isDone() {
            return done;
        }
    }

    /**
     * Receives the JPEG bytes, writes them on an io thread and reports the result to the view on
     * the main thread.
     */
    private final class PictureSaver implements Camera.PictureCallback {

        @Override
        public void onPictureTaken(byte[] data, Camera camera) {
            // The name is copied now because the next capture may overwrite pictureName before the
            // background save runs.
            final String name = pictureName;
            Observable.just(data)
                    .subscribeOn(Schedulers.io())
                    .flatMap(new Func1<byte[], Observable<Boolean>>() {
                        @Override
                        public Observable<Boolean> call(byte[] bytes) {
                            android.hardware.Camera.CameraInfo info =
                                    new android.hardware.Camera.CameraInfo();
                            // cameraId is read on the io thread at save time, so an index change
                            // made through indexOfMessage in between affects the facing used.
                            android.hardware.Camera.getCameraInfo(cameraId, info);
                            try {
                                // Front-facing cameras pass 2 to saveJpeg, all others pass 1.
                                CameraUtil.saveJpeg(context, bytes, name, info.facing ==
                                        Camera.CameraInfo.CAMERA_FACING_FRONT ? 2 : 1);
                            } catch (Exception exp) {
                                exp.printStackTrace();
                                // A save failure becomes a false result instead of an error, so
                                // the subscriber always receives a value.
                                return Observable.just(false);
                            }
                            return Observable.just(true);
                        }
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<Boolean>() {
                        @Override
                        public void call(Boolean result) {
                            onSaved(result);
                        }

                        private void onSaved(Boolean result) {
                            recordView.onSaveResult(result, name);
                        }
                    });

            // Readiness returns as soon as the image arrives, before the save finishes, so a new
            // capture can start while the previous JPEG is still being written.
            captureReady = true;
        }
    }
}
