/*
 * Draws a white check mark from two rounded bars and can animate it being drawn. onDraw rotates
 * the canvas 45° about its centre, then draws a horizontal bar of length leftStrokeLength and a
 * vertical bar of length rightStrokeLength that meet at a shared corner. playAnimation resets both
 * lengths to zero and grows them one after the other over one second, invalidating at each step.
 */
package im.xingzhe.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import im.xingzhe.R;

public class TickView extends View {

    /**
     * -1 marks the density as not yet read. dpToPx loads it on first use, which happens while the
     * final fields below are initialised.
     */
    private float density = -1;
    private final float cornerRadius = dpToPx(0.4f);
    private final float strokeWidth = dpToPx(3f);
    private final float shortLength = dpToPx(10f);
    private final float longLength = dpToPx(20f);
    private float leftStrokeLength;
    private float rightStrokeLength;

    private Paint paint;

    public TickView(Context context) {
        this(context, null);
    }

    public TickView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TickView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    private void initPaint() {
        paint = new Paint();
        paint.setColor(getResources().getColor(R.color.white));
        leftStrokeLength = shortLength;
        rightStrokeLength = longLength;

    }

    public float dpToPx(float dp) {
        if (density == -1) {
            density = getResources().getDisplayMetrics().density;
        }
        // Example: a density of 2 turns 3 dp into 6.5 px. The 0.5 offset is added, but the result
        // stays a float.
        return dp * density + 0.5f;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int canvasWidth = getWidth();
        int canvasHeight = getHeight();

        canvas.rotate(45, canvasWidth / 2, canvasHeight / 2);
        canvas.translate(0, 6);

        RectF leftRect = new RectF();
        // The bars are placed relative to points at about 71% of the height and 83% of the width,
        // taken in the rotated canvas.
        int centralY = (int) (canvasHeight / 1.4);
        int centralX = (int) (canvasWidth / 1.2);
        leftRect.left = (centralX - shortLength) / 2 + strokeWidth - 1;
        leftRect.right = leftRect.left + leftStrokeLength;

        leftRect.top = (centralY + longLength) / 2;
        leftRect.bottom = leftRect.top + strokeWidth;
        canvas.drawRoundRect(leftRect, cornerRadius, cornerRadius, paint);

        RectF rightRect = new RectF();
        rightRect.bottom = (centralY + longLength) / 2 + strokeWidth - 1;
        rightRect.left = (centralX + shortLength) / 2;
        rightRect.right = rightRect.left + strokeWidth;

        rightRect.top = rightRect.bottom - rightStrokeLength;
        canvas.drawRoundRect(rightRect, cornerRadius, cornerRadius, paint);
    }

    public void playAnimation() {
        playAnimation(null);
    }

    public void playAnimation(Animation.AnimationListener animationListener) {
        // Both bars start empty, so the first frame shows nothing.
        leftStrokeLength = 0;
        rightStrokeLength = 0;
        invalidate();
        Animation animation = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                super.applyTransformation(interpolatedTime, t);
                // For the first 10% of the time nothing grows. From 0.1 to 0.5 the short bar
                // grows; at 0.3 it is (0.3 - 0.1) / 0.4, half its length. From 0.5 to 1 the long
                // bar grows and reaches half at 0.75.
                if (0.1 < interpolatedTime && 0.5 >= interpolatedTime) {
                    leftStrokeLength = shortLength * ((interpolatedTime - 0.1f) / 0.4f);
                    rightStrokeLength = 0;
                } else if (0.5 < interpolatedTime && 1 >= interpolatedTime) {
                    leftStrokeLength = shortLength;
                    rightStrokeLength = longLength * ((interpolatedTime - 0.5f) / 0.5f);
                }
                invalidate();
            }
        };
        animation.setDuration(1000);
        animation.setAnimationListener(animationListener);
        startAnimation(animation);
    }

}
