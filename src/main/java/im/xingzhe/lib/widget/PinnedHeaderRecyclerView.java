package im.xingzhe.lib.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

/**
 * A RecyclerView whose adapter groups rows under section headers (PinnedHeaderProvider); when
 * pinnable, the header of the topmost section stays at the top while its rows scroll under it.
 */
public class PinnedHeaderRecyclerView extends RecyclerView {

    public interface PinnedHeaderProvider {
        int getSectionCount();

        int getPinnedHeaderViewType(int section);

        boolean isPinnedHeader(int position);

        int getSectionForPosition(int position);
    }

    private boolean pinnable = true;
    private RecyclerView.ViewHolder pinnedHolder;
    private int pinnedSection = -1;

    public PinnedHeaderRecyclerView(Context context) {
        this(context, null);
    }

    public PinnedHeaderRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPinnable(boolean pinnable) {
        this.pinnable = pinnable;
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        Adapter adapter = getAdapter();
        if (!pinnable || !(adapter instanceof PinnedHeaderProvider) || getChildCount() == 0) {
            return;
        }
        PinnedHeaderProvider provider = (PinnedHeaderProvider) adapter;
        int first = getChildAdapterPosition(getChildAt(0));
        if (first == NO_POSITION) {
            return;
        }
        int section = provider.getSectionForPosition(first);
        int headerPosition = first;
        while (headerPosition > 0 && !provider.isPinnedHeader(headerPosition)) {
            headerPosition--;
        }
        int viewType = provider.getPinnedHeaderViewType(section);
        if (pinnedHolder == null || pinnedHolder.getItemViewType() != viewType || pinnedSection != section) {
            pinnedHolder = adapter.createViewHolder(this, viewType);
            adapter.bindViewHolder(pinnedHolder, headerPosition);
            pinnedSection = section;
            View header = pinnedHolder.itemView;
            header.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            header.layout(0, 0, header.getMeasuredWidth(), header.getMeasuredHeight());
        }
        // pushed up by the next section's header
        int offset = 0;
        View header = pinnedHolder.itemView;
        for (int i = 1; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int position = getChildAdapterPosition(child);
            if (position != NO_POSITION && provider.isPinnedHeader(position)) {
                offset = Math.min(0, child.getTop() - header.getHeight());
                break;
            }
        }
        canvas.save();
        canvas.translate(0, offset);
        header.draw(canvas);
        canvas.restore();
    }
}
