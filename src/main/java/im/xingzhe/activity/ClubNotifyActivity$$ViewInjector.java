/*
 * Binds ClubNotifyActivity's pull-to-refresh frame and recycler view by id, failing with the field
 * name if either is missing. reset nulls both so the activity no longer holds them.
 */
package im.xingzhe.activity;

import im.xingzhe.R;

public class ClubNotifyActivity$$ViewInjector {
    public static void inject(final butterknife.ButterKnife.Finder finder, final im.xingzhe.activity.ClubNotifyActivity target, Object source) {
        target.refreshView = (in.srain.cube.views.ptr.PtrFrameLayout) finder.findRequiredView(source, R.id.refreshView, "field 'refreshView'");
        target.recyclerView = (android.support.v7.widget.RecyclerView) finder.findRequiredView(source, R.id.recyclerView, "field 'recyclerView'");
    }

    public static void reset(im.xingzhe.activity.ClubNotifyActivity target) {
        target.refreshView = null;
        target.recyclerView = null;
    }
}
