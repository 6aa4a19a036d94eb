/*
 * Looks up the fragment's list, pull-to-refresh container and empty-state view by resource id and
 * stores them in the target's fields. It also routes clicks on the make view to onMakeLushuClick.
 * reset nulls the stored fields once the view is gone. Each lookup uses findRequiredView, so a
 * layout missing any of these ids fails right away.
 */
package im.xingzhe.fragment;

import android.view.View;
import android.widget.ListView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import im.xingzhe.R;

import in.srain.cube.views.ptr.PtrFrameLayout;

public class LushuListFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final im.xingzhe.fragment.LushuListFragment target, Object source) {
    target.listView = (ListView) finder.findRequiredView(source, R.id.listView, "field 'listView'");
    target.refreshView = (PtrFrameLayout) finder.findRequiredView(source, R.id.refreshView, "field 'refreshView'");
    target.emptyBackground = finder.findRequiredView(source, R.id.emptyBackground, "field 'emptyBackground'");
    View view;
    view = finder.findRequiredView(source, R.id.makeLushu, "method 'onMakeLushuClick'");
    // The debouncing listener collapses rapid repeated taps into one doClick, so one burst of taps
    // opens one make-route choice dialog.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View v
        ) {
          target.onMakeLushuClick();
        }
      });
  }

  /**
   * Only the three fields are nulled here; the click listener set in inject is left on the make
   * view.
   */
  public static void reset(im.xingzhe.fragment.LushuListFragment target) {
    target.listView = null;
    target.refreshView = null;
    target.emptyBackground = null;
  }
}
