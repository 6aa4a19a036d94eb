/*
 * Binds NewMedalFragment's pinned-header recycler view and pull-to-refresh frame from an inflated
 * view by resource id; reset sets both fields back to null.
 */
package im.xingzhe.fragment;

import android.view.View;

import butterknife.ButterKnife;

import im.xingzhe.R;
import im.xingzhe.lib.widget.PinnedHeaderRecyclerView;

import in.srain.cube.views.ptr.PtrFrameLayout;

public class NewMedalFragment$$ViewInjector {
  /**
   * findRequiredView fails with the quoted field description when source lacks the id.
   */
  public static void inject(ButterKnife.Finder finder, final im.xingzhe.fragment.NewMedalFragment target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.recyclerView, "field 'recyclerView'");
    target.recyclerView = (PinnedHeaderRecyclerView) view;
    view = finder.findRequiredView(source, R.id.refreshView, "field 'refreshView'");
    target.refreshView = (PtrFrameLayout) view;
  }

  public static void reset(im.xingzhe.fragment.NewMedalFragment target) {
    target.recyclerView = null;
    target.refreshView = null;
  }
}
