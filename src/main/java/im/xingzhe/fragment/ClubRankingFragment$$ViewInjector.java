/*
 * Binds ClubRankingFragment's listView and pull-to-refresh mRefreshView to the views with those
 * ids in the source, throwing through findRequiredView if either is missing; reset nulls both so
 * the fragment no longer holds them.
 */
package im.xingzhe.fragment;

import android.widget.ListView;

import butterknife.ButterKnife;

import im.xingzhe.R;

import in.srain.cube.views.ptr.PtrFrameLayout;

/**
 * Finds and injects the view fields of the target from the source.
 */
public class ClubRankingFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, ClubRankingFragment target, Object source) {
    target.listView = (ListView) finder.findRequiredView(source, R.id.listView, "field 'listView'");
    target.mRefreshView = (PtrFrameLayout) finder.findRequiredView(source, R.id.refreshView, "field 'mRefreshView'");
  }

  public static void reset(ClubRankingFragment target) {
    target.listView = null;
    target.mRefreshView = null;
  }
}
