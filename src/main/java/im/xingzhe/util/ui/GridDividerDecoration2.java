/*
 * Draws divider lines for a RecyclerView laid out by a GridLayoutManager. getItemOffsets reserves
 * a gap around each item, and onDraw calls it again for every visible child and fills the same
 * gaps with the colour, so reserved space and painted strips always match. Items that fill a whole
 * row get a bottom line, plus a 10dp gap above unless they are first. Other items get a bottom
 * line, and a right line unless they sit in the last column.
 */
package im.xingzhe.util.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import im.xingzhe.R;
import im.xingzhe.util.DensityUtil2;

public class GridDividerDecoration2 extends RecyclerView.ItemDecoration {

    private Paint paint = new Paint();

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int mColor = ContextCompat.getColor(parent.getContext(), R.color.common_back);
        paint.setColor(mColor);
        paint.setStyle(Paint.Style.FILL);
        int childCount = parent.getChildCount();
        Rect rect = new Rect();
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);
            // getItemOffsets resets rect before filling it, so a value from the previous child
            // never leaks into this one.
            getItemOffsets(rect, child, parent, state);

            // visible area for each divider to touch the each side margin.
            // (as a view has margins, there isn't lines between items where cross the margins)
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // Horizontal strips span the parent's whole content width, not just the child, so a
            // row's bottom line runs across all its columns.
            int l = parent.getPaddingLeft();
            int r = parent.getWidth() - parent.getPaddingRight();

            // Starts below the child's bottom margin and follows its vertical translation, so the
            // line moves with items that are being animated.
            int t = child.getBottom() + params.bottomMargin + Math.round(ViewCompat.getTranslationY(child));
            int b = t + rect.bottom;

            // down
            c.drawRect(l, t, r, b, paint);
            // up
            if (rect.top > 0) {
                // Fills the marginW gap reserved above full-span items; for example, with rect.top
                // of 30px and a child top of 200, it paints from 170 to 200.
                t = child.getTop() - rect.top;
                b = t + rect.top;
                c.drawRect(l, t, r, b, paint);
            }
            // right
            if (rect.right > 0) {
                l = child.getRight();
                r = l + rect.right;
                // The vertical strip covers only the child's own height, not the bottom gap.
                c.drawRect(l, child.getTop(), r, child.getBottom(), paint);
            }
        }
    }


    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Cleared first so the early return below leaves the item with no offsets.
        outRect.set(0, 0, 0, 0);
        RecyclerView.ViewHolder holder = parent.getChildViewHolder(view);
        // The cast requires a GridLayoutManager; any other layout manager throws a
        // ClassCastException here.
        GridLayoutManager layoutManager = (GridLayoutManager) parent.getLayoutManager();
        GridLayoutManager.SpanSizeLookup sizeLookup = layoutManager.getSpanSizeLookup();
        int spanCount = layoutManager.getSpanCount();
        if (holder == null) {
            return;
        }

        Context context = parent.getContext();
        int layoutPosition = holder.getAdapterPosition();
        int spanSize = sizeLookup.getSpanSize(holder.getAdapterPosition());
        int dividerWidth = DensityUtil2.dpToPx(context, 1.0f);

        // 默认每个 item 为 1dp 线宽。
        float radius = 10.0f;
        int marginW = DensityUtil2.dpToPx(context, radius);

        // With spanCount 2 and a span size of 2, the item fills the row: position 0 gets only the
        // bottom line, and later ones also get a marginW gap on top.
        if (spanSize == spanCount) {
            if (layoutPosition == 0) {
                outRect.set(0, 0, 0, dividerWidth);
            } else {
                outRect.set(0, marginW, 0, dividerWidth);
            }
            return;
        }

        int spanIndex = sizeLookup.getSpanIndex(layoutPosition, spanCount);

        // Columns other than the last get a right divider; with spanCount 3, span indexes 0 and 1
        // get one and index 2 does not.
        if (spanIndex < spanCount - 1) {
            outRect.set(0, 0, dividerWidth, dividerWidth);
        } else {
            outRect.set(0, 0, 0, dividerWidth);
        }
    }
}
