/*
 * Fills CadenceStatusActivity's eleven view fields from the inflated layout, and reset sets them
 * all back to null. The activity's ButterKnife.inject call reaches inject. There each lookup goes
 * through findRequiredView, which throws if the id is absent, so the layout must contain every one
 * of these views. The string argument only names the field in that error message. No click
 * listeners are bound here; the activity attaches its own in onCreate. Adding or removing an
 * @InjectView field in the activity means editing both inject and reset.
 */
package im.xingzhe.activity.bluetooth;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import im.xingzhe.R;

public class CadenceStatusActivity$$ViewInjector {
  /**
   * The views are found and assigned in the order the fields are declared. Each cast must match
   * the view class the layout declares for that id, or it fails at runtime.
   */
  public static void inject(ButterKnife.Finder finder, final CadenceStatusActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.speedView, "field 'speedView'");
    target.speedView = (TextView) view;
    view = finder.findRequiredView(source, R.id.cadenceView, "field 'cadenceView'");
    target.cadenceView = (TextView) view;
    view = finder.findRequiredView(source, R.id.nameView, "field 'nameView'");
    target.nameView = (TextView) view;
    view = finder.findRequiredView(source, R.id.batteryView, "field 'batteryView'");
    target.batteryView = (TextView) view;
    view = finder.findRequiredView(source, R.id.wheelSettingView, "field 'wheelSettingView'");
    target.wheelSettingView = (RelativeLayout) view;
    view = finder.findRequiredView(source, R.id.wheelLengthView, "field 'wheelLengthView'");
    target.wheelLengthView = (TextView) view;
    view = finder.findRequiredView(source, R.id.unbindBtn, "field 'unbindBtn'");
    target.unbindBtn = (Button) view;
    // The pressure layout and its three text views are bound even when no pressure data ever
    // arrives. The activity decides whether they are shown.
    view = finder.findRequiredView(source, R.id.pressureLayout, "field 'pressureLayout'");
    target.pressureLayout = (LinearLayout) view;
    view = finder.findRequiredView(source, R.id.pressureView, "field 'pressureView'");
    target.pressureView = (TextView) view;
    view = finder.findRequiredView(source, R.id.temperatureView, "field 'temperatureView'");
    target.temperatureView = (TextView) view;
    view = finder.findRequiredView(source, R.id.altitudeView, "field 'altitudeView'");
    target.altitudeView = (TextView) view;
  }
  /**
   * Each field that inject set is nulled here. Nothing else about the views is undone.
   */
  public static void reset(CadenceStatusActivity target) {
    target.speedView = null;
    target.cadenceView = null;
    target.nameView = null;
    target.batteryView = null;
    target.wheelSettingView = null;
    target.wheelLengthView = null;
    target.unbindBtn = null;
    target.pressureLayout = null;
    target.pressureView = null;
    target.temperatureView = null;
    target.altitudeView = null;
  }
}
