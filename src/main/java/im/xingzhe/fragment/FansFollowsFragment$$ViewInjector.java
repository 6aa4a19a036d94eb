/*
 * Binds the pull-to-refresh frame and the list view from the given source into a
 * FansFollowsFragment by view id, with findRequiredView failing when either is absent; reset nulls
 * both fields again.
 */
package im.xingzhe.fragment;

import android.view.View;
import android.widget.ListView;

import butterknife.ButterKnife;

import im.xingzhe.R;

import in.srain.cube.views.ptr.PtrFrameLayout;

public class FansFollowsFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final im.xingzhe.fragment.FansFollowsFragment target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.refreshView, "field 'refreshView'");
    target.refreshView = (PtrFrameLayout) view;
    view = finder.findRequiredView(source, R.id.list_view, "field 'listView'");
    target.listView = (ListView) view;
  }

  public static void reset(im.xingzhe.fragment.FansFollowsFragment target) {
    target.refreshView = null;
    target.listView = null;
  }
}
