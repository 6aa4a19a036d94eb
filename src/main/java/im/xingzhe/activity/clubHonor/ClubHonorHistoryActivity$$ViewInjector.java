/*
 * Binds the history screen's list and its pull-to-refresh container to their layout views, and the
 * finder fails when either id is missing. reset clears both references so the activity no longer
 * holds the views.
 */
package im.xingzhe.activity.clubHonor;

import butterknife.ButterKnife;

import im.xingzhe.R;

public class ClubHonorHistoryActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final im.xingzhe.activity.clubHonor.ClubHonorHistoryActivity target, Object source) {
    target.clubHonorList = (im.xingzhe.lib.widget.PinnedHeaderRecyclerView) finder.findRequiredView(source, R.id.clubHonorList, "field 'clubHonorList'");
    target.refreshView = (in.srain.cube.views.ptr.PtrFrameLayout) finder.findRequiredView(source, R.id.refreshView, "field 'refreshView'");
  }

  public static void reset(im.xingzhe.activity.clubHonor.ClubHonorHistoryActivity target) {
    target.clubHonorList = null;
    target.refreshView = null;
  }
}
