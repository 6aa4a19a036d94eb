/*
 * Binds the list screen's required views, the pull-to-refresh frame and the recycler list, to the
 * activity's fields by resource id, and nulls both again in reset. inject must run before either
 * field is read, and a view missing from the layout makes findRequiredView fail.
 */
package im.xingzhe.activity.bike;

import android.view.View;

import butterknife.ButterKnife;

import im.xingzhe.R;

public class NewBikePlaceListActivity$$ViewInjector {
    public static void inject(ButterKnife.Finder finder, final im.xingzhe.activity.bike.NewBikePlaceListActivity target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.refreshView, "field 'refreshView'");
        target.refreshView = (in.srain.cube.views.ptr.PtrFrameLayout) view;
        view = finder.findRequiredView(source, R.id.listView, "field 'mRecyclerView'");
        target.mRecyclerView = (android.support.v7.widget.RecyclerView) view;
    }

    public static void reset(im.xingzhe.activity.bike.NewBikePlaceListActivity target) {
        target.refreshView = null;
        target.mRecyclerView = null;
    }
}
