/*
 * Binds the two views of the segment detail screen onto the activity's fields: inject looks up the
 * tab strip and the pager by id and fails if either is absent, and reset nulls both again.
 */
package im.xingzhe.activity.segment;

import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.ButterKnife;

import im.xingzhe.R;
import im.xingzhe.lib.widget.ScrollTabStrip;

public class SegmentDetailActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final SegmentDetailActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.segment_detail_scrollTab, "field 'scrollTabStrip'");
    target.scrollTabStrip = (ScrollTabStrip) view;
    view = finder.findRequiredView(source, R.id.segment_detail_pager, "field 'viewPager'");
    target.viewPager = (ViewPager) view;
  }

  public static void reset(SegmentDetailActivity target) {
    target.scrollTabStrip = null;
    target.viewPager = null;
  }
}
