/*
 * Binds six of the rank screen's views into the activity's fields: the toolbar and its title, the
 * list, the pull-to-refresh frame and the two compare buttons. It can also clear them again.
 * inject must run after the activity's content view is set, because each lookup searches source
 * for its id.
 */
package im.xingzhe.activity.segment;

import android.support.v7.widget.Toolbar;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;

import im.xingzhe.R;

import in.srain.cube.views.ptr.PtrFrameLayout;

public class SegmentRankActivity$$ViewInjector {
  /**
   * findRequiredView fails instead of returning null when an id is absent, and the quoted field
   * name labels that failure. Each result is cast to its field's declared type.
   */
  public static void inject(ButterKnife.Finder finder, final im.xingzhe.activity.segment.SegmentRankActivity target, Object source) {
    target.toolbarTitle = (TextView) finder.findRequiredView(source, R.id.toolbar_title, "field 'toolbarTitle'");
    target.toolbar = (Toolbar) finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
    target.listView = (ListView) finder.findRequiredView(source, R.id.segment_rank_list, "field 'listView'");
    target.refreshView = (PtrFrameLayout) finder.findRequiredView(source, R.id.refreshView, "field 'refreshView'");
    target.startCompare = (Button) finder.findRequiredView(source, R.id.startCompare, "field 'startCompare'");
    target.scoreComparison = (LinearLayout) finder.findRequiredView(source, R.id.scoreComparison, "field 'scoreComparison'");
  }

  /**
   * Nulls the same six fields, dropping the activity's references to its views.
   */
  public static void reset(im.xingzhe.activity.segment.SegmentRankActivity target) {
    target.toolbarTitle = null;
    target.toolbar = null;
    target.listView = null;
    target.refreshView = null;
    target.startCompare = null;
    target.scoreComparison = null;
  }
}
