/*
 * Binds and clears TopicMyReplyFragment's view fields. inject finds the ListView and
 * PtrFrameLayout by id in the source and casts them, and a missing view makes the required lookup
 * fail. reset nulls both so no old views remain.
 */
package im.xingzhe.fragment;

import butterknife.ButterKnife;

import im.xingzhe.R;

public class TopicMyReplyFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final im.xingzhe.fragment.TopicMyReplyFragment target, Object source) {
    target.listView = (android.widget.ListView) finder.findRequiredView(source, R.id.listView, "field 'listView'");
    target.refreshView = (in.srain.cube.views.ptr.PtrFrameLayout) finder.findRequiredView(source, R.id.refreshView, "field 'refreshView'");
  }

  public static void reset(im.xingzhe.fragment.TopicMyReplyFragment target) {
    target.listView = null;
    target.refreshView = null;
  }
}
