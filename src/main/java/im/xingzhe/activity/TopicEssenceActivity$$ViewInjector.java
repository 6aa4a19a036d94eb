/*
 * Binds the list view and pull-to-refresh frame of TopicEssenceActivity from its layout by id,
 * failing if either is missing, and reset clears both references again.
 */
package im.xingzhe.activity;

import butterknife.ButterKnife;

import im.xingzhe.R;

public class TopicEssenceActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final im.xingzhe.activity.TopicEssenceActivity target, Object source) {
    target.listView = (android.widget.ListView) finder.findRequiredView(source, R.id.listView, "field 'listView'");
    target.refreshView = (in.srain.cube.views.ptr.PtrFrameLayout) finder.findRequiredView(source, R.id.refreshView, "field 'refreshView'");
  }

  public static void reset(im.xingzhe.activity.TopicEssenceActivity target) {
    target.listView = null;
    target.refreshView = null;
  }
}
