/*
 * Binds the two view fields of HistoryMultiMapFragment. inject looks up the comment list and
 * comment container by id under source, casts them and assigns them; reset nulls both fields
 * again.
 */
package im.xingzhe.fragment;

import butterknife.ButterKnife;

import im.xingzhe.R;

public class HistoryMultiMapFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final im.xingzhe.fragment.HistoryMultiMapFragment target, Object source) {
    target.listView = ((im.xingzhe.lib.widget.LockableListView) finder.findRequiredView(source, R.id.workout_comment_list, "field 'listView'"));
    target.commentContainer = ((android.view.ViewGroup) finder.findRequiredView(source, R.id.comment_container, "field 'commentContainer'"));
  }

  public static void reset(im.xingzhe.fragment.HistoryMultiMapFragment target) {
    target.listView = null;
    target.commentContainer = null;
  }
}
