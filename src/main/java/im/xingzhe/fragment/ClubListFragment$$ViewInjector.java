/*
 * Binds ClubListFragment's refreshLayout and listView to the views with those ids in the source,
 * throwing through findRequiredView if either is missing; reset nulls both fields so the fragment
 * stops holding them.
 */
package im.xingzhe.fragment;

import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.ListView;

import butterknife.ButterKnife;

import im.xingzhe.R;

/**
 * Finds and injects the view fields of the target from the source.
 */
public class ClubListFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, ClubListFragment target, Object source) {
    target.refreshLayout = (SwipeRefreshLayout) finder.findRequiredView(source, R.id.refreshLayout, "field 'refreshLayout'");
    target.listView = (ListView) finder.findRequiredView(source, R.id.listView, "field 'listView'");
  }

  public static void reset(ClubListFragment target) {
    target.refreshLayout = null;
    target.listView = null;
  }
}
