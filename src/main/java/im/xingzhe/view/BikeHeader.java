/*
 * Pull-to-refresh header for PtrFrameLayout that builds up a bike picture from five bitmaps as the
 * user pulls down. onUIPositionChange stores the pull ratio, capped at 1, and invalidates. onDraw
 * then rescales that ratio from the 0.6–1.0 window to 0–1 and picks one of five fade-in stages.
 * Each stage draws the earlier bitmaps fully opaque and fades in the next one. A full pull draws
 * the complete still picture. Between onUIRefreshBegin and onUIRefreshComplete, onDraw draws the
 * refreshing stage with the fourth and fifth bitmaps rotated, and it invalidates itself after
 * every draw to keep them turning. onMeasure fixes the height and centers the picture
 * horizontally.
 */
package im.xingzhe.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import im.xingzhe.R;

import in.srain.cube.views.ptr.PtrFrameLayout;

public class BikeHeader extends View implements in.srain.cube.views.ptr.PtrUIHandler {

    /**
     * Shared by every draw. Alpha carries over from the previous draw, so each stage sets it
     * before its first bitmap.
     */
    private final Paint paint = new Paint();
    /**
     * Pull ratio from onUIPositionChange, never above 1.
     */
    private float pullPercent = 0;
    /**
     * Set by onUIRefreshBegin and cleared by onUIRefreshComplete; it selects the refreshing stage
     * and the self-invalidation in onDraw.
     */
    private boolean refreshing = false;

    // 自行车图片帧
    private Bitmap[] frames = null;
    // 自行车原始长宽
    private int bikeWidth = 0;
    private int bikeHeight = 0;
    // 图片偏移
    private int offsetX = 0;
    private int offsetY = 0;

    /**
     * 6 dp in pixels, applied as the view's top padding in initFrames.
     */
    private int paddingTop = 0;
    private float baseOffset = 0.0f;
    /**
     * Extra downward shift of the fourth bitmap relative to the first three.
     */
    private float secondRowOffsetY = 0.0f;
    /**
     * Rightward and downward shift of the fifth bitmap; both are 10 dp down, so it lines up
     * vertically with the fourth.
     */
    private float thirdOffsetX = 0.0f;
    private float thirdOffsetY = 0.0f;


    // 范围取值
    private float minPercent = 0.6f;
    /**
     * A pull at or below minPercent maps to 0, which matches no stage in onDraw, so nothing is
     * drawn until the pull passes 60 %.
     */
    private float maxPercent = 1.0f;

    /**
     * Degrees applied to the rotating bitmaps. It moves by −10 on each refreshing draw and stays
     * in the range (−360, 0] because of the modulo.
     */
    private float rotation = 0.0f;

