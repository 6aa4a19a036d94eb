/*
 * Bottom bar over a map that slides in to show the address of a chosen point, with a
 * quick-navigation button and a cancel button. show measures the bar's height once, slides it up
 * over 200 ms while creating a GeoCoder if it was not shown, then starts a reverse lookup; hide
 * slides it back down and destroys the GeoCoder. The GeoCoder exists only between show and hide,
 * and reverseGeocode does nothing without it. Address results are posted back to the view's
 * thread, and the bar consumes touches that reach it.
 */
package im.xingzhe.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;

import im.xingzhe.R;
import im.xingzhe.util.BikeLogger;
import im.xingzhe.util.CoordinateTransform;

/**
 * 地图导航信息栏：显示选中点的地址，提供快速导航和取消导航按钮.
 */
public class MapNavInfoLayout extends LinearLayout {

    private TextView addressView;
    private TextView distanceView;
    private ProgressBar progressBar;
    private View cancelNavView;

    private NavListener navListener;
    /**
     * Created in show, destroyed in hide or releaseGeoCoder; while null, lookups are skipped.
     */
    private GeoCoder geoCoder;// 地理编码接口

    /**
     * Slide distance for both animations; 0 means not yet measured, and show measures it on first
     * use.
     */
    private int navHeight = 0; // 导航层高度

    public MapNavInfoLayout(Context context) {
        this(context, null);
    }

    public MapNavInfoLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MapNavInfoLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context){
        // inflate with a root returns that root, so root is this layout and the lookups search its
        // new children.
        ViewGroup root = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.map_navi_info_layout, this);
        addressView = (TextView) root.findViewById(R.id.addressView);
        distanceView = (TextView) root.findViewById(R.id.distanceView);
        progressBar = (ProgressBar) root.findViewById(R.id.navi_info_progress);
        cancelNavView = root.findViewById(R.id.map_cancel_nav);

        root.findViewById(R.id.quick_navi_btn).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(navListener != null){
                    navListener.onQuickNavClick();
                }
            }
        });

        // hide runs before the listener, so the bar has started sliding out and the GeoCoder is
        // gone by the time onCancelNavClick is called.
        cancelNavView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hide();
                if(navListener != null){
                    navListener.onCancelNavClick();
                }
            }
        });


    }

    /**
     * UNSPECIFIED in both directions lets the bar report its natural height without parent limits;
     * that height becomes the slide distance.
     */
    private int measureHeight(){
        this.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        int measuredHeight = getMeasuredHeight();
        BikeLogger.logBike("getViewHeight, measuredHeight = " + measuredHeight);
        return measuredHeight;
    }

    public void setNavListener(NavListener listener){
        this.navListener = listener;
    }

    public void onDistanceChanged(double distance){
    }

    /**
     * Only when the bar is not shown is a GeoCoder created and the slide from navHeight to 0
     * started, with VISIBLE set as the animation starts so the bar appears already offset. When it
     * is already shown, only a new lookup runs on the existing GeoCoder. isShown is also false
     * when an ancestor is hidden.
     */
    public void show(LatLng location){
        if(navHeight == 0){
            navHeight = measureHeight();
        }
        if(!isShown()){
            createGeoCoder();
            ObjectAnimator animator = ObjectAnimator.ofFloat(this, "translationY", navHeight, 0);
            animator.setDuration(200);
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    super.onAnimationStart(animation);
                    setVisibility(VISIBLE);
                }
            });
            animator.setInterpolator(new DecelerateInterpolator());
            animator.start();
        }

        // Runs after createGeoCoder, so on first show the new coder is in place for the lookup.
        reverseGeocode(location);
    }

    /**
     * Runs unconditionally, even if the bar is already hidden; visibility becomes GONE only when
     * the slide ends, while the GeoCoder is released at once.
     */
    public void hide(){
        ObjectAnimator animator = ObjectAnimator.ofFloat(this, "translationY", 0, navHeight);
        animator.setDuration(200);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                setVisibility(GONE);
            }
        });
        animator.start();
        releaseGeoCoder();
    }

    /**
     * Only the reverse-lookup callback does anything; its result goes through post so the views
     * are updated on the UI thread whichever thread delivers it.
     */
    private void createGeoCoder(){
        geoCoder = GeoCoder.newInstance();
        geoCoder.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {
            @Override
            public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {}

            @Override
            public void onGetReverseGeoCodeResult(ReverseGeoCodeResult reverseGeoCodeResult) {
                final String address = reverseGeoCodeResult.getAddress();
                BikeLogger.logDebug("zdf", "onGetReverseGeoCodeResult, address = " + address);

                post(new Runnable() {
                    @Override
                    public void run() {
                        progressBar.setVisibility(GONE);
                        addressView.setText(address);
                    }
                });
            }
        });
    }

    /**
     * Shows the spinner and a placeholder text until the result callback replaces them; a null
     * location or missing GeoCoder leaves the views unchanged.
     */
    public void reverseGeocode(LatLng location){
        if(geoCoder == null || location == null){
            return;
        }
        // 地理逆编码
        progressBar.setVisibility(VISIBLE);
        addressView.setText("地图上的点");
        // The lookup uses the converted point, not the location as given.
        LatLng gpsLocation = CoordinateTransform.toGpsCoordinate(location);

        ReverseGeoCodeOption reverseGeoCodeOption = new ReverseGeoCodeOption();
        reverseGeoCodeOption.location(gpsLocation);
        geoCoder.reverseGeoCode(reverseGeoCodeOption);
    }

    /**
     * Public so an owner can release the coder without hiding the bar; a second call does nothing
     * because of the null check.
     */
    public void releaseGeoCoder(){
        if(geoCoder != null){
            geoCoder.destroy();
            geoCoder = null;
        }
    }

    /**
     * Returning true consumes every touch that reaches this handler, so taps on the bar do not
     * fall through to views behind it.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return true;
    }

    public interface NavListener{
        void onQuickNavClick();
        void onCancelNavClick();
    }
}
