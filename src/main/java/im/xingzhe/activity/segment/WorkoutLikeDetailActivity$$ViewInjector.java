/*
 * Binds WorkoutLikeDetailActivity's refreshView and listView to the layout views with matching
 * ids, and reset clears both. ButterKnife.inject(this) runs inject. findRequiredView fails on a
 * missing id and puts the given field text in its message.
 */
package im.xingzhe.activity.segment;

import android.widget.ListView;

import butterknife.ButterKnife;

import im.xingzhe.R;

import in.srain.cube.views.ptr.PtrFrameLayout;

public class WorkoutLikeDetailActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final im.xingzhe.activity.segment.WorkoutLikeDetailActivity target, Object source) {
    target.refreshView = (PtrFrameLayout) finder.findRequiredView(source, R.id.refreshView, "field 'refreshView'");
    target.listView = (ListView) finder.findRequiredView(source, R.id.listView, "field 'listView'");
  }

  public static void reset(im.xingzhe.activity.segment.WorkoutLikeDetailActivity target) {
    target.refreshView = null;
    target.listView = null;
  }
}
