/*
 * Binds the views of the level screen's layout to LevelPermissionActivity's fields and wires the
 * coupon row's click handler. inject runs once the layout is set, and reset later clears the same
 * twelve fields.
 */
package im.xingzhe.mvp.view.activity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import im.xingzhe.R;

public class LevelPermissionActivity$$ViewInjector {

  /**
   * Each lookup goes through findRequiredView, so a layout lacking any of these ids fails here
   * with the quoted field description instead of leaving a null field. The source is whatever the
   * finder searches, such as the activity itself.
   */
  public static void inject(ButterKnife.Finder finder, final LevelPermissionActivity target, Object source) {
    View view;
    target.userAvatarView = (im.xingzhe.view.UserAvatarView) finder.findRequiredView(source, R.id.userAvatar, "field 'userAvatarView'");
    target.nameView = (android.widget.TextView) finder.findRequiredView(source, R.id.nameView, "field 'nameView'");
    target.cityView = (android.widget.TextView) finder.findRequiredView(source, R.id.cityView, "field 'cityView'");
    target.levelView = (android.widget.TextView) finder.findRequiredView(source, R.id.levelView, "field 'levelView'");
    target.tvCurHot = (android.widget.TextView) finder.findRequiredView(source, R.id.tvCurHot, "field 'tvCurHot'");
    target.tvTargetHot = (android.widget.TextView) finder.findRequiredView(source, R.id.tvTargetHot, "field 'tvTargetHot'");
    target.tvTargetLevel = (android.widget.TextView) finder.findRequiredView(source, R.id.tvTargetLevel, "field 'tvTargetLevel'");
    target.pgLevel = (android.widget.ProgressBar) finder.findRequiredView(source, R.id.pgLevel, "field 'pgLevel'");
    // This view is both a field and the click target, so it is kept in a local, then cast and
    // assigned, and then given its listener.
    view = finder.findRequiredView(source, R.id.rlTiroCoupon, "field 'rlTiroCoupon' and method 'onTiroCouponClick'");
    target.rlTiroCoupon = (android.widget.RelativeLayout) view;
    // The debouncing listener drops clicks that arrive in quick succession, so a double tap opens
    // the coupon page only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
        android.view.View clicked
      ) {
        target.onTiroCouponClick();
      }
    });
    target.refreshView = (in.srain.cube.views.ptr.PtrFrameLayout) finder.findRequiredView(source, R.id.refreshView, "field 'refreshView'");
    target.tabLayout = (android.support.design.widget.TabLayout) finder.findRequiredView(source, R.id.tabLayout, "field 'tabLayout'");
    target.viewPager = (android.support.v4.view.ViewPager) finder.findRequiredView(source, R.id.viewPager, "field 'viewPager'");
  }

  /**
   * Nulls every field that inject set, so the activity no longer holds its views; the click
   * listener set in inject stays on the view.
   */
  public static void reset(LevelPermissionActivity target) {
    target.userAvatarView = null;
    target.nameView = null;
    target.cityView = null;
    target.levelView = null;
    target.tvCurHot = null;
    target.tvTargetHot = null;
    target.tvTargetLevel = null;
    target.pgLevel = null;
    target.rlTiroCoupon = null;
    target.refreshView = null;
    target.tabLayout = null;
    target.viewPager = null;
  }
}
