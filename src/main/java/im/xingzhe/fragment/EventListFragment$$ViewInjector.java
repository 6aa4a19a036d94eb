/*
 * Binds the list view and the pull-to-refresh frame from the given source into an
 * EventListFragment by view id, with findRequiredView failing when either is absent; reset nulls
 * both fields again.
 */
package im.xingzhe.fragment;

import android.view.View;
import android.widget.ListView;

import butterknife.ButterKnife;

import im.xingzhe.R;

import in.srain.cube.views.ptr.PtrFrameLayout;

public class EventListFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final im.xingzhe.fragment.EventListFragment target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.listView, "field 'listView'");
    target.listView = (ListView) view;
    view = finder.findRequiredView(source, R.id.refreshView, "field 'refreshView'");
    target.refreshView = (PtrFrameLayout) view;
  }

  public static void reset(im.xingzhe.fragment.EventListFragment target) {
    target.listView = null;
    target.refreshView = null;
  }
}
