/*
 * Binds DeviceListActivity's RecyclerView field and routes debounced clicks on the buy button to
 * buyNow with the clicked view. reset clears only the list field. Both ids must exist in the
 * layout, or findRequiredView throws.
 */
package im.xingzhe.activity.bluetooth;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import im.xingzhe.R;

public class DeviceListActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final DeviceListActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.deviceListView, "field 'mDeviceListView'");
    target.mDeviceListView = (RecyclerView) view;
    // The buy button itself is not kept in a field. Only its listener holds the target.
    view = finder.findRequiredView(source, R.id.btn_buy_now, "method 'buyNow'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          View v
        ) {
          target.buyNow(v);
        }
      });
  }
  public static void reset(DeviceListActivity target) {
    target.mDeviceListView = null;
  }
}
