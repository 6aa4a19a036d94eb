/*
 * Binds this web screen's views: it runs the parent web screen's binding first, then wires the
 * buy-now button to the activity's buy method through a listener that ignores rapid repeat taps.
 */
package im.xingzhe.activity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import im.xingzhe.R;

public class GarminWebActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final im.xingzhe.activity.GarminWebActivity target, Object source) {
    // Without this call, the views declared by the parent screen would stay unbound.
    WebBaseActivity$$ViewInjector.inject(finder, target, source);

    View view;
    view = finder.findRequiredView(source, R.id.btn_buy_now, "method 'buy'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          View p0
        ) {
          target.buy();
        }
      });
  }

  public static void reset(im.xingzhe.activity.GarminWebActivity target) {
    // Only the parent's fields are cleared, because this class binds a listener but no fields of
    // its own.
    WebBaseActivity$$ViewInjector.reset(target);

  }
}
