/*
 * Single-page guide pointing at the start-sport button in the bottom navigation bar. It inflates
 * an overlay targeted at the bar and bobs a button image up and down. When the overlay's cover is
 * tapped, it dismisses itself, calls markShown and clicks the real start button. The bobbing runs
 * from onGuideReady until the view is destroyed.
 */
package im.xingzhe.guide.sport;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;

import im.xingzhe.R;
import im.xingzhe.guide.AbstractGuideFragment;
import im.xingzhe.guide.GuideWidgetFrameLayout;
import im.xingzhe.guide.WeakViewTarget;
import im.xingzhe.mvp.view.widget.SportBottomNavigationBar;

public class SportButtonGuideFragment extends AbstractGuideFragment {

    private Animator pulseAnimator;

    @Override
    protected void advance() {
        // do nothing
    }

    @Override
    protected void onGuideReady(Activity activity, View container) {
        if (activity == null || container == null) {
            return;
        }

        // The container is passed as the inflation parent only when it is a ViewGroup, otherwise
        // null is passed.
        GuideWidgetFrameLayout layout = GuideWidgetFrameLayout.inflateFrom(container instanceof ViewGroup ? (ViewGroup) container : null, R.layout.layout_guide_sport_btn);

        // Looked up in the activity rather than the guide container, because the bar belongs to
        // the screen beneath the guide.
        final SportBottomNavigationBar bar = (SportBottomNavigationBar) activity.findViewById(R.id.bottom_navigation_bar);

        layout.setTarget(WeakViewTarget.of(bar));

        layout.findViewById(R.id.guide_sport_btn_cover).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickStartSport(bar);
            }
        });

        addPage(layout);
        startPulse(layout);
    }

    @Override
    protected boolean handleTouch(MotionEvent ev) {
        return false;
    }

    private void clickStartSport(SportBottomNavigationBar bar) {

        // Dismissal and markShown run first, so both happen even when the start button is not
        // found.
        dismiss();

        markShown();

        View sportBtn = bar.findViewById(R.id.btn_start_sport);
        if (sportBtn == null) {
            return;
        }
        sportBtn.performClick();
    }

    private void startPulse(GuideWidgetFrameLayout layout) {
        // The guard stops a second animator being started while one is already stored.
        if (pulseAnimator != null) {
            return;
        }
        View button = layout.findViewById(R.id.guide_sport_btn);
        // Moves 20 px up and back. A repeat count of -1 means infinite, and REVERSE makes each
        // 1000 ms decelerating leg alternate direction.
        ObjectAnimator animator = ObjectAnimator.ofFloat(button, View.TRANSLATION_Y, -20f);
        animator.setRepeatCount(-1);
        animator.setRepeatMode(ValueAnimator.REVERSE);
        animator.setDuration(1000);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.setTarget(button);
        animator.start();

        pulseAnimator = animator;
    }

    /**
     * Cancels and clears the animator, so a later startPulse can start a new one.
     */
    private void stopPulse() {
        if (pulseAnimator != null) {
            pulseAnimator.cancel();
        }
        pulseAnimator = null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The infinite animator would otherwise keep running after the view is gone.
        stopPulse();
    }

}
