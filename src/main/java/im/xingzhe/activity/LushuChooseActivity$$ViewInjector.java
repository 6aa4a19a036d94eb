/*
 * Binds LushuChooseActivity's five view fields from the inflated source, with findRequiredView
 * failing if any id is missing, and routes searchView clicks through a debouncing listener to
 * searchViewClick. reset nulls the same five fields but leaves the click listener on the view.
 */
package im.xingzhe.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import im.xingzhe.R;

public class LushuChooseActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final im.xingzhe.activity.LushuChooseActivity target, Object source) {
    target.createView = (ImageView) finder.findRequiredView(source, R.id.createView, "field 'createView'");
    View view;
    view = finder.findRequiredView(source, R.id.searchView, "field 'searchView' and method 'searchViewClick'");
    target.searchView = (ImageView) view;
    // DebouncingOnClickListener drops repeated taps that arrive before the main thread's next
    // pass, so a double tap does not run searchViewClick twice.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View v
        ) {
          target.searchViewClick();
        }
      });
    target.titleView = (TextView) finder.findRequiredView(source, R.id.titleView, "field 'titleView'");
    target.topView = (RelativeLayout) finder.findRequiredView(source, R.id.topView, "field 'topView'");
    target.listView = (ListView) finder.findRequiredView(source, R.id.listView, "field 'listView'");
  }

  public static void reset(im.xingzhe.activity.LushuChooseActivity target) {
    target.createView = null;
    target.searchView = null;
    target.titleView = null;
    target.topView = null;
    target.listView = null;
  }
}
