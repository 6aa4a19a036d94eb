/*
 * Binds XingzheX1Activity's name, state and image views from the source hierarchy and wires two
 * debouncing click listeners. The connection-state button calls disconnectBtnClick, and the
 * settings button calls deviceSettingClick. reset nulls the four stored fields.
 */
package im.xingzhe.activity.bluetooth;

import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import im.xingzhe.R;

public class XingzheX1Activity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final XingzheX1Activity target, Object source) {
    View view;
    // If an id is missing, findRequiredView fails with the quoted field description.
    target.deviceNameView = (TextView) finder.findRequiredView(source, R.id.deviceNameView, "field 'deviceNameView'");
    target.deviceNameBtn = (Button) finder.findRequiredView(source, R.id.deviceNameBtn, "field 'deviceNameBtn'");
    view = finder.findRequiredView(source, R.id.connectStateBtn, "field 'connectStateBtn' and method 'disconnectBtnClick'");
    target.connectStateBtn = (Button) view;
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View v) {
          target.disconnectBtnClick();
        }
      });
    target.deviceImageView = (ImageButton) finder.findRequiredView(source, R.id.deviceImageView, "field 'deviceImageView'");
    // The settings button is looked up only to attach its listener. It has no field, so reset has
    // nothing to clear for it.
    view = finder.findRequiredView(source, R.id.deviceSettingBtn, "method 'deviceSettingClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View v) {
          target.deviceSettingClick();
        }
      });
  }

  public static void reset(XingzheX1Activity target) {
    target.deviceNameView = null;
    target.deviceNameBtn = null;
    target.connectStateBtn = null;
    target.deviceImageView = null;
  }
}
