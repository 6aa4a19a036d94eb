/*
 * Binds MedalFragment's grid and pull-to-refresh frame from an inflated view by resource id,
 * casting each to its field's type; reset clears both fields so the fragment stops holding those
 * views.
 */
package im.xingzhe.fragment;

import android.view.View;
import android.widget.GridView;

import butterknife.ButterKnife;

import im.xingzhe.R;

import in.srain.cube.views.ptr.PtrFrameLayout;

public class MedalFragment$$ViewInjector {
  /**
   * findRequiredView fails with the quoted field description when source lacks the id.
   */
  public static void inject(ButterKnife.Finder finder, final im.xingzhe.fragment.MedalFragment target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.gridview, "field 'gridview'");
    target.gridview = (GridView) view;
    view = finder.findRequiredView(source, R.id.refreshView, "field 'refreshView'");
    target.refreshView = (PtrFrameLayout) view;
  }

  public static void reset(im.xingzhe.fragment.MedalFragment target) {
    target.gridview = null;
    target.refreshView = null;
  }
}
