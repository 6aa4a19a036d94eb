/*
 * Binds the X1 settings screen's views to XingzheX1SettingActivity fields and wires three click
 * targets to its handlers through debouncing listeners; reset clears the five view fields again.
 * Each lookup goes through findRequiredView, so a layout that lacks any of these ids fails during
 * inject instead of leaving a null field.
 */
package im.xingzhe.activity.bluetooth;

import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import im.xingzhe.R;

public class XingzheX1SettingActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final XingzheX1SettingActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.weightValue, "field 'weightValue'");
    target.weightValue = (TextView) view;
    view = finder.findRequiredView(source, R.id.wheelDiameterValue, "field 'wheelDiameterValue'");
    target.wheelDiameterValue = (TextView) view;
    view = finder.findRequiredView(source, R.id.unitMode, "field 'unitMode'");
    target.unitMode = (Switch) view;
    view = finder.findRequiredView(source, R.id.titleView, "field 'titleView'");
    target.titleView = (TextView) view;
    // nextBtn is both stored and given the confirm handler, so its description string names the
    // field and the method for the failure message.
    view = finder.findRequiredView(source, R.id.nextBtn, "field 'nextBtn' and method 'confirmClick'");
    target.nextBtn = (TextView) view;
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.confirmClick();
        }
      });
    // The two layout rows are only click targets; no field keeps them, which is why reset does not
    // touch them.
    view = finder.findRequiredView(source, R.id.wheelDiameterLayout, "method 'setWheelDiameterLayoutClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.setWheelDiameterLayoutClick();
        }
      });
    view = finder.findRequiredView(source, R.id.weightLayout, "method 'weightLayoutClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.weightLayoutClick();
        }
      });
  }

  public static void reset(XingzheX1SettingActivity target) {
    target.weightValue = null;
    target.wheelDiameterValue = null;
    target.unitMode = null;
    target.titleView = null;
    target.nextBtn = null;
  }
}
