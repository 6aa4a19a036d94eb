/*
 * Paints the header of the topmost visible section over the list after the rows are drawn.
 * dispatchDraw asks the adapter, which must implement PinnedHeaderProvider, for the section of the
 * first visible row. It builds a header view only when that section changes, and shifts the header
 * up as the next header row reaches the top.
 */
package im.xingzhe.lib.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * A RecyclerView whose adapter groups rows under section headers (PinnedHeaderProvider); when
 * pinnable, the header of the topmost section stays at the top while its rows scroll under it,
 * until the next header pushes it away.
 */
public class PinnedHeaderRecyclerView extends RecyclerView {

    public interface PinnedHeaderProvider {
        int getSectionCount();

        int getPinnedHeaderViewType(int section);

        boolean isPinnedHeader(int position);

        int getSectionForPosition(int position);

        /**
         * The header view of the section, bound from convertView when that is not null. Adapters
         * give it under this name or as getGroupView.
         */
        default View getPinnedHeaderView(ViewGroup parent, View convertView, int section, int viewType) {
            // When neither method is overridden this gives null, and dispatchDraw then draws no
            // header.
            return getGroupView(parent, convertView, section, viewType);
        }

        default View getGroupView(ViewGroup parent, View convertView, int section, int viewType) {
            return null;
        }
    }

    private boolean pinnable = true;
    private View pinnedHeader;
    /**
     * -1 means no header has been built yet, so the first draw builds one.
     */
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
        // Runs first so that the header is painted on top of the rows.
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
        if (pinnedHeader == null || pinnedSection != section) {
            // Passes the previous header view in as convertView, so the adapter can rebind it
            // instead of creating a new one.
            View header = provider.getPinnedHeaderView(this, pinnedHeader, section, provider.getPinnedHeaderViewType(section));
            if (header == null) {
                return;
            }
            // The header is never a child of this view, so it is measured and laid out by hand:
            // full width, natural height, at the top.
            header.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            header.layout(0, 0, header.getMeasuredWidth(), header.getMeasuredHeight());
            pinnedHeader = header;
            pinnedSection = section;
        }
        int offset = 0;
        // Starts at 1 because child 0 decides the pinned section. With a 60 px header and the next
        // header row's top at 40, offset is -20; at a top of 60 or more it stays 0.
        for (int i = 1; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int position = getChildAdapterPosition(child);
            if (position != NO_POSITION && provider.isPinnedHeader(position)) {
                offset = Math.min(0, child.getTop() - pinnedHeader.getHeight());
                break;
            }
        }
        canvas.save();
        canvas.translate(0, offset);
        pinnedHeader.draw(canvas);
        canvas.restore();
    }
}