    public BikeHeader(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BikeHeader(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initFrames(context);
    }

    public BikeHeader(Context context) {
        this(context, null);
    }

    private void initFrames(Context context) {
        // PtrLocalDisplay is initialised before any dp2px call, and every size below is in pixels.
        in.srain.cube.views.ptr.util.PtrLocalDisplay.init(getContext());
        paddingTop = in.srain.cube.views.ptr.util.PtrLocalDisplay.dp2px(6.0f);
        setPadding(0, paddingTop, 0, 0);

        bikeWidth = in.srain.cube.views.ptr.util.PtrLocalDisplay.dp2px(44.0f);
        bikeHeight = in.srain.cube.views.ptr.util.PtrLocalDisplay.dp2px(32.0f);

        baseOffset = 0.0f;
        secondRowOffsetY = in.srain.cube.views.ptr.util.PtrLocalDisplay.dp2px(10.0f);
        thirdOffsetX = in.srain.cube.views.ptr.util.PtrLocalDisplay.dp2px(30.0f);
        thirdOffsetY = in.srain.cube.views.ptr.util.PtrLocalDisplay.dp2px(10.0f);

        rotation = 0f;

        // Five slots, indexed 0–4 by drawFrame. The last two slots decode the same drawable.
        frames = new Bitmap[5];
        frames[0] = BitmapFactory.decodeResource(context.getResources(), R.drawable.refresh_bike_1);
        frames[1] = BitmapFactory.decodeResource(context.getResources(), R.drawable.refresh_bike_2);
        frames[2] = BitmapFactory.decodeResource(context.getResources(), R.drawable.refresh_bike_3);
        frames[3] = BitmapFactory.decodeResource(context.getResources(), R.drawable.refresh_bike_4);
        frames[4] = BitmapFactory.decodeResource(context.getResources(), R.drawable.refresh_bike_4);
    }

    /**
     * Stages 1–5 are the fade-in steps, 6 is the complete still picture and 7 is the refreshing
     * picture.
     */
    private static final int STATE_FRAME_1 = 1;
    private static final int STATE_FRAME_2 = 2;
    private static final int STATE_FRAME_3 = 3;
    private static final int STATE_FRAME_4 = 4;
    private static final int STATE_FRAME_5 = 5;
    private static final int STATE_FRAME_6 = 6;
    private static final int STATE_FRAME_7 = 7;

    private void setPullPercent(float scaleFactor) {
        this.pullPercent = scaleFactor;
    }

    /**
     * Padding plus 6 dp. With the 6 dp padding from initFrames this is 12 dp, for example 24 px at
     * density 2.
     */
    private int getTopMargin() {
        return getPaddingTop() + in.srain.cube.views.ptr.util.PtrLocalDisplay.dp2px(6.0f);
    }

    private int getBottomMargin() {
        return getPaddingBottom() + in.srain.cube.views.ptr.util.PtrLocalDisplay.dp2px(6.0f);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // At density 2 this is 24 + 64 + 12 = 100 px, since the bottom padding is 0 plus 6 dp.
        // EXACTLY forces this height whatever the parent asks for.
        int measuredHeight = getTopMargin() + bikeHeight + getBottomMargin();

        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(measuredHeight, MeasureSpec.EXACTLY));
        // Computed after super.onMeasure so the measured width is already set. It centers
        // bikeWidth, not the bitmaps' own width.
        offsetX = (getMeasuredWidth() - bikeWidth) / 2;
        offsetY = getTopMargin();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // save
        canvas.save();
        if (refreshing) {
            // refreshing
            this.rotation = (this.rotation -10.0f) % 360f;
            drawFrame(canvas, STATE_FRAME_7,1.0f);
        } else {
            // Because onUIPositionChange caps the ratio, this branch is reached only when the
            // ratio is exactly 1.
            if (pullPercent >= 1.0f) {
                drawFrame(canvas, STATE_FRAME_6, 1.0f);
            } else {
                // Example: a pull of 0.75 gives (0.75 − 0.6) / 0.4 = 0.375. That is stage 2, so
                // the second bitmap gets alpha (0.375 − 0.2) / 0.2 × 255 ≈ 223.
                float percent = clampRatio(pullPercent, minPercent, maxPercent);
                if (percent > 0.0f && percent <= 0.2) {
                    // frame1
                    drawFrame(canvas, STATE_FRAME_1, percent);

                } else if (percent > 0.2 && percent <= 0.4) {
                    // frame2
                    drawFrame(canvas, STATE_FRAME_2, percent);

                } else if (percent > 0.4 && percent <= 0.6) {
                    // frame3
                    drawFrame(canvas, STATE_FRAME_3, percent);

                } else if (percent > 0.6 && percent <= 0.8) {
                    // frame4
                    drawFrame(canvas, STATE_FRAME_4, percent);

                } else if (percent > 0.8 && percent <= 1.0) {
                    // frame5
                    drawFrame(canvas, STATE_FRAME_5, percent);

                }
            }
        }
        // restore
        canvas.restore();

        // Invalidating from inside onDraw schedules the next draw, which advances rotation again.
        // The loop ends on the first draw after refreshing turns false.
        if (refreshing){
            invalidate();
        }
    }

