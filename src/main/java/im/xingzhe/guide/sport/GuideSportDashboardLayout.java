/*
 * Guide page that demonstrates paging the dashboard ViewPager. Once attached, it swaps the pager's
 * private scroller for one fixed at 600 ms linear and pages to item 1, while a thumb slides left
 * across the target and fades out. When the slide ends it restores the original scroller, removes
 * the thumb, and pops in the watch-face page and then the "got it" button. It draws a
 * HighlightOverlay for the target beneath its children and centres the add-page container. A
 * touch-down jumps the pager back to item 0. The target must be a WeakViewTarget around a
 * ViewPager, otherwise each animation step returns early.
 */
package im.xingzhe.guide.sport;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.Scroller;
import android.widget.TextView;

import im.xingzhe.R;
import im.xingzhe.guide.GuideOverlay;
import im.xingzhe.guide.GuideTarget;
import im.xingzhe.guide.GuideWidgetFrameLayout;
import im.xingzhe.guide.HighlightOverlay;
import im.xingzhe.guide.WeakViewTarget;

import java.lang.reflect.Field;

public class GuideSportDashboardLayout extends GuideWidgetFrameLayout {

    /**
     * Created lazily on the first draw that has a target. It is never replaced afterwards.
     */
    private GuideOverlay overlay;

    private TextView title;
    private TextView desc;

    private View addWatchFacePageContainer;

    private View thumb;
    private View watchFacePage;
    private View gotItButton;

    private final Rect targetRect = new Rect();
    private final Point targetOffset = new Point();

    /**
     * Holds the pager's original mScroller between replaceScroller and restoreScroller. It is
     * typed Object so it can be written back without a cast.
     */
    private Object savedScroller;
    /**
     * Length of the thumb slide. The pager scroll is also set to 600 ms, so both finish together.
     */
    private final int duration = 600;

    public GuideSportDashboardLayout(@NonNull Context context) {
        super(context);
    }

    public GuideSportDashboardLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public GuideSportDashboardLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public GuideSportDashboardLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        addWatchFacePageContainer = findViewById(R.id.guide_add_watch_face_page_container);

        title = (TextView) findViewById(R.id.guide_title);
        desc = (TextView) findViewById(R.id.guide_desc);

        thumb = findViewById(R.id.guide_thumb);
        watchFacePage = findViewById(R.id.guide_watch_face_page);

        gotItButton = findViewById(R.id.guide_got_it);

