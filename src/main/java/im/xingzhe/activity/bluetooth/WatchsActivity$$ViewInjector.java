/*
 * Binds WatchsActivity's view fields from the source view hierarchy and clears them again. inject
 * looks up each required view by id, casts it to the field's type and assigns it. The buy-now
 * button also gets a debouncing click listener that calls target.buy(). reset nulls every bound
 * field so the activity stops holding the views.
 */
package im.xingzhe.activity.bluetooth;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Switch;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import im.xingzhe.R;

public class WatchsActivity$$ViewInjector {
  /**
   * If an id is missing, findRequiredView fails with the quoted field description, so the layout
   * ids and the fields must stay in step.
   */
  public static void inject(ButterKnife.Finder finder, final WatchsActivity target, Object source) {
    View view;
    target.pebbleEnableView = (Switch) finder.findRequiredView(source, R.id.pebbleEnable, "field 'pebbleEnableView'");
    target.androidEnableView = (Switch) finder.findRequiredView(source, R.id.androidEnable, "field 'androidEnableView'");
    target.tencentEnable = (Switch) finder.findRequiredView(source, R.id.tencentEnable, "field 'tencentEnable'");
    target.maibuEnable = (Switch) finder.findRequiredView(source, R.id.maibuEnable, "field 'maibuEnable'");
    target.devicePosts = (ViewGroup) finder.findRequiredView(source, R.id.ct_bottom_posts, "field 'devicePosts'");
    view = finder.findRequiredView(source, R.id.btn_buy_now, "field 'buyNow' and method 'buy'");
    target.buyNow = (Button) view;
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View v) {
          target.buy();
        }
      });
  }

  public static void reset(WatchsActivity target) {
    target.pebbleEnableView = null;
    target.androidEnableView = null;
    target.tencentEnable = null;
    target.maibuEnable = null;
    target.devicePosts = null;
    target.buyNow = null;
  }
}
