/*
 * Runs a photo screen on the legacy Camera API. It opens a camera, shows its preview on a surface,
 * and handles tap focus, pinch gestures, flash cycling, a long-press full-screen toggle, camera
 * switching and gallery picking, then hands the image to WatermarkActivity with a reverse-geocoded
 * address. onViewCreated opens the camera and registers surface callbacks; the surface and resume
 * callbacks start the preview through startPreview and applyCameraParameters, which pick preview
 * and picture sizes, resize the surface and rebuild focusMatrix. onPause and surfaceDestroyed
 * release the camera again. A CameraPresenter must arrive through onLocationUpdate before
 * onViewCreated, and its onSaveResult and onStateChanged callbacks decide what happens after a
 * shot or a camera switch.
 */
package im.xingzhe.record.fragment;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.umeng.analytics.MobclickAgent;

import im.xingzhe.App;
import im.xingzhe.R;
import im.xingzhe.activity.WatermarkActivity;
import im.xingzhe.chat.jump.ChatHelper;
import im.xingzhe.fragment.BaseFragment;
import im.xingzhe.mvp.presetner.CameraPresenter;
import im.xingzhe.record.b.RecordView;
import im.xingzhe.settings.AppSettings;
import im.xingzhe.util.AppUtils;
import im.xingzhe.util.BikeLogger;
import im.xingzhe.util.CoordinateTransform;
import im.xingzhe.util.FileUtils;
import im.xingzhe.util.ImageLoader3;
import im.xingzhe.util.img.ImageChooserIntents;
import im.xingzhe.util.ui.ActivityLaunchUtil;
import im.xingzhe.util.ui.CameraUtil;
import im.xingzhe.util.ui.SimpleAnimationListener;
import im.xingzhe.view.CameraSurfaceView;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Implements the sensor, surface, click and RecordView interfaces itself, so this one instance is
 * what gets registered with the sensor manager, the surface holder and the buttons.
 */
public class CameraFragment extends BaseFragment implements SensorEventListener, SurfaceHolder.Callback, View.OnClickListener, RecordView {

    /**
     * The two request codes let onActivityResult tell a result from the gallery chooser apart from
     * one returning from the watermark screen.
     */
    private static final int REQUEST_PICK_PHOTO = 1;
    private static final int REQUEST_WATERMARK = 2;
    /**
     * Parallel arrays indexed by flashIndex: the icon at an index is shown while the value at the
     * same index goes to presenter.setZoom. Both must keep the same length, because the click
     * handler wraps with FLASH_MODES.length.
     */
    private static final int[] FLASH_ICONS = {R.drawable.camera_flash_auto, R.drawable.camera_flash_on, R.drawable.camera_flash_off};
    private static final int[] FLASH_MODES = {0, 1, 2};

    public static CameraFragment newInstance() {
        return new CameraFragment();
    }

    /**
     * Set only through onLocationUpdate; initCamera already calls into it, so it has to be
     * supplied before onViewCreated runs.
     */
    private CameraPresenter presenter;

    // 照相管理对象
    private Camera camera;
    // 前后摄像头id
    private int cameraId = 0;
    // 表面控制器
    private SurfaceHolder surfaceHolder;
    // 文件保存路径
    private String savePath;
    // 快信管理类
    private ChatHelper chatHelper;
    //拍照手势
    private GestureDetector gestureDetector;

    /**
     * Holds the inverse of the matrix built by CameraUtil.buildFocusMatrix for the current surface
     * layout. It is recomputed whenever the preview size changes and is handed to the presenter on
     * each tap.
     */
    private Matrix focusMatrix;

    // 方向旋转对应管理类
    private SensorManager sensorManager;
    private Sensor sensor;
    /**
     * Last orientation derived from the accelerometer, which can only be 0, 90 or 270;
     * startPreview uses it for the picture rotation.
     */
    private int orientation;

    /**
     * Result of CameraUtil.setDisplayOrientation. It decides whether the surface width or height
     * counts as the display height when a preview size is chosen.
     */
    private int displayOrientation;