    /**
     * A new matrix per call, so no transform leaks between draws. Each stage's alpha formula maps
     * its own 0.2-wide band of percent onto 0–255.
     */
    private void drawFrame(Canvas canvas, int state, float percent) {
        Matrix baseMatrix = new Matrix();

        switch (state) {

            case STATE_FRAME_1: {

                // 位移至中心位置
                baseMatrix.postTranslate(offsetX, offsetY);

                // Example: percent 0.1 gives 0.5 × 255 = 127.
                paint.setAlpha((int) ((percent / 0.2) * 255));
                canvas.drawBitmap(frames[0], baseMatrix, paint);
                break;
            }

            case STATE_FRAME_2: {

                // 位移至中心位置
                baseMatrix.postTranslate(offsetX, offsetY);

                paint.setAlpha(255);
                canvas.drawBitmap(frames[0], baseMatrix, paint);

                paint.setAlpha((int) ((percent - 0.2) / 0.2 * 255));
                canvas.drawBitmap(frames[1], baseMatrix, paint);

                break;
            }

            case STATE_FRAME_3: {

                // 位移至中心位置
                baseMatrix.postTranslate(offsetX, offsetY);

                paint.setAlpha(255);
                canvas.drawBitmap(frames[0], baseMatrix, paint);
                canvas.drawBitmap(frames[1], baseMatrix, paint);

                paint.setAlpha((int) ((percent - 0.4) / 0.2 * 255));
                canvas.drawBitmap(frames[2], baseMatrix, paint);

                break;
            }

            case STATE_FRAME_4: {

                // 位移至中心位置
                baseMatrix.postTranslate(offsetX, offsetY);

                paint.setAlpha(255);
                canvas.drawBitmap(frames[0], baseMatrix, paint);

                canvas.drawBitmap(frames[1], baseMatrix, paint);
                canvas.drawBitmap(frames[2], baseMatrix, paint);

                // Reset so the second-row position starts from identity instead of adding to the
                // first translate.
                baseMatrix.reset();
                baseMatrix.postTranslate(offsetX, offsetY + secondRowOffsetY);
                paint.setAlpha((int) ((percent - 0.6) / 0.2 * 255));
                canvas.drawBitmap(frames[3], baseMatrix, paint);

                break;
            }

            case STATE_FRAME_5: {

                // 位移至中心位置
                baseMatrix.postTranslate(offsetX, offsetY);

                paint.setAlpha(255);
                canvas.drawBitmap(frames[0], baseMatrix, paint);
                canvas.drawBitmap(frames[1], baseMatrix, paint);
                canvas.drawBitmap(frames[2], baseMatrix, paint);

                baseMatrix.reset();
                baseMatrix.postTranslate(offsetX, offsetY + secondRowOffsetY);
                canvas.drawBitmap(frames[3], baseMatrix, paint);

                baseMatrix.reset();
                baseMatrix.postTranslate(offsetX + thirdOffsetX, offsetY + thirdOffsetY);
                paint.setAlpha((int) ((percent - 0.8) / 0.2 * 255));
                canvas.drawBitmap(frames[4], baseMatrix, paint);

                break;
            }

            case STATE_FRAME_6: {

                // 位移至中心位置
                baseMatrix.postTranslate(offsetX, offsetY);

                paint.setAlpha(255);
                canvas.drawBitmap(frames[0], baseMatrix, paint);
                canvas.drawBitmap(frames[1], baseMatrix, paint);
                canvas.drawBitmap(frames[2], baseMatrix, paint);

                baseMatrix.reset();
                baseMatrix.postTranslate(offsetX, offsetY + secondRowOffsetY);
                canvas.drawBitmap(frames[3], baseMatrix, paint);

                baseMatrix.reset();
                baseMatrix.postTranslate(offsetX + thirdOffsetX, offsetY + thirdOffsetY);
                canvas.drawBitmap(frames[4], baseMatrix, paint);

                break;
            }

            case STATE_FRAME_7: {
                // 位移至中心位置
                baseMatrix.postTranslate(offsetX, offsetY);

                paint.setAlpha(255);
                canvas.drawBitmap(frames[0], baseMatrix, paint);
                canvas.drawBitmap(frames[1], baseMatrix, paint);
                canvas.drawBitmap(frames[2], baseMatrix, paint);

                // Rotates about the bitmap's own center using its real pixel size: move the center
                // to the origin, rotate, move back, then shift into the second-row position.
                float w = frames[3].getWidth();
                float h = frames[3].getHeight();
                baseMatrix.reset();
                baseMatrix.postTranslate(-w / 2f, -h / 2f);
                baseMatrix.postRotate(rotation);
                baseMatrix.postTranslate(w/2f, h/2f);
                baseMatrix.postTranslate(offsetX, offsetY + secondRowOffsetY);
                canvas.drawBitmap(frames[3], baseMatrix, paint);

                // Added onto the same matrix, so the fifth bitmap keeps the rotation and
                // second-row offset and is only moved right by thirdOffsetX.
                baseMatrix.postTranslate(thirdOffsetX, 0f);
                canvas.drawBitmap(frames[4], baseMatrix, paint);

                break;
            }

        }
    }

    /**
     * Only flips the flag; onDraw reads it on the next draw.
     */
    private void startSpin() {
        this.refreshing = true;
    }

    private void stopSpin() {
        this.refreshing = false;
    }

    /**
     * Reset and prepare need no work here, because every draw is driven by pullPercent and
     * refreshing alone.
     */
    @Override
    public void onUIReset(PtrFrameLayout frame) {

    }

    @Override
    public void onUIRefreshPrepare(PtrFrameLayout frame) {

    }

    @Override
    public void onUIRefreshBegin(PtrFrameLayout frame) {
        startSpin();
    }

    @Override
    public void onUIRefreshComplete(PtrFrameLayout frame) {
        stopSpin();
    }

    @Override
    public void onUIPositionChange(PtrFrameLayout frame, boolean isUnderTouch, byte status, in.srain.cube.views.ptr.indicator.PtrIndicator indicator) {
        // The indicator's percent can go past 1 when the header is pulled beyond its refresh
        // point; the cap keeps it at 1.
        setPullPercent(Math.min(1.0f, indicator.getCurrentPercent()));
        invalidate();
    }

    /**
     * Linear rescale of value from [min, max] to [0, 1], clamped at both ends. It returns 0 for an
     * empty or inverted range. Example: 0.8 with 0.6–1.0 gives 0.5.
     */
    private float clampRatio(float value, float min, float max) {
        if (min >= max) {
            return 0;
        }
        if (value < min) {
            return 0;
        } else if (value > max) {
            return 1;
        }
        return (value - min) / (max - min);
    }

}
