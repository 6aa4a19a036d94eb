/*
 * Binds ClubFragment's five view fields by id through the ButterKnife finder. reset nulls them
 * again.
 */
package im.xingzhe.mvp.view.fragment;

import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import butterknife.ButterKnife;

import im.xingzhe.R;
import im.xingzhe.lib.widget.PinnedHeaderRecyclerView;

import in.srain.cube.views.ptr.PtrFrameLayout;

public class ClubFragment$$ViewInjector {
  /**
   * Each lookup is required, so the finder fails with the quoted field name when the layout lacks
   * that id.
   */
  public static void inject(ButterKnife.Finder finder, ClubFragment target, Object source) {
    target.toolbar = (Toolbar) finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
    target.titleView = (TextView) finder.findRequiredView(source, R.id.toolbar_title, "field 'titleView'");
    target.refreshView = (PtrFrameLayout) finder.findRequiredView(source, R.id.refreshView, "field 'refreshView'");
    target.listView = (PinnedHeaderRecyclerView) finder.findRequiredView(source, R.id.listView, "field 'listView'");
    target.setupMainClub = (TextView) finder.findRequiredView(source, R.id.tv_setup_main_club, "field 'setupMainClub'");
  }

  /**
   * Drops the view references so the fragment holds no views after its view is torn down.
   */
  public static void reset(ClubFragment target) {
    target.toolbar = null;
    target.titleView = null;
    target.refreshView = null;
    target.listView = null;
    target.setupMainClub = null;
  }
}
