/*
 * Lays out a RecyclerView so that its last adapter item sits against the bottom edge of the parent
 * when there is room, and gives every other item the divider offsets of the superclass.
 * getItemOffsets picks the last item, and computeBottomOffset measures the gap between the bottom
 * of the child just above it and the bottom of the parent. A fitting offset is cached in
 * lastOffset and lastOffsetPosition, so later layout passes for the same last position reuse it
 * without measuring again.
 */
package im.xingzhe.util.ui;

import android.graphics.Rect;
import android.support.annotation.ColorInt;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 对齐底部item
 */

public class BottomAlignDecoration extends HorizontalDividerDecoration{
    
    /**
     * Cached top offset for the last item, or -1 when no fitting offset has been computed yet.
     */
    private int lastOffset = -1;
    
    /**
     * Adapter position the cached offset was computed for; a new last position forces a fresh
     * computation.
     */
    private int lastOffsetPosition = -1;
    
    /**
     * constructor，构造一个实例
     * @param color 颜色
     * @param heightPixel 高度
     */
    public BottomAlignDecoration(@ColorInt int color, int heightPixel) {
        super(color, heightPixel);
    }
    
    /**
     * Falls back to the superclass offsets for all items but the last, and also for the last item
     * while it is unmeasured or has too little free space.
     */
    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        RecyclerView.ViewHolder vh = parent.getChildViewHolder(view);
        if (vh != null && isLastItem(parent, vh.getAdapterPosition())) {
            // A view that has not been measured yet has no height, so no bottom offset can be
            // derived on this pass.
            if (view.getMeasuredHeight() <= 0) {
                super.getItemOffsets(outRect, view, parent, state);
                return;
            }
            
            // The last item gets a top offset that pushes it to the bottom of the parent. Once a
            // fitting offset has been computed, it is reused while the same position is last.
            int offset = (lastOffset == -1 || lastOffsetPosition != vh.getAdapterPosition())
                    ? computeBottomOffset(parent, vh) : lastOffset;
            // -1 from computeBottomOffset means the gap is smaller than the item, so it keeps the
            // normal divider offset.
            if (offset == -1) {
                super.getItemOffsets(outRect, view, parent, state);
            } else {
                // Only a top offset is set, which replaces the divider spacing with the gap that
                // pushes the item down.
                outRect.set(0, offset, 0, 0);
            }
        } else {
            super.getItemOffsets(outRect, view, parent, state);
        }
    }
    
    private boolean isLastItem(RecyclerView parent, int position) {
        // Assumes the parent has an adapter set.
        return position == parent.getAdapter().getItemCount() - 1;
    }
    
    private int computeBottomOffset(RecyclerView parent, RecyclerView.ViewHolder vh) {
        int viewHeight = vh.itemView.getMeasuredHeight();
        
        int childIndex = parent.indexOfChild(vh.itemView);
        // When the item is the first attached child (index 0), or is not found (-1), it is aligned
        // against the parent's full height. This result is not cached.
        if (childIndex <= 0) {
            return parent.getMeasuredHeight() - viewHeight;
        }
        
        RecyclerView.ViewHolder prevHolder = parent.getChildViewHolder(parent.getChildAt(childIndex - 1));
        
        // Example: parent 1000 px high, previous child's bottom at 700 and item 200 high gives
        // freeSpace 300, so the offset is 300 - 200 = 100. With a 400 px item, -1 is returned
        // instead.
        int freeSpace = parent.getMeasuredHeight() - prevHolder.itemView.getBottom();
        
        if (freeSpace >= viewHeight) {
            lastOffsetPosition = vh.getAdapterPosition();
            return lastOffset = (parent.getMeasuredHeight() - prevHolder.itemView.getBottom() - viewHeight);
        } else {
            return -1;
        }
    }
}
