/*
 * Binds each view of a BikePlaceDetailHeader to its public field, and clears those fields again.
 * inject looks up every view by resource id in source through the ButterKnife Finder, casts it to
 * the field's declared type and assigns it. reset sets the same fields back to null. Both methods
 * cover the same fields, so a new field must be added to both and to the matching annotated field
 * in BikePlaceDetailHeader. Otherwise it is either never bound or keeps its view after reset.
 */
package im.xingzhe.activity.bike.bean;

import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import im.xingzhe.R;
import im.xingzhe.view.BikePlaceServiceNoScrollGridView;

public class BikePlaceDetailHeader$$ViewInjector {
  /**
   * When BikePlaceDetailHeader calls ButterKnife.inject with its root view, source is that
   * inflated root view. findRequiredView throws an exception naming the quoted field when the id
   * is not in that hierarchy, so every id listed here must exist in the inflated layout. A view of
   * the wrong type fails with ClassCastException at its own line, and any later fields stay
   * unassigned.
   */
  public static void inject(ButterKnife.Finder finder, final im.xingzhe.activity.bike.bean.BikePlaceDetailHeader target, Object source) {
    target.carIcon = (ImageView) finder.findRequiredView(source, R.id.carIcon, "field 'carIcon'");
    target.carTitle = (TextView) finder.findRequiredView(source, R.id.carTitle, "field 'carTitle'");
    target.carAuthentication = (TextView) finder.findRequiredView(source, R.id.carAuthentication, "field 'carAuthentication'");
    target.carDistance = (TextView) finder.findRequiredView(source, R.id.carDistance, "field 'carDistance'");
    target.carPlaceInfo = (LinearLayout) finder.findRequiredView(source, R.id.carPlaceInfo, "field 'carPlaceInfo'");
    target.carAddressLocation = (TextView) finder.findRequiredView(source, R.id.carAddressLocation, "field 'carAddressLocation'");
    target.callBoss = (ImageView) finder.findRequiredView(source, R.id.callBoss, "field 'callBoss'");
    target.carPlaceLocation = (LinearLayout) finder.findRequiredView(source, R.id.carPlaceLocation, "field 'carPlaceLocation'");
    target.carsPhotoLayout = (LinearLayout) finder.findRequiredView(source, R.id.cars_photo_layout, "field 'carsPhotoLayout'");
    target.carPlaceImage = (LinearLayout) finder.findRequiredView(source, R.id.carPlaceImage, "field 'carPlaceImage'");
    target.textView2 = (TextView) finder.findRequiredView(source, R.id.textView2, "field 'textView2'");
    // The field gridview is bound to the id gradeView. The quoted text names the field, not the
    // id, so a failure here reports 'gridview'.
    target.gridview = (BikePlaceServiceNoScrollGridView) finder.findRequiredView(source, R.id.gradeView, "field 'gridview'");
    target.carPlaceServiceType = (LinearLayout) finder.findRequiredView(source, R.id.carPlaceServiceType, "field 'carPlaceServiceType'");
    target.textView3 = (TextView) finder.findRequiredView(source, R.id.textView3, "field 'textView3'");
    target.bikePlaceId = (TextView) finder.findRequiredView(source, R.id.bikePlaceId, "field 'bikePlaceId'");
    target.workTime = (TextView) finder.findRequiredView(source, R.id.workTime, "field 'workTime'");
    target.carOperationTime = (TextView) finder.findRequiredView(source, R.id.car_operation_time, "field 'carOperationTime'");
    target.carWorkTime = (RelativeLayout) finder.findRequiredView(source, R.id.carWorkTime, "field 'carWorkTime'");
    target.carDescription = (TextView) finder.findRequiredView(source, R.id.car_description, "field 'carDescription'");
    target.commentCount = (TextView) finder.findRequiredView(source, R.id.commentCount, "field 'commentCount'");
    target.isEmptyView = (LinearLayout) finder.findRequiredView(source, R.id.isEmptyView, "field 'isEmptyView'");
    target.activityNewCarsDetail = (LinearLayout) finder.findRequiredView(source, R.id.activity_new_cars_detail, "field 'activityNewCarsDetail'");
    target.carPlaceDiscountPlat = (LinearLayout) finder.findRequiredView(source, R.id.carPlaceDiscount, "field 'carPlaceDiscountPlat'");
    target.couponIcon = (ImageView) finder.findRequiredView(source, R.id.couponIcon, "field 'couponIcon'");
    target.bikePlaceDiscountEntry = (LinearLayout) finder.findRequiredView(source, R.id.bikePlaceDiscountEntry, "field 'bikePlaceDiscountEntry'");
    target.bikePlaceDiscountLayout = (LinearLayout) finder.findRequiredView(source, R.id.bikePlaceDiscountLayout, "field 'bikePlaceDiscountLayout'");
    // The view is cast only to ViewGroup, so any container type carrying this id satisfies the
    // binding.
    target.bikeGalleryView = (ViewGroup) finder.findRequiredView(source, R.id.bike_gallery_view, "field 'bikeGalleryView'");
    target.authenLayout = (LinearLayout) finder.findRequiredView(source, R.id.authenLayout, "field 'authenLayout'");
    // authenLayout and notAuthenLayout each have their own title, authentication, address and
    // distance text views, bound on the lines below. Both sets are bound whichever layout is later
    // shown.
    target.notAuthenLayout = (LinearLayout) finder.findRequiredView(source, R.id.notAuthenLayout, "field 'notAuthenLayout'");
    target.notAuthenCarTitle = (TextView) finder.findRequiredView(source, R.id.notAuthenCarTitle, "field 'notAuthenCarTitle'");
    target.notAuthenCarAuthentication = (TextView) finder.findRequiredView(source, R.id.notAuthenCarAuthentication, "field 'notAuthenCarAuthentication'");
    target.notAuthenCarAddressLocation = (TextView) finder.findRequiredView(source, R.id.notAuthenCarAddressLocation, "field 'notAuthenCarAddressLocation'");
    target.notAuthenCarDistance = (TextView) finder.findRequiredView(source, R.id.notAuthenCarDistance, "field 'notAuthenCarDistance'");
  }

  /**
   * Drops every view reference the header holds. The fields stay null until inject runs again, so
   * any code reading them after reset must handle null.
   */
  public static void reset(im.xingzhe.activity.bike.bean.BikePlaceDetailHeader target) {
    target.carIcon = null;
    target.carTitle = null;
    target.carAuthentication = null;
    target.carDistance = null;
    target.carPlaceInfo = null;
    target.carAddressLocation = null;
    target.callBoss = null;
    target.carPlaceLocation = null;
    target.carsPhotoLayout = null;
    target.carPlaceImage = null;
    target.textView2 = null;
    target.gridview = null;
    target.carPlaceServiceType = null;
    target.textView3 = null;
    target.bikePlaceId = null;
    target.workTime = null;
    target.carOperationTime = null;
    target.carWorkTime = null;
    target.carDescription = null;
    target.commentCount = null;
    target.isEmptyView = null;
    target.activityNewCarsDetail = null;
    target.carPlaceDiscountPlat = null;
    target.couponIcon = null;
    target.bikePlaceDiscountEntry = null;
    target.bikePlaceDiscountLayout = null;
    target.bikeGalleryView = null;
    target.authenLayout = null;
    target.notAuthenLayout = null;
    target.notAuthenCarTitle = null;
    target.notAuthenCarAuthentication = null;
    target.notAuthenCarAddressLocation = null;
    target.notAuthenCarDistance = null;
  }
}
