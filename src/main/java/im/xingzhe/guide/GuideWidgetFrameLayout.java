/*
 * A FrameLayout that paints a guide overlay beneath its children and runs an animated overlay only
 * while attached to a window. Replacing the overlay stops the old one's animation before the new
 * one starts. The view also serves as its own host callback, forwarding redraw, delayed posting
 * and removal to its standard view methods.
 */
package im.xingzhe.guide;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Build;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.lang.ref.WeakReference;

public class GuideWidgetFrameLayout extends FrameLayout implements GuideHost, GuideHost.GuideHostCallback {

    /**
     * Drawn in dispatchDraw before the children.
     */
    private GuideOverlay background;
    private WeakViewTarget target;
    /**
     * Held weakly so this view does not keep the callback alive.
     */
    private WeakReference<GuideHostCallback> callback;

    public GuideWidgetFrameLayout(@NonNull Context context) {
        super(context);
    }

    public GuideWidgetFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public GuideWidgetFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public GuideWidgetFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Stopping before the swap keeps a replaced overlay from animating on; passing the same
     * overlay stops and then starts it again.
     */
    public void setGuideBackground(GuideOverlay background) {
        toggleBackground(this.background, false);
        this.background = background;
        toggleBackground(background, true);
    }

    private void toggleBackground(GuideOverlay overlay, boolean start) {
        // Non-animated overlays and null need no animation control.
        if (overlay == null || !(overlay instanceof GuideAnimatable)) return;
        if (start) {
            ((GuideAnimatable) overlay).startAnimation();
        } else {
            ((GuideAnimatable) overlay).stopAnimation();
        }
    }

    public void setTarget(WeakViewTarget target) {
        this.target = target;
    }

    public WeakViewTarget getTarget() {
        return target;
    }

    @Override
    public void setCallback(GuideHostCallback callback) {
        this.callback = new WeakReference<>(callback);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        if (background != null) {
            background.draw(canvas);
        }
        // Children are drawn after the overlay, so guide content sits on top of the backdrop.
        super.dispatchDraw(canvas);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Pairs with the stop on detach, so an animated overlay runs only while this view is in a
        // window.
        toggleBackground(background, true);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        toggleBackground(background, false);
    }

    @Override
    public void onInvalidate(GuideHost host) {
        invalidate();
    }

    @Override
    public void postGuideDelayed(GuideHost host, Runnable action, long delayMillis) {
        // The action runs on this view's message queue after the delay.
        postDelayed(action, delayMillis);
    }

    @Override
    public void removeGuideCallbacks(GuideHost host, Runnable action, long delayMillis) {
        // Removes pending posts of the action whatever delay they were posted with.
        removeCallbacks(action);
    }

    public static GuideWidgetFrameLayout inflateFrom(ViewGroup parent, @LayoutRes int layoutResId) {
        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // Inflates without attaching to parent; the cast throws ClassCastException if the layout
        // root is not this class.
        return (GuideWidgetFrameLayout) inflater.inflate(layoutResId, parent, false);
    }
}
