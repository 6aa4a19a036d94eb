/*
 * Binds the three views of one tire list row into a WheelLengthSetting.ViewHolder and clears them
 * in reset. The source is the inflated row view passed in by the holder, and a missing id makes
 * the lookup fail.
 */
package im.xingzhe.activity.bluetooth;

import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import im.xingzhe.R;

public class WheelLengthSetting$ViewHolder$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final WheelLengthSetting.ViewHolder target, Object source) {
    target.lengthView = (TextView) finder.findRequiredView(source, R.id.lengthView, "field 'lengthView'");
    target.descriptionView = (TextView) finder.findRequiredView(source, R.id.descriptionView, "field 'descriptionView'");
    target.containerView = (LinearLayout) finder.findRequiredView(source, R.id.containerView, "field 'containerView'");
  }

  public static void reset(WheelLengthSetting.ViewHolder target) {
    target.lengthView = null;
    target.descriptionView = null;
    target.containerView = null;
  }
}
