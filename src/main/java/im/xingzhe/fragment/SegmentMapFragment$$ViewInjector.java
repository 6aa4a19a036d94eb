/*
 * Binds the fragment's comment list and comment container from the inflated fragment layout, and
 * clears both references again.
 */
package im.xingzhe.fragment;

import android.view.ViewGroup;

import butterknife.ButterKnife;

import im.xingzhe.R;
import im.xingzhe.lib.widget.LockableListView;

public class SegmentMapFragment$$ViewInjector {
    public static void inject(ButterKnife.Finder finder, final im.xingzhe.fragment.SegmentMapFragment target, Object source) {
        target.listView = (LockableListView) finder.findRequiredView(source, R.id.segmment_comment_list, "field 'listView'");
        target.commentContainer = (ViewGroup) finder.findRequiredView(source, R.id.comment_container, "field 'commentContainer'");
    }

    /**
     * Nulls exactly the two fields that inject sets, so the fragment must not touch either view
     * after a reset.
     */
    public static void reset(im.xingzhe.fragment.SegmentMapFragment target) {
        target.listView = null;
        target.commentContainer = null;
    }
}
