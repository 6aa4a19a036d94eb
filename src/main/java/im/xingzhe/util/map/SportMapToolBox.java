/*
 * Shows a fixed-size popup of map tools (altitude, distance and SOS) anchored to a view, with a
 * dimming view added to a container behind it. Each button forwards the tap to ToolBoxListener,
 * closes the popup and records an analytics event. The button layout is built once per popup and
 * reads the navigation state and the SOS flag at that moment. The dim layer fades in on show and
 * fades out and is removed on dismissal.
 */
package im.xingzhe.util.map;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import im.xingzhe.App;
import im.xingzhe.R;
import im.xingzhe.nav.NavServiceConnector;
import im.xingzhe.util.DensityUtil2;

public class SportMapToolBox implements View.OnClickListener {

    private View anchorView;
    /**
     * Non-null from show() until dismissal; onDismiss nulls it, so the next show builds new
     * content.
     */
    private PopupWindow popupWindow;
    /**
     * Dim layer inside container; it is replaced when not visible and removed at the end of its
     * fade-out.
     */
    private View dimView;
    private ToolBoxListener listener;
    private ViewGroup container;
    /**
     * Read when the content is built, so setSosVisible takes effect on the next popup that show()
     * creates.
     */
    private boolean sosVisible = true;


    public SportMapToolBox(View anchorView, ViewGroup container, ToolBoxListener listener) {
        this.anchorView = anchorView;
        this.container = container;
        this.listener = listener;
    }

    public void setSosVisible(boolean sosVisible) {
        this.sosVisible = sosVisible;
    }

    public void show() {
        Context context = anchorView.getContext();
        int width = DensityUtil2.dipToPx(context, 320);
        int height = DensityUtil2.dipToPx(context, 140);
        // A popup that is already showing is reused; only the dim fade-in and showAsDropDown run
        // again.
        if (popupWindow == null || !popupWindow.isShowing()) {
            popupWindow = new PopupWindow(createContentView(context), width, height);
            popupWindow.setAnimationStyle(R.style.map_tile_type_popup_anim);
            popupWindow.setFocusable(true);
            popupWindow.setBackgroundDrawable(new BitmapDrawable());
            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    popupWindow = null;
                    // Captures the current dim view so that a newer one added by a later show() is
                    // neither removed nor cleared.
                    final View fadingView = dimView;
                    AlphaAnimation animation = new AlphaAnimation(1, 0.1f);
                    animation.setDuration(200);
                    if (dimView != null) {
                        dimView.setVisibility(View.INVISIBLE);
                    }
                    animation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            if (fadingView != null) {
                                fadingView.setVisibility(View.INVISIBLE);
                                container.removeView(fadingView);
                                if (dimView == fadingView) {
                                    dimView = null;
                                }
                            }
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                    if (dimView != null) {
                        dimView.startAnimation(animation);
                    }
                }
            });
        }
        // A dim view is added unless one is already visible.
        if(dimView == null || dimView.getVisibility() != View.VISIBLE) {
            dimView = new View(context);
            dimView.setBackgroundColor(0x80000000);
            container.addView(dimView);
        }
        AlphaAnimation animation = new AlphaAnimation(0.1f, 1);
        animation.setDuration(200);
        // Kept hidden until onAnimationStart shows it, so it appears on the fade's first frame.
        dimView.setVisibility(View.INVISIBLE);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                if (dimView != null) {
                    dimView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        dimView.startAnimation(animation);
        // Offsetting by the popup width and anchor height aligns the popup's right edge with the
        // anchor's right edge and its top with the anchor's top.
        popupWindow.showAsDropDown(anchorView, -width + anchorView.getWidth(), - anchorView.getHeight());
    }

    @Override
    public void onClick(View v) {
        // Each button calls the listener before dismissing, so the listener runs while the popup
        // is still up; a null listener or null popup is skipped.
        switch (v.getId()) {
            case R.id.altitudeBtn:
                if(listener != null)
                    listener.onAltitudeClick();
                if(popupWindow != null)
                    popupWindow.dismiss();
                MobclickAgent.onEventValue(App.getInstance(), "v20_sportmap_tool_altitude", null, 1);
                break;
            case R.id.distanceBtn:
                if(listener != null)
                    listener.onDistanceClick();
                if(popupWindow != null)
                    popupWindow.dismiss();
                MobclickAgent.onEventValue(App.getInstance(), "v20_sportmap_tool_distance", null, 1);
                break;
            case R.id.sosBtn:
                if(listener != null)
                    listener.onSosClick();
                if(popupWindow != null)
                    popupWindow.dismiss();
                MobclickAgent.onEventValue(App.getInstance(), "v20_sportmap_tool_sos", null, 1);
                break;
            default:
        }
    }

    private View createContentView(Context context) {
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View rootView = layoutInflater.inflate(R.layout.dialog_sport_map_tool_box, container, false);
        // Navigation state is sampled only here; while navigating, altitude and distance are
        // greyed out but keep their click listeners.
        boolean isNavigating = NavServiceConnector.getInstance().isNavigating();
        rootView.findViewById(R.id.altitudeBtn).setOnClickListener(this);
        rootView.findViewById(R.id.distanceBtn).setOnClickListener(this);
        View btnSos = rootView.findViewById(R.id.sosBtn);
        btnSos.setVisibility(sosVisible ? View.VISIBLE : View.GONE);
        btnSos.setOnClickListener(this);
        if(isNavigating) {
            int color = context.getResources().getColor(R.color.grey_cccccc);
            ((TextView)rootView.findViewById(R.id.altitudeText)).setTextColor(color);
            ((TextView)rootView.findViewById(R.id.distanceText)).setTextColor(color);
            ((ImageView)rootView.findViewById(R.id.altitudeIcon)).setImageResource(R.drawable.map_altitude_disable);
            ((ImageView)rootView.findViewById(R.id.distanceIcon)).setImageResource(R.drawable.map_length_disable);
        }
        return rootView;
    }

    /**
     * Receives one callback per toolbox button, fired from onClick.
     */
    public interface ToolBoxListener {

        void onAltitudeClick();

        void onDistanceClick();

        void onSosClick();
    }
}
