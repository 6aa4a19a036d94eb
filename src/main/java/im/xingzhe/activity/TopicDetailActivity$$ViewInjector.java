/*
 * Binds the topic detail screen's list view and pull-to-refresh view from the source onto the
 * activity's fields, and reset sets both fields back to null.
 */
package im.xingzhe.activity;

import butterknife.ButterKnife;

public class TopicDetailActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final im.xingzhe.activity.TopicDetailActivity target, Object source) {
    target.listView = (android.widget.ListView) finder.findRequiredView(source, im.xingzhe.R.id.listView, "field 'listView'");
    target.refreshView = (in.srain.cube.views.ptr.PtrFrameLayout) finder.findRequiredView(source, im.xingzhe.R.id.refreshView, "field 'refreshView'");
  }

  public static void reset(im.xingzhe.activity.TopicDetailActivity target) {
    target.listView = null;
    target.refreshView = null;
  }
}
