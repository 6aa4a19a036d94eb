/*
 * Draws a horizontal range selector with two circular thumbs, a start value and an end value on
 * the scale 0..max, and lets the user drag either one. Values come from XML attributes or from
 * setStart and setEnd. onLayout fixes the vertical centre, onTouchEvent turns a touch x into
 * progress through xToProgress, and onDraw maps start and end back to pixels over the same track
 * span. The activeThumb field, shared by touch handling and drawing, records which thumb a gesture
 * holds. The listener hears every start or end change made by touch, but not changes made through
 * the setters.
 */
package im.xingzhe.lib.widget;

import im.xingzhe.R;

import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import im.xingzhe.lib.widget.util.DensityUtil;

public class BothSeekBar extends View {

    private int max;
    /**
     * Padding, thumbRadius and lineHeight start as dp values and are converted to pixels once in
     * init.
     */
    private int padding = 2;
    private int centerY;

    private int start;
    private int end;

    private int lineHeight = 3;
    private int thumbColor = 0xFF0091EA;
    private int progressColor = 0xFF00B0FF;
    private int lineColor = 0x33424242;
    private int factorColor = 0x1A000000;
    private int thumbRadius = 5;

    /**
     * Which thumb the current gesture drags: below zero the start thumb, above zero the end thumb,
     * zero when no gesture is under way.
     */
    private int activeThumb;
    private Paint linePaint;
    private Paint thumbPaint;

    /**
     * Size of the shaded halo around the active thumb, as a fraction of three thumb radii.
     * setFactor keeps it in 0..1, and it animates up to 1 when a gesture picks a thumb.
     */
    private float factor;

    private OnProgressChangedListener listener;

    public BothSeekBar(Context context) {
        super(context);
        init(context, null, 0, 0);
    }

