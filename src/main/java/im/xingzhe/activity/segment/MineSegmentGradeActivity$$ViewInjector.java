/*
 * Binds the result-list screen's views to MineSegmentGradeActivity's fields and clears them again.
 * inject looks up each required view by resource id in the given source and casts it into its
 * field. reset nulls the same five fields.
 */
package im.xingzhe.activity.segment;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import butterknife.ButterKnife;

import im.xingzhe.R;

import in.srain.cube.views.ptr.PtrFrameLayout;

public class MineSegmentGradeActivity$$ViewInjector {
  /**
   * findRequiredView fails with the quoted field name when the id is missing. Each cast assumes
   * the layout supplies that view type.
   */
  public static void inject(ButterKnife.Finder finder, final im.xingzhe.activity.segment.MineSegmentGradeActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
    target.toolbar = (Toolbar) view;
    view = finder.findRequiredView(source, R.id.scoreComparison, "field 'scoreComparison'");
    target.scoreComparison = (LinearLayout) view;
    view = finder.findRequiredView(source, R.id.list_view, "field 'listView'");
    target.listView = (ListView) view;
    view = finder.findRequiredView(source, R.id.refreshView, "field 'refreshView'");
    target.refreshView = (PtrFrameLayout) view;
    view = finder.findRequiredView(source, R.id.startCompare, "field 'startCompare'");
    target.startCompare = (Button) view;
  }

  /**
   * Drops exactly the five references that inject set, so the activity no longer holds the views.
   */
  public static void reset(im.xingzhe.activity.segment.MineSegmentGradeActivity target) {
    target.toolbar = null;
    target.scoreComparison = null;
    target.listView = null;
    target.refreshView = null;
    target.startCompare = null;
  }
}
