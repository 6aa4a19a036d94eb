/*
 * Looks up the tab strip, expandable spinner and view pager of TopicListActivity by id and assigns
 * them to its fields, failing when a view is missing; reset nulls all three references.
 */
package im.xingzhe.activity;

import butterknife.ButterKnife;

import im.xingzhe.R;

public class TopicListActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final im.xingzhe.activity.TopicListActivity target, Object source) {
    target.scrollTabStrip = (im.xingzhe.lib.widget.ScrollTabStrip) finder.findRequiredView(source, R.id.topic_scrollTabStrip, "field 'scrollTabStrip'");
    target.dropSpinner = (im.xingzhe.lib.widget.ExpandableSpinner) finder.findRequiredView(source, R.id.topic_list_drop_btn, "field 'dropSpinner'");
    target.viewPager = (android.support.v4.view.ViewPager) finder.findRequiredView(source, R.id.topic_pager, "field 'viewPager'");
  }

  public static void reset(im.xingzhe.activity.TopicListActivity target) {
    target.scrollTabStrip = null;
    target.dropSpinner = null;
    target.viewPager = null;
  }
}
