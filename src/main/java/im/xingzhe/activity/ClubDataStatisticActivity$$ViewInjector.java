/*
 * Binds the list and pull-to-refresh layout of ClubDataStatisticActivity by resource id.
 */
package im.xingzhe.activity;

import android.support.v7.widget.RecyclerView;

import butterknife.ButterKnife;

import im.xingzhe.R;

import in.srain.cube.views.ptr.PtrFrameLayout;

public class ClubDataStatisticActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final im.xingzhe.activity.ClubDataStatisticActivity target, Object source) {
    target.mListView = (RecyclerView) finder.findRequiredView(source, R.id.list_view, "field 'mListView'");
    target.mRefreshLayout = (PtrFrameLayout) finder.findRequiredView(source, R.id.refresh_layout, "field 'mRefreshLayout'");
  }

  /**
   * Nulls both view fields so the activity no longer holds the views.
   */
  public static void reset(im.xingzhe.activity.ClubDataStatisticActivity target) {
    target.mListView = null;
    target.mRefreshLayout = null;
  }
}
