/*
 * Looks up the single name view of a service list row by id and stores it on the holder; reset
 * clears that reference.
 */
package im.xingzhe.activity.bike.adapter;

import android.widget.TextView;

import butterknife.ButterKnife;

import im.xingzhe.R;

public class BikePlaceListServiceAdapter$ViewHolder$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final BikePlaceListServiceAdapter.ViewHolder target, Object source) {
    target.tvCarServiceFlag = (TextView) finder.findRequiredView(source, R.id.tv_carServiceFlag, "field 'tvCarServiceFlag'");
  }

  public static void reset(BikePlaceListServiceAdapter.ViewHolder target) {
    target.tvCarServiceFlag = null;
  }
}