    public BothSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BothSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle, 0);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public BothSeekBar(Context context, AttributeSet attrs, int defStyle, int bothId) {
        super(context, attrs, defStyle, bothId);
        init(context, attrs, defStyle, bothId);
    }

    private void init(Context context, AttributeSet attrs, int defStyle, int bothId) {
        padding = DensityUtil.dp2px(context, padding);
        thumbRadius = DensityUtil.dp2px(context, thumbRadius);
        lineHeight = DensityUtil.dp2px(context, lineHeight);

        factor = 0.2f;

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.BothSeekBar, defStyle, bothId);
        max = typedArray.getInt(R.styleable.BothSeekBar_bsb_max, 100);
        start = typedArray.getInt(R.styleable.BothSeekBar_bsb_start, 0);
        // End defaults to half of the max read just above, for example 50 when max is 100.
        end = typedArray.getInt(R.styleable.BothSeekBar_bsb_end, max / 2);
        lineHeight = typedArray.getDimensionPixelSize(R.styleable.BothSeekBar_bsb_line_height, lineHeight);
        typedArray.recycle();
        linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        linePaint.setStyle(Paint.Style.STROKE);
        thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        thumbPaint.setColor(thumbColor);
        thumbPaint.setStyle(Paint.Style.FILL);
    }

    /**
     * ObjectAnimator also calls this setter for the "factor" property; values outside 0..1 are
     * clamped before the redraw.
     */
    public void setFactor(float value) {
        factor = value;
        if (factor < 0) {
            factor = 0;
        }
        factor = factor > 1 ? 1 : factor;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int height;
        if (heightMode == MeasureSpec.AT_MOST) {
            // Only for an AT_MOST height: leaves room for the halo diameter (six thumb radii) or
            // the line, whichever is taller, plus padding and 10 px. At density 1 that is 4 + 30 +
            // 10 = 44 px.
            height = padding * 2 + Math.max(thumbRadius * 2 * 3, lineHeight) + 10;
            setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), height);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (changed) {
            // Recomputed only when the bounds change; onDraw draws everything on this line.
            centerY = (bottom - top) / 2;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                float x = event.getX();
                int progress;
                // Once a gesture holds a thumb it keeps moving that thumb. A value that would
                // cross the other thumb is replaced by one step past it: the end becomes start + 1
                // when progress is below start, and the start becomes end - 1 when progress is
                // above end.
                if (activeThumb > 0) {
                    progress = xToProgress(x);
                    end = progress < start ? start + 1 : progress;
                    if (listener != null) {
                        listener.onEndChanged(end);
                    }
                } else if (activeThumb < 0) {
                    progress = xToProgress(x);
                    start = progress > end ? end - 1 : progress;
                    if (listener != null) {
                        listener.onStartChanged(start);
                    }
                } else {
                    // First event of a gesture picks the thumb nearer the touch. With start 20 and
                    // end 60, progress 30 gives diff 10 - 30 = -20, so the start thumb; a tie such
                    // as progress 40 gives diff 0 and picks the end thumb.
                    progress = xToProgress(x);
                    int diff = Math.abs(progress - start) - Math.abs(progress - end);
                    activeThumb = diff < 0 ? -1 : 1;
                    if (diff < 0) {
                        start = progress;
                        start = start > end ? end - 1 : start;
                        if (listener != null) {
                            listener.onStartChanged(start);
                        }
                    } else {
                        end = progress;
                        end = end < start ? start + 1 : end;
                        if (listener != null) {
                            listener.onEndChanged(end);
                        }
                    }

                    // Grows the chosen thumb's halo to full size over 400 ms by calling setFactor.
                    ObjectAnimator animator = ObjectAnimator.ofFloat(this, "factor", factor, 1);
                    animator.setDuration(400);
                    animator.setInterpolator(new AccelerateDecelerateInterpolator());
                    animator.start();
                }

                invalidate();
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // Releasing clears the active thumb, so onDraw draws neither the enlarged thumb
                // nor the halo until the next gesture.
                activeThumb = 0;
                factor = 0.2f;
                invalidate();
                break;
        }
        // Always consumes the event so that the MOVE and UP events of the gesture keep arriving.
        return true;
    }

    /**
     * The track runs from padding plus three thumb radii to the same distance from the right edge.
     * Touches outside it clamp to 0 or max, and touches inside are rounded to the nearest value.
     * At density 1 with width 217 the track is 17..200, so x = 117 gives 100 * 100 / 183 + 0.5 =
     * 55.1, returned as 55.
     */
    private int xToProgress(float x) {
        int seekBarStart = padding + thumbRadius * 3;
        if (x < seekBarStart) {
            return 0;
        }
        int seekBarEnd = getWidth() - padding - thumbRadius * 3;
        if (x > seekBarEnd) {
            return max;
        }
        return (int) (max * (x - seekBarStart) / (seekBarEnd - seekBarStart) + 0.5f);
    }

    /**
     * Clamped at 0 and then below end; the listener is not called. postInvalidate lets this be
     * called off the UI thread.
     */
    public void setStart(int i) {
        start = i < 0 ? 0 : i;
        start = start > end ? end - 1 : start;
        postInvalidate();
    }

    /**
     * Clamped at max and then above start, with the same redraw and no listener call.
     */
    public void setEnd(int i) {
        end = i > max ? max : i;
        end = end < start ? start + 1 : end;
        postInvalidate();
    }

    public int getStart() {
        return start;
    }

    public int getEnd() {
        return end;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        int seekBarStart = padding + thumbRadius * 3;
        int seekBarEnd = width - padding - thumbRadius * 3;
        // draw seek bar.
        linePaint.setStrokeWidth(lineHeight / 2);
        linePaint.setColor(lineColor);
        canvas.drawLine(seekBarStart, centerY, seekBarEnd, centerY, linePaint);
        // Maps values to pixels over the same span xToProgress uses, because width minus twice
        // seekBarStart equals seekBarEnd minus seekBarStart; integer division truncates.
        int start = this.start * (width - seekBarStart * 2) / max + seekBarStart;
        int end = this.end * (width - seekBarStart * 2) / max + seekBarStart;
        start = start < seekBarStart ? seekBarStart : start;
        end = end > seekBarEnd ? seekBarEnd : end;
        // The thicker progress segment is drawn only when the start pixel lies left of the end
        // pixel.
        if (start < end) {
            linePaint.setStrokeWidth(lineHeight);
            linePaint.setColor(progressColor);
            canvas.drawLine(start, centerY, end, centerY, linePaint);
        }
        // draw seek bar thumb.
        thumbPaint.setColor(thumbColor);
        // The thumb held by the gesture is drawn at 1.6 times the normal radius.
        canvas.drawCircle(start, centerY, activeThumb < 0 ? thumbRadius * 1.6f : thumbRadius, thumbPaint);
        canvas.drawCircle(end, centerY, activeThumb > 0 ? thumbRadius * 1.6f : thumbRadius, thumbPaint);
        if (factor > 0) {
            thumbPaint.setColor(factorColor);
            // The halo radius scales with factor up to three thumb radii, the size onMeasure
            // reserves room for.
            float radius = thumbRadius * 3 * factor;
            if (activeThumb < 0) {
                canvas.drawCircle(start, centerY, radius, thumbPaint);
            } else if (activeThumb > 0) {
                canvas.drawCircle(end, centerY, radius, thumbPaint);
            }
        }
        super.onDraw(canvas);
    }

    public OnProgressChangedListener getListener() {
        return listener;
    }

    public void setOnProgressChangedListener(OnProgressChangedListener listener) {
        this.listener = listener;
    }

    public interface OnProgressChangedListener {

        void onStartChanged(int start);

        void onEndChanged(int end);
    }
}
