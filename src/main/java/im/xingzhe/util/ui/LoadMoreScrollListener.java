/*
 * Triggers paging for a ListView: after a scroll, once the last item's bottom reaches the list's
 * inner bottom edge, it shows a LoadingView footer and calls UpdateCallback.onUpdate. attachTo
 * must run before a footer is shown, since showLoading and finishLoading work on the attached
 * list. The caller ends a load with finishLoading, which removes the footer and allows the next
 * trigger; setEnabled turns triggering on or off.
 */
package im.xingzhe.util.ui;

import android.view.View;
import android.widget.AbsListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import im.xingzhe.view.LoadingView;

import java.util.ArrayList;

public class LoadMoreScrollListener implements AbsListView.OnScrollListener {

    private LoadingView footerView;
    /**
     * The list the footer was added to; hasFooterView compares it with the attached list.
     */
    private ListView footerHost;
    private UpdateCallback callback;
    private ListView listView;

    private final int stateLoading = 1;
    private final int stateError = 2;
    private final int stateNoMore = 3;

    /**
     * Only stateLoading blocks a new trigger; any other value lets canLoadMore pass.
     */
    private int loadState;
    private boolean userScrolled;
    private boolean enabled = true;

    public LoadMoreScrollListener(UpdateCallback callback) {
        this.callback = callback;
    }

    public void attachTo(ListView listView) {
        this.listView = listView;
        this.listView.setOnScrollListener(this);
    }

    public void detach() {
        listView.setOnScrollListener(null);
        listView = null;
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int scrollState) {
        // Any scroll state change arms the trigger; onScroll disarms it when it fires, so each
        // load needs a fresh scroll.
        userScrolled = true;
    }

    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // only continue once the last item is visible
        if (!canLoadMore() || firstVisibleItem + visibleItemCount != totalItemCount) {
            return;
        }

        int childCount = absListView.getChildCount();
        View lastChildView = absListView.getChildAt(childCount - 1);
        if (lastChildView == null) {
            return;
        }

        // Gap between the last child's bottom and the inner bottom edge: height 1000, padding 0
        // and bottom 998 give 2, which falls inside the 0..4 window that counts as reaching the
        // end.
        int space = absListView.getHeight() - absListView.getPaddingBottom() - lastChildView.getBottom();
        if (space >= 0 && space < 5 && !hasFooterView()) {
            userScrolled = false;
            //由于快速滑动的时候 可能会执行多次 所以要判断是否已经添加了FooterView
            showLoading();
            callback.onUpdate();
        }
    }

    private void wrapAdapterWithHeader() {
        ListAdapter adapter = listView.getAdapter();
        boolean needWrap = adapter != null && !(adapter instanceof HeaderViewListAdapter);
        if (needWrap) {
            // The wrapper gets no headers and an empty footer list around the existing adapter.
            adapter = new HeaderViewListAdapter(null, new ArrayList<ListView.FixedViewInfo>(), adapter);
            listView.setAdapter(adapter);
            listView.requestLayout();
        }
    }

    public boolean canLoadMore() {
        return userScrolled && enabled && loadState != stateLoading;
    }

    public void showLoading() {

        if (footerView == null) {
            footerView = LoadingView.create(listView);
        }

        loadState = stateLoading;
        footerView.showLoading();
        if (!hasFooterView()) {
            // The footer is added once per attached list; repeated calls only reset the state and
            // the footer's display.
            listView.addFooterView(footerView);
            footerHost = listView;
            wrapAdapterWithHeader();
        }
    }

    public void finishLoading() {

        if (footerView == null) {
            return;
        }

        // stateNoMore is not the loading state, so canLoadMore can pass again after the next
        // scroll.
        loadState = stateNoMore;
        footerView.showLoadMore();
        if (hasFooterView()) {
            listView.removeFooterView(footerView);
            footerHost = null;
        }
    }

    public boolean hasFooterView() {
        // After detach this returns false, even if the footer is still on the old list.
        if (listView == null) {
            return false;
        }

        // Counts only this listener's footer on the attached list.
        return footerView != null && footerHost == listView;

    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
