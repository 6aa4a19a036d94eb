/*
 * Inflates the detail header layout and fills the annotated public fields through ButterKnife,
 * which uses the ids in the InjectView annotations. Callers read and populate these fields
 * directly and place rootView into their own container. The fields match, one for one, those
 * assigned and cleared in BikePlaceDetailHeader$$ViewInjector.
 */
package im.xingzhe.activity.bike.bean;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import im.xingzhe.R;
import im.xingzhe.view.BikePlaceServiceNoScrollGridView;

public class BikePlaceDetailHeader {

    @InjectView(R.id.carIcon)
    public ImageView carIcon;
    @InjectView(R.id.carTitle)
    public TextView carTitle;
    @InjectView(R.id.carAuthentication)
    public TextView carAuthentication;
    @InjectView(R.id.carDistance)
    public TextView carDistance;
    @InjectView(R.id.carPlaceInfo)
    public LinearLayout carPlaceInfo;
    @InjectView(R.id.carAddressLocation)
    public TextView carAddressLocation;
    @InjectView(R.id.callBoss)
    public ImageView callBoss;
    @InjectView(R.id.carPlaceLocation)
    public LinearLayout carPlaceLocation;
    @InjectView(R.id.cars_photo_layout)
    public LinearLayout carsPhotoLayout;
    @InjectView(R.id.carPlaceImage)
    public LinearLayout carPlaceImage;
    @InjectView(R.id.textView2)
    public TextView textView2;
    /**
     * Bound to the layout id gradeView, not an id matching the field name.
     */
    @InjectView(R.id.gradeView)
    public BikePlaceServiceNoScrollGridView gridview;
    @InjectView(R.id.carPlaceServiceType)
    public LinearLayout carPlaceServiceType;
    @InjectView(R.id.textView3)
    public TextView textView3;
    @InjectView(R.id.bikePlaceId)
    public TextView bikePlaceId;
    @InjectView(R.id.workTime)
    public TextView workTime;
    @InjectView(R.id.car_operation_time)
    public TextView carOperationTime;
    @InjectView(R.id.carWorkTime)
    public RelativeLayout carWorkTime;
    @InjectView(R.id.car_description)
    public TextView carDescription;
    @InjectView(R.id.commentCount)
    public TextView commentCount;
    @InjectView(R.id.isEmptyView)
    public LinearLayout isEmptyView;
    @InjectView(R.id.activity_new_cars_detail)
    public LinearLayout activityNewCarsDetail;
    @InjectView(R.id.carPlaceDiscount)
    public LinearLayout carPlaceDiscountPlat;
    @InjectView(R.id.couponIcon)
    public ImageView couponIcon;
    @InjectView(R.id.bikePlaceDiscountEntry)
    public LinearLayout bikePlaceDiscountEntry;
    @InjectView(R.id.bikePlaceDiscountLayout)
    public LinearLayout bikePlaceDiscountLayout;
    @InjectView(R.id.bike_gallery_view)
    public ViewGroup bikeGalleryView;
    @InjectView(R.id.authenLayout)
    public LinearLayout authenLayout;
    @InjectView(R.id.notAuthenLayout)
    public LinearLayout notAuthenLayout;
    @InjectView(R.id.notAuthenCarTitle)
    public TextView notAuthenCarTitle;
    @InjectView(R.id.notAuthenCarAuthentication)
    public TextView notAuthenCarAuthentication;
    @InjectView(R.id.notAuthenCarAddressLocation)
    public TextView notAuthenCarAddressLocation;
    @InjectView(R.id.notAuthenCarDistance)
    public TextView notAuthenCarDistance;

    /**
     * Top view of the inflated header. It is not attached to the container passed in, so it
     * appears only after the caller adds it somewhere.
     */
    public View rootView;

    /**
     * container supplies the Context and the layout parameters for inflation, and must be
     * non-null. Passing false to inflate keeps the view detached, since a view can have only one
     * parent and the caller adds rootView itself. Injection has to follow inflation because the
     * views are looked up inside rootView.
     */
    public BikePlaceDetailHeader(ViewGroup container) {
        rootView = LayoutInflater.from(container.getContext())
                .inflate(R.layout.activity_authen_bike_place_detail_header, container, false);
        ButterKnife.inject(this, rootView);
    }
}
