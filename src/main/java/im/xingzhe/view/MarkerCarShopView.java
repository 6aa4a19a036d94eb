/*
 * Shows one bike place in a panel that slides in and out by translationY. A checked place fills a
 * layout with icon, title and distance, and any other place fills a layout with only title and
 * distance. The detail button switches to a coupon prompt when the place has coupons and the
 * discount preference for its id is on. showPlace and setPlaceWithoutAnimation bind a place and
 * then call show() to start the slide-in, while hide() runs the reverse and ends GONE.
 * setCurrentLocation supplies the position that distances are measured from, and the two buttons
 * hand shownPlace to an OnCarShopClickListener while logging MobclickAgent events.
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
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.baidu.mapapi.model.LatLng;
import com.umeng.analytics.MobclickAgent;

import im.xingzhe.App;
import im.xingzhe.R;
import im.xingzhe.activity.bike.bean.Place;
import im.xingzhe.settings.BikePlaceDiscountPrefs;
import im.xingzhe.util.BaiduMapUtils;
import im.xingzhe.util.BikeLogger;
import im.xingzhe.util.GeoUtils;
import im.xingzhe.util.ImageLoader3;

public class MarkerCarShopView extends LinearLayout implements View.OnClickListener {

    @InjectView(R.id.car_shop_icon)
    ImageView iconView;
    @InjectView(R.id.car_shop_title)
    TextView titleText;
    @InjectView(R.id.car_shop_auth)
    TextView authIcon;
    @InjectView(R.id.distance_text)
    TextView distanceText;
    @InjectView(R.id.car_shop_detail)
    View btnDetail;
    @InjectView(R.id.car_shop_nav)
    View btnNav;

    @InjectView(R.id.showDetailText)
    TextView showDetailText;
    @InjectView(R.id.showDetailIcon)
    ImageView showDetailIcon;

    @InjectView(R.id.car_shop_not_authen_layout)
    LinearLayout notAuthenLayout;
    @InjectView(R.id.car_shop_authen_layout)
    RelativeLayout authenLayout;
    @InjectView(R.id.not_authen_car_shop_title)
    TextView notAuthenTitle;
    @InjectView(R.id.not_authen_distance_text)
    TextView notAuthenDistance;

    private OnCarShopClickListener clickListener;
    /**
     * Place whose content is currently in the views; it is set only at the end of bindPlace, so it
     * stays on the last non-null place.
     */
    private Place shownPlace;
    /**
     * Last place passed to showPlace (when it differed) or to setPlaceWithoutAnimation, possibly
     * null; setCurrentLocation reads its checked flag to pick which distance text to refresh.
     */
    private Place newPlace;
    /**
     * User position; it is null until setCurrentLocation runs, and while it is null bindPlace
     * leaves both distance texts as they are.
     */
    private LatLng location;
    private Context context;
    private ObjectAnimator hideAnimator;

    public MarkerCarShopView(Context context) {
        this(context, null);
    }

    public MarkerCarShopView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MarkerCarShopView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initView(context);
    }

    private void initView(Context context) {
        // Inflating with this as root adds the layout's children to this LinearLayout, which must
        // happen before ButterKnife.inject can find their ids.
        LayoutInflater.from(context).inflate(R.layout.layout_map_car_shop, this);
        ButterKnife.inject(this);
        btnDetail.setOnClickListener(this);
        btnNav.setOnClickListener(this);
    }

    /**
     * Both places must be set before any text changes, so calling this first only stores the
     * position for bindPlace to use later. The distance is always measured to shownPlace, while
     * newPlace only selects which text view receives it.
     */
    public void setCurrentLocation(double lat, double lng) {
        this.location = new LatLng(lat, lng);
        if (shownPlace != null && newPlace != null) {
            if (newPlace.isChecked()) {
                distanceText.setText(getContext().getString(R.string.map_bike_shop_distance,
                        BaiduMapUtils.formatDistance(GeoUtils.getDistance(location, shownPlace.getLatLng()))));
            } else {
                notAuthenDistance.setText(getContext().getString(R.string.map_bike_shop_distance,
                        BaiduMapUtils.formatDistance(GeoUtils.getDistance(location, shownPlace.getLatLng()))));
            }
        }
    }

    /**
     * Rebinds only for a non-null place that is not equal to shownPlace, so repeating the same
     * place keeps the current content. The result is show()'s: for example, a new place passed
     * while the panel is visible is rebound in place and the call returns false.
     */
    public boolean showPlace(Place place) {
        if (place != null && !place.equals(this.shownPlace)) {
            newPlace = place;
            bindPlace(place);
        }
        return show();
    }

    /**
     * Binds even when place equals shownPlace, and ignores show()'s result; a null place clears
     * newPlace, but bindPlace skips it, so the old content stays.
     */
    public void setPlaceWithoutAnimation(Place place) {
        this.newPlace = place;
        bindPlace(place);
        show();
    }

    public boolean show() {
        // Cancelling an Android animator also calls its onAnimationEnd, so a running hide sets
        // GONE here and the check below then starts a fresh slide-in.
        if (hideAnimator != null) {
            hideAnimator.cancel();
        }
        if (getVisibility() != VISIBLE) {
            // Starts shifted down by the full measured height and eases back to the laid-out
            // position over 200 ms.
            ObjectAnimator showAnimator = ObjectAnimator.ofFloat(this, "translationY",
                    measureViewHeight(), 0);
            showAnimator.setDuration(200);
            showAnimator.addListener(new AnimatorListenerAdapter() {

                @Override
                public void onAnimationStart(Animator animation) {
                    // Visibility changes only once the animation starts, so until then
                    // getVisibility() still reports the old value.
                    super.onAnimationStart(animation);
                    // set visibility to visible
                    setVisibility(VISIBLE);
                }

            });
            showAnimator.setInterpolator(new DecelerateInterpolator());
            showAnimator.start();
            return true;
        } else {
            return false;
        }
    }

    /**
     * Measures with no constraint in either direction, giving the height the content wants; this
     * works even while the panel is GONE, when getHeight() would still be 0.
     */
    private int measureViewHeight() {
        measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        int measuredHeight = getMeasuredHeight();
        BikeLogger.logBike("getViewHeight, measuredHeight = " + measuredHeight);
        return measuredHeight;
    }

    /**
     * Does nothing for null. Exactly one of the two layouts is made visible, chosen by isChecked,
     * and only that layout's fields are filled, so the other keeps whatever an earlier place left
     * in it.
     */
    private void bindPlace(Place place) {
        if (place != null) {
            authenLayout.setVisibility(place.isChecked() ? View.VISIBLE : View.GONE);
            notAuthenLayout.setVisibility(!place.isChecked() ? View.VISIBLE : View.GONE);

            if (place.isChecked()) {
                titleText.setText(place.getTitle());
                ImageLoader3.getInstance().displayImage(place.getImage(), iconView, ImageLoader3.OPTIONS_CAR_SHOP, 10);
                if (location != null) {
                    distanceText.setText(getContext().getString(R.string.map_bike_shop_distance,
                            BaiduMapUtils.formatDistance(GeoUtils.getDistance(location, place.getLatLng()))));
                }
            } else {
                notAuthenTitle.setText(place.getTitle());
                if (location != null) {
                    notAuthenDistance.setText(BaiduMapUtils.formatDistance(GeoUtils.getDistance(location, place.getLatLng())));
                }
            }

            // The coupon prompt needs both a non-empty coupon list and the discount preference for
            // this place id; otherwise the plain detail icon and text are restored, so a reused
            // panel never keeps an old prompt.
            if (place.getCoupons().size() > 0 && BikePlaceDiscountPrefs.getInstance().isPlaceDiscountEnabled(place.getId())) {
                showDetailIcon.setImageDrawable(getResources().getDrawable(R.drawable.bike_place_navigate_coupon_icon));
                showDetailText.setText(getResources().getString(R.string.bike_place_map_get_coupon));
            } else {
                showDetailIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_car_shop_view));
                showDetailText.setText(getResources().getString(R.string.bike_place_map_show_detail));
            }

            shownPlace = place;
        }
    }

    public boolean hide() {
        if (getVisibility() == VISIBLE) {
            // Slides down by the current laid-out height; GONE is set only when the animation
            // ends, so isShowing() stays true during the slide.
            hideAnimator = ObjectAnimator
                    .ofFloat(this, "translationY", 0, getHeight());
            hideAnimator.setDuration(200);
            hideAnimator.addListener(new AnimatorListenerAdapter() {

                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    // set visibility to gone
                    setVisibility(GONE);
                }
            });
            hideAnimator.setInterpolator(new DecelerateInterpolator());
            hideAnimator.start();
            return true;
        } else {
            return false;
        }
    }

    public boolean isShowing() {
        return getVisibility() == View.VISIBLE;
    }

    public OnCarShopClickListener getCarShopClickListener() {
        return clickListener;
    }

    public void setCarShopClickListener(
            OnCarShopClickListener carShopClickListener) {
        this.clickListener = carShopClickListener;
    }

    /**
     * Both branches read shownPlace, so a place must have been bound before either button is
     * clicked. Detail logs its first event, calls the listener if one is set, and always logs a
     * second event named by the discount flag; navigation logs its first event only when a
     * listener exists.
     */
    @Override
    public void onClick( View view ) {
        int id = view.getId();
        if (id == R.id.car_shop_detail) {
            MobclickAgent.onEventValue(context, "v20_Map_shop_information", null, 1);
            if (clickListener != null) {
                this.clickListener.onDetailClick(shownPlace);
            }
            boolean discountEnabled = BikePlaceDiscountPrefs.getInstance().isPlaceDiscountEnabled(shownPlace.getId());
            MobclickAgent.onEventValue(App.getInstance(), discountEnabled ? "v30_map_redpacket_get" : "v30_map_shop_deails", null, 1);
        } else if (id == R.id.car_shop_nav) {
            if (clickListener != null) {
                MobclickAgent.onEventValue(context, "v20_Map_poi_shop_navigation", null, 1);
                this.clickListener.onNavigate(shownPlace.getLatitude(), shownPlace.getLongitude());
            }
            boolean discountEnabled = BikePlaceDiscountPrefs.getInstance().isPlaceDiscountEnabled(shownPlace.getId());
            MobclickAgent.onEventValue(App.getInstance(), discountEnabled ? "v30_map_redpacket_navigation" : "v30_map_shop_navigation", null, 1);
        }
    }

    /**
     * Consumes every touch on the panel, so taps that miss the buttons are not passed on to views
     * beneath it.
     */
    @Override
    public boolean onTouchEvent( MotionEvent event ) {
        return true;
    }

    /**
     * Receives the whole bound place for the detail button but only its coordinates for
     * navigation.
     */
    public interface OnCarShopClickListener {

        void onDetailClick(Place place);

        void onNavigate(double lat, double lng);

    }

}
