/*
 * Drives one TextView banner that reports GPS state: setState takes a state code, picks a string
 * and background, and slides the banner in or out. All timing runs through the shared Handler,
 * which carries auto-hides, a 3-second delayed message and a once-a-second dot loop, and each
 * state change first removes what earlier states queued. lastState holds the previous code, so the
 * same code can act differently depending on what came before. A repeating alpha animator makes
 * the banner pulse for code 3.
 */
package im.xingzhe.mvp.view.sport;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Handler;
import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnticipateOvershootInterpolator;
import android.widget.TextView;

import im.xingzhe.App;
import im.xingzhe.R;
import im.xingzhe.util.text.TextSpanUtils;

class GpsStatusView {

    private Context context;
    private TextView textView;
    private Handler handler;
    /**
     * One reused instance: it is reconfigured before each post and removed from the handler at the
     * start of every state change, so at most one delayed message is pending.
     */
    private DelayedMessage delayedMessage = new DelayedMessage();

    private @SportMapView.StateDef int lastState = -1;
    private SearchingDotsRunnable searchingRunnable;
    private ObjectAnimator blinkAnimator;
    private ViewPropertyAnimator slideAnimator;

    GpsStatusView(TextView textView, Handler handler) {
        this.context = textView.getContext();
        this.textView = textView;
        this.handler = handler;
    }

    /**
     * Always returns true. Codes outside -1..3 match no case and only update lastState.
     */
    boolean setState(@SportMapView.StateDef int state) {
        switch (state) {
            case -1:
                // Clears anything queued by earlier states before hiding, so a pending delayed
                // message cannot bring the banner back.
                handler.removeCallbacks(delayedMessage);
                stopSearchingDots();
                stopBlink();

                handler.post(hideRunnable);
                break;
            case 0:
                handler.removeCallbacks(delayedMessage);
                stopSearchingDots();
                stopBlink();
                // Created before either branch so the immediate path and DelayedMessage in
                // searching mode both post this same instance.
                searchingRunnable = new SearchingDotsRunnable(context.getString(R.string.map_gps_state_locating));

                // If the banner is showing while lastState is 1, 2 or -1, that text stays up for 3
                // seconds before the locating text replaces it; otherwise the locating text
                // appears at once and the dots start one second later.
                if (isActiveState(lastState) && textView.getVisibility() == View.VISIBLE) {
                    delayedMessage.configure(context.getString(R.string.map_gps_state_locating),
                        R.drawable.sport_gps_state_blue_bg,
                        DelayedMessage.MODE_SEARCHING);
                    handler.postDelayed(delayedMessage, 3000);
                } else {
                    showMessage(R.string.map_gps_state_locating, R.drawable.sport_gps_state_blue_bg, 0);
                    handler.postDelayed(searchingRunnable, 1000);
                }
                // Sent every time code 0 is set, including when the visible text change is
                // delayed.
                App.getInstance().getCommonManager().sendMessage(R.id.msg_map_gps_start_searching);
                break;
            case 1:
                handler.removeCallbacks(delayedMessage);
                stopSearchingDots();
                stopBlink();

                // Coming from any code but 3, the located text shows on the green background and
                // hides itself after 3 seconds.
                if (lastState != 3) {
                    showMessage(R.string.map_gps_state_located, R.drawable.sport_gps_state_green_bg, 3000);
                } else if (textView.getVisibility() == View.VISIBLE) {
                    // 从暂停状态转为已定位时直接隐藏提示
                    handler.post(hideRunnable);
                }
                break;
            case 2:
                handler.removeCallbacks(delayedMessage);
                stopSearchingDots();
                stopBlink();
                showMessage(R.string.map_gps_state_locate_failed, R.drawable.sport_gps_state_red_bg, 3000);
                break;
            case 3:
                handler.removeCallbacks(delayedMessage);
                stopSearchingDots();
                // No stopBlink here because startBlink cancels a running blink itself. Same
                // 3-second delay rule as code 0, but with the paused text and the blink instead of
                // the dots.
                if (isActiveState(lastState) && textView.getVisibility() == View.VISIBLE) {
                    delayedMessage.configure(context.getString(R.string.map_gps_state_locate_paused),
                        R.drawable.sport_gps_state_blue_bg,
                        DelayedMessage.MODE_BLINK);
                    handler.postDelayed(delayedMessage, 3000);
                } else {
                    showMessage(R.string.map_gps_state_locate_paused, R.drawable.sport_gps_state_blue_bg, 0);
                    startBlink();
                }
                break;
        }
        // Recorded after the switch, so the cases above still see the previous code.
        lastState = state;
        return true;
    }

    /**
     * Removes the pending dot step and clears the field; does nothing when no dot loop is set.
     */
    private void stopSearchingDots() {
        if (searchingRunnable != null) {
            handler.removeCallbacks(searchingRunnable);
            searchingRunnable = null;
        }
    }

    void hide() {
        handler.post(hideRunnable);
    }

