package im.xingzhe.util.ui;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import im.xingzhe.adapter.HeaderFooterManager;
import im.xingzhe.adapter.RecyclerAdapterWrapper;
import im.xingzhe.view.LoadingView;

/**
 * Asks the callback for the next page once the last row of a list comes into view, one load at a
 * time, while there is more to load. A LoadingView footer is shown during the load when the list's
 * adapter takes footers (see wrap).
 */
public class LoadMoreHelper extends RecyclerView.OnScrollListener {

    public interface OnLoadMoreListener {
        void onScrolled(RecyclerView recyclerView, int dx, int dy);
    }

    private final UpdateCallback callback;
    private OnLoadMoreListener listener;
    private RecyclerView recyclerView;
    private LoadingView footer;
    private boolean loading;
    private boolean footerShown;
    private boolean hasMore = true;
    private boolean enabled = true;
    private int rowsAtStart;

    public LoadMoreHelper(UpdateCallback callback) {
        this.callback = callback;
    }

    public static RecyclerView.Adapter wrap(RecyclerView.Adapter adapter) {
        return new RecyclerAdapterWrapper(adapter);
    }

    public static RecyclerView.Adapter wrapAdapter(RecyclerView.Adapter adapter) {
        return wrap(adapter);
    }

    public void attach(RecyclerView recyclerView) {
        detach();
        this.recyclerView = recyclerView;
        recyclerView.addOnScrollListener(this);
    }

    public void attachTo(RecyclerView recyclerView) {
        attach(recyclerView);
    }

    public void detach(RecyclerView recyclerView) {
        recyclerView.removeOnScrollListener(this);
        if (this.recyclerView == recyclerView) {
            hideFooter();
            this.recyclerView = null;
        }
    }

    public void detach() {
        if (recyclerView != null) {
            detach(recyclerView);
        }
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        this.listener = listener;
    }

    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }

    /** The Discover feed ends each load with one of these: rows came, or none (its end). */
    public void enableLoadMore() {
        enabled = true;
        onLoadFinished();
    }

    public void disableLoadMore() {
        enabled = false;
        onLoadFinished();
    }

    public boolean isLoading() {
        return loading;
    }

    /**
     * After a load: no load is running; whether more may come is left to setHasMore.
     */
    public void reset() {
        onLoadFinished();
    }

    public void onLoadFinished() {
        loading = false;
        hideFooter();
    }

    public void loadFinished() {
        onLoadFinished();
    }

    /**
     * The Recommended routes list calls this at the end of every load, as onLoadFailed reads it.
     */
    public void onLoadComplete() {
        onLoadFailed();
    }

    /**
     * The club member and event lists call this at the end of every load, whether the page
     * came or not: the load ends, and a next-page load that brought no rows ends the list; a
     * first-page load (a refresh) leaves more to load.
     */
    public void onLoadFailed() {
        boolean nextPage = loading;
        onLoadFinished();
        RecyclerView.Adapter adapter = recyclerView != null ? recyclerView.getAdapter() : null;
        hasMore = !nextPage || adapter != null && adapter.getItemCount() > rowsAtStart;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        if (listener != null) {
            listener.onScrolled(recyclerView, dx, dy);
        }
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        // A list of only its headers waits for its first page (its refresh).
        int headers = adapter instanceof HeaderFooterManager ? ((HeaderFooterManager) adapter).getHeaderCount() : 0;
        if (!(manager instanceof LinearLayoutManager) || adapter == null || adapter.getItemCount() <= headers) {
            return;
        }
        int last = ((LinearLayoutManager) manager).findLastVisibleItemPosition();
        if (last >= adapter.getItemCount() - 1 && !loading && hasMore && enabled) {
            loading = true;
            rowsAtStart = adapter.getItemCount();
            showFooter(adapter);
            callback.onUpdate();
        }
    }

    private void showFooter(final RecyclerView.Adapter adapter) {
        if (!(adapter instanceof HeaderFooterManager) || footerShown) {
            return;
        }
        if (footer == null) {
            footer = LoadingView.create(recyclerView);
        }
        footer.showLoading();
        footerShown = true;
        final LoadingView shown = footer;
        // Not in the scroll callback itself, where the list may not be changed.
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                // This load's footer only: it may have ended, and a new load shown its own.
                if (footerShown && footer == shown) {
                    ((HeaderFooterManager) adapter).addFooter(footer);
                }
            }
        });
    }

    private void hideFooter() {
        if (footerShown && recyclerView != null && recyclerView.getAdapter() instanceof HeaderFooterManager) {
            ((HeaderFooterManager) recyclerView.getAdapter()).removeFooter(footer);
            // The removed view stays attached while it animates out; the next load shows a new one.
            footer = null;
        }
        footerShown = false;
    }
}
