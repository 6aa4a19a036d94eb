/*
 * Wraps another RecyclerView adapter, placing header views before its items and footer views after
 * them, so every item position shifts by the header count. onCreateViewHolder reads the kind from
 * a view type's upper 16 bits (0x0001 header, 0x0002 footer) and the header or footer index from
 * the lower 16; any other type goes to the wrapped adapter unchanged. Header and footer holders
 * come from extraCallback if set, else from the wrapped adapter when it implements
 * ExtraViewHolderFactory, else an EmptyViewHolder. Change notices from the wrapped adapter are
 * re-sent with shifted positions, and view and attach calls are forwarded to it.
 */
package im.xingzhe.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

/**
 * 增加Head View和Footer View支持的Adapter
 */
public class HeaderFooterAdapter2 extends HeaderFooterAdapter {

    /**
     * 列表当前使用的适配器.
     */
    private RecyclerView.Adapter wrappedAdapter;

    /**
     * Optional; when set it comes before the wrapped adapter for creating and binding header and
     * footer holders.
     */
    private HeaderFooterManager.ExtraViewHolderFactory extraCallback;

    /**
     * Passes no factory, so header and footer holders come from the wrapped adapter or
     * EmptyViewHolder.
     */
    public HeaderFooterAdapter2(RecyclerView.Adapter adapter) {
        this(adapter, null);
    }

    public HeaderFooterAdapter2(RecyclerView.Adapter<RecyclerView.ViewHolder> adapter,
                                HeaderFooterManager.ExtraViewHolderFactory extraCallback) {
        HeaderFooterAdapter2.this.wrappedAdapter = adapter;
        HeaderFooterAdapter2.this.extraCallback = extraCallback;
        // Registered here so each change in the wrapped adapter reaches the list; a null adapter
        // makes construction throw.
        HeaderFooterAdapter2.this.wrappedAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                // Example: with 2 headers, a change at wrapped position 3 is reported at position
                // 5; inserts and removals shift the same way.
                notifyItemRangeChanged(positionStart + getHeaderCount(), itemCount);
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                notifyItemRangeInserted(positionStart + getHeaderCount(), itemCount);
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                notifyItemRangeRemoved(positionStart + getHeaderCount(), itemCount);
            }

            @Override
            public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                for (int i = 0; i < itemCount; i++) {
                    // Both ends of each move are shifted by the header count.
                    notifyItemMoved(fromPosition + getHeaderCount(), toPosition + getHeaderCount());
                }
            }
        });
    }

    @Override
    public int getItemViewType(int position) {
        // Order is headers, then wrapped items, then footers; the wrapped adapter is asked with
        // the header-free position.
        if (isHeaderPosition(position)) {
            return headerViewType(position);
        } else if (isFooterPosition(position)) {
            return footerViewType(position);
        } else {
            return wrappedAdapter.getItemViewType(position - getHeaderCount());
        }
    }

    @Override
    public int getItemCount() {
        // Example: 2 headers, 5 items and 1 footer give 8 rows.
        return getHeaderCount() + wrappedAdapter.getItemCount() + getFooterCount();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Example: 0x00010002 is header 2 and 0x00020000 is footer 0; a wrapped adapter type whose
        // upper half is 0x0001 or 0x0002 would land in these cases too.
        switch (viewType & 0xFFFF0000) {
            case 0x00010000: {
                int positionIndex = viewType & 0x0000FFFF;
                View headerView = getHeaderView(positionIndex);
                if (extraCallback != null) {
                    return extraCallback.createHeaderViewHolder(headerView, positionIndex);
                } else if (wrappedAdapter instanceof HeaderFooterManager.ExtraViewHolderFactory) {
                    return ((HeaderFooterManager.ExtraViewHolderFactory) wrappedAdapter).createHeaderViewHolder(headerView, positionIndex);
                }
                return new EmptyViewHolder(headerView);
            }
            case 0x00020000: {
                int positionIndex = viewType & 0x0000FFFF;
                View footerView = getFooterView(positionIndex);
                if (extraCallback != null) {
                    return extraCallback.createFooterViewHolder(footerView, positionIndex);
                } else if (wrappedAdapter instanceof HeaderFooterManager.ExtraViewHolderFactory) {
                    return ((HeaderFooterManager.ExtraViewHolderFactory) wrappedAdapter).createFooterViewHolder(footerView, positionIndex);
                }
                return new EmptyViewHolder(footerView);
            }
            default:
                return wrappedAdapter.onCreateViewHolder(parent, viewType);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (isHeaderPosition(position)) {

            // The factory receives the header index, as at creation: the last header added comes first.
            int positionIndex = headerViewType(position) & 0x0000FFFF;
            if (extraCallback != null) {
                extraCallback.bindHeaderViewHolder(holder, positionIndex);
            } else if (wrappedAdapter instanceof HeaderFooterManager.ExtraViewHolderFactory) {
                ((HeaderFooterManager.ExtraViewHolderFactory) wrappedAdapter).bindHeaderViewHolder(holder, positionIndex);
            }

        } else if (isFooterPosition(position)) {

            if (extraCallback != null) {
                // extraCallback receives the footer index, as at creation.
                extraCallback.bindFooterViewHolder(holder, position - getHeaderCount() - wrappedAdapter.getItemCount());
            } else if (wrappedAdapter instanceof HeaderFooterManager.ExtraViewHolderFactory) {

                // Same footer index along the other path. Example: 2 headers and 5 items put
                // position 8 at footer 1.
                int numHeaderAndContents = wrappedAdapter.getItemCount() + getHeaderCount();
                ((HeaderFooterManager.ExtraViewHolderFactory) wrappedAdapter).bindFooterViewHolder(holder, position - numHeaderAndContents);
            }
        } else {
            // Wrapped items are bound with the header-free position.
            wrappedAdapter.onBindViewHolder(holder, position - getHeaderCount());
        }
    }

    @Override
    public void setHasStableIds(boolean hasStableIds) {
        // Sets this adapter's own stable-id flag, which the list queries. The wrapped adapter
        // carries this adapter's observer, so it would refuse the change.
        super.setHasStableIds(hasStableIds);
    }

    @Override
    public long getItemId(int position) {
        // Header and footer rows report NO_ID; item rows use the wrapped adapter's id at the
        // shifted position.
        if (isHeaderPosition(position) || isFooterPosition(position)) {
            return RecyclerView.NO_ID;
        }
        return wrappedAdapter.getItemId(position - getHeaderCount());
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        // Every holder, header and footer ones included, goes to the wrapped adapter, here and in
        // the three calls below.
        wrappedAdapter.onViewRecycled(holder);
    }

    @Override
    public boolean onFailedToRecycleView(RecyclerView.ViewHolder holder) {
        return wrappedAdapter.onFailedToRecycleView(holder);
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        wrappedAdapter.onViewAttachedToWindow(holder);
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        wrappedAdapter.onViewDetachedFromWindow(holder);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        // Only forwarded, so the wrapped adapter learns its list, as FitFileListAdapter needs for
        // its context menu and setItemStatus.
        wrappedAdapter.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        wrappedAdapter.onDetachedFromRecyclerView(recyclerView);
    }

    public RecyclerView.Adapter getWrappedAdapter() {
        return wrappedAdapter;
    }
}
