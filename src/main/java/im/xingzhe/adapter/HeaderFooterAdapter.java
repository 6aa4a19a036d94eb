/*
 * Base RecyclerView adapter that keeps header and footer views around the items of a subclass,
 * which supplies getItemCount. Both lists are created on first add, so counts read zero and
 * lookups return null until then. Adds and removes change the lists and send insert or remove
 * notifications by adapter position. Header positions count from the start, and footer positions
 * from the end of getItemCount. headerViewType and footerViewType turn a position into a view type
 * that carries the header or footer index in its low bits.
 */
package im.xingzhe.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public abstract class HeaderFooterAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements HeaderFooterManager {

    protected static final int HEADER_TYPE_BASE = 0xFFFF0000;
    protected static final int TYPE_MASK = 0xFFFF;
    protected static final int FOOTER_TYPE_BASE = 1 << 16;
    protected static final int FOOTER_FLAG = 1 << 17;

    private List<View> headerViews;
    private List<View> footerViews;

    /**
     * Returns null when no header was ever added or the index is at or past the end of the list.
     */
    public View getHeaderView(int headerPosition) {
        if (headerViews != null && headerPosition < headerViews.size()) {
            return headerViews.get(headerPosition);
        }
        return null;
    }

    public View getFooterView(int footerPosition) {
        if (footerViews != null && footerPosition < footerViews.size()) {
            return footerViews.get(footerPosition);
        }
        return null;
    }

    @Override
    public void addHeader(View headerView) {
        if (headerViews == null) {
            headerViews = new ArrayList<>();
        }
        headerViews.add(headerView);
        notifyItemInserted(0);
    }

    @Override
    public void addFooter(View footerView) {
        if (footerViews == null) {
            footerViews = new ArrayList<>();
        }
        // The position is read before the footer is added, so it is the item count as it was
        // before this insert.
        int insert = getItemCount();
        footerViews.add(footerView);
        notifyItemInserted(insert);
    }

    @Override
    public void removeHeader(View headerView) {
        if (this.headerViews == null || headerView == null) {
            return;
        }
        // indexOf gives -1 for a view that is not in the list, and removeHeaderAt ignores -1.
        int removePosition = this.headerViews.indexOf(headerView);
        removeHeaderAt(removePosition);
    }

    @Override
    public void removeFooter(View footerView) {
        if (this.footerViews == null || footerView == null) {
            return;
        }
        int removePosition = this.footerViews.indexOf(footerView);
        removeFooterAt(removePosition);
    }

    @Override
    public void removeHeaderAt(int position) {
        if (this.headerViews == null || position < 0 || position >= headerViews.size()) {
            return;
        }
        View headerView = this.headerViews.get(position);
        if (this.headerViews.remove(headerView)) {
            notifyItemRemoved(getHeaderCount() - position);
        }
    }

    @Override
    public void removeFooterAt(int position) {
        if (this.footerViews == null || position < 0 || position >= footerViews.size()) {
            return;
        }
        View footerView = this.footerViews.get(position);
        // Computed before the list shrinks, because getItemCount and the footer count both change
        // after removal; e.g. 10 items with 2 footers and position 1 gives 10 - 2 + 1 = 9.
        int removePosition = getItemCount() - footerViews.size() + position;
        if (position != -1 && this.footerViews.remove(footerView)) {
            notifyItemRemoved(removePosition);
        }
    }

    @Override
    public int getHeaderCount() {
        return this.headerViews != null ? headerViews.size() : 0;
    }

    @Override
    public int getFooterCount() {
        return this.footerViews != null ? footerViews.size() : 0;
    }

    public boolean isHeaderPosition(int position) {
        return position < getHeaderCount();
    }

    /**
     * Footers fill the last getFooterCount positions; with 10 items and 2 footers, positions 8 and
     * 9 are footers.
     */
    public boolean isFooterPosition(int position) {
        return position >= getItemCount() - getFooterCount();
    }

    protected int headerViewType(int position) {
        // Header index is reversed into the low bits; with 3 headers, position 0 gives 0x10000 | 2
        // = 0x10002.
        return 0x10000 | (getHeaderCount() - position - 1);
    }

    protected int footerViewType(int position) {
        // Turns an adapter position into a footer index; with 10 items and 2 footers, position 9
        // gives index 1 and type 0x20001.
        int footerPosition = position - (getItemCount() - getFooterCount());
        return footerPosition | FOOTER_FLAG;
    }
}
