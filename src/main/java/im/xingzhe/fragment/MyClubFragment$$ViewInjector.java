/*
 * Binds MyClubFragment's swipe-refresh layout and list view from an inflated view by resource id,
 * casting each to its field's type; reset sets both fields back to null.
 */
package im.xingzhe.fragment;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListView;

import butterknife.ButterKnife;

import im.xingzhe.R;

public class MyClubFragment$$ViewInjector {
  /**
   * findRequiredView fails with the quoted field description when source lacks the id.
   */
  public static void inject(ButterKnife.Finder finder, final im.xingzhe.fragment.MyClubFragment target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.refreshLayout, "field 'refreshLayout'");
    target.refreshLayout = (SwipeRefreshLayout) view;
    view = finder.findRequiredView(source, R.id.listView, "field 'listView'");
    target.listView = (ListView) view;
  }

  public static void reset(im.xingzhe.fragment.MyClubFragment target) {
    target.refreshLayout = null;
    target.listView = null;
  }
}
