/*
 * Connects DeviceSettingsActivity to its layout. Three value TextViews are stored in the
 * activity's fields, and six section layouts get click listeners that call the matching activity
 * handler. findRequiredView fails when an id is missing from the layout, naming the field or
 * method in its message. reset clears only the three fields, and the click listeners stay on their
 * views.
 */
package im.xingzhe.activity;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import im.xingzhe.R;

public class DeviceSettingsActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final DeviceSettingsActivity target, Object source) {
    View view;
    // Each view is looked up in source, which the finder treats as an activity or a view depending
    // on which finder is passed.
    view = finder.findRequiredView(source, R.id.cadenceWheelView, "field 'cadenceWheelView'");
    target.cadenceWheelView = (TextView) view;
    view = finder.findRequiredView(source, R.id.powerFTPView, "field 'powerFTPView'");
    target.powerFTPView = (TextView) view;
    view = finder.findRequiredView(source, R.id.powerHRLTView, "field 'powerHRLTView'");
    target.powerHRLTView = (TextView) view;
    view = finder.findRequiredView(source, R.id.heartrateSectionLayout, "method 'onHeartrateSectionClick'");
    // The debouncing listener lets only one of several quickly repeated clicks reach doClick, so a
    // fast double tap opens the target once.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View v
        ) {
          target.onHeartrateSectionClick();
        }
      });
    view = finder.findRequiredView(source, R.id.cadenceSectionLayout, "method 'onCadenceSectionClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View v
        ) {
          target.onCadenceSectionClick();
        }
      });
    view = finder.findRequiredView(source, R.id.powerSectionLayout, "method 'onPowerSectionClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View v
        ) {
          target.onPowerSectionClick();
        }
      });
    view = finder.findRequiredView(source, R.id.cadenceWheelLayout, "method 'onCadenceWheelClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View v
        ) {
          target.onCadenceWheelClick();
        }
      });
    view = finder.findRequiredView(source, R.id.powerFTPLayout, "method 'onFTPClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View v
        ) {
          target.onFTPClick();
        }
      });
    view = finder.findRequiredView(source, R.id.powerHRLTLayout, "method 'onHRLTClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View v
        ) {
          target.onHRLTClick();
        }
      });
  }

  /**
   * Nulls only the fields set by inject; the handlers stay reachable through the layouts'
   * listeners.
   */
  public static void reset(DeviceSettingsActivity target) {
    target.cadenceWheelView = null;
    target.powerFTPView = null;
    target.powerHRLTView = null;
  }
}
