/*
 * Draws divider lines between the first dividedItemCount items of a RecyclerView laid out by a
 * GridLayoutManager, and reserves space for them. Both methods take an item's column as its
 * adapter position modulo the span count, which assumes each item fills exactly one span.
 * getItemOffsets adds the gaps plus an extra top margin for the first item, and onDraw paints
 * lines along those gaps.
 */
package im.xingzhe.util.ui;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import im.xingzhe.App;
import im.xingzhe.R;
import im.xingzhe.util.DensityUtil2;

public class GridDividerDecoration extends RecyclerView.ItemDecoration {

    private Paint dividerPaint;
    /**
     * Only adapter positions below this get dividers or offsets; it is 0 until set, which turns
     * both off.
     */
    private int dividedItemCount;

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        int childCount = parent.getChildCount();
        GridLayoutManager gridManager = (GridLayoutManager) parent.getLayoutManager();
        // The paint is created once, on the first draw, from the divider color resource.
        if (dividerPaint == null) {
            int dividerColor = App.getInstance().getResources().getColor(R.color.cl_ranking_list_divider);
            dividerPaint = new Paint();
            dividerPaint.setColor(dividerColor);
        }
        for (int i = 0; i < childCount; i++) {
            View item = parent.getChildAt(i);
            int itemPos = parent.getChildAdapterPosition(item);
            if (itemPos < dividedItemCount) {
                // Position modulo span count gives the column: with 3 spans, position 3 is column
                // 0 and position 5 is the last column.
                boolean isFirstRow = (itemPos % gridManager.getSpanCount() == 0);
                boolean isEndRow = (itemPos + 1) % gridManager.getSpanCount() == 0;
                // A full-width line goes along the top of each column-0 item, except when that
                // item is the first attached child.
                if (isFirstRow && i != 0) {
                    canvas.drawLine(parent.getLeft(), item.getTop(), parent.getRight(), item.getTop(), dividerPaint);
                }
                if (!isEndRow) {
                    canvas.drawLine(item.getRight(), item.getTop(), item.getRight(), item.getBottom(), dividerPaint);
                }
            }
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        GridLayoutManager gridManager = (GridLayoutManager) parent.getLayoutManager();
        final int dividerHeight = DensityUtil2.dpToPx(App.getInstance(), 1f);
        int itemPos = parent.getChildAdapterPosition(view);
        if (itemPos >= dividedItemCount) {
            return;
        } else if (itemPos == 0) { // 为第一个item添加一个offset
            outRect.set(0, DensityUtil2.dpToPx(App.getInstance(), 10f), 0, 0);
            return;
        }
        boolean isFirstRow = (itemPos % gridManager.getSpanCount() == 0);
        boolean isEndRow = (itemPos + 1) % gridManager.getSpanCount() == 0;
        if (isFirstRow) {
            outRect.set(0, dividerHeight, 0, 0);
        }
        if (!isEndRow) {
            outRect.set(0, 0, dividerHeight, 0);
        }
    }

    public void setDividedItemCount(int itemCount) {
        dividedItemCount = itemCount;
    }
}
