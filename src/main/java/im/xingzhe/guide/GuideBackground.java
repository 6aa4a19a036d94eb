/*
 * Draws a colored backdrop over the whole canvas with a circular hole around the guide target, and
 * pulses the hole's radius while animating. The animator writes scale and asks the host to redraw,
 * and drawContent reads scale on the next draw. startAnimation and stopAnimation share the
 * animator field, which blocks a second start while one is running.
 */
package im.xingzhe.guide;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Region;
import android.view.animation.DecelerateInterpolator;

public class GuideBackground extends HighlightOverlay implements GuideAnimatable {

    private final Rect bounds = new Rect();

    /**
     * Radius multiplier: 1.0 at rest, between 0.8 and 1.0 while animating.
     */
    private float scale;

    private Path path;

    private Animator animator;

    public GuideBackground(GuideTarget target, GuideHost host) {
        super(target, host);
        this.scale = 1.0f;
    }

    @Override
    public void drawContent(Canvas canvas, GuideTarget target, GuideHost host) {
        canvas.save();
        // Only left and top of bounds are used; width and height come from the target itself.
        target.measure(bounds, null);
        final int[] location = new int[] {bounds.left, bounds.top};
        // The radius is 1.1 times the larger half-side, then scaled. A 200x100 target at scale 0.8
        // gives (int)(100 * 1.1) = 110, then (int)(110 * 0.8) = 88.
        final int radius = (int) ((int) (Math.max(target.getWidth() / 2, target.getHeight() / 2) * 1.1) * scale);
        final int centerX = location[0] + target.getWidth() / 2;
        final int centerY = location[1] + target.getHeight() / 2;
        // The path is reused across frames and reset each time instead of being allocated during
        // every draw.
        if (path == null) {
            path = new Path();
        } else {
            path.reset();
        }
        path.addCircle(centerX, centerY, radius, Path.Direction.CCW);
        canvas.clipRect(0, 0, canvas.getWidth(), canvas.getHeight());
        // DIFFERENCE removes the circle from the clip, so drawColor fills everything except the
        // hole.
        canvas.clipPath(path, Region.Op.DIFFERENCE);
        canvas.drawColor(getBackgroundColor());
        // Restoring undoes both clips so the host's child drawing is not cut by them.
        canvas.restore();
    }

    @Override
    public void startAnimation() {
        // A running animator is kept, so repeated starts are ignored.
        if (animator != null) return;
        ValueAnimator anim = ObjectAnimator.ofFloat(0.8f, 1f);
        anim.setDuration(800);
        anim.setInterpolator(new DecelerateInterpolator());
        // Repeats without end and reverses each cycle, so the hole shrinks and grows until
        // stopAnimation is called.
        anim.setRepeatCount(-1);
        anim.setRepeatMode(ValueAnimator.REVERSE);
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                scale = (float) animation.getAnimatedValue();
                invalidateHost();
            }
        });
        anim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {

            }

            @Override
            public void onAnimationCancel(Animator animation) {
                // Restores the resting radius if the animator is cancelled while this listener is
                // still attached.
                scale = 1.0f;
                invalidateHost();
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        anim.start();
        animator = anim;
    }

    @Override
    public void stopAnimation() {
        if (animator != null) {
            // Removing the listeners first stops update callbacks from invalidating the host after
            // cancel.
            animator.removeAllListeners();
            animator.cancel();
        }
        animator = null;
    }

    /**
     * The host is held weakly by HighlightOverlay, so it may be gone; the redraw is then skipped.
     */
    private void invalidateHost() {
        GuideHost guideHost = getHost();
        if (guideHost != null) {
            guideHost.invalidate();
        }
    }
}
