/*
 * Binds the club search screen's search view, result list, action label and recommendation group
 * onto the activity's fields. It also makes the three tag views call clickTag with the tapped
 * view, each through its own debouncing listener. reset nulls the four fields.
 */
package im.xingzhe.activity;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import im.xingzhe.R;
import im.xingzhe.view.NewSearchView;

public class ClubSearchActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final ClubSearchActivity target, Object source) {
    // The three tag views are only used as click sources, so they are kept in this local variable
    // and never stored on the target.
    View view;
    target.mSearchView = (NewSearchView) finder.findRequiredView(source, R.id.search_view, "field 'mSearchView'");
    target.listView = (RecyclerView) finder.findRequiredView(source, R.id.listView, "field 'listView'");
    target.mSearchAct = (TextView) finder.findRequiredView(source, R.id.search_act, "field 'mSearchAct'");
    target.recommendedViews = (ViewGroup) finder.findRequiredView(source, R.id.ct_recommended, "field 'recommendedViews'");
    // All three tags share clickTag; passing the tapped view v lets clickTag tell them apart by
    // id.
    view = finder.findRequiredView(source, R.id.tv_local_hot, "method 'clickTag'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View v
        ) {
          target.clickTag(v);
        }
      });
    view = finder.findRequiredView(source, R.id.tv_nearby, "method 'clickTag'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View v
        ) {
          target.clickTag(v);
        }
      });
    view = finder.findRequiredView(source, R.id.tv_nationwide, "method 'clickTag'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View v
        ) {
          target.clickTag(v);
        }
      });
  }

  /**
   * Only the four stored fields are cleared; the tag views have no fields, and their listeners
   * stay attached.
   */
  public static void reset(ClubSearchActivity target) {
    target.mSearchView = null;
    target.listView = null;
    target.mSearchAct = null;
    target.recommendedViews = null;
  }
}
