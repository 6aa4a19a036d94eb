/*
 * Binds WheelLengthSetting's header, input and list views from the source hierarchy, and nulls
 * them again in reset. nextBtn is both stored and given a debouncing click listener that calls
 * onNextClick, so rapid repeated taps trigger it only once per debounce window.
 */
package im.xingzhe.activity.bluetooth;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import im.xingzhe.R;

public class WheelLengthSetting$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final WheelLengthSetting target, Object source) {
    View view;
    // If an id is missing from the layout, findRequiredView fails and names the field and method
    // in its message.
    view = finder.findRequiredView(source, R.id.nextBtn, "field 'nextBtn' and method 'onNextClick'");
    target.nextBtn = (TextView) view;
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View v) {
          target.onNextClick();
        }
      });
    target.titleView = (TextView) finder.findRequiredView(source, R.id.titleView, "field 'titleView'");
    target.topView = (RelativeLayout) finder.findRequiredView(source, R.id.topView, "field 'topView'");
    target.inputView = (EditText) finder.findRequiredView(source, R.id.inputView, "field 'inputView'");
    target.searchView = (LinearLayout) finder.findRequiredView(source, R.id.searchView, "field 'searchView'");
    target.listView = (ListView) finder.findRequiredView(source, R.id.listView, "field 'listView'");
  }

  /**
   * Clears exactly the six fields that inject assigns, so a new binding needs a matching line
   * here.
   */
  public static void reset(WheelLengthSetting target) {
    target.nextBtn = null;
    target.titleView = null;
    target.topView = null;
    target.inputView = null;
    target.searchView = null;
    target.listView = null;
  }
}
