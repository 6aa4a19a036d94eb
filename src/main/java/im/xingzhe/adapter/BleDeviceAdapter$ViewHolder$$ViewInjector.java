/*
 * Binds the icon, name and address views of a BleDeviceAdapter row holder from the source through
 * the ButterKnife finder, each one required.
 */
package im.xingzhe.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import im.xingzhe.R;

public class BleDeviceAdapter$ViewHolder$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final im.xingzhe.adapter.BleDeviceAdapter.ViewHolder target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.imageView, "field 'imageView'");
    target.imageView = (ImageView) view;
    view = finder.findRequiredView(source, R.id.nameView, "field 'nameView'");
    target.nameView = (TextView) view;
    view = finder.findRequiredView(source, R.id.addressView, "field 'addressView'");
    target.addressView = (TextView) view;
  }

  /**
   * Sets all three view fields back to null, which drops the holder's hold on the row's views.
   */
  public static void reset(im.xingzhe.adapter.BleDeviceAdapter.ViewHolder target) {
    target.imageView = null;
    target.nameView = null;
    target.addressView = null;
  }
}
