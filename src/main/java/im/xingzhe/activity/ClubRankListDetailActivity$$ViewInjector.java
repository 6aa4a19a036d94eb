/*
 * Binds the club ranking screen's views onto the activity's fields and unbinds them again. inject
 * looks up each required view by id through the finder, casts it to the field's type, and makes a
 * toolbar tap call scrollToTop through a debouncing listener. reset nulls the same five fields.
 */
package im.xingzhe.activity;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import im.xingzhe.R;

import in.srain.cube.views.ptr.PtrFrameLayout;

public class ClubRankListDetailActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final ClubRankListDetailActivity target, Object source) {
    target.toolbarTitle = (TextView) finder.findRequiredView(source, R.id.toolbar_title, "field 'toolbarTitle'");
    View view;
    // The lookup text names both the field and the method, because this one view is stored in
    // toolbar and also receives the click binding.
    view = finder.findRequiredView(source, R.id.toolbar, "field 'toolbar' and method 'scrollToTop'");
    target.toolbar = (Toolbar) view;
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View v
        ) {
          target.scrollToTop();
        }
      });
    target.listView = (ListView) finder.findRequiredView(source, R.id.listView, "field 'listView'");
    target.refreshView = (PtrFrameLayout) finder.findRequiredView(source, R.id.refreshView, "field 'refreshView'");
    target.listContent = (LinearLayout) finder.findRequiredView(source, R.id.listContent, "field 'listContent'");
  }

  /**
   * Only the fields are nulled; the click listener set in inject stays attached to the toolbar
   * view itself.
   */
  public static void reset(ClubRankListDetailActivity target) {
    target.toolbarTitle = null;
    target.toolbar = null;
    target.listView = null;
    target.refreshView = null;
    target.listContent = null;
  }
}
