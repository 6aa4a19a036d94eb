/*
 * Binds LushuSearchResultActivity's list, pull-to-refresh frame and empty-state view from the
 * inflated layout by id. inject goes through findRequiredView, so every one of the three ids must
 * be present, and reset sets the same three fields back to null.
 */
package im.xingzhe.activity;

import android.widget.ListView;

import butterknife.ButterKnife;

import im.xingzhe.R;

import in.srain.cube.views.ptr.PtrFrameLayout;

public class LushuSearchResultActivity$$ViewInjector {
    public static void inject(ButterKnife.Finder finder, final im.xingzhe.activity.LushuSearchResultActivity target, Object source) {
        target.listView = (ListView) finder.findRequiredView(source, R.id.listView, "field 'listView'");
        target.refreshView = (PtrFrameLayout) finder.findRequiredView(source, R.id.refreshView, "field 'refreshView'");
        target.emptyBackground = finder.findRequiredView(source, R.id.emptyBackground, "field 'emptyBackground'");
    }

    /**
     * Once these are null, the activity's null checks on refreshView are what stop delayed
     * callbacks from touching the released view.
     */
    public static void reset(im.xingzhe.activity.LushuSearchResultActivity target) {
        target.listView = null;
        target.refreshView = null;
        target.emptyBackground = null;
    }
}
