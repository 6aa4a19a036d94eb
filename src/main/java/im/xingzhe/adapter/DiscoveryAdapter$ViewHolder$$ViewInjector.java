/*
 * Binds the five views of a discovery grid cell into the DiscoveryAdapter.ViewHolder fields by
 * resource id. Each lookup is required, so a layout missing any of these ids fails inject with the
 * quoted field name.
 */
package im.xingzhe.adapter;

import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import im.xingzhe.R;
import im.xingzhe.view.SimpleBadgeView;

public class DiscoveryAdapter$ViewHolder$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final DiscoveryAdapter.ViewHolder target, Object source) {
    target.itemIcon = (ImageView) finder.findRequiredView(source, R.id.itemIcon, "field 'itemIcon'");
    target.itemText = (TextView) finder.findRequiredView(source, R.id.itemText, "field 'itemText'");
    target.secondText = (TextView) finder.findRequiredView(source, R.id.secondText, "field 'secondText'");
    target.badgeLeft = (SimpleBadgeView) finder.findRequiredView(source, R.id.badge_left, "field 'badgeLeft'");
    target.badgeRight = (SimpleBadgeView) finder.findRequiredView(source, R.id.badge_right, "field 'badgeRight'");
  }

  /**
   * Nulls every bound field so the holder stops referencing the cell's views.
   */
  public static void reset(DiscoveryAdapter.ViewHolder target) {
    target.itemIcon = null;
    target.itemText = null;
    target.secondText = null;
    target.badgeLeft = null;
    target.badgeRight = null;
  }
}
