/*
 * Binds the collection screen's three views to the activity's fields and clears them again. inject
 * looks each view up by resource id in source through findRequiredView, so the layout must hold
 * all three ids.
 */
package im.xingzhe.activity.bike;

import android.support.v7.widget.RecyclerView;
import android.widget.LinearLayout;

import butterknife.ButterKnife;

import im.xingzhe.R;

import in.srain.cube.views.ptr.PtrFrameLayout;

/**
 * Inject View
 */
public class BikePlaceCollectionActivity$$ViewInjector {

    public static void inject(ButterKnife.Finder finder, final BikePlaceCollectionActivity target, Object source) {
        target.mRecyclerView = (RecyclerView) finder.findRequiredView(source, R.id.listView, "field 'mRecyclerView'");
        target.refreshView = (PtrFrameLayout) finder.findRequiredView(source, R.id.refreshView, "field 'refreshView'");
        target.collectionEmptyLayout = (LinearLayout) finder.findRequiredView(source, R.id.collectionEmptyLayout, "field 'collectionEmptyLayout'");
    }

    /**
     * Nulls the same three fields inject set, so the views must not be used again until inject
     * runs.
     */
    public static void reset(BikePlaceCollectionActivity target) {
        target.mRecyclerView = null;
        target.refreshView = null;
        target.collectionEmptyLayout = null;
    }
}
