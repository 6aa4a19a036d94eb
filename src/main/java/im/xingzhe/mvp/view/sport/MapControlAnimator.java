/*
 * Drives the view animations of a map control fragment. It slides a navigation info panel and a
 * search bar in and out, and switches the bottom panels between modes 3, 5 and 4, either instantly
 * or with fades. It also pops a navigation start button in and fades it out. Every entry point
 * reads the fragment through a weak reference, returns at once when the reference is cleared, and
 * otherwise writes the fragment's view fields directly. The last mode handled is kept in a field,
 * so later transitions and the altitude chart toggle can depend on where the panels came from.
 */
package im.xingzhe.mvp.view.sport;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AnticipateOvershootInterpolator;

import im.xingzhe.R;
import im.xingzhe.util.DensityUtil2;
import im.xingzhe.settings.BeepManager;
import im.xingzhe.util.ui.AnimationUtil;
import im.xingzhe.util.ui.StatusBarUtil;

import java.lang.ref.WeakReference;

class MapControlAnimator {

    /**
     * The transition started by animateMode that may still be running. Each such animator clears
     * this field in its end callback, so it is null when no tracked transition is active.
     */
    private ValueAnimator animator;
    /**
     * The last mode passed to setMode or animateMode, starting at 0. Unlike fragment.getMode(),
     * this is the value compared against when choosing the mode 5 and mode 4 transitions and when
     * gating the altitude chart button.
     */
    private int mode;
    /**
     * Held weakly so this helper itself does not keep the fragment alive. Each method returns
     * early once the reference has been cleared.
     */
    private WeakReference<MapControlFragment> fragmentRef;

    /**
     * Whether the altitude chart button may be shown. setExtraVisible stores it, and it is read
     * when animating into mode 4.
     */
    private boolean extraVisible;

    MapControlAnimator(MapControlFragment fragment) {
        fragmentRef = new WeakReference<>(fragment);
    }