    /**
     * An autoHideDelay of 0 or less leaves the banner up until a hide or another message replaces
     * it.
     */
    private void showMessage(@StringRes int resId, @DrawableRes int backgroundRes, long autoHideDelay) {
        showMessage(context.getString(resId), backgroundRes, autoHideDelay);
    }

    /**
     * Text and background change at once; only a hidden banner gets the slide-in, and a visible
     * one just shows the new text.
     */
    private void showMessage(String message, @DrawableRes int backgroundRes, final long autoHideDelay) {
        textView.setText(message);
        textView.setBackgroundResource(backgroundRes);

        // Drops a queued hide and a running slide so an earlier auto-hide cannot cut this message
        // short.
        handler.removeCallbacks(hideRunnable);
        if (slideAnimator != null) {
            slideAnimator.cancel();
        }
        if (textView.getVisibility() != View.VISIBLE) {
            // Starts shifted up by its bottom coordinate and fully transparent, then moves to 0
            // and opacity 1 over 300 ms.
            textView.setTranslationY(-textView.getBottom());
            textView.setAlpha(0f);

            slideAnimator = textView.animate()
                .translationY(0)
                .alpha(1f)
                .setDuration(300L)
                .setInterpolator(new AnticipateOvershootInterpolator())
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        super.onAnimationStart(animation);
                        textView.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        // The countdown starts only after the slide-in ends, e.g. a 3000 ms delay
                        // hides the banner about 3.3 s after showMessage.
                        if (autoHideDelay > 0) {
                            handler.postDelayed(hideRunnable, autoHideDelay);
                        }
                        slideAnimator = null;
                    }
                });
            slideAnimator.start();
        } else if (autoHideDelay > 0) {
            handler.postDelayed(hideRunnable, autoHideDelay);
        }
    }

    private Runnable hideRunnable = new Runnable() {

        @Override
        public void run() {
            // Slides up and fades out, then sets GONE and restores translation and alpha, so the
            // next showMessage starts from known values and sees the banner as hidden.
            stopBlink();
            slideAnimator = textView.animate()
                .translationY(-textView.getBottom())
                .alpha(0f)
                .setDuration(300L)
                .setInterpolator(new AnticipateOvershootInterpolator())
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        textView.setVisibility(View.GONE);
                        textView.setTranslationY(0);
                        textView.setAlpha(1f);
                        slideAnimator = null;
                    }
                });
            slideAnimator.start();
        }
    };

    /**
     * Holds text, background and a follow-up mode for when the handler runs it; the mode picks
     * whether the dot loop or the blink starts after the text is shown.
     */
    private class DelayedMessage implements Runnable {

        private static final int MODE_SEARCHING = 0;
        private static final int MODE_BLINK = 1;

        private String text;
        private @DrawableRes int backgroundRes;
        private int mode;

        void configure(String text, @DrawableRes int backgroundRes, int mode) {
            this.text = text;
            this.backgroundRes = backgroundRes;
            this.mode = mode;
        }

        @Override
        public void run() {
            showMessage(text, backgroundRes, 0);
            if (mode == MODE_SEARCHING) {
                handler.postDelayed(searchingRunnable, 1000);
            } else if (mode == MODE_BLINK){
                startBlink();
            }
        }
    }

    private class SearchingDotsRunnable implements Runnable {

        private String baseText;
        private int dotCount = 0;

        private SearchingDotsRunnable(String baseText) {
            this.baseText = baseText;
        }

        @Override
        public void run() {
            // dotCount cycles 1, 2, 3, 0; each run puts that many dots on both sides of the base
            // text, e.g. 2 gives "..base..".
            dotCount = (dotCount + 1) % 4;

            StringBuilder builder = new StringBuilder(baseText);
            for (int i = 0; i < dotCount; i++) {
                builder.insert(0, ".");
                builder.append(".");
            }

            textView.setText(TextSpanUtils.setColorSpan(builder.toString(), 0, 0, dotCount));
            // Re-posts the current field rather than this instance, so the loop stops once
            // stopSearchingDots clears it.
            if (searchingRunnable != null) {
                handler.postDelayed(searchingRunnable, 1000);
            }
        }
    }

    /**
     * Pulses alpha 1 to 0.6 to 1 every 2 seconds until stopBlink or the hide runnable cancels it;
     * an earlier blink is cancelled first so only one runs.
     */
    private void startBlink() {
        if (blinkAnimator != null) {
            blinkAnimator.cancel();
        }
        blinkAnimator = ObjectAnimator.ofFloat(textView, "alpha", 1, 0.6f, 1);
        blinkAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                textView.setAlpha(1f);
            }
        });
        blinkAnimator.setRepeatCount(Animation.INFINITE);
        blinkAnimator.setDuration(2000L);
        blinkAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        blinkAnimator.start();
    }

    private void stopBlink() {
        if (blinkAnimator != null) {
            blinkAnimator.cancel();
            blinkAnimator = null;
        }
    }

    /**
     * True for 1, 2 and -1; together with the banner's visibility it decides whether the current
     * text is kept for 3 seconds before codes 0 and 3 take over.
     */
    private boolean isActiveState(@SportMapView.StateDef int state) {
        return state == 1
                   || state == 2
                   || state == -1;
    }
}
