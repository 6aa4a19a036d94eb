/*
 * Binds FitListActivity's views from a source object. inject looks up the refresh container and
 * the list by id and stores them in the activity's fields. It also makes a tap on the history
 * button call historyBtnClick. reset clears the two fields and leaves the button's listener in
 * place.
 */
package im.xingzhe.fileimport;

import android.view.View;
import android.widget.ListView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import im.xingzhe.R;

import in.srain.cube.views.ptr.PtrFrameLayout;

public class FitListActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final FitListActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.refreshView, "field 'refreshView'");
    target.refreshView = (PtrFrameLayout) view;
    view = finder.findRequiredView(source, R.id.listView, "field 'listView'");
    target.listView = (ListView) view;
    // The debouncing listener drops taps that come in quick succession, so one burst opens the
    // history screen once.
    view = finder.findRequiredView(source, R.id.historyBtn, "method 'historyBtnClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View v) {
          target.historyBtnClick();
        }
      });
  }

  public static void reset(FitListActivity target) {
    target.refreshView = null;
    target.listView = null;
  }
}
