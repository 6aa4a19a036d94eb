/*
 * Assigns the five view fields of a device list row, one image and four text views, from the row
 * layout, and nulls them again in reset. This class has no base holder, so there is no base
 * injector call before or after.
 */
package im.xingzhe.adapter.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import im.xingzhe.R;

public class DeviceHolder$$ViewInjector {
  /**
   * Each findRequiredView throws if its id is missing, naming the field in the error. A cast
   * throws if the widget under an id is not the field's type.
   */
  public static void inject(ButterKnife.Finder finder, final DeviceHolder target, Object source) {

    View view;
    view = finder.findRequiredView(source, R.id.iv_device_img, "field 'deviceImg'");
    target.deviceImg = (ImageView) view;
    view = finder.findRequiredView(source, R.id.tv_device_name, "field 'deviceNameView'");
    target.deviceNameView = (TextView) view;
    view = finder.findRequiredView(source, R.id.tv_device_desc, "field 'deviceDescView'");
    target.deviceDescView = (TextView) view;
    view = finder.findRequiredView(source, R.id.tv_device_state, "field 'deviceStateView'");
    target.deviceStateView = (TextView) view;
    view = finder.findRequiredView(source, R.id.tv_device_mode, "field 'deviceModeView'");
    target.deviceModeView = (TextView) view;
  }

  /**
   * Clears every field inject set, so the holder no longer references the row's views.
   */
  public static void reset(DeviceHolder target) {

    target.deviceImg = null;
    target.deviceNameView = null;
    target.deviceDescView = null;
    target.deviceStateView = null;
    target.deviceModeView = null;
  }
}
