/*
 * Binds the pull-to-refresh container, the list and the empty-state layout of the user's segment
 * list onto the activity's fields. inject requires each view to be present in the source and casts
 * it to the field's type; reset sets all three back to null.
 */
package im.xingzhe.activity.segment;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.ButterKnife;

import im.xingzhe.R;

import in.srain.cube.views.ptr.PtrFrameLayout;

public class SegmentMineActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final SegmentMineActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.refreshView, "field 'refreshView'");
    target.refreshView = (PtrFrameLayout) view;
    view = finder.findRequiredView(source, R.id.recyclerView, "field 'recyclerView'");
    target.recyclerView = (RecyclerView) view;
    view = finder.findRequiredView(source, R.id.ct_empty_prompt, "field 'emptyLayout'");
    target.emptyLayout = (LinearLayout) view;
  }

  public static void reset(SegmentMineActivity target) {
    target.refreshView = null;
    target.recyclerView = null;
    target.emptyLayout = null;
  }
}
