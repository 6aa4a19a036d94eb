/*
 * Shows a compass needle driven by the device orientation sensor. startCompass registers the view
 * as the sensor listener and makes it visible. Each event stores the azimuth and requests a
 * redraw. stopCompass unregisters the view, resets the azimuth to NaN and hides it. draw paints
 * nothing until listening is true and a first azimuth has arrived.
 */
package im.xingzhe.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.view.Display;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;

public class CompassView extends View implements SensorEventListener {

    private Paint star_h_paint;
    private Paint star_b_paint;
    private Paint coord_paint;
    private boolean listening;
    /**
     * NaN means no reading yet; draw checks for it, so no needle appears between starting the
     * compass and the first sensor event.
     */
    private float azimuth = Float.NaN;
    private Path northPath;
    private Path southPath;

    /**
     * The default display, read once in initPaints, supplies the screen rotation that is added to
     * the needle angle.
     */
    private Display display;

    public CompassView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public CompassView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initPaints();
    }

    public CompassView(Context context) {
        this(context, null);
    }

    public CompassView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void initPaints() {
        display = ((WindowManager)getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

        northPath = new Path();
        southPath = new Path();

        star_h_paint = new Paint();
        star_h_paint.setColor(0xFFA00000);
        star_h_paint.setAntiAlias(true);
        star_h_paint.setStyle(Paint.Style.FILL);
        star_h_paint.setAlpha(220);

        star_b_paint = new Paint();
        star_b_paint.setColor(0xFF000000);
        star_b_paint.setAntiAlias(true);
        star_b_paint.setStyle(Paint.Style.FILL);
        star_b_paint.setAlpha(220);

        coord_paint = new Paint();
        coord_paint.setColor(0xffffffff);
        coord_paint.setAntiAlias(true);
        coord_paint.setStyle(Paint.Style.FILL_AND_STROKE);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    /**
     * Sizes come from the padded area: at 300 x 200 px with no padding, size is 100 (the outer
     * circle radius) and star_size is 33 (the half-base of each triangle). The canvas is rotated
     * by minus the sum of screen rotation and azimuth, so an azimuth of 30 at ROTATION_90 turns
     * the needle 120 degrees counter-clockwise. save and restore keep that rotation from affecting
     * later drawing.
     */
    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        if (!isListening() || Float.isNaN(azimuth)) {
            return;
        }
        int w = (getWidth() - getPaddingLeft() - getPaddingRight());
        int h = (getHeight() - getPaddingTop() - getPaddingBottom());
        int size = Math.min(w, h) / 2;
        int star_size = size / 3;

        float center_x = w / 2;
        float center_y = h / 2;

        canvas.save();

        canvas.drawCircle(center_x, center_y, size, coord_paint);

        canvas.rotate(-(getDisplayRotation() + azimuth), center_x, center_y);

        coord_paint.setAlpha(220);


        // North
        northPath.reset();
        // The north triangle has its base across the center and its tip 10 px below the top edge.
        northPath.moveTo(center_x - star_size, center_y);
        northPath.lineTo(center_x + star_size, center_y);
        northPath.lineTo(center_x, 10);
        northPath.lineTo(center_x - star_size, center_y);
        northPath.close();
        canvas.drawPath(northPath, star_h_paint);

        // South
        southPath.reset();
        // The south triangle mirrors the north one, with its tip 10 px above the bottom edge.
        southPath.moveTo(center_x - star_size, center_y);
        southPath.lineTo(center_x + star_size, center_y);
        southPath.lineTo(center_x, h - 10);
        southPath.lineTo(center_x - star_size, center_y);
        southPath.close();
        canvas.drawPath(southPath, star_b_paint);

        coord_paint.setAlpha(220);
        canvas.drawCircle(center_x, center_y, star_size / 2, coord_paint);

        canvas.restore();
    }

    /* (non-Javadoc)
     * @see android.hardware.SensorEventListener#onSensorChanged(android.hardware.SensorEvent)
     */
    @Override
    public void onSensorChanged(SensorEvent event) {
        // For TYPE_ORIENTATION events, values[0] is the azimuth in degrees; events from other
        // sensor types are ignored.
        if (event.sensor.getType() == Sensor.TYPE_ORIENTATION) {
            if (event.values != null) {
                azimuth = event.values[0];
                invalidate();
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    /**
     * 启动指南针，打开传感器监测。
     *
     * @return 如果打开成功返回{@code true}，否则返回{@code false}。
     */
    public boolean startCompass() {
        // When already listening it returns true without registering a second time. Otherwise
        // listening takes the result of registerListener, so it stays false on a device with no
        // orientation sensor, yet the view is made visible either way.
        if (listening) {
            return true;
        }
        SensorManager sensorManager;
        sensorManager = (SensorManager) getContext().getSystemService(Context.SENSOR_SERVICE);
        Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
        if (sensor != null) {
            listening = sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_UI);
        }
        setVisibility(View.VISIBLE);
        return listening;
    }

    public void stopCompass() {
        listening = false;
        SensorManager sensorManager;
        sensorManager = (SensorManager) getContext().getSystemService(Context.SENSOR_SERVICE);
        // Unregisters this listener from every sensor. The NaN azimuth then keeps draw empty until
        // the compass is started again and a new event arrives.
        sensorManager.unregisterListener(this);
        azimuth = Float.NaN;

        setVisibility(View.GONE);
        invalidate();
    }

    public boolean isListening() {
        return listening;
    }

    public float getAzimuth() {
        return azimuth;
    }

    /**
     * Maps the display's Surface rotation constant to degrees; any other value counts as 0.
     */
    private int getDisplayRotation() {
        switch (display.getOrientation()){
            case Surface.ROTATION_0:
                return 0;
            case Surface.ROTATION_90:
                return 90;
            case Surface.ROTATION_180:
                return 180;
            case Surface.ROTATION_270:
                return 270;
        }
        return 0;
    }
}
