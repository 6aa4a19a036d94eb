/*
 * Binds the medal screen's views to MineMedalActivity's fields and clears them again. inject looks
 * up each required view by resource id in the given source and casts it into its field. reset
 * nulls the same five fields.
 */
package im.xingzhe.activity.segment;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import im.xingzhe.R;

import in.srain.cube.views.ptr.PtrFrameLayout;

public class MineMedalActivity$$ViewInjector {
  /**
   * findRequiredView fails with the quoted field name when the id is missing from the source. Each
   * cast assumes the layout supplies that view type at that id.
   */
  public static void inject(ButterKnife.Finder finder, final im.xingzhe.activity.segment.MineMedalActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.toolbar_title, "field 'toolbarTitle'");
    target.toolbarTitle = (TextView) view;
    view = finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
    target.toolbar = (Toolbar) view;
    view = finder.findRequiredView(source, R.id.gridview, "field 'gridview'");
    target.gridview = (GridView) view;
    view = finder.findRequiredView(source, R.id.refreshView, "field 'refreshView'");
    target.refreshView = (PtrFrameLayout) view;
    view = finder.findRequiredView(source, R.id.activity_mine_medal, "field 'activityMineMedal'");
    target.activityMineMedal = (LinearLayout) view;
  }

  /**
   * Drops exactly the five references that inject set, so the activity no longer holds the views.
   */
  public static void reset(im.xingzhe.activity.segment.MineMedalActivity target) {
    target.toolbarTitle = null;
    target.toolbar = null;
    target.gridview = null;
    target.refreshView = null;
    target.activityMineMedal = null;
  }
}
