/*
 * Binds the four province/city views of CityChooseActivity by resource id and routes
 * confirm-button clicks to its confirmClick.
 */
package im.xingzhe.activity;

import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import im.xingzhe.R;

public class CityChooseActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final im.xingzhe.activity.CityChooseActivity target, Object source) {
    // findRequiredView fails if the id is absent from the inflated layout. The quoted field name
    // only labels that failure.
    target.provinceText = (TextView) finder.findRequiredView(source, R.id.provinceText, "field 'provinceText'");
    target.provinceSpinner = (Spinner) finder.findRequiredView(source, R.id.provinceSpinner, "field 'provinceSpinner'");
    target.cityText = (TextView) finder.findRequiredView(source, R.id.cityText, "field 'cityText'");
    target.citySpinner = (Spinner) finder.findRequiredView(source, R.id.citySpinner, "field 'citySpinner'");
    // DebouncingOnClickListener ignores rapid repeat taps, so confirmClick is not invoked twice by
    // a double tap.
    finder.findRequiredView(source, R.id.confirmBtn, "method 'confirmClick'").setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(View view) {
          target.confirmClick();
        }
      });
  }

  /**
   * Clears only the four view fields; the listener set on the confirm button is left in place.
   */
  public static void reset(im.xingzhe.activity.CityChooseActivity target) {
    target.provinceText = null;
    target.provinceSpinner = null;
    target.cityText = null;
    target.citySpinner = null;
  }
}
