/*
 * Looks up the two views of a service detail row by id and stores them on the holder; reset clears
 * both references again.
 */
package im.xingzhe.activity.bike.adapter;

import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import im.xingzhe.R;

public class BikePlaceDetailServiceAdapter$ViewHolder$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final BikePlaceDetailServiceAdapter.ViewHolder target, Object source) {
    // findRequiredView fails instead of returning null when the id is absent, and its message
    // names the quoted field.
    target.CarServiceFlag = (TextView) finder.findRequiredView(source, R.id.carServiceFlag, "field 'CarServiceFlag'");
    target.carServiceIcon = (ImageView) finder.findRequiredView(source, R.id.carServiceIcon, "field 'carServiceIcon'");
  }

  public static void reset(BikePlaceDetailServiceAdapter.ViewHolder target) {
    target.CarServiceFlag = null;
    target.carServiceIcon = null;
  }
}
