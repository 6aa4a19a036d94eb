/*
 * Keeps tab titles and the highlighted tab in step with a sectioned RecyclerView. When
 * reverseOrder is set, tab i shows section count-1-i. currentPosition holds a section index, while
 * selectedPosition, notifyTabChanged and scrollIndicator work in tab indices. setUpRecyclerView
 * must run before any scroll, tab selection or data change, since all of these read recyclerView
 * and adapter, and the layout manager must be a LinearLayoutManager. Data changes are debounced
 * and then rebuild the titles from the adapter.
 */
package im.xingzhe.lib.widget;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * Tab strip bound to a {@link SectionAdapter}. Highlights the section tab when the
 * RecyclerView scrolls, and scrolls the RecyclerView to the associated section
 * when a tab is selected through {@link #selectTab(int)}.
 * Tab selection tracking is activated through a scroll listener attached
 * to the {@link RecyclerView} during setup, see {@link #updateTabFromView(RecyclerView)}.
 */
public class SectionRecyclerScrollTabStrip extends BaseScrollTabStrip {

    private RecyclerView recyclerView;
    private SectionAdapter<? extends RecyclerView.ViewHolder, ? extends RecyclerView.ViewHolder, ? extends RecyclerView.ViewHolder> adapter;
    private boolean reverseOrder = true;
    /**
     * Section index of the section the list currently shows, not a tab index.
     */
    private int currentPosition;
    /**
     * Prevents a second scroll listener and data observer from being added on repeated setup
     * calls.
     */
    private boolean observerRegistered = false;

    private RecyclerView.AdapterDataObserver dataObserver = new RecyclerView.AdapterDataObserver() {

        // One shared runnable instance, so a pending refresh can be cancelled and later
        // notifications coalesce into one.
        Runnable refreshTask = new Runnable() {
            @Override
            public void run() {
                int count = adapter.getSectionCount();
                titles = new String[count];
                for (int i = 0; i < count; i++) {
                    titles[i] = adapter.getSectionName(reverseOrder ? count - 1 - i : i).toString();
                }
                // Clamps the selected tab after sections were removed. With no sections left, a
                // selection of 0 becomes -1.
                selectedPosition = selectedPosition >= count ? count - 1 : selectedPosition;
                // Converts the tab index back to a section index: with 5 sections reversed, tab 1
                // is section 3.
                currentPosition = reverseOrder ? count - 1 - selectedPosition : selectedPosition;
                updateTitles();
                // Re-reads the first visible row, so the highlight matches the list after the
                // change.
                updateTabFromView(recyclerView);
            }
        };

        // Only removals, insertions and full changes schedule a refresh. Item-range changes and
        // moves do not.
        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            super.onItemRangeRemoved(positionStart, itemCount);
            // Cancels any pending refresh and schedules a new one 100 ms out, so a burst of
            // notifications yields a single rebuild. getHandler is null while the view is
            // detached, and then nothing is cancelled.
            if (recyclerView.getHandler() != null) {
                recyclerView.getHandler().removeCallbacks(refreshTask);
            }
            recyclerView.postDelayed(refreshTask, 100L);
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            super.onItemRangeInserted(positionStart, itemCount);
            if (recyclerView.getHandler() != null) {
                recyclerView.getHandler().removeCallbacks(refreshTask);
            }
            recyclerView.postDelayed(refreshTask, 100L);
        }

        @Override
        public void onChanged() {
            super.onChanged();
            if (recyclerView.getHandler() != null) {
                recyclerView.getHandler().removeCallbacks(refreshTask);
            }
            recyclerView.postDelayed(refreshTask, 100L);
        }
    };

    public SectionRecyclerScrollTabStrip(Context context) {
        super(context);
    }

    public SectionRecyclerScrollTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SectionRecyclerScrollTabStrip(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public SectionRecyclerScrollTabStrip(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void selectTab(int index) {
        if (reverseOrder) {
            // Converts the tab index to a section index: with 5 sections, tab 0 maps to section 4.
            index = adapter.getSectionCount() - index - 1;
        }
        final int position_ = adapter.getPositionForSection(index);
        ((LinearLayoutManager) recyclerView.getLayoutManager()).scrollToPositionWithOffset(position_, 0);
        // Set here so the scroll this triggers finds the section already current, and
        // updateTabFromView leaves the tab strip alone.
        currentPosition = index;
    }

    /**
     * Set up this tab strip with a {@link RecyclerView} and a {@link SectionAdapter}.
     * @param recyclerView The RecyclerView.
     * @param adapter A SectionAdapter.
     * @param reverseOrder If the order of the tabs should be the reverse of the section order.
     */
    public void setUpRecyclerView(RecyclerView recyclerView,
                                  SectionAdapter<? extends RecyclerView.ViewHolder, ? extends RecyclerView.ViewHolder, ? extends RecyclerView.ViewHolder> adapter,
                                  boolean reverseOrder) {
        this.recyclerView = recyclerView;
        this.reverseOrder = reverseOrder;
        this.adapter = adapter;
        final int count = adapter.getSectionCount();
        titles = new String[count];
        for (int i = 0; i < count; i++) {
            // Same reversed mapping as selectTab: title i is section count-1-i.
            titles[i] = adapter.getSectionName(reverseOrder ? count - 1 - i : i).toString();
        }
        // Starts on the first tab, which is the last section when reversed.
        currentPosition = reverseOrder ? count - 1 : 0;
        selectedPosition = currentPosition;
        updateTitles();
        // Posted so the indicator moves after the tabs have been laid out.
        post(new Runnable() {
            @Override
            public void run() {
                scrollIndicator(selectedPosition, 0);
            }
        });
        // Only the first call registers. Later calls replace the fields the listener and observer
        // read, but register nothing with a new adapter.
        if (!observerRegistered) {
            recyclerView.addOnScrollListener(new ScrollListener());
            this.adapter.registerAdapterDataObserver(dataObserver);
            observerRegistered = true;
        }
    }

    /**
     * Update the tab strip from the bound recycler view scroll position.
     * Called while the recycler view scrolls and after the adapter data changed.
     * @param recyclerView The recycler view(same as {@link #setUpRecyclerView(RecyclerView, SectionAdapter, boolean)}).
     */
    private void updateTabFromView(RecyclerView recyclerView) {
        final int firstVisibleItemPosition = ((LinearLayoutManager) recyclerView.getLayoutManager())
                .findFirstVisibleItemPosition();
        // -1 means no rows are visible, as with an empty list, so the current tab is kept.
        if (firstVisibleItemPosition < 0) {
            return;
        }
        final int section = adapter.getSectionForPosition(firstVisibleItemPosition);

        // Example with 5 sections reversed: section 3 visible while currentPosition is 4 gives
        // newSection tab 1 and previousSection tab 0.
        if (section >= 0 && currentPosition != section) {
            final int newSection =
                    reverseOrder ? adapter.getSectionCount() - section - 1 : section;
            final int previousSection =
                    reverseOrder ? adapter.getSectionCount() - currentPosition - 1 : currentPosition;
            // Posted, like the setup scroll, so the indicator moves after the current scroll
            // callback returns.
            post(new Runnable() {
                @Override
                public void run() {
                    scrollIndicator(newSection, 0);
                }
            });
            notifyTabChanged(previousSection, newSection);
            invalidate();
            currentPosition = section;
        }
    }

    class ScrollListener extends RecyclerView.OnScrollListener {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            updateTabFromView(recyclerView);
        }
    }
}