    /**
     * Shows or hides the navigation info panel. Over 400 ms it animates three values together: the
     * top-menu background alpha, the top-menu side padding and the panel's top margin. The top
     * buttons are restyled at the end of a show and at the start of a hide. The status bar is
     * updated when either animation finishes.
     */
    void toggleNavPanel(final boolean toShow) {
        final MapControlFragment fragment = fragmentRef.get();
        if(fragment == null) {
            return;
        }
        Context context = fragment.getContext();

        if (toShow) {
            // The panel is already shown, or a hide is still running; the panel only turns
            // INVISIBLE in that hide's end callback, so this call does nothing.
            if (fragment.navInfoPanel.getVisibility() == View.VISIBLE) {
                return;
            }

            // The top margin runs from minus the converted 56 dp value to 0, so the panel slides
            // down from above its slot. If dpToPx returned 168 for 56 dp, the margin would go from
            // -168 to 0 while the padding grows from the 8 dp value to the 12 dp value.
            ValueAnimator animator = ValueAnimator.ofPropertyValuesHolder(
                    PropertyValuesHolder.ofFloat("alpha", 0f, 1f),
                    PropertyValuesHolder.ofInt("padding", DensityUtil2.dpToPx(context, 8f),
                            DensityUtil2.dpToPx(context, 12f)),
                    PropertyValuesHolder.ofInt("height", -DensityUtil2.dpToPx(context, 56f), 0)
            );
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    int navPanelHeight = (int) valueAnimator.getAnimatedValue("height");
                    float alpha = (float) valueAnimator.getAnimatedValue("alpha");
                    int padding = (int) valueAnimator.getAnimatedValue("padding");

                    fragment.topMenuBg.setAlpha(alpha);
                    fragment.topMenuView.setPadding(padding, 0, padding, 0);

                    // The panel's layout params must be margin params. The new margin is written
                    // back through setLayoutParams so the layout is redone on every frame.
                    ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) fragment.navInfoPanel.getLayoutParams();
                    params.setMargins(0, navPanelHeight, 0, 0);
                    fragment.navInfoPanel.setLayoutParams(params);
                }
            });
            animator.setDuration(400);
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    super.onAnimationStart(animation);
                    // The exit button, panel and background are made visible before the first
                    // frame, so the whole fade and slide can be seen.
                    if (fragment.exitBtn.getVisibility() != View.VISIBLE) {
                        fragment.exitBtn.setVisibility(View.VISIBLE);
                    }

                    fragment.navInfoPanel.setVisibility(View.VISIBLE);
                    fragment.topMenuBg.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    fragment.topMenuBar.setBackgroundResource(R.drawable.sport_map_nav_bg);
                    fragment.sportHomeHide.setBackgroundResource(R.drawable.compat_selectable_item_round);
                    fragment.cameraBtn.setBackgroundResource(R.drawable.compat_selectable_item_round);
                    fragment.settingBtn.setBackgroundResource(R.drawable.compat_selectable_item_round);

                    if (fragment.sportActivity != null) {
                        // When setStatusBarDarkMode returns false, setTranslucentStatusBar is
                        // tried with the same flag instead.
                        if (!StatusBarUtil.setStatusBarDarkMode(fragment.sportActivity, true)) {
                            StatusBarUtil.setTranslucentStatusBar(fragment.sportActivity, true);
                        }
                    }
                }
            });
            animator.start();
        } else {
            // Already hidden, so there is nothing to animate.
            if (fragment.navInfoPanel.getVisibility() != View.VISIBLE) {
                return;
            }

            // Mirror of the show animation: the margin goes from 0 back up to minus the 56 dp
            // value, the padding from the 12 dp value back to 8 dp, and the background alpha down
            // to 0.
            ValueAnimator animator = ValueAnimator.ofPropertyValuesHolder(
                    PropertyValuesHolder.ofFloat("alpha", 1f, 0f),
                    PropertyValuesHolder.ofInt("padding", DensityUtil2.dpToPx(context, 12f),
                            DensityUtil2.dpToPx(context, 8f)),
                    PropertyValuesHolder.ofInt("height", 0, -DensityUtil2.dpToPx(context, 56f))
            );
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    int navPanelHeight = (int) valueAnimator.getAnimatedValue("height");
                    float alpha = (float) valueAnimator.getAnimatedValue("alpha");
                    int padding = (int) valueAnimator.getAnimatedValue("padding");

                    fragment.topMenuBg.setAlpha(alpha);
                    fragment.topMenuView.setPadding(padding, 0, padding, 0);

                    ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) fragment.navInfoPanel.getLayoutParams();
                    params.setMargins(0, navPanelHeight, 0, 0);
                    fragment.navInfoPanel.setLayoutParams(params);
                }
            });
            animator.setDuration(400);
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    super.onAnimationStart(animation);
                    // Button styling changes at the start of the hide, whereas the show applies
                    // the bar styling only once it has ended.
                    fragment.topMenuBar.setBackgroundResource(0);
                    if (fragment.exitBtn.getVisibility() == View.VISIBLE) {
                        fragment.exitBtn.setVisibility(View.GONE);
                    }
                    fragment.sportHomeHide.setBackgroundResource(R.drawable.sport_map_btn_bg);
                    fragment.cameraBtn.setBackgroundResource(R.drawable.sport_map_btn_bg);
                    fragment.settingBtn.setBackgroundResource(R.drawable.sport_map_btn_bg);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    // INVISIBLE keeps the panel's layout slot, while GONE takes the top-menu
                    // background out of layout.
                    fragment.navInfoPanel.setVisibility(View.INVISIBLE);
                    fragment.topMenuBg.setVisibility(View.GONE);

                    if (fragment.sportActivity != null && fragment.tileSwitcher != null) {
                        // Dark status-bar content is requested for every tile type except 1.
                        boolean darkMode = fragment.tileSwitcher.getCurrentType() != 1;
                        if (!StatusBarUtil.setStatusBarDarkMode(fragment.sportActivity, darkMode)) {
                            StatusBarUtil.setTranslucentStatusBar(fragment.sportActivity, darkMode);
                        }
                    }
                }
            });
            animator.start();
        }
    }

    /**
     * Swaps the search view and the top menu vertically over 220 ms. The distance is the toolbar's
     * height as read at call time.
     */
    void toggleSlidePanel(final boolean toShow) {
        final MapControlFragment fragment = fragmentRef.get();
        if(fragment == null) {
            return;
        }

        if (toShow) {
            if (fragment.searchView.getVisibility() != View.VISIBLE) {
                // The height is read when the call is made; before the toolbar is laid out it is 0
                // and neither view moves.
                final int height = fragment.toolbar.getHeight();
                ValueAnimator animator = ValueAnimator.ofInt(-height, 0);
                animator.setDuration(220);
                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator valueAnimator) {
                        int value = (int) valueAnimator.getAnimatedValue();
                        fragment.searchView.setTranslationY(value);
                        // The top menu moves opposite to the search view. With a height of 144,
                        // value -144 leaves the search view at -144 and the menu at 0; value 0
                        // puts the search view at 0 and the menu at -144, so the two trade places.
                        fragment.topMenuView.setTranslationY(-height - value);
                    }
                });
                animator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        super.onAnimationStart(animation);
                        fragment.searchView.setVisibility(View.VISIBLE);
                    }
                });
                animator.start();
            }
        } else {
            // Only a visible search view is slid away. It turns INVISIBLE only at the end, so
            // until then a show request is ignored by the check above.
            if (fragment.searchView.getVisibility() == View.VISIBLE) {
                final int height = fragment.toolbar.getHeight();

                ValueAnimator animator = ValueAnimator.ofInt(0, -height);
                animator.setDuration(220);
                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator valueAnimator) {
                        int value = (int) valueAnimator.getAnimatedValue();
                        fragment.searchView.setTranslationY(value);
                        fragment.topMenuView.setTranslationY(-height - value);
                    }
                });
                animator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // INVISIBLE keeps the search view's layout slot after it has slid up out
                        // of place.
                        fragment.searchView.setVisibility(View.INVISIBLE);
                        super.onAnimationEnd(animation);
                    }
                });
                animator.start();
            }
        }
    }

    /**
     * 快速切换模式，无动画
     */
    void setMode(int newMode, int kmOffset) {
        // Applies the end state of a mode change at once. Mode 3 hides every bottom panel, mode 5
        // keeps only the summary text and summary panel, and mode 4 shows everything. Any other
        // value changes no view and is only recorded in the mode field.
        MapControlFragment fragment = fragmentRef.get();
        if(fragment == null) {
            return;
        }

        // Read from the fragment, not from this class's mode field, and before anything here
        // changes. It decides whether the car-shop marker view comes back in modes 5 and 4.
        final boolean isMode3 = fragment.getMode() == 3;

        if(newMode == 3) {
            fragment.summaryText.setVisibility(View.INVISIBLE);
            fragment.summaryPanel.setVisibility(View.INVISIBLE);
            fragment.detailPanel.setVisibility(View.INVISIBLE);
            fragment.detailBtn.setVisibility(View.INVISIBLE);
            fragment.bottomPanel.setVisibility(View.INVISIBLE);

            // Pushes the bottom controls down by the panel height plus 10 dp, less kmOffset. For
            // example, a 300 px panel, 30 px for 10 dp and a kmOffset of 50 give a translation of
            // 280 px.
            int distractor = fragment.bottomPanel.getHeight() + DensityUtil2.dpToPx(fragment.getContext(), 10f) - kmOffset;
            fragment.bottomControlLayout.setTranslationY(distractor);
            // Forces the start button fully opaque without changing its visibility.
            fragment.navigationStartBtn.setAlpha(1f);
            fragment.markerCarShopView.hide();
        } else if(newMode == 5) {
            fragment.summaryText.setVisibility(View.VISIBLE);
            fragment.summaryPanel.setVisibility(View.VISIBLE);
            fragment.detailPanel.setVisibility(View.INVISIBLE);
            fragment.detailBtn.setVisibility(View.INVISIBLE);
            fragment.bottomPanel.setVisibility(View.INVISIBLE);

            int distractor = fragment.bottomPanel.getHeight() + DensityUtil2.dpToPx(fragment.getContext(), 10f) - kmOffset;
            fragment.bottomControlLayout.setTranslationY(distractor);
            fragment.navigationStartBtn.setAlpha(1f);

            if(isMode3) {
                fragment.markerCarShopView.show();
            }
        } else if(newMode == 4) {
            fragment.summaryText.setVisibility(View.VISIBLE);
            fragment.summaryPanel.setVisibility(View.VISIBLE);
            fragment.detailPanel.setVisibility(View.VISIBLE);
            fragment.detailBtn.setVisibility(View.VISIBLE);
            fragment.bottomPanel.setVisibility(View.VISIBLE);

            fragment.bottomControlLayout.setTranslationY(0);
            // The start button pops in only when it is visible but still partly transparent. Its
            // current property animation is cancelled and it restarts from 0.4 scale.
            if (fragment.navigationStartBtn.getVisibility() == View.VISIBLE && fragment.navigationStartBtn.getAlpha() < 1f) {
                fragment.navigationStartBtn.animate().cancel();
                fragment.navigationStartBtn.setScaleX(0.4f);
                fragment.navigationStartBtn.setScaleY(0.4f);
                fragment.navigationStartBtn.animate().alpha(1f).scaleX(1).scaleY(1).setInterpolator(new AnticipateOvershootInterpolator()).setDuration(300).start();
            }

            if(isMode3) {
                fragment.markerCarShopView.show();
            }
        }

        // Recorded for every value, including values that none of the branches handle.
        mode = newMode;
    }

    /**
     * 模式切换动画（渐变）
     */
    void animateMode(int newMode, int kmOffset) {
        // Runs the same three transitions as setMode, but with fades. The mode 5 branch depends on
        // the previous mode in the field, and the mode 4 branch animates only when the bottom
        // panel is not yet visible. Animators built directly here are stored in the field so the
        // next call can cancel them.
        final MapControlFragment fragment = fragmentRef.get();
        if(fragment == null) {
            return;
        }

        final boolean isMode3 = fragment.getMode() == 3;

        // ValueAnimator.cancel() also delivers onAnimationEnd, so the cancelled transition's
        // end-state visibility changes still run before the new transition begins.
        if (animator != null && animator.isRunning()) {
            animator.cancel();
            animator = null;
        }

        if (newMode == 3) {
            final int offsetY = fragment.bottomPanel.getHeight() + DensityUtil2.dpToPx(fragment.getContext(), 10f) - kmOffset;

            // starts at 2 so the views stay opaque for the first half of the animation
            ValueAnimator animator = ValueAnimator.ofFloat(2f, 0f);
            // With the accelerate curve the value is 2 - 2t². It reaches 1 only at t ≈ 0.71, about
            // 212 of the 300 ms, and then falls quickly to 0.
            animator.setInterpolator(new AccelerateInterpolator());
            animator.setDuration(300);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    float alpha = (float) valueAnimator.getAnimatedValue();

                    // Only views that are currently visible are faded, so hidden views keep their
                    // alpha.
                    if (fragment.summaryText.getVisibility() == View.VISIBLE) {
                        fragment.summaryText.setAlpha(alpha);
                    }

                    if (fragment.summaryPanel.getVisibility() == View.VISIBLE) {
                        fragment.summaryPanel.setAlpha(alpha);
                    }

                    if (fragment.detailPanel.getVisibility() == View.VISIBLE) {
                        fragment.detailPanel.setAlpha(alpha);
                    }

                    if (fragment.altitudeChartBtn.getVisibility() == View.VISIBLE) {
                        fragment.altitudeChartBtn.setAlpha(alpha);
                    }

                    if (fragment.beepView.getVisibility() == View.VISIBLE) {
                        fragment.beepView.setAlpha(alpha);
                    }

                    if(fragment.markerCarShopView.isShowing()) {
                        fragment.markerCarShopView.setAlpha(alpha);
                    }

                    // The evaluator gives exactly 2 + 1 × (0 - 2) = 0 on the last frame, so the
                    // bottom controls drop only at the very end.
                    if (alpha == 0f) {
                        fragment.bottomControlLayout.setTranslationY(offsetY);
                    }
                }
            });
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    super.onAnimationStart(animation);
                    // The detail button and bottom panel are not faded; they become transparent at
                    // once when the transition starts.
                    if (fragment.detailBtn.getVisibility() == View.VISIBLE) {
                        fragment.detailBtn.setAlpha(0f);
                    }
                    if (fragment.bottomPanel.getVisibility() == View.VISIBLE) {
                        fragment.bottomPanel.setAlpha(0f);
                    }
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    fragment.summaryText.setVisibility(View.INVISIBLE);
                    fragment.summaryPanel.setVisibility(View.INVISIBLE);
                    fragment.detailPanel.setVisibility(View.INVISIBLE);
                    fragment.altitudeChartBtn.setVisibility(View.INVISIBLE);
                    fragment.detailBtn.setVisibility(View.INVISIBLE);
                    fragment.bottomPanel.setVisibility(View.INVISIBLE);
                    fragment.beepView.setVisibility(View.INVISIBLE);
                    fragment.markerCarShopView.hide();
                    // The outer instance is named because the local variable called animator
                    // shadows the field inside this method.
                    MapControlAnimator.this.animator = null;
                }
            });
            animator.start();
            // Stored after start(), so the field holds the newest transition for the next call's
            // cancel check.
            this.animator = animator;

        } else if (newMode == 5) {
            final int offsetY = fragment.bottomPanel.getHeight() + DensityUtil2.dpToPx(fragment.getContext(), 10f) - kmOffset;
            // The bottom controls are pushed down immediately for mode 5, whichever sub-branch
            // runs next.
            fragment.bottomControlLayout.setTranslationY(offsetY);

            // Coming from mode 4, only the detail area is faded out. From any other mode, the
            // summary views are faded in instead.
            if (mode== 4) {
                ValueAnimator animator = ValueAnimator.ofFloat(1f, 0f);
                animator.setInterpolator(new AccelerateInterpolator());
                animator.setDuration(300);
                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator valueAnimator) {
                        float alpha = (float) valueAnimator.getAnimatedValue();
                        if (fragment.detailPanel.getVisibility() == View.VISIBLE) {
                            fragment.detailPanel.setAlpha(alpha);
                        }

                        if (fragment.altitudeChartBtn.getVisibility() == View.VISIBLE) {
                            fragment.altitudeChartBtn.setAlpha(alpha);
                        }

                        if (alpha == 0f) {
                            fragment.bottomControlLayout.setTranslationY(offsetY);
                        }
                    }
                });
                animator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        super.onAnimationStart(animation);
                        if (fragment.detailBtn.getVisibility() == View.VISIBLE) {
                            fragment.detailBtn.setAlpha(0f);
                        }
                        if (fragment.bottomPanel.getVisibility() == View.VISIBLE) {
                            fragment.bottomPanel.setAlpha(0f);
                        }
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        fragment.detailPanel.setVisibility(View.INVISIBLE);
                        fragment.altitudeChartBtn.setVisibility(View.INVISIBLE);
                        fragment.detailBtn.setVisibility(View.INVISIBLE);
                        fragment.bottomPanel.setVisibility(View.INVISIBLE);
                        MapControlAnimator.this.animator = null;
                    }
                });
                animator.start();
                this.animator = animator;
            } else {
                // These fades are run by AnimationUtil and are not stored in the animator field,
                // so a later call's cancel step does not reach them.
                AnimationUtil.fadeIn(fragment.summaryText, new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        super.onAnimationStart(animation);
                        fragment.summaryText.setVisibility(View.VISIBLE);
                    }
                });
                AnimationUtil.fadeIn(fragment.summaryPanel, new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        super.onAnimationStart(animation);
                        fragment.summaryPanel.setVisibility(View.VISIBLE);
                    }
                });

                // As in setMode, the car-shop marker returns only when the fragment reports mode
                // 3.
                if(isMode3) {
                    AnimationUtil.fadeIn(fragment.markerCarShopView, new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                            super.onAnimationStart(animation);
                            fragment.markerCarShopView.show();
                        }
                    });
                }

                AnimationUtil.fadeIn(fragment.beepView, new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        super.onAnimationStart(animation);
                        // The beep view takes part in the fade but is made visible only while
                        // BeepManager reports playback; otherwise it stays INVISIBLE.
                        fragment.beepView.setVisibility(BeepManager.isPlaying() ? View.VISIBLE : View.INVISIBLE);
                    }
                });
            }
        } else if (newMode == 4) {
            // Captured before the mode field is overwritten at the end of this method. The
            // listeners below run later and would otherwise see 4.
            final int preMode = mode;

            fragment.bottomControlLayout.setTranslationY(0);
            // Already in the full layout: only the translation reset above applies and no fade
            // runs.
            if (fragment.bottomPanel.getVisibility() != View.VISIBLE) {
                // Captured now, before onAnimationStart makes every view visible. This way a
                // summary text or beep view that was already showing is not dropped to alpha 0 and
                // faded in again.
                final boolean summaryVisible = fragment.summaryText.getVisibility() == View.VISIBLE;
                final boolean beepVisible = fragment.beepView.getVisibility() == View.VISIBLE;

                ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
                animator.setInterpolator(new AccelerateInterpolator());
                animator.setDuration(300);
                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator valueAnimator) {
                        float alpha = (float) valueAnimator.getAnimatedValue();

                        if(!summaryVisible) {
                            fragment.summaryText.setAlpha(alpha);
                        }
                        fragment.summaryPanel.setAlpha(alpha);
                        fragment.detailPanel.setAlpha(alpha);
                        fragment.altitudeChartBtn.setAlpha(alpha);
                        fragment.detailBtn.setAlpha(alpha);
                        fragment.bottomPanel.setAlpha(alpha);

                        if (isMode3 && preMode == 3) {
                            fragment.markerCarShopView.setAlpha(alpha);
                        }

                        if (!beepVisible) {
                            fragment.beepView.setAlpha(alpha);
                        }
                    }
                });
                animator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        super.onAnimationStart(animation);
                        fragment.summaryText.setVisibility(View.VISIBLE);
                        fragment.summaryPanel.setVisibility(View.VISIBLE);
                        fragment.detailPanel.setVisibility(View.VISIBLE);
                        // The altitude chart button appears only when setExtraVisible allowed it.
                        // The car-shop marker appears only when both the fragment mode and the
                        // previous mode are 3.
                        if(extraVisible) {
                            fragment.altitudeChartBtn.setVisibility(View.VISIBLE);
                        }
                        fragment.detailBtn.setVisibility(View.VISIBLE);
                        fragment.bottomPanel.setVisibility(View.VISIBLE);
                        fragment.beepView.setVisibility(BeepManager.isPlaying() ? View.VISIBLE : View.INVISIBLE);
                        if (isMode3 && preMode == 3) {
                            fragment.markerCarShopView.show();
                        }
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        MapControlAnimator.this.animator = null;
                    }
                });
                animator.start();
                this.animator = animator;
            }
        }

        // Updated for every newMode, including values no branch handles and the mode 4 case where
        // the bottom panel was already visible.
        mode = newMode;
    }

    /**
     * Pops the navigation start button in with an overshooting scale from 0.4 to 1, or fades it
     * out. Both branches act only when the button's visibility actually needs to change.
     */
    void toggleStartButton(final boolean toShow) {
        final MapControlFragment fragment = fragmentRef.get();
        if(fragment == null) {
            return;
        }

        // Any property animation still running on the button is cancelled before either branch. If
        // a pop-in was in progress, its cancel callback resets the scale to 1.
        fragment.navigationStartBtn.animate().cancel();
        if (toShow) {
            // Logs whether a pop-in is about to start.
            Log.i("mapControl", "showNavStartBtn: " + (fragment.navigationStartBtn.getVisibility() != View.VISIBLE));
            if (fragment.navigationStartBtn.getVisibility() != View.VISIBLE) {
                fragment.navigationStartBtn.animate().setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        super.onAnimationStart(animation);
                        // The scale is set in onAnimationStart, so the pop-in always grows from
                        // 0.4 whatever scale the button had before.
                        fragment.navigationStartBtn.setScaleX(0.4f);
                        fragment.navigationStartBtn.setScaleY(0.4f);
                        fragment.navigationStartBtn.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                        super.onAnimationCancel(animation);
                        // A cancelled pop-in is left at full scale rather than shrunk.
                        fragment.navigationStartBtn.setScaleX(1f);
                        fragment.navigationStartBtn.setScaleY(1f);
                    }
                }).alpha(1f).scaleX(1).scaleY(1).setInterpolator(new AnticipateOvershootInterpolator()).setDuration(300).start();
            }
        } else {
            if (fragment.navigationStartBtn.getVisibility() == View.VISIBLE) {
                AnimationUtil.fadeOut(fragment.navigationStartBtn, new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        // INVISIBLE keeps the button's layout slot once the fade has ended.
                        fragment.navigationStartBtn.setVisibility(View.INVISIBLE);
                    }
                });
            }
        }
    }

    /**
     * Records whether the altitude chart button may appear and applies that now. The net result is
     * that the button ends up visible only when visible is true and the mode field is 4. For
     * example, visible true with mode 5 first shows the button and then hides it again.
     */
    void setExtraVisible(boolean visible) {
        // Stored before the fragment check, so a later mode 4 animation honours it even when this
        // call finds no fragment.
        this.extraVisible = visible;
        MapControlFragment fragment = fragmentRef.get();
        if(fragment == null) {
            return;
        }

        fragment.altitudeChartBtn.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);

        if(visible && mode == 4) {
            if(fragment.altitudeChartBtn.getVisibility() != View.VISIBLE) {
                fragment.altitudeChartBtn.setVisibility(View.VISIBLE);
            }
        } else {
            if(fragment.altitudeChartBtn.getVisibility() == View.VISIBLE) {
                fragment.altitudeChartBtn.setVisibility(View.INVISIBLE);
            }
        }
    }
}
