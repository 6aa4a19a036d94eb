/*
 * Shows a live camera preview in an OpenGLView, stamps each preview frame through
 * WatermarkRenderer using the latest DisplayPoint, and feeds the processed frames to a
 * VideoRecorder while recording. onResume creates the SurfaceTexture, opens the camera and starts
 * a handler loop that refreshes the FPS text every 500 ms; onPause undoes these steps. Each camera
 * frame goes to onPreviewFrame, which checks its size, processes it under a lock and hands it to
 * the GL view, and to the encoder while the recording flag is set. The record button switches
 * between startRecording and stopRecording, which also run an mm:ss timer.
 */
package im.xingzhe.record;

import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import im.xingzhe.R;
import im.xingzhe.activity.BaseDisplayActivity;
import im.xingzhe.calc.data.DisplayPoint;
import im.xingzhe.record.media.VideoRecorder;
import im.xingzhe.record.c.WatermarkRenderer;
import im.xingzhe.record.opengl.OpenGLView;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TimeZone;

/**
 * Video Record Activity
 */
public class VideoRecordActivity extends BaseDisplayActivity implements Camera.PreviewCallback {

    // Screen width
    private static int screenWidth = 1280;
    // Screen height
    private static int screenHeight = 720;
    
    /**
     * Fixed preview size requested from the camera. onPreviewFrame only accepts 640*480*3/2 =
     * 460800-byte buffers, and the GL view and encoder get these dimensions swapped when
     * previewRotation is 90 or -90.
     */
    private static final int PREVIEW_WIDTH = 640;
    private static final int PREVIEW_HEIGHT = 480;

    /**
     * Message code for the info refresh loop that handleMessage reposts to itself.
     */
    private static final int MESSAGE_REFRESH_INFO = 1;

    // Camera instance
    private Camera camera;
    private OpenGLView glView;

    private TextView infoText;
    private TextView timerText;

    private Button recordButton;
    private VideoRecorder videoEncoder;
    // Camera texture
    private SurfaceTexture previewTexture;
    private RelativeLayout rootLayout;
    private Timer timer;

    private DisplayPoint displayPoint;
    private WatermarkRenderer frameProcessor;

    /**
     * One of 0, 180, 90 or -90, set by adjustSurfaceOrientation. The code tests previewRotation %
     * 180 == 0, which holds for 0 and 180; -90 % 180 is -90, so both portrait values swap width
     * and height.
     */
    private int previewRotation = 0;
    /**
     * Seconds shown by the timer; only changed on the UI thread and reset to 0 by stopTimer.
     */
    private int elapsedSeconds = 0;

    private SimpleDateFormat timeFormat = new SimpleDateFormat("mm:ss");
    {
        // UTC keeps the formatter from adding a local offset, so elapsed milliseconds print as a
        // duration: 75 seconds becomes 75000 ms and shows 01:15.
        timeFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
    }
    /**
     * Toggled by the record button and read by onPreviewFrame to decide whether frames also go to
     * the encoder.
     */
    private boolean recording = false;

    /**
     * Static, so the frame section in onPreviewFrame is serialized across all instances of this
     * activity, not just one.
     */
    private static final byte[] frameLock = new byte[0];

    private final Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MESSAGE_REFRESH_INFO:
                    String info = getPerformanceInfo();
                    if (info != null && infoText != null) {
                        infoText.setText(info);
                    }
                    if (uiHandler != null) {
                        // Reposts itself every 500 ms. The loop starts in onResume and only ends
                        // when onPause removes the pending message.
                        uiHandler.sendEmptyMessageDelayed(MESSAGE_REFRESH_INFO, 500);
                    }
                    break;

                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set screen size
        readScreenMetrics();
        // Create views
        initViews();

