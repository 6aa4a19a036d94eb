/*
 * Flattens sections into one RecyclerView list: per section, a header, then its items, then an
 * optional footer, and it reports which rows are pinned headers. buildPositionMap walks
 * getSectionCount, getCountInSection and hasFooter to fill a SparseIntArray that maps each adapter
 * position to a packed int. getItemCount, view type lookup, binding and the section queries all
 * decode that int. The map is rebuilt on attach and on every data notification through the
 * self-registered observer, so subclasses must call the notify methods after changing their
 * sections. View types decide which create method runs, while binding decides between header,
 * footer and item from the map entry.
 */
package im.xingzhe.lib.widget;

import android.support.v7.widget.RecyclerView;
import android.util.SparseIntArray;
import android.view.ViewGroup;

public abstract class SectionAdapter<
        H extends RecyclerView.ViewHolder,
        VH extends RecyclerView.ViewHolder,
        F extends RecyclerView.ViewHolder>
        extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements PinnedHeaderRecyclerView.PinnedHeaderProvider {

    /**
     * Row kinds are stored in the top four bits of a map entry. Each kind is a distinct nonzero
     * value, so a zero entry matches none of them.
     */
    private static final int TYPE_HEADER = 1;
    private static final int TYPE_FOOTER = 2;
    private static final int TYPE_ITEM = 4;

    /**
     * Entry layout: kind in bits 28-31, section in bits 16-27, in-section index in bits 0-15. For
     * example, item 3 of section 2 is 4<<28 | 2<<16 | 3 = 0x40020003.
     */
    private static final int TYPE_SHIFT = 28;
    private static final int SECTION_SHIFT = 16;

    private static final int TYPE_MASK = 0xF;

    /**
     * These defaults are negative, so they stay apart from any non-negative item types a subclass
     * returns from getItemType.
     */
    protected static final int VIEW_TYPE_SECTION = -1;
    protected static final int VIEW_TYPE_FOOTER = -2;
    protected static final int VIEW_TYPE_ITEM = -3;

    /**
     * The section is read through twelve bits and the index through sixteen, so sections must stay
     * below 4096 and per-section counts at or below 65536 for entries to decode back.
     */
    private static final int POSITION_MASK = 0xFFF;
    private static final int INDEX_MASK = 0xFFFF;

    private SparseIntArray positionMap = null;

    public SectionAdapter() {
        // Observing itself keeps positionMap in step with every notify call the subclass makes.
        registerAdapterDataObserver(new AdapterObserver());
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        this.buildPositionMap();
    }

    @Override
    public int getItemCount() {
        return this.positionMap != null ? this.positionMap.size() : 0;
    }

    @Override
    public abstract int getSectionCount();

    protected abstract int getCountInSection(int section);

    /**
     * Get view type of the item view of {@code section}.
     * Default to {@link #VIEW_TYPE_ITEM}.
     * @param section section index.
     * @param index position in section.
     * @return view type of the item view.
     */
    protected int getItemType(int section, int index) {
        return VIEW_TYPE_ITEM;
    }

    protected abstract boolean hasFooter(int section);

    protected abstract F createFooter(ViewGroup parent, int viewType);

    protected abstract void bindFooter(F viewHolder, int section);

    protected abstract H createHeaderViewHolder(ViewGroup parent, int viewType);

    protected abstract VH createItemViewHolder(ViewGroup parent, int viewType);

    protected abstract void bindHeader(H viewHolder, int section);

    protected abstract void bindItem(VH viewHolder, int section, int inSectionPosition);

    protected abstract CharSequence getSectionName(int section);

    /**
     * Get view type of the pinned header of {@code section}.
     * Default to {@link #VIEW_TYPE_SECTION}.
     * @param section section index.
     * @return view type of the pinned header.
     */
    @Override
    public int getPinnedHeaderViewType(int section) {
        return VIEW_TYPE_SECTION;
    }

    protected boolean isSectionViewType(int viewType) {
        return viewType == VIEW_TYPE_SECTION;
    }

    protected int getFooterViewType(int section) {
        return VIEW_TYPE_FOOTER;
    }

    protected boolean isFooterViewType(int viewType) {
        return viewType == VIEW_TYPE_FOOTER;
    }

    /**
     * Example: section 0 with two items and a footer, then section 1 with one item and no footer,
     * gives position 0 header, 1-2 items, 3 footer, 4 header, 5 item, so getItemCount is 6.
     */
    private void buildPositionMap() {
        if (this.positionMap == null) {
            this.positionMap = new SparseIntArray();
        }
        final SparseIntArray mapRef = this.positionMap;
        // Cleared and refilled in place, so the same instance stays in use.
        mapRef.clear();
        int position = 0;
        final int sectionCount = this.getSectionCount();
        for (int section = 0; section < sectionCount; section++) {
            final int s = section << SECTION_SHIFT;
            mapRef.put(position++, TYPE_HEADER << TYPE_SHIFT | s);
            final int countInSection = this.getCountInSection(section);
            for (int i = 0; i < countInSection; i++) {
                mapRef.put(position++, TYPE_ITEM << TYPE_SHIFT | s | i);
            }
            if (hasFooter(section)) {
                mapRef.put(position++, TYPE_FOOTER << TYPE_SHIFT | s);
            }
        }
    }

    private int getRawEntry(int position) {
        // A missing map, like a position absent from it, yields 0. That decodes as section 0,
        // index 0, and neither header nor footer, so such positions are handled as items.
        if (this.positionMap != null) {
            return this.positionMap.get(position);
        } else {
            return 0;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Any type not recognised as section or footer, including custom types from getItemType,
        // gets an item holder.
        if (isSectionViewType(viewType)) {
            return this.createHeaderViewHolder(parent, viewType);
        } else if (isFooterViewType(viewType)) {
            return this.createFooter(parent, viewType);
        } else {
            return this.createItemViewHolder(parent, viewType);
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final int entry = getRawEntry(position);
        final int section = getSection(entry);
        final int index = getItemIndex(entry);
        // Chooses by the map entry rather than the holder's view type, so the casts rely on
        // onCreateViewHolder having built the matching holder for this position.
        if (isPinnedHeader(position)) {
            this.bindHeader((H) holder, section);
        } else if (isFooter(position)) {
            this.bindFooter((F) holder, section);
        } else {
            this.bindItem((VH) holder, section, index);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Built lazily, in case the RecyclerView asks for types before onAttachedToRecyclerView.
        if (this.positionMap == null) {
            this.buildPositionMap();
        }
        final int entry = getRawEntry(position);
        final int section = getSection(entry);
        final int index = getItemIndex(entry);
        if (isPinnedHeader(position)) {
            return getPinnedHeaderViewType(section);
        } else if (isFooter(position)) {
            return getFooterViewType(section);
        } else {
            return getItemType(section, index);
        }
    }

    @Override
    public boolean isPinnedHeader(int position) {
        if (this.positionMap == null) {
            this.buildPositionMap();
        }
        return isHeaderType(getRawEntry(position));
    }

    public boolean isFooter(int position) {
        if (this.positionMap == null) {
            this.buildPositionMap();
        }
        return isFooterType(getRawEntry(position));
    }

    /**
     * Linear scan over all rows. Returns -1 when no header carries that section, such as for an
     * out-of-range section index.
     */
    public int getPositionForSection(int section) {
        for (int position = 0; position < getItemCount(); position++) {
            int entry = positionMap.get(position);
            if (isHeaderType(entry) && getSection(entry) == section) {
                return position;
            }
        }
        return -1;
    }

    @Override
    public int getSectionForPosition(int position) {
        // Reads positionMap directly, so the map must already be built. A footer reports its
        // section with index 0.
        return getSection(positionMap.get(position));
    }

    public int getPositionInSection(int position) {
        return getItemIndex(positionMap.get(position));
    }

    private static boolean isHeaderType(int entry) {
        // The unsigned shift avoids sign extension, so the kind reads as a value from 0 to 15.
        return (entry >>> TYPE_SHIFT & TYPE_MASK) == TYPE_HEADER;
    }

    private static boolean isFooterType(int entry) {
        return (entry >>> TYPE_SHIFT & TYPE_MASK) == TYPE_FOOTER;
    }

    private static boolean isItemType(int entry) {
        return (entry >>> TYPE_SHIFT & TYPE_MASK) == TYPE_ITEM;
    }

    private static int getSection(int entry) {
        return entry >>> SECTION_SHIFT & POSITION_MASK;
    }

    private static int getItemIndex(int entry) {
        return entry & INDEX_MASK;
    }

    private class AdapterObserver extends RecyclerView.AdapterDataObserver {
        /**
         * Every kind of change rebuilds the whole map, whatever range was reported.
         */
        @Override
        public void onChanged() {
            buildPositionMap();
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            buildPositionMap();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            buildPositionMap();
        }

        @Override
        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
            buildPositionMap();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            buildPositionMap();
        }
    }
}