    @InjectView(R.id.surfaceView)
    CameraSurfaceView surfaceView;
    @InjectView(R.id.camera_focus)
    ImageView cameraFocus;
    @InjectView(R.id.tv_exit)
    ImageView tvExit;
    @InjectView(R.id.camera_flash_switch)
    ImageView cameraFlashSwitch;
    @InjectView(R.id.camera_container)
    FrameLayout cameraContainer;
    @InjectView(R.id.camera_bottom_container)
    ViewGroup bottomContainer;
    @InjectView(R.id.bottom_padding_view)
    View bottomPaddingView;
    @InjectView(R.id.camera_phone_show)
    ImageView cameraPhoneShow;
    @InjectView(R.id.camera_take_photo)
    ImageView cameraTakePhoto;
    @InjectView(R.id.camera_front_and_back_switch)
    ImageView cameraFrontAndBackSwitch;
    @InjectView(R.id.activity_camera_record)
    FrameLayout activityCameraRecord;

    /**
     * Mirrors the full-screen setting in AppSettings. animateBottomShade writes it, so it flips as
     * soon as a shade change has been started.
     */
    private boolean cameraFullScreen;
    /**
     * Pointer distance at the previous pinch event; starts at 1 and is replaced on each
     * second-finger down.
     */
    private float lastFingerSpacing = 1;
    /**
     * Index into FLASH_ICONS and FLASH_MODES, loaded from AppSettings in setupViews.
     */
    private int flashIndex = 0;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_camera, container, false);
        // Injection has to happen here, before onViewCreated, because every init step there reads
        // the bound fields.
        ButterKnife.inject(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Order matters: initCamera opens the camera and builds the save path, initSurface
        // registers the callbacks that start the preview, setupViews wires listeners and sizes,
        // and lookupAddress starts the asynchronous address fetch.
        initCamera();
        initSurface();
        setupViews();
        lookupAddress();
    }

    /**
     * 初始化相机相关部分
     */
    public void initCamera() {
        // 初始化相机
        camera = openCamera(cameraId);
        // A null camera means Camera.open failed; the user is told, and the hosting activity is
        // asked to finish.
        if (camera == null) {
            showMessage(getString(R.string.sport_toast_open_camera_failed2));
            getActivity().finish();
        }
        presenter.setCamera(camera);

        // Built once here and again after each successful save, so each saved shot gets a fresh
        // timestamped file name.
        savePath = buildSavePath();
        // 初始化手势
        gestureDetector = new GestureDetector(getContext(), gestureListener);
        focusMatrix = new Matrix();

    }

    /**
     * 初始化表面控制器相关部分
     */
    public void initSurface() {
        surfaceHolder = surfaceView.getHolder();
        surfaceHolder.addCallback(this);
        surfaceHolder.setKeepScreenOn(true);
        // The push-buffer type is what the legacy camera preview required on old platforms; newer
        // platforms ignore it.
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    }

    /**
     * 初始化组件等
     */
    public void setupViews() {
        surfaceView.setOnTouchListener(touchListener);

        presenter.setFocusListener(focusListener);

        // 取景区域高度按宽度的 4:3 设置
        cameraContainer.post(new Runnable() {
                    @Override
                    public void run() {
                        ViewGroup.LayoutParams cameraParam = cameraContainer.getLayoutParams();
                        // Posted so that the container has been laid out and getWidth is no longer
                        // zero. A 1080-pixel-wide container becomes 1080 * 4 / 3 = 1440 pixels
                        // tall.
                        cameraParam.height = cameraContainer.getWidth() * 4 / 3;
                        cameraContainer.setLayoutParams(cameraParam);
                    }
                }
        );

        // Only the default accelerometer is used. It is registered in onResume and unregistered in
        // onPause, so readings arrive only while the screen is resumed.
        sensorManager = (SensorManager) getActivity().getSystemService(Context.SENSOR_SERVICE);
        if (sensorManager != null) {
            sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        }
        cameraFlashSwitch.setOnClickListener(this);
        // The stored value is used directly as an array index, so it has to lie in 0..2.
        flashIndex = AppSettings.getInstance().getCameraFlashStatus();
        cameraFlashSwitch.setImageResource(FLASH_ICONS[flashIndex]);
        cameraPhoneShow.setOnClickListener(this);
        cameraTakePhoto.setOnClickListener(this);

        // 检查快信模块是否可用(用于判断前置摄像头按钮是否显示)
        chatHelper = new ChatHelper(getActivity());
        // Any exception from the check counts as unavailable. In that case the front/back switch
        // is hidden and never gets a click listener.
        boolean chatModuleAvailable = false;
        try {
            chatModuleAvailable = chatHelper.isEnabled() && chatHelper.isReady();
        } catch (Exception e) {
            showMessage("获取信息失败");
            chatModuleAvailable = false;
        }
        if (!chatModuleAvailable) {
            cameraFrontAndBackSwitch.setVisibility(View.GONE);
        } else {
            cameraFrontAndBackSwitch.setOnClickListener(this);
        }

        cameraFullScreen = AppSettings.getInstance().isCameraFullScreen();
        // The padding view takes the navigation bar height so the bottom controls sit above it;
        // the initial shade is applied without animation.
        int navigationBarHeight = ActivityLaunchUtil.getNavigationBarHeight(getActivity(), false);
        ViewGroup.LayoutParams paddingParam = bottomPaddingView.getLayoutParams();
        paddingParam.height = navigationBarHeight;
        animateBottomShade(cameraFullScreen, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The geocoder is destroyed and nulled before the views are reset, so a second call skips
        // it.
        if (mSearch != null) {
            mSearch.destroy();
            mSearch = null;
        }
        ButterKnife.reset(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // restartCamera reopens only when the camera field is null, which is the case after
        // onPause released it.
        presenter.clearMap();
        restartCamera();
        if (sensorManager != null) {
            sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL);
        }
        refreshLastPhoto();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Releasing on pause frees the device camera while this screen is hidden; onResume reopens
        // it.
        presenter.onMapReady();
        releaseCamera();
        if (sensorManager != null) {
            sensorManager.unregisterListener(this);
        }
    }

    @Override
    public void onSaveResult(boolean success, String url) {
        // Restarts the preview if the camera is still open, and re-enables the shutter that
        // onClick disabled.
        if (camera != null) {
            startPreview();
        }
        cameraTakePhoto.setEnabled(true);
        if (success) {
            // The media scan gets the full path plus the file name after the last separator, for
            // example photo_<time>.jpg out of .../photo_<time>.jpg.
            AppUtils.scanMediaFile(getActivity().getApplicationContext(), savePath, savePath.substring(savePath.lastIndexOf(File.separatorChar) + 1));
            Uri uri = Uri.fromFile(new File(savePath));
            Intent i = new Intent(getActivity().getApplicationContext(), WatermarkActivity.class);
            i.putExtra("image_url", uri);
            // The address can still be null if the reverse geocode has not answered yet;
            // workout_id defaults to 0 when the launching intent carries none.
            if (getActivity().getIntent() != null) {
                i.putExtra("address", photoAddress);
                i.putExtra("workout_id", getActivity().getIntent().getLongExtra("workout_id", 0));
            }
            startActivityForResult(i, REQUEST_WATERMARK);
            // A new path is built only after success, so a failed shot reuses the same file name.
            savePath = buildSavePath();
        } else {
            showMessage(getString(R.string.camera_take_photo_error));
        }
    }

    @Override
    public void onStateChanged(int state) {
        // openCamera returns the existing camera while the field is set, so the old camera must be
        // released before the new id can be opened.
        cameraId = state;
        releaseCamera();
        restartCamera();
        if (camera == null) {
            showMessage(getString(R.string.camera_switch_face_error));
        }
    }

    /**
     * 当fullscreen变化时，bottomContainer的背景要剪切
     */
    public void animateBottomShade(boolean intoFullScreen, boolean userAction) {
        // Each branch ends at a fixed color: 0x4D000000 (black at alpha 77 of 255) for full
        // screen, opaque white otherwise. Only user actions animate, over 300 ms.
        if (intoFullScreen) {
            if (userAction) {
                //手动触发，带动画
                if (Build.VERSION.SDK_INT > 21) {
                    ObjectAnimator a = ObjectAnimator.ofArgb(bottomContainer, "backgroundColor", 0xFFFFFFFF, 0x4D000000);
                    a.setDuration(300);
                    a.start();
                } else {
                    ValueAnimator valueAnimator = ValueAnimator.ofPropertyValuesHolder(
                            PropertyValuesHolder.ofInt("alpha", 255, 77),
                            PropertyValuesHolder.ofInt("red", 255, 0),
                            PropertyValuesHolder.ofInt("green", 255, 0),
                            PropertyValuesHolder.ofInt("blue", 255, 0));
                    valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            int alpha = (int) animation.getAnimatedValue("alpha");
                            int red = (int) animation.getAnimatedValue("red");
                            int green = (int) animation.getAnimatedValue("green");
                            int blue = (int) animation.getAnimatedValue("blue");
                            bottomContainer.setBackgroundColor(Color.argb(alpha, red, green, blue));
                        }
                    });
                    valueAnimator.setDuration(300);
                    valueAnimator.start();
                }
            } else {
                bottomContainer.setBackgroundColor(0x4D000000);
            }
        } else {
            //手动触发，带动画
            if (userAction) {
                if (Build.VERSION.SDK_INT > 21) {
                    ObjectAnimator a = ObjectAnimator.ofArgb(bottomContainer, "backgroundColor", 0x4D000000, 0xFFFFFFFF);
                    a.setDuration(300);
                    a.start();
                } else {
                    ValueAnimator valueAnimator = ValueAnimator.ofPropertyValuesHolder(
                            PropertyValuesHolder.ofInt("alpha", 77, 255),
                            PropertyValuesHolder.ofInt("red", 0, 255),
                            PropertyValuesHolder.ofInt("green", 0, 255),
                            PropertyValuesHolder.ofInt("blue", 0, 255));
                    valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            int alpha = (int) animation.getAnimatedValue("alpha");
                            int red = (int) animation.getAnimatedValue("red");
                            int green = (int) animation.getAnimatedValue("green");
                            int blue = (int) animation.getAnimatedValue("blue");
                            bottomContainer.setBackgroundColor(Color.argb(alpha, red, green, blue));
                        }
                    });
                    valueAnimator.setDuration(300);
                    valueAnimator.start();
                }
            } else {
                bottomContainer.setBackgroundColor(0xFFFFFFFF);
            }

        }
        // Stored after the shade change has started, so callers that read cameraFullScreen
        // afterwards see the new mode.
        cameraFullScreen = intoFullScreen;
    }

    @Override
    public void onLocationUpdate(CameraPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Readings are truncated to int and then compared. When gravity pulls more along x the
        // device is sideways: positive x gives 270 and negative gives 90, otherwise 0. For example
        // x=9.6, y=0.5 gives 270, while x=0.8, y=0.6 truncates to 0 and 0 and yields 0.
        int oldOrientation = 0;
        int x = (int) event.values[0];
        int y = (int) event.values[1];

        if (Math.abs(y) < Math.abs(x)) {
            if (x > 0) {
                oldOrientation = 270;
            } else {
                oldOrientation = 90;
            }
        }
        // Work happens only on a change and only while views are bound: the surface view gets the
        // new angle and the three icons rotate to match it.
        if (oldOrientation != orientation && surfaceView != null) {
            surfaceView.setOrientation(oldOrientation, cameraId, camera);
            orientation = oldOrientation;
            rotateView(cameraFlashSwitch, orientation);
            rotateView(cameraPhoneShow, orientation);
            rotateView(cameraFrontAndBackSwitch, orientation);
        }
    }

    /**
     * A rotation still running is cancelled through the animator kept in the view's tag, and the
     * new one starts from the current angle. Targets are +90 for 270, -90 for 90 and 0 otherwise.
     * Duration is 220 ms per 90 degrees, so 90 to -90 takes 440 ms.
     */
    private void rotateView(View view, int currentOrientation) {
        if (view.getTag() != null) {
            ((ObjectAnimator) view.getTag()).cancel();
        }
        float currentRotation = view.getRotation();
        float targetRotation = 0;
        if (currentOrientation == 270) {
            targetRotation = 90f;
        } else if (currentOrientation == 90) {
            targetRotation = -90f;
        }
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "rotation", currentRotation, targetRotation);
        animator.setDuration((long) (220f * Math.abs(targetRotation - currentRotation) / 90f));
        animator.setInterpolator(new LinearInterpolator());
        view.setTag(animator);
        animator.start();
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Without a surface there is nothing to draw the preview on, so the callback is ignored.
        if (holder.getSurface() == null) {
            return;
        }
        if (camera != null) {
            surfaceHolder = holder;
            startPreview();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        if (holder.getSurface() == null) {
            return;
        }
        if (camera != null) {
            surfaceHolder = holder;
            // The preview is stopped first because the legacy API expects preview size changes to
            // be made while the preview is stopped.
            camera.stopPreview();
            startPreview();
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Losing the surface releases the camera and drops the holder; restartCamera later reopens
        // the camera and takes the holder from the view again.
        if (camera != null) {
            releaseCamera();
            surfaceHolder = null;
        }
    }

    @Override
    public void onClick(View v) {
        int visibility;
        switch (v.getId()) {
            case R.id.camera_flash_switch:
                if (camera != null) {
                    // Cycles 0, 1, 2, 0 and so on; nothing changes while the camera is closed.
                    flashIndex = ((flashIndex + 1) % FLASH_MODES.length);
                    cameraFlashSwitch.setImageResource(FLASH_ICONS[flashIndex]);
                    presenter.setZoom(FLASH_MODES[flashIndex]);
                }
                break;
            case R.id.camera_take_photo:
                // The shutter is disabled only when the presenter's isSupported check passes;
                // onSaveResult turns it back on.
                if (!presenter.isSupported(savePath, cameraId)) {
                    showMessage("Camera error !");
                } else {
                    cameraTakePhoto.setEnabled(false);
                }
                break;
            case R.id.camera_phone_show:
                MobclickAgent.onEventValue(App.getInstance(), "v30_select_photo", null, 1);
                // The chooser is asked for a single image, and its result returns under
                // REQUEST_PICK_PHOTO.
                ImageChooserIntents.startChooser(this, REQUEST_PICK_PHOTO, null, 1);
                break;
            case R.id.camera_front_and_back_switch:
                //查看鉴权状态，决定 原摄像头按钮是否显示
                visibility = presenter.indexOfMessage(chatHelper, cameraId);
                cameraFlashSwitch.setVisibility(visibility == 1 ? View.GONE : View.VISIBLE);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored in both flows.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        Activity activity = getActivity();
        switch (requestCode) {
            case REQUEST_PICK_PHOTO:
                ArrayList<String> paths = ImageChooserIntents.getSelectedPaths(data);
                // Only the first selected path is used, which matches the limit of one image
                // passed when the chooser was launched.
                Uri uri = Uri.fromFile(new File(paths.get(0)));
                if (activity == null) {
                    return;
                }
                Intent i = new Intent(activity, WatermarkActivity.class);
                i.putExtra("image_url", uri);
                if (activity.getIntent() != null) {
                    i.putExtra("address", photoAddress);
                    i.putExtra("workout_id", activity.getIntent().getLongExtra("workout_id", 0));
                }
                startActivityForResult(i, REQUEST_WATERMARK);
                break;
            case REQUEST_WATERMARK:
                if (activity == null) {
                    return;
                }
                // An OK result from the watermark screen closes the camera screen.
                activity.finish();
                break;
            default:
                break;

        }
    }

    /**
     * Opens a camera only when the field is null, storing it in the field itself; otherwise the
     * already open camera is returned. An exception from Camera.open leaves the field null.
     */
    public Camera openCamera(int cameraId) {
        if (camera == null) {
            try {
                camera = Camera.open(cameraId);
            } catch (Exception e) {
                camera = null;
                e.printStackTrace();
            }
        }
        return camera;
    }

    /**
     * Order matters: pending auto-focus work is removed from the surface view's queue and the
     * surface callback is removed, then focus, the preview callback and the preview are stopped
     * before release. Any exception is only printed.
     */
    public void releaseCamera() {
        if (camera != null) {
            try {
                if (this.presenter.getAutoFocusTask() != null && !this.presenter.getAutoFocusTask().isDone()) {
                    surfaceView.removeCallbacks(this.presenter.getAutoFocusTask());
                }
                surfaceHolder.removeCallback(this);
                camera.cancelAutoFocus();
                camera.setPreviewCallback(null);
                camera.stopPreview();
                camera.release();
                camera = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void restartCamera() {
        if (camera == null) {
            camera = openCamera(cameraId);
            // releaseCamera removed this fragment as a surface callback, so initSurface adds it
            // back before the preview can run again.
            initSurface();
            if (camera != null && surfaceHolder != null) {
                startPreview();
            }
            // Reached only when the camera had been closed; the presenter gets the newly opened
            // camera, or null if opening failed.
            presenter.setCamera(camera);
        }
    }

    /**
     * Steps run in order: picture rotation from the sensor orientation, then display orientation,
     * then parameters sized for that orientation, then the surface, then preview. An IOException
     * from setPreviewDisplay is printed and the preview stays off.
     */
    public void startPreview() {
        try {
            /*
             * 显示比例有多种可能，4:3或者 手机的比例 等，所以使用CameraUtil设置最大不变形尺寸
             */
            CameraUtil.getInstance().setPictureRotation(orientation, cameraId, camera);
            displayOrientation = CameraUtil.getInstance().setDisplayOrientation(getContext(), cameraId, camera);
            applyCameraParameters(camera, displayOrientation, cameraFullScreen);
            camera.setPreviewDisplay(surfaceHolder);
            camera.startPreview();

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true when a preview size suiting autoFullScreen was found. Otherwise it falls back
     * to a normal size and clears the stored full-screen setting, so later starts ask for the
     * normal size directly.
     */
    private boolean applyCameraParameters(Camera camera, int displayOrientation, boolean autoFullScreen) {
        if (camera == null) {
            return false;
        }
        final Camera.Parameters parameters = camera.getParameters();

        // 以显示方向为准，所有与宽高有关的尺寸都是指显示画面宽高（画面会顺、逆时针旋转90度）
        int displayHeight;
        // At 90 or 270 the image is turned a quarter turn, so the surface width plays the role of
        // the display height.
        if (displayOrientation == 90 || displayOrientation == 270) {
            // 横屏 ：displayHeight = dis_w
            displayHeight = surfaceView.getWidth();
        } else {
            // 竖屏 ：displayHeight = dis_h
            displayHeight = surfaceView.getHeight();
        }
        Camera.Size previewSize = CameraUtil.getInstance().chooseSize(parameters.getSupportedPreviewSizes(), displayHeight, autoFullScreen);
        boolean sizeAdjusted = true;

        if (previewSize == null) {
            previewSize = CameraUtil.getInstance().chooseSize(parameters.getSupportedPreviewSizes(), displayHeight, false);
            sizeAdjusted = false;
        }
        parameters.setPreviewSize(previewSize.width, previewSize.height);

        if (!sizeAdjusted) {
            AppSettings.getInstance().setCameraFullScreen(false);
        }
        // 设置最大的不变形照片值
        Camera.Size pictureSize = CameraUtil.getInstance().chooseSizeByRatio(parameters.getSupportedPictureSizes(), sizeAdjusted && autoFullScreen);
        parameters.setPictureSize(pictureSize.width, pictureSize.height);

        // 设置对焦模式
        setFocusMode(true, parameters);

        try {
            // A rejected parameter set is printed and ignored; the layout below still follows the
            // chosen preview size.
            camera.setParameters(parameters);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // 缩放显示面板，以便于显示的图像不变形
        int surfaceHeight = surfaceView.getWidth() * previewSize.width / previewSize.height;
        ViewGroup.LayoutParams layoutParams = surfaceView.getLayoutParams();
        layoutParams.width = surfaceView.getWidth();
        layoutParams.height = surfaceHeight;
        surfaceView.setLayoutParams(layoutParams);

        // 设置取景框缩放比例
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();

        Camera.getCameraInfo(cameraId, cameraInfo);

        Matrix matrix = new Matrix();
        CameraUtil.buildFocusMatrix(matrix, cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT, displayOrientation, layoutParams.width, layoutParams.height);
        // buildFocusMatrix fills the matrix for the camera's facing, the display orientation and
        // the new surface size; its inverse goes into focusMatrix, which onSingleTapUp passes to
        // the presenter.
        matrix.invert(focusMatrix);
        return sizeAdjusted;
    }

    /**
     * Chooses the first supported mode in this order: continuous picture, then auto (both only
     * when canVideo is true), then fixed, then infinity, else the first listed mode. Returns true
     * in every case.
     */
    public boolean setFocusMode(boolean canVideo, Camera.Parameters parameters) {
        List<String> focusModes = parameters.getSupportedFocusModes();
        if (canVideo && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
        } else if (canVideo && focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
        } else if (focusModes.contains(Camera.Parameters.FOCUS_MODE_FIXED)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_FIXED);
        } else if (focusModes.contains(Camera.Parameters.FOCUS_MODE_INFINITY)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_INFINITY);
        } else {
            parameters.setFocusMode(focusModes.get(0));
        }
        return true;
    }

    /**
     * 获取两指间的距离
     */
    private static float getFingerSpacing(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * The newest camera photo is looked up on an IO thread and shown as the gallery button's
     * thumbnail on the main thread; the other display arguments are passed as they stand.
     */
    private void refreshLastPhoto() {
        BikeLogger.logDebug("hh", "flushNewImage");
        Observable.just(true)
                .subscribeOn(Schedulers.io())
                .flatMap(new Func1<Boolean, Observable<String>>() {
                    @Override
                    public Observable<String> call(Boolean needRefresh) {
                        return Observable.just(CameraUtil.getInstance().findLatestCameraPhoto(getActivity()));
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<String>() {
                    @Override
                    public void call(String path) {
                        BikeLogger.logDebug("hh", "flushNewImage = file://" + path);
                        ImageLoader3.getInstance().display("file://" + path,
                                cameraPhoneShow, ImageLoader3.DEFAULT_PLACEHOLDER, 8);
                    }
                });
    }

    /**
     * Returns null and finishes the activity if external storage is not mounted or the directory
     * path is null. Otherwise it returns photo_ plus the local time as yyyyMMdd_HHmmss plus .jpg,
     * inside the system camera directory.
     */
    private String buildSavePath() {
        BikeLogger.logDebug("hh", "getSavePath");
        if (!FileUtils.isExternalStorageMounted()) {
            showToastRes(R.string.sdcard_null);
            getActivity().finish();
            return null;
        }
        String path = FileUtils.buildSystemCameraDirectoryPath("xingzhe_org");
        if (path == null) {
            getActivity().finish();
            return null;
        }
        String nowTime = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
        String fileName = "photo_" + nowTime + ".jpg";
        BikeLogger.logDebug("hh", "getSavePath() = " + path + File.separatorChar + fileName);
        return path + File.separatorChar + fileName;
    }

    /////////////// 手势
    public GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // Taps are ignored until the presenter reports that focus is ready.
            if (presenter.isFocusReady()) {
                presenter.onTouchFocus(e, surfaceView, focusMatrix);
            }
            return true;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            super.onLongPress(e);
            if (camera == null) {
                return;
            }
            final Camera.Parameters parameters = camera.getParameters();
            // 以显示方向为准，所有与宽高有关的尺寸都是指显示画面宽高（画面会顺、逆时针旋转90度）
            int displayHeight;
            if (displayOrientation == 90 || displayOrientation == 270) {
                // 横屏 ：displayHeight = dis_w
                displayHeight = surfaceView.getWidth();
            } else {
                // 竖屏 ：displayHeight = dis_h
                displayHeight = surfaceView.getHeight();
            }
            // A long press toggles full screen: a size is chosen for the opposite of the current
            // mode, and if there is none nothing changes.
            Camera.Size previewSize = CameraUtil.getInstance().chooseSize(parameters.getSupportedPreviewSizes(), displayHeight, !cameraFullScreen);

            if (previewSize == null) {
                return;
            }

            BikeLogger.logInfo("switch", " w=" + previewSize.width + ", h=" + previewSize.height);

            AppSettings.getInstance().setCameraFullScreen(!cameraFullScreen);
            parameters.setPreviewSize(previewSize.width, previewSize.height);
            // animateBottomShade flips cameraFullScreen, so from here on the field holds the new
            // mode. The picture size below uses it, and on failure !cameraFullScreen restores the
            // old mode. Starting from false: sizes for true are applied, and a rejected
            // setParameters puts both the setting and the shade back to false.
            animateBottomShade(!cameraFullScreen, true);

            Camera.Size pictureSize = CameraUtil.getInstance().chooseSizeByRatio(parameters.getSupportedPictureSizes(), cameraFullScreen);
            parameters.setPictureSize(pictureSize.width, pictureSize.height);

            try {
                camera.setParameters(parameters);
            } catch (Exception exception) {
                exception.printStackTrace();
                AppSettings.getInstance().setCameraFullScreen(!cameraFullScreen);
                animateBottomShade(!cameraFullScreen, true);
                return;
            }
            // 缩放显示面板，以便于显示的图像不变形
            int surfaceHeight = surfaceView.getWidth() * previewSize.width / previewSize.height;
            ViewGroup.LayoutParams layoutParams = surfaceView.getLayoutParams();
            layoutParams.width = surfaceView.getWidth();
            layoutParams.height = surfaceHeight;
            surfaceView.setLayoutParams(layoutParams);
            // 设置取景框缩放比例
            Camera.CameraInfo cameraInfo = new Camera.CameraInfo();

            Camera.getCameraInfo(cameraId, cameraInfo);

            Matrix matrix = new Matrix();
            CameraUtil.buildFocusMatrix(matrix, cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT, displayOrientation, layoutParams.width, layoutParams.height);
            matrix.invert(focusMatrix);
        }
    };

    public View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // ACTION_MASK strips the pointer index, so a second finger's down event matches
            // ACTION_POINTER_DOWN.
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_POINTER_DOWN:
                    lastFingerSpacing = getFingerSpacing(event);
                    break;
                case MotionEvent.ACTION_MOVE:
                    int pointerCount = event.getPointerCount();
                    if (pointerCount > 1) {
                        float currentSpacing = getFingerSpacing(event);
                        // 判断前后两次两点的距离变化来调整焦距
                        if (currentSpacing > lastFingerSpacing) {
                            presenter.onCameraOpened(true, camera);
                        } else if (currentSpacing < lastFingerSpacing) {
                            presenter.onCameraOpened(false, camera);
                        }
                        lastFingerSpacing = currentSpacing;
                    }
                    break;
            }
            // Every event also reaches the gesture detector, and returning true keeps this view
            // receiving the rest of the gesture.
            gestureDetector.onTouchEvent(event);
            return true;
        }
    };

    private CameraPresenter.FocusListener focusListener = new CameraPresenter.FocusListener() {
        @Override
        public void onFocusPoint(float x, float y) {
            // The focus image is centred on the reported point: with a 120-pixel-wide image and x
            // = 500, its left edge goes to 440. It shrinks from 1.5x to 1x about its own centre
            // over 300 ms, while the fixed translation holds it in place for 350 ms, and it is
            // visible only while the set runs.
            ScaleAnimation scaleAnimation = new ScaleAnimation(1.5f, 1f, 1.5f, 1f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
            scaleAnimation.setInterpolator(new DecelerateInterpolator());
            scaleAnimation.setDuration(300);
            float left = x - cameraFocus.getWidth() / 2f;
            float top = y - cameraFocus.getHeight() / 2f;
            TranslateAnimation translateAnimation = new TranslateAnimation(left, left, top, top);
            translateAnimation.setDuration(350);
            AnimationSet animationSet = new AnimationSet(false);
            animationSet.addAnimation(scaleAnimation);
            animationSet.addAnimation(translateAnimation);
            animationSet.setAnimationListener(new SimpleAnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    cameraFocus.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    cameraFocus.setVisibility(View.INVISIBLE);
                }
            });
            // Clearing first stops any earlier focus animation, so a quick second tap restarts at
            // the new point.
            cameraFocus.clearAnimation();
            cameraFocus.startAnimation(animationSet);
        }
    };

    /**
     * Filled asynchronously by the reverse geocode and null until it answers; sent as the address
     * extra to the watermark screen.
     */
    public String photoAddress;

    private GeoCoder mSearch;

    /**
     * The current location from AppSettings is converted with CoordinateTransform.toGpsCoordinate
     * and sent for reverse geocoding. Only the reverse result is handled, and the geocoder is
     * destroyed in onDestroyView.
     */
    private void lookupAddress() {
        photoAddress = null;
        mSearch = GeoCoder.newInstance();
        mSearch.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {
            @Override
            public void onGetGeoCodeResult(GeoCodeResult result) {
            }

            @Override
            public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
                // Runs whenever the search answers; each answer replaces any earlier address.
                photoAddress = result.getAddress();
                BikeLogger.logVerbose("location", "onGetReverseGeoCodeResult, photoAddress = " + photoAddress);
            }
        });

        LatLng ll_bd09 = CoordinateTransform.toGpsCoordinate(AppSettings.getInstance().getCurLocation());
        mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(ll_bd09));
    }
}
