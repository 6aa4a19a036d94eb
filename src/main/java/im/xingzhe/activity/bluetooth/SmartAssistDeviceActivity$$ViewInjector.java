/*
 * Binds views of SmartAssistDeviceActivity's layout to its fields and wires three click handlers,
 * each view looked up through the given Finder in source. inject must run after the layout is in
 * place and before the fields are read. reset later clears the same thirteen field references but
 * leaves the click listeners attached to their views.
 */
package im.xingzhe.activity.bluetooth;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import im.xingzhe.R;

public class SmartAssistDeviceActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final im.xingzhe.activity.bluetooth.SmartAssistDeviceActivity target, Object source) {
    // view is reused for the three views that also get a click listener.
    View view;
    // findRequiredView fails when the ID is absent; the quoted text names the field or method in
    // that failure.
    target.rpmView = (TextView) finder.findRequiredView(source, R.id.tv_rpm, "field 'rpmView'");
    target.distanceView = (TextView) finder.findRequiredView(source, R.id.tv_distance, "field 'distanceView'");
    target.pressureView = (TextView) finder.findRequiredView(source, R.id.tv_pressure, "field 'pressureView'");
    target.elevationView = (TextView) finder.findRequiredView(source, R.id.tv_elevation, "field 'elevationView'");
    target.temperatureView = (TextView) finder.findRequiredView(source, R.id.tv_temperature, "field 'temperatureView'");
    target.batteryView = (ImageView) finder.findRequiredView(source, R.id.tv_battery, "field 'batteryView'");
    target.qiLogo = (ImageView) finder.findRequiredView(source, R.id.iv_qi_logo, "field 'qiLogo'");
    target.titleView = (TextView) finder.findRequiredView(source, R.id.titleView, "field 'titleView'");
    target.nextText = (TextView) finder.findRequiredView(source, R.id.nextBtn, "field 'nextText'");
    target.firmwareVersionView = (TextView) finder.findRequiredView(source, R.id.firmware_version, "field 'firmwareVersionView'");
    // ib_upgrade_firmware both fills upgradeFirmware and calls target.upgradeFirmware() on click.
    // DebouncingOnClickListener drops taps that come too close together, so one tap opens one
    // dialog.
    view = finder.findRequiredView(source, R.id.ib_upgrade_firmware, "field 'upgradeFirmware' and method 'upgradeFirmware'");
    target.upgradeFirmware = (ImageButton) view;
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View v
        ) {
          target.upgradeFirmware();
        }
      });
    target.cadenceWheelDiameter = (TextView) finder.findRequiredView(source, R.id.cadenceWheelView, "field 'cadenceWheelDiameter'");
    target.deviceName = (TextView) finder.findRequiredView(source, R.id.tv_device_name, "field 'deviceName'");
    // cadenceWheelLayout and tv_unbind_device are only click targets and are kept in no field.
    view = finder.findRequiredView(source, R.id.cadenceWheelLayout, "method 'cadenceWheelSetting'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View v
        ) {
          target.cadenceWheelSetting();
        }
      });
    view = finder.findRequiredView(source, R.id.tv_unbind_device, "method 'unbindDevice'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View v
        ) {
          target.unbindDevice();
        }
      });
  }

  /**
   * Only field references are nulled; the listeners set in inject stay on the views.
   */
  public static void reset(im.xingzhe.activity.bluetooth.SmartAssistDeviceActivity target) {
    target.rpmView = null;
    target.distanceView = null;
    target.pressureView = null;
    target.elevationView = null;
    target.temperatureView = null;
    target.batteryView = null;
    target.qiLogo = null;
    target.titleView = null;
    target.nextText = null;
    target.firmwareVersionView = null;
    target.upgradeFirmware = null;
    target.cadenceWheelDiameter = null;
    target.deviceName = null;
  }
}
