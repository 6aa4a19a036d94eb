/*
 * Connects a MarkerCarShopView to the twelve child views it reads by id, and disconnects them
 * again. inject looks up each id in source through the Finder, casts the result to the field's
 * declared type and stores it on target. reset nulls the same twelve fields, so the view must not
 * use them after reset until inject has run again.
 */
package im.xingzhe.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import im.xingzhe.R;

/**
 * Generated code from Butter Knife. Do not modify!
 */
public class MarkerCarShopView$$ViewInjector {
  /**
   * Each lookup is required: if an id is absent from source, findRequiredView fails, and the
   * quoted description names the field in its message. The order of the lookups carries no
   * meaning, since each one writes only its own field.
   */
  public static void inject(ButterKnife.Finder finder, final im.xingzhe.view.MarkerCarShopView target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.car_shop_icon, "field 'iconView'");
    target.iconView = (ImageView) view;
    view = finder.findRequiredView(source, R.id.car_shop_title, "field 'titleText'");
    target.titleText = (TextView) view;
    view = finder.findRequiredView(source, R.id.car_shop_auth, "field 'authIcon'");
    target.authIcon = (TextView) view;
    view = finder.findRequiredView(source, R.id.distance_text, "field 'distanceText'");
    target.distanceText = (TextView) view;
    // btnDetail and btnNav are declared as plain View, so these two lookups are stored without a
    // cast, and any widget type with that id fits.
    view = finder.findRequiredView(source, R.id.car_shop_detail, "field 'btnDetail'");
    target.btnDetail = view;
    view = finder.findRequiredView(source, R.id.car_shop_nav, "field 'btnNav'");
    target.btnNav = view;
    view = finder.findRequiredView(source, R.id.showDetailText, "field 'showDetailText'");
    target.showDetailText = (TextView) view;
    view = finder.findRequiredView(source, R.id.showDetailIcon, "field 'showDetailIcon'");
    target.showDetailIcon = (ImageView) view;
    view = finder.findRequiredView(source, R.id.car_shop_not_authen_layout, "field 'notAuthenLayout'");
    target.notAuthenLayout = (LinearLayout) view;
    view = finder.findRequiredView(source, R.id.car_shop_authen_layout, "field 'authenLayout'");
    target.authenLayout = (RelativeLayout) view;
    view = finder.findRequiredView(source, R.id.not_authen_car_shop_title, "field 'notAuthenTitle'");
    target.notAuthenTitle = (TextView) view;
    view = finder.findRequiredView(source, R.id.not_authen_distance_text, "field 'notAuthenDistance'");
    target.notAuthenDistance = (TextView) view;
  }

  public static void reset(im.xingzhe.view.MarkerCarShopView target) {
    target.iconView = null;
    target.titleText = null;
    target.authIcon = null;
    target.distanceText = null;
    target.btnDetail = null;
    target.btnNav = null;
    target.showDetailText = null;
    target.showDetailIcon = null;
    target.notAuthenLayout = null;
    target.authenLayout = null;
    target.notAuthenTitle = null;
    target.notAuthenDistance = null;
  }
}
