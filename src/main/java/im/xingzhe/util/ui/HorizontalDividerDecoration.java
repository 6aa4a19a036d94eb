/*
 * Adds a horizontal divider of dividerHeight pixels under every RecyclerView item: getItemOffsets
 * reserves that many pixels below each item, and onDraw fills that strip with the color passed in.
 */
package im.xingzhe.util.ui;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.annotation.ColorInt;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class HorizontalDividerDecoration extends RecyclerView.ItemDecoration {

    private Paint dividerPaint;
    /**
     * Height in pixels, used as given with no density conversion.
     */
    private int dividerHeight;

    public HorizontalDividerDecoration(@ColorInt int dividerColor, int dividerHeight) {
        dividerPaint = new Paint();
        dividerPaint.setColor(dividerColor);
        this.dividerHeight = dividerHeight;
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        int height = dividerHeight;
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);

            // The strip spans the parent's width inside its left and right padding and starts at
            // the child's bottom edge.
            int l = parent.getPaddingLeft();
            int r = parent.getWidth() - parent.getPaddingRight();
            int t = child.getBottom();
            int b = t + height;

            canvas.drawRect(l, t, r, b, dividerPaint);
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        outRect.bottom = dividerHeight;
    }

}