        // Created once per activity instance, so both outlive pause and resume cycles while the
        // camera and texture are recreated.
        videoEncoder = new VideoRecorder();
        frameProcessor = new WatermarkRenderer(this);
    }

    /**
     * Initiate views
     */
    private void initViews() {
        rootLayout = new RelativeLayout(this);
        RelativeLayout.LayoutParams layoutParam = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        rootLayout.setLayoutParams(layoutParam);
        rootLayout
                .setBackgroundColor(getResources().getColor(R.color.material_blue_grey_950));
        setContentView(rootLayout);


        // Create surfaceview
        glView = new OpenGLView(this);
        // glView must be in the layout before adjustSurfaceOrientation runs, since
        // updatePreviewLayout resizes it through its layout params.
        rootLayout.addView(glView, layoutParam);
        // Adjust surfaceview orientation
        adjustSurfaceOrientation(getResources().getConfiguration().orientation);

        // Create information text view
        infoText = new TextView(this);
        infoText.setTextColor(Color.WHITE);
        RelativeLayout.LayoutParams infoTextParam = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        infoTextParam
                .addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 1);
        rootLayout.addView(infoText, infoTextParam);


        recordButton = new Button(this);
        recordButton.setText("\u5f00\u59cb\u5f55\u5236");
        RelativeLayout.LayoutParams recordButtonParam = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        recordButtonParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT,
                1);
        recordButtonParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM,
                1);
        rootLayout.addView(recordButton, recordButtonParam);


        // Create timer textview
        timerText = new TextView(this);
        timerText.setTextColor(Color.WHITE);
        timerText.setTextSize(46);
        timerText.setVisibility(View.GONE);
        RelativeLayout.LayoutParams timerTextParam = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        timerTextParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM,
                1);
        timerTextParam.addRule(RelativeLayout.CENTER_HORIZONTAL,
                1);

        // The 140-pixel bottom margin keeps the timer above the bottom-aligned button and info
        // text.
        timerTextParam.setMargins(0, 0, 0, 140);

        rootLayout.addView(timerText, timerTextParam);

        recordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!recording) {
                    startRecording();
                } else {
                    stopRecording();
                }

                // The flag flips after the call, so startRecording runs while it is still false
                // and frames reach the encoder only from the next preview frame on.
                recording = !recording;
            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();
        Log.v("zdf", "[VideoRecordActivity] onResume");
        // The texture must exist before openCamera binds it as the preview target.
        createSurfaceTexture();

        openCamera();
        if (glView != null) {
            glView.onResume();
        }
        if (glView != null) {
            // Portrait rotations hand the GL view a 480x640 frame, landscape ones 640x480.
            if (previewRotation % 180 == 0) {
                glView.setPreviewSize(PREVIEW_WIDTH, PREVIEW_HEIGHT);
            } else {
                glView.setPreviewSize(PREVIEW_HEIGHT, PREVIEW_WIDTH);
            }
        }
        Log.v("zdf", "[VideoRecordActivity] onResume, PreviewSize = " + PREVIEW_WIDTH + "x" + PREVIEW_HEIGHT);
        if (uiHandler != null) {
            uiHandler.sendEmptyMessage(MESSAGE_REFRESH_INFO);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.v("zdf", "[VideoRecordActivity] onPause");
        // Stop the info refresh loop so that each resume does not start another one
        if (uiHandler != null) {
            uiHandler.removeMessages(MESSAGE_REFRESH_INFO);
        }
        // The camera is closed before its texture is released so the preview stops drawing into
        // the texture first.
        closeCamera();
        releaseSurfaceTexture();
        if (glView != null) {
            glView.onPause();
        }
        if (glView != null) {
            glView.release();
        }
        
    }

    @Override
    protected void onDestroy() {
        // A recording still running at destroy is stopped so the encoder and timer are shut down.
        if (recording) {
            stopRecording();
            recording = false;
        }
        super.onDestroy();

        Log.v("zdf", "[VideoRecordActivity] onDestroy");
    }

    @Override
    protected void onDisplayPoint(DisplayPoint displayPoint) {
        // Keeps the latest point for the watermark. It stays null until the first point arrives,
        // and null is then passed to the renderer.
        this.displayPoint = displayPoint;
    }

    /**
     * Create OpenGL texture for camera, camera is attached with this texture.
     */
    private void createSurfaceTexture() {
        if (previewTexture == null) {
            // The texture only serves as the camera's preview target; frames reach the GL view
            // through onPreviewFrame instead.
            previewTexture = new SurfaceTexture(0);
        }
    }

    /**
     * Release the preview texture
     */
    private void releaseSurfaceTexture() {
        if (previewTexture != null) {
            previewTexture.release();
            previewTexture = null;
        }
    }

    /**
     * Get screen size
     */
    private void readScreenMetrics() {
        // The size is stored in static fields, so every instance uses the values read by the most
        // recently created one.
        DisplayMetrics outMetrics = getResources().getDisplayMetrics();
        screenWidth = outMetrics.widthPixels;
        screenHeight = outMetrics.heightPixels;
    }

    /**
     * Update preview layout
     */
    private void updatePreviewLayout(int width, int height) {
        if (glView == null) {
            return;
        }
        RelativeLayout.LayoutParams layoutParam = (RelativeLayout.LayoutParams) glView
                .getLayoutParams();

        // Fits the frame inside the screen while keeping its aspect ratio. For 640x480 on a
        // 1920x1080 screen, scaleX = 0.333 and scaleY = 0.444, so the else branch gives 640 /
        // 0.444 = 1440 wide by 1080 high.
        float targetScaleX = (float) width / screenWidth;
        float targetScaleY = (float) height / screenHeight;
        if (targetScaleX > targetScaleY) {
            layoutParam.width = screenWidth;
            layoutParam.height = (int) ((float) height / targetScaleX);
        } else {
            layoutParam.width = (int) ((float) width / targetScaleY);
            layoutParam.height = screenHeight;
        }

        glView.setLayoutParams(layoutParam);
    }

    private void applyRotation(int rotation) {
        if (rotation == 0 || rotation == 180) {

            updatePreviewLayout(640, 480);
        } else {

            updatePreviewLayout(480, 640);
        }
    }

    /**
     * Adjust surfaceview orientation
     * 
     */
    private void adjustSurfaceOrientation(int currentOrientation) {
        int rotation = getWindowManager().getDefaultDisplay().getRotation();

        Log.v("zdf", "[VideoRecordActivity] adjustSurfaceOrientation, orientation = " 
                + currentOrientation + ", rotation = " + rotation);

        // Landscape maps display rotation 0 or 90 to a preview rotation of 0 and anything else to
        // 180. Portrait maps 0 or 270 to 90 and anything else to -90.
        if (currentOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_90) {
                previewRotation = 0;
            } else {
                previewRotation = 180;
            }
        } else {
            if (rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_270) {
                previewRotation = 90;
            } else {
                previewRotation = -90;
            }
        }

        applyRotation(previewRotation);
    }

    /**
     * Get performance information
     * 
     * @return Return a information string
     */
    public String getPerformanceInfo() {
        if (glView == null) {
            return "getPerformanceInfo Failed!";
        }
        String info = "";
        info += "[Preview Size] " + PREVIEW_WIDTH + "x"
                + PREVIEW_HEIGHT + "\n";
        info += "[Preview FPS] " + glView.getFpsText();
        return info;
    }

    /**
     * Open camera
     */
    private void openCamera() {
        // Called from every onResume and paired with closeCamera in onPause, because the camera
        // stays held by this activity until released.
        camera = Camera.open();
        // Config parameters
        Camera.Parameters parameters = camera.getParameters();
        // This size must match the 460800-byte check in onPreviewFrame, or every frame is dropped.
        parameters.setPreviewSize(PREVIEW_WIDTH, PREVIEW_HEIGHT);
        parameters
                .setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
        camera.setParameters(parameters);

        try {
            // Bind a surfaceTexture as render target
            camera.setPreviewTexture(previewTexture);
        } catch (IOException e) {
            // A failure to bind the texture is only logged; the callback and preview are still
            // started.
            e.printStackTrace();
        }
        // Set preview callback
        camera.setPreviewCallback(this);
        // Start preview
        camera.startPreview();
    }

    /**
     * Close camera
     */
    private void closeCamera() {
        if (camera != null) {
            camera.stopPreview();
            camera.setPreviewCallback(null);
            try {
                camera.setPreviewTexture(null);
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Release camera
            camera.release();
            camera = null;
        }

    }
    
    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // Only full preview frames (12 bits per pixel) are handled
        if (data == null || data.length != PREVIEW_WIDTH * PREVIEW_HEIGHT * 3 / 2) {
            // A null buffer, or any length other than 640*480*3/2 = 460800 bytes, is dropped.
            return;
        }
        
        synchronized (frameLock) {
            if (glView != null) {
                // add watermark
                if (frameProcessor != null) {
                    // data is replaced by the renderer's output, so the GL view and the encoder
                    // receive the watermarked bytes rather than the raw frame.
                    data = frameProcessor.makeWatermarkedJpeg(data, PREVIEW_WIDTH ,
                            PREVIEW_HEIGHT, previewRotation, displayPoint, null);
                }
                
                // load data to gl canvas
                glView.setFrameData(data);
                glView.requestRender();
                
                if (recording) {
                    videoEncoder.feedFrame(data);
                }
            }
        }
    }

    private void startRecording() {
        recordButton.setText("\u7ed3\u675f\u5f55\u5236");
        timerText.setVisibility(View.VISIBLE);
        
        startTimer();
        
        // Landscape (rotation 0 or 180) records 640x480 and portrait records 480x640, matching the
        // GL view size set in onResume.
        int width = previewRotation % 180 == 0 ? PREVIEW_WIDTH : PREVIEW_HEIGHT;
        int height = previewRotation % 180 != 0 ? PREVIEW_WIDTH : PREVIEW_HEIGHT;
        videoEncoder.startRecording(width, height);
    }

    private void stopRecording() {
        recordButton.setText("\u5f00\u59cb\u5f55\u5236");
        timerText.setVisibility(View.GONE);
        // stopTimer also resets elapsedSeconds, so the next recording counts from 00:00.
        stopTimer();
        videoEncoder.stopRecording();
    }

    private void startTimer() {
        // The null check keeps a second timer from starting if startTimer is called while one
        // runs.
        if (timer == null) {
            timer = new Timer();
            // Ticks every 1000 ms starting at once, so the first display is 00:00. Each tick posts
            // to the UI thread, which formats the current count and then increments it.
            timer.schedule(new TimerTask() {

                @Override
                public void run() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            timerText.setText(timeFormat.format(elapsedSeconds * 1000));
                            elapsedSeconds++;
                        }
                    });
                }
            }, 0, 1000);
        }
    }

    private void stopTimer() {
        if (timer != null) {
            // cancel stops further ticks and purge drops the cancelled task from the timer queue.
            timer.cancel();
            timer.purge();
            timer = null;
        }
        elapsedSeconds = 0;
    }
}
