/*
 * Flashes a view's background from a base color to a highlight color and back over 800 ms on a
 * decelerating curve, then puts back the background drawable captured at construction. Each
 * startFlash call builds a new animator: a single ARGB ObjectAnimator on API levels above 21, and
 * otherwise a four-channel ValueAnimator that sets the color on every frame. Ending or cancelling
 * restores the original background, and cancelFlash acts only on the most recent animator.
 */
package im.xingzhe.util.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.ColorInt;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

public class ViewBackgroundFlasher {

    private View view;
    /**
     * Captured once in the constructor, so any later change to the view's background is
     * overwritten when a flash ends.
     */
    private Drawable originalBackground;
    private Animator animator;

    private int highlightColor;
    private int baseColor;

    public ViewBackgroundFlasher(View view, @ColorInt int highlightColor, @ColorInt int baseColor) {
        this.view = view;
        this.originalBackground = view.getBackground();
        this.highlightColor = highlightColor;
        this.baseColor = baseColor;

    }

    public void startFlash() {
        if (Build.VERSION.SDK_INT > 21) {
            // Animates the view's backgroundColor property from base to highlight and back to
            // base.
            animator = ObjectAnimator.ofArgb(view, "backgroundColor", baseColor, highlightColor, baseColor);
        } else {

            // Splits the packed ARGB int into 0..255 channels by shifting and masking; 0x80FF0000
            // gives alpha 128, red 255, green 0 and blue 0.
            final int baseColorAlpha = (baseColor >> 24) & 0xff;
            final int baseColorRed = (baseColor >> 16) & 0xff;
            final int baseColorGreen = (baseColor >> 8) & 0xff;
            final int baseColorBlue = baseColor & 0xff;

            // These hold the highlight color's own channel values, which serve as the middle
            // keyframe for each channel.
            final int alphaDiff = ((highlightColor >> 24) & 0xff);
            final int redDiff = ((highlightColor >> 16) & 0xff);
            final int greenDiff = ((highlightColor >> 8) & 0xff);
            final int blueDiff = (highlightColor & 0xff);

            PropertyValuesHolder alphaPvh = PropertyValuesHolder.ofInt("alpha", baseColorAlpha, alphaDiff, baseColorAlpha);
            PropertyValuesHolder redPvh = PropertyValuesHolder.ofInt("red", baseColorRed, redDiff, baseColorRed);
            PropertyValuesHolder greenPvh = PropertyValuesHolder.ofInt("green", baseColorGreen, greenDiff, baseColorGreen);
            PropertyValuesHolder bluePvh = PropertyValuesHolder.ofInt("blue", baseColorBlue, blueDiff, baseColorBlue);

            // The four channels run in one animator with shared timing and are recombined with
            // Color.argb on every update.
            ValueAnimator valueAnimator = ValueAnimator.ofPropertyValuesHolder(alphaPvh, redPvh, greenPvh, bluePvh);
            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int alpha = (Integer)animation.getAnimatedValue("alpha");
                    int red = (Integer)animation.getAnimatedValue("red");
                    int green = (Integer)animation.getAnimatedValue("green");
                    int blue = (Integer)animation.getAnimatedValue("blue");
                    view.setBackgroundColor(Color.argb(alpha, red, green, blue));
                }
            });
            animator = valueAnimator;
        }

        // Both end and cancel restore the original drawable, replacing the solid color the
        // animation leaves behind.
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                restoreBackground();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                super.onAnimationCancel(animation);
                restoreBackground();
            }
        });
        animator.setInterpolator(new DecelerateInterpolator());
        animator.setDuration(800);
        animator.start();
    }

    public void cancelFlash() {
        // Only the animator from the latest startFlash is tracked; cancelling it fires the
        // listener above and restores the background.
        if (animator != null && animator.isRunning()) {
            animator.cancel();
        }
    }

    private void restoreBackground() {
        // setBackground exists only from JELLY_BEAN on, so older versions use
        // setBackgroundDrawable.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            view.setBackgroundDrawable(originalBackground);
        } else {
            view.setBackground(originalBackground);
        }
    }
}
