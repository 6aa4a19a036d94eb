/*
 * Binds the manager list screen's four views to the activity's fields and clears them. inject
 * fetches each by resource id through findRequiredView, so every id must be in the layout; the
 * title field gets the toolbar title view. reset nulls all four.
 */
package im.xingzhe.activity.bike;

import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import butterknife.ButterKnife;

import im.xingzhe.R;

import in.srain.cube.views.ptr.PtrFrameLayout;

/**
 * Inject View
 */
public class BikePlaceManagerListActivity$$ViewInjector {

    public static void inject(ButterKnife.Finder finder, final BikePlaceManagerListActivity target, Object source) {
        target.managerEmpty = (TextView) finder.findRequiredView(source, R.id.managerEmpty, "field 'managerEmpty'");
        target.title = (TextView) finder.findRequiredView(source, R.id.toolbar_title, "field 'title'");
        target.refreshView = (PtrFrameLayout) finder.findRequiredView(source, R.id.refreshView, "field 'refreshView'");
        target.mRecyclerView = (RecyclerView) finder.findRequiredView(source, R.id.listView, "field 'mRecyclerView'");
    }

    public static void reset(BikePlaceManagerListActivity target) {
        target.managerEmpty = null;
        target.title = null;
        target.refreshView = null;
        target.mRecyclerView = null;
    }
}