        // INVISIBLE still measures and lays these views out, so their size is ready when
        // revealWatchFace scales and fades them in.
        watchFacePage.setVisibility(INVISIBLE);
        gotItButton.setVisibility(INVISIBLE);
    }

    /**
     * Reads ViewPager's private mScroller by reflection, keeps it, and installs a linear
     * FixedDurationScroller. Any failure, such as a missing field, is swallowed and the pager
     * keeps its normal scroll speed. It must run before setCurrentItem for the programmatic page
     * change to use it.
     */
    private void replaceScroller(ViewPager viewPager) {
        try {
            Field scrollerField = ViewPager.class.getDeclaredField("mScroller");
            scrollerField.setAccessible(true);

            savedScroller = scrollerField.get(viewPager);

            FixedDurationScroller scroller = new FixedDurationScroller(viewPager.getContext(), new LinearInterpolator());
            scroller.setDuration(600);

            scrollerField.set(viewPager, scroller);
        } catch (Exception e) {
            // ignored
        }
    }

    /**
     * Called only from revealWatchFace, which runs after replaceScroller has stored the original
     * scroller.
     */
    private void restoreScroller(ViewPager viewPager) {
        try {
            Field scrollerField = ViewPager.class.getDeclaredField("mScroller");
            scrollerField.setAccessible(true);
            scrollerField.set(viewPager, savedScroller);
        } catch (Exception e) {
            // ignored
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Posting defers the slide until after layout, so the target width and thumb width used
        // for the translation are known.
        post(new Runnable() {
            @Override
            public void run() {
                playThumbSlide();
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Any touch-down jumps the pager back to the first page without animation. The event then
        // goes on to normal FrameLayout handling.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            setPage(0, false);
        }
        return super.onTouchEvent(event);
    }

    /**
     * Does nothing when the target is gone or its view is not a ViewPager.
     */
    private void setPage(int page, boolean smooth) {
        WeakViewTarget target = getTarget();
        if (target == null) {
            return;
        }
        ViewPager viewPager = null;
        if (target.getView() instanceof ViewPager) {
            viewPager = (ViewPager) target.getView();
        }
        if (viewPager == null) {
            return;
        }
        // 滑回初始位置
        viewPager.setCurrentItem(page, smooth);
    }

    private void playThumbSlide() {

        WeakViewTarget target = getTarget();
        if (target == null) {
            return;
        }
        ViewPager viewPager = null;
        if (target.getView() instanceof ViewPager) {
            viewPager = (ViewPager) target.getView();
        }
        if (viewPager == null) {
            return;
        }
        PagerAdapter adapter = viewPager.getAdapter();
        if (adapter == null) {
            return;
        }

        replaceScroller(viewPager);

        // The change is animated by the fixed-duration scroller. With fewer than two pages the
        // pager stays put, but the thumb still animates.
        if (adapter.getCount() >= 2) {
            viewPager.setCurrentItem(1);
        }

        AnimatorSet as = new AnimatorSet();
        // Example: target width 1080 and thumb width 120 give -960. The thumb, laid out against
        // the target's right edge, ends at its left edge while fading to alpha 0.
        as.play(ObjectAnimator.ofFloat(thumb, TRANSLATION_X, - (target.getWidth() - thumb.getWidth())))
                .with(ObjectAnimator.ofFloat(thumb, ALPHA, 0));
        as.setDuration(duration);
        as.setTarget(thumb);
        as.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // This also fires if the set is cancelled, so the reveal still follows.
                revealWatchFace();
            }
        });
        as.start();
    }

    private void revealWatchFace() {
        WeakViewTarget target = getTarget();
        if (target == null) {
            return;
        }
        ViewPager viewPager = null;
        if (target.getView() instanceof ViewPager) {
            viewPager = (ViewPager) target.getView();
        }
        if (viewPager == null) {
            return;
        }

        // Restored here so that later user swipes use the pager's own scroller.
        restoreScroller(viewPager);

        // The thumb leaves the view tree, but the field still references it for later layout
        // passes.
        if (thumb != null) {
            removeView(thumb);
        }

        // Scales the watch face to 110% over 200 ms, making it visible as this starts. Then it
        // scales back to 100% over 200 ms and fades the button in over 100 ms, for 500 ms in
        // total.
        AnimatorSet step1 = new AnimatorSet();
        step1.play(ObjectAnimator.ofFloat(watchFacePage, SCALE_X, 1.1f))
                .with(ObjectAnimator.ofFloat(watchFacePage, SCALE_Y, 1.1f));
        step1.setTarget(watchFacePage);
        step1.setDuration(200);
        step1.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                watchFacePage.setVisibility(VISIBLE);
            }
        });

        AnimatorSet step2 = new AnimatorSet();
        step2.play(ObjectAnimator.ofFloat(watchFacePage, SCALE_X, 1.f))
                .with(ObjectAnimator.ofFloat(watchFacePage, SCALE_Y, 1.f));
        step1.setTarget(watchFacePage);
        step2.setDuration(200);

        Animator step3 = ObjectAnimator.ofFloat(gotItButton, ALPHA, 0, 1f);
        step3.setTarget(gotItButton);
        step3.setDuration(100);
        step3.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Alpha is set to 0 before the view is made visible, matching the fade's start
                // value.
                gotItButton.setAlpha(0f);
                gotItButton.setVisibility(VISIBLE);
            }
        });

        AnimatorSet as = new AnimatorSet();
        as.playSequentially(step1, step2, step3);
        as.start();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        WeakViewTarget target = getTarget();
        if (target == null) {
            super.dispatchDraw(canvas);
            return;
        }
        if (overlay == null) {
            overlay = new HighlightOverlay(target, this);
        }
        // Save and restore keep any canvas state the overlay changes from reaching the children
        // drawn next.
        canvas.save();
        overlay.draw(canvas);
        canvas.restore();

        // Children are drawn after the overlay, so they appear on top of it.
        super.dispatchDraw(canvas);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        GuideTarget target = getTarget();
        if (target == null) {
            super.onLayout(changed, l, t, r, b);
            return;
        }
        // Only targetRect is used below, in window coordinates. targetOffset is filled but not
        // read.
        target.measure(targetRect, targetOffset);

        // Centres the container in this layout. Example: width 1080 and container width 800 give
        // left 140.
        int left = (getWidth() - addWatchFacePageContainer.getMeasuredWidth()) / 2;
        int top = (getHeight() - addWatchFacePageContainer.getMeasuredHeight()) / 2;

        addWatchFacePageContainer.layout(left, top, left + addWatchFacePageContainer.getMeasuredWidth(), top + addWatchFacePageContainer.getMeasuredHeight());

        int thumbLeft;
        // Centres the thumb vertically on the target and aligns it to the target's right edge.
        // Example: rect top 300, target height 400 and thumb height 100 give 300 + 150 = 450.
        int thumbTop = targetRect.top + (target.getHeight() - thumb.getMeasuredHeight()) / 2;
        thumbLeft = targetRect.right - thumb.getMeasuredWidth();
        thumb.layout(thumbLeft, thumbTop, thumbLeft + thumb.getMeasuredWidth(), thumbTop + thumb.getMeasuredHeight());
    }

    /**
     * Scroller whose scrolls always last the configured duration, 600 ms by default. Any duration
     * passed by the caller is ignored.
     */
    public static class FixedDurationScroller extends Scroller {

        private int duration = 600;

        public FixedDurationScroller(Context context) {
            super(context);
        }

        public FixedDurationScroller(Context context, Interpolator interpolator) {
            super(context, interpolator);
        }

        public void setDuration(int duration) {
            this.duration = duration;
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy, int duration) {
            // The duration parameter shadows the field, so the field is read through this.
            super.startScroll(startX, startY, dx, dy, this.duration);
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy) {
            super.startScroll(startX, startY, dx, dy, duration);
        }

    }

}
