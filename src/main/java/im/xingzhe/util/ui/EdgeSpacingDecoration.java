/*
 * Item decoration that gives every item the same spacing rectangle on all four sides, and doubles
 * the left inset of the first adapter item and the right inset of the last one. With a spacing of
 * 8, the first item gets left 16 and the last gets right 16.
 */
package im.xingzhe.util.ui;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 为列表首尾项额外加大左右间距
 */

public class EdgeSpacingDecoration extends RecyclerView.ItemDecoration {

    private Rect spacing;

    /**
     * Stores the insets once; each getItemOffsets call copies them into outRect, so the stored
     * rectangle is never changed.
     */
    public EdgeSpacingDecoration(int left, int top, int right, int bottom) {
        spacing = new Rect();
        spacing.set(left, top, right, bottom);
    }

    /**
     * The argument order is vertical first, but it maps to left = right = horizontal and top =
     * bottom = vertical.
     */
    public EdgeSpacingDecoration(int vertical, int horizontal) {
        this(horizontal, vertical, horizontal, vertical);
    }

    public EdgeSpacingDecoration(int space) {
        this(space, space);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        RecyclerView.Adapter adapter = parent.getAdapter();
        // Without an adapter, outRect is left as passed in and no spacing is applied.
        if (adapter == null) {
            return;
        }
        boolean first = parent.getChildAdapterPosition(view) == 0;
        boolean last = parent.getChildAdapterPosition(view) == adapter.getItemCount() - 1;
        outRect.set(spacing);
        // With a single item it is both first and last, so both its left and right are doubled.
        if (first) {
            outRect.left += outRect.left;
        }
        if (last) {
            outRect.right += outRect.right;
        }
    }

}
