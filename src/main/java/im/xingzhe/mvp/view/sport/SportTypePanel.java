/*
 * Runs an overlay offering seven sport type codes. show binds to a container view, fades it in
 * over 200 ms, then staggers the type buttons into place and reports onPanelVisible(true); hide
 * fades and slides the panel down, removes it from its parent, drops the view references and
 * reports onPanelVisible(false). A click on the switch button closes the panel, and a click on a
 * type button passes its code to onPanelMode. show must run before any click reaches onClick,
 * since bind installs the listeners.
 */
package im.xingzhe.mvp.view.sport;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;

import im.xingzhe.R;
import im.xingzhe.util.DensityUtil2;

class SportTypePanel implements View.OnClickListener {

    private ViewGroup panelView;
    private ViewGroup typeLayout;
    private View[] typeItems;
    /**
     * Indexed by child position in typeLayout, so its children must be in this order and number at
     * most seven.
     */
    private int[] types = {3, 2, 1, 6, 5, 8, 0};

    private PanelListener listener;
    private ViewPropertyAnimator panelAnimator;
    private ValueAnimator itemsAnimator;
    private Interpolator interpolator;

    SportTypePanel(PanelListener listener) {
        this.listener = listener;
        // Shared by every item in animateItemsIn; its overshoot carries each item slightly past
        // its final offset before settling.
        this.interpolator = new OvershootInterpolator();
    }

    private void bind(ViewGroup panelView) {
        this.panelView = panelView;
        typeLayout = (ViewGroup) panelView.findViewById(R.id.sport_type_layout);
        // Every child is taken as a type button and gets this object as click listener; the
        // container gets it too.
        typeItems = new View[typeLayout.getChildCount()];
        for (int i = 0; i < typeItems.length; i++) {
            View item = typeLayout.getChildAt(i);
            typeItems[i] = item;
            item.setOnClickListener(this);
        }

        this.panelView.setOnClickListener(this);
    }

    void show(ViewGroup container) {
        // Cancels any earlier panel or item animation before rebinding.
        if (panelAnimator != null) {
            panelAnimator.cancel();
        }
        if (itemsAnimator != null && itemsAnimator.isRunning()) {
            itemsAnimator.cancel();
        }

        bind(container);

        this.panelView.setAlpha(0f);
        this.panelAnimator = this.panelView.animate()
            .setDuration(200L)
            .setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    super.onAnimationStart(animation);

                    // Items start a full layout height down and transparent so none shows before
                    // its turn in animateItemsIn.
                    int currentPosition = typeLayout.getHeight();
                    for (View typeItem : typeItems) {
                        typeItem.setTranslationY(currentPosition);
                        typeItem.setAlpha(0f);
                    }

                    panelView.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    panelAnimator = null;
                    animateItemsIn();
                    if (listener != null) {
                        listener.onPanelVisible(true);
                    }
                }
            })
            .alpha(1f)
            .setInterpolator(new AccelerateDecelerateInterpolator());
        panelAnimator.start();
    }

    private void animateItemsIn() {
        final int total = typeItems.length;
        // 每项动画 400ms，相邻两项间隔 60ms 依次开始
        final int duration = 400 + 60 * (total - 1);
        final float ratio = 400 * 1.0f / duration;
        // Each item moves from an offset of half the layout height to an offset of 40 dp.
        final int topMargin = typeLayout.getHeight() / 2;
        final int bottomMargin = DensityUtil2.dpToPx(typeLayout.getContext(), 40.0f);

        itemsAnimator = ValueAnimator.ofFloat(0f, 1f);
        itemsAnimator.setInterpolator(new LinearInterpolator());
        itemsAnimator.setDuration(duration);
        itemsAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {

                float rawFraction = (float) animation.getAnimatedValue();

                for (int i = 0; i < total; i++) {
                    // Item i starts at i × 60 / 760 of the run, e.g. item 6 at about 0.47, and its
                    // own fraction reaches 1 after 0.53 more, exactly at the end.
                    float startTime = i * 60 * 1.0f / duration;
                    if (rawFraction < startTime) {
                        continue;
                    }

                    float fraction = (rawFraction - startTime) / ratio;
                    if (fraction > 1) {
                        fraction = 1;
                    }

                    View typeItem = typeItems[i];
                    // Alpha follows the linear fraction, while the translation uses the overshoot
                    // curve.
                    typeItem.setAlpha(fraction);
                    fraction = interpolator.getInterpolation(fraction);

                    float currentTranslationY = topMargin + (bottomMargin - topMargin) * fraction;
                    typeItem.setTranslationY(currentTranslationY);
                }
            }
        });
        itemsAnimator.start();
    }

    boolean hide() {
        if (panelAnimator != null) {
            // Clearing the listener first keeps a cancelled show from running its end handler,
            // which would start the item animation and report the panel as visible.
            panelAnimator.setListener(null);
            panelAnimator.cancel();
        }
        if (itemsAnimator != null && itemsAnimator.isRunning()) {
            itemsAnimator.cancel();
        }

        // Returns false and does nothing more when no panel is bound or it is not visible.
        if (panelView != null && panelView.getVisibility() == View.VISIBLE) {
            panelAnimator = panelView.animate()
                .setDuration(200L)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        super.onAnimationStart(animation);
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        ((ViewGroup) panelView.getParent()).removeView(panelView);
                        panelView = null;
                        typeLayout = null;
                        typeItems = null;
                        panelAnimator = null;

                        if (listener != null) {
                            listener.onPanelVisible(false);
                        }
                    }
                }).alpha(0f)
                .translationY(panelView.getHeight() / 2)
                .setInterpolator(new AccelerateDecelerateInterpolator());
            panelAnimator.start();
            return true;
        }

        return false;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.dashboard_sport_type_switch) {
            hide();
        } else {
            // Views that are not direct children of typeLayout, such as the panel background, give
            // -1 and are ignored.
            int position = typeLayout.indexOfChild(v);
            if (position == -1) {
                return;
            }
            if (listener != null) {
                int type = types[position];
                listener.onPanelMode(type);
            }
        }
    }
}
