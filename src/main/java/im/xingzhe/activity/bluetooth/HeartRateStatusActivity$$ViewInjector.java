/*
 * Binds HeartRateStatusActivity's four views by id through ButterKnife's finder, which reports the
 * field's name when a view is missing; reset nulls them again. No click listeners are set here,
 * because the activity attaches its unbind handler itself.
 */
package im.xingzhe.activity.bluetooth;

import android.widget.Button;
import android.widget.TextView;

import butterknife.ButterKnife;

import im.xingzhe.R;

public class HeartRateStatusActivity$$ViewInjector {
  public static void inject(final ButterKnife.Finder finder, final im.xingzhe.activity.bluetooth.HeartRateStatusActivity target, Object source) {
    target.heartrateView = (TextView) finder.findRequiredView(source, R.id.heartrateView, "field 'heartrateView'");
    target.nameView = (TextView) finder.findRequiredView(source, R.id.nameView, "field 'nameView'");
    target.batteryView = (TextView) finder.findRequiredView(source, R.id.batteryView, "field 'batteryView'");
    target.unbindBtn = (Button) finder.findRequiredView(source, R.id.unbindBtn, "field 'unbindBtn'");
  }

  public static void reset(im.xingzhe.activity.bluetooth.HeartRateStatusActivity target) {
    target.heartrateView = null;
    target.nameView = null;
    target.batteryView = null;
    target.unbindBtn = null;
  }
}
