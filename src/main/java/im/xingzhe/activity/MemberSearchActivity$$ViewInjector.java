/*
 * Binds the search view, result list and search action text of MemberSearchActivity to its fields.
 * It routes clicks on the action text to searchAction through a debouncing listener, so rapid
 * repeated taps are collapsed into one. reset sets the three fields back to null, but the click
 * listener stays on the view.
 */
package im.xingzhe.activity;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import im.xingzhe.R;
import im.xingzhe.view.NewSearchView;

// Generated code from Butter Knife. Do not modify!
public class MemberSearchActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final MemberSearchActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.search_view, "field 'mSearchView'");
    target.mSearchView = (NewSearchView) view;
    view = finder.findRequiredView(source, R.id.list_view, "field 'listView'");
    target.listView = (RecyclerView) view;
    view = finder.findRequiredView(source, R.id.search_act, "field 'mSearchAct' and method 'searchAction'");
    target.mSearchAct = (TextView) view;
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.searchAction();
        }
      });
  }

  public static void reset(MemberSearchActivity target) {
    target.mSearchView = null;
    target.listView = null;
    target.mSearchAct = null;
  }
}
