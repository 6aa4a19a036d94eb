/*
 * Binds the seven views of the place manager screen to the activity's fields and clears them.
 * inject looks each view up by resource id through findRequiredView and casts it to the field's
 * type, so the layout must contain every id with a matching view class. reset sets all seven
 * fields back to null, after which the views must not be touched until inject runs again.
 */
package im.xingzhe.activity.bike;

import android.support.v7.widget.Toolbar;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import im.xingzhe.R;

/**
 * Inject View
 */
public class BikePlaceManagerActivity$$ViewInjector {

    public static void inject(ButterKnife.Finder finder, final BikePlaceManagerActivity target, Object source) {
        target.toolbarTitle = (TextView) finder.findRequiredView(source, R.id.toolbar_title, "field 'toolbarTitle'");
        target.toolbar = (Toolbar) finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
        target.lookDetailInfo = (RelativeLayout) finder.findRequiredView(source, R.id.lookDetailInfo, "field 'lookDetailInfo'");
        target.arrowRight = (ImageView) finder.findRequiredView(source, R.id.arrow_right, "field 'arrowRight'");
        target.addCoupon = (RelativeLayout) finder.findRequiredView(source, R.id.addCoupon, "field 'addCoupon'");
        target.checkCoupon = (RelativeLayout) finder.findRequiredView(source, R.id.checkCoupon, "field 'checkCoupon'");
        target.addCouponCount = (TextView) finder.findRequiredView(source, R.id.addCouponCount, "field 'addCouponCount'");
    }

    public static void reset(BikePlaceManagerActivity target) {
        target.toolbarTitle = null;
        target.toolbar = null;
        target.lookDetailInfo = null;
        target.arrowRight = null;
        target.addCoupon = null;
        target.checkCoupon = null;
        target.addCouponCount = null;
    }
}
