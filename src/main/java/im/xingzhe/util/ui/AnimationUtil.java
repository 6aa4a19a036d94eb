package im.xingzhe.util.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

/**
 * Short show and hide animations of a view; the view is made VISIBLE before it comes in and GONE
 * after it went out.
 */
public class AnimationUtil {

    private static final long DURATION = 300;

    /**
     * Slides the view in from above (fromTop) or from below its place.
     */
    public static void slideIn(View view, boolean fromTop, Animator.AnimatorListener listener) {
        int height = view.getHeight() > 0 ? view.getHeight() : view.getResources().getDisplayMetrics().heightPixels / 4;
        view.animate().cancel();
        view.setTranslationY(fromTop ? -height : height);
        view.setVisibility(View.VISIBLE);
        view.animate().translationY(0).setDuration(DURATION).setListener(listener).start();
    }

    /**
     * Slides the view out towards the nearer edge of its parent (the top when it sits in the upper
     * half).
     */
    public static void slideOut(final View view, final Animator.AnimatorListener listener) {
        View parent = (View) view.getParent();
        boolean upper = parent == null || view.getTop() + view.getHeight() / 2 < parent.getHeight() / 2;
        view.animate().cancel();
        view.animate().translationY(upper ? -view.getHeight() : view.getHeight()).setDuration(DURATION)
                .setListener(new HideListener(view, listener)).start();
    }

    public static void fadeIn(View view, Animator.AnimatorListener listener) {
        view.animate().cancel();
        view.setAlpha(0f);
        view.setVisibility(View.VISIBLE);
        view.animate().alpha(1f).setDuration(DURATION).setListener(listener).start();
    }

    public static void fadeOut(View view, Animator.AnimatorListener listener) {
        view.animate().cancel();
        view.animate().alpha(0f).setDuration(DURATION).setListener(new HideListener(view, listener)).start();
    }

    private static class HideListener extends AnimatorListenerAdapter {
        private final View view;
        private final Animator.AnimatorListener listener;

        HideListener(View view, Animator.AnimatorListener listener) {
            this.view = view;
            this.listener = listener;
        }

        @Override
        public void onAnimationStart(Animator animation) {
            if (listener != null) listener.onAnimationStart(animation);
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            view.setVisibility(View.GONE);
            view.setTranslationY(0);
            view.setAlpha(1f);
            if (listener != null) listener.onAnimationEnd(animation);
        }
    }
}
