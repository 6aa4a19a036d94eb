/*
 * Runs the discovery feed list. setRecyclerView installs a FeedAdapter wrapped in
 * RecyclerAdapterWrapper, a linear layout manager, FeedItemDecoration and a LoadMoreHelper on
 * whichever RecyclerView it receives. The presenter supplies the items and page loads, and tells
 * the fragment to redraw everything (refresh), to show appended rows (onScrolled) and to toggle
 * load-more (setLoading). On each scroll the last fully visible row is checked. For a feed item of
 * type 12, every URL in its extck list is requested once when a new position is reached. The
 * decoration draws a gap above the first feed row and a thin strip under each row, and leaves
 * headers and footers bare.
 */
package im.xingzhe.mvp.view.discovery;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.umeng.analytics.MobclickAgent;

import im.xingzhe.R;
import im.xingzhe.adapter.HeaderFooterAdapter;
import im.xingzhe.adapter.RecyclerAdapterWrapper;
import im.xingzhe.fragment.BaseFragment;
import im.xingzhe.model.json.AdResponseBean;
import im.xingzhe.model.json.discovery.DiscoveryFeedItem;
import im.xingzhe.mvp.presetner.compare.DiscoveryFeedView;
import im.xingzhe.mvp.view.discovery.feed.FeedAdapter;
import im.xingzhe.network.ApiClient2;
import im.xingzhe.util.DensityUtil2;
import im.xingzhe.util.ui.LoadMoreHelper;
import im.xingzhe.util.ui.UpdateCallback;

import java.io.IOException;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class DiscoveryFeedFragment extends BaseFragment implements DiscoveryGridView, UpdateCallback {

    private static final String TAG = "DiscoveryFeedFragment";

    private View rootView;
    private DiscoveryFeedView presenter;
    private RecyclerView.Adapter adapter;
    private LoadMoreHelper loadMoreHelper;
    /**
     * Adapter position of the last type-12 row whose URLs were requested. The starting value 0
     * never blocks a request, because positions below 2 return early.
     */
    private int lastAdPosition = 0;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // rootView is kept for the fragment's lifetime. On reuse it is first detached from its
        // former parent.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_discovery_feed, container, false);
            ViewCompat.setNestedScrollingEnabled(rootView, false);
        }
        else {
            View view = rootView;
            ViewGroup group = (ViewGroup) view.getParent();
            if (group != null) {
                group.removeView(view);
            }
        }

        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.discovery_feed);
        // A layout manager is set here first, so setRecyclerView will not add FeedItemDecoration
        // to this fragment's own list.
        if (recyclerView.getLayoutManager() == null) {
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        }
        // A list handed in before (the shown one, see DiscoveryComponentFragment) is kept.
        if (adapter == null) {
            setRecyclerView(recyclerView);
        }
    }

    @Override
    public void setPresenter(DiscoveryFeedView presenter) {
        this.presenter = presenter;
    }

    /**
     *  刷新整个列表
     */
    @Override
    public void refresh() {
         if (adapter != null) {
             adapter.notifyDataSetChanged();
         }
    }

    /**
     * 刷新新加的Feed
     */
    @Override
    public void onScrolled(int positionStart, int itemCount) {
        if (adapter != null) {
            // Only the newly appended range is redrawn, and load-more is re-enabled so the next
            // page can be requested.
            adapter.notifyItemRangeInserted(positionStart, itemCount);
        }
        if (loadMoreHelper != null) {
            loadMoreHelper.enableLoadMore();
        }
    }

    @Override
    public void setLoading(boolean loading) {
        if (loadMoreHelper != null) {
            if(loading){
                loadMoreHelper.enableLoadMore();
            }else {
                loadMoreHelper.disableLoadMore();
            }
        }
    }

    @Override
    public void onUpdate() {
        if (presenter != null) {
            // Loads the next feed page through the presenter, then logs the loading event with value 1.
            presenter.loadMoreFeed();
        }
        // The event is logged on each load-more callback, even when there is no presenter.
        MobclickAgent.onEventValue(getContext().getApplicationContext(), "v20_discover_loading", null,  1);
    }

    @Override
    public void setRecyclerView(RecyclerView recyclerView) {
        Context context = recyclerView.getContext();
        if (recyclerView.getLayoutManager() == null) {
            recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
            // The decoration is added only together with a new layout manager, so it is added once
            // per list while that manager stays set.
            recyclerView.addItemDecoration(new FeedItemDecoration(context));
        }
        if (adapter == null) {
            // The adapter is built once per fragment, until clearRecyclerView, with the presenter
            // set at this point. Only the first list handed in receives it.
            adapter = new FeedAdapter(presenter);
            recyclerView.setAdapter(new RecyclerAdapterWrapper(adapter));
        }

        if (loadMoreHelper == null) {
            // The helper takes this fragment as its UpdateCallback, so onUpdate is its load-more
            // hook.
            loadMoreHelper = new LoadMoreHelper(this);
        }
        loadMoreHelper.attach(recyclerView);

        loadMoreHelper.setOnLoadMoreListener(new LoadMoreHelper.OnLoadMoreListener() {

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // The cast needs a LinearLayoutManager. Both this method and onViewCreated install
                // one when none is set.
                LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
                int lastVisibleItem = manager.findLastCompletelyVisibleItemPosition();
                if (presenter != null) {

                    // 列表前有轮播图和菜单两个头部，要减2
                    if (lastVisibleItem < 2) {
                        return;
                    }
                    // Example: with rows 0 and 1 being headers, a last fully visible position of 5
                    // reads feed item 3.
                    DiscoveryFeedItem item = presenter.getFeedItem(lastVisibleItem - 2);
                    if (item == null) {
                        return;
                    }
                    // Comparing with lastAdPosition stops repeated scroll events at the same
                    // position from requesting the URLs again. Scrolling to other rows and back
                    // also does not repeat the request, because lastAdPosition changes only on
                    // type-12 rows.
                    if (lastAdPosition != lastVisibleItem && item.getType() == 12) {
                        lastAdPosition = lastVisibleItem;

                        AdResponseBean adResponseBean = item.getAdResponseBean();
                        if (adResponseBean == null) {
                            return;
                        }

                        List<String> ads = adResponseBean.getExtck();
                        if (ads != null && ads.size() > 0) {
                            for (String adUrl : ads) {
                                // Each URL is fetched asynchronously. Failures are ignored and the
                                // response content is never read.
                                ApiClient2.getUrl(adUrl).enqueue(new Callback() {
                                    @Override
                                    public void onFailure(Call call, IOException e) {
                                    }

                                    @Override
                                    public void onResponse(Call call, Response response) throws IOException {
                                        // The body is closed so OkHttp can release the connection.
                                        response.body().close();
                                    }
                                });
                            }
                        }
                    }
                }
            }
        });
    }

    @Override
    public void clearRecyclerView(RecyclerView recyclerView) {
        // Dropping the adapter makes the next setRecyclerView build a fresh FeedAdapter. The
        // helper is detached from the old list.
        adapter = null;
        loadMoreHelper.detach(recyclerView);
    }

    private static class FeedItemDecoration extends RecyclerView.ItemDecoration {

        /**
         * These rects are reused on every onDraw pass instead of being allocated each time.
         */
        private final Rect offsets = new Rect();
        private final Rect bounds = new Rect();
        private final Paint gapPaint = new Paint();
        private final Paint dividerPaint = new Paint();
        private final int dividerHeight;

        public FeedItemDecoration(Context context) {
            // The divider is 0.5 dp. The first feed row's top gap is ten dividers, for example 10
            // px if dp2px yields 1.
            dividerHeight = DensityUtil2.dp2px(context, 0.5F);

            gapPaint.setColor(ContextCompat.getColor(context, R.color.common_back));
            gapPaint.setStyle(Paint.Style.FILL_AND_STROKE);

            dividerPaint.setColor(ContextCompat.getColor(context, R.color.white));
            dividerPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        }

        @Override
        public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
            c.save();

            final int childCount = parent.getChildCount();
            for (int i = 0; i < childCount; i++) {

                final View child = parent.getChildAt(i);

                int right = child.getWidth();
                int left = 0;

                ViewGroup.LayoutParams layoutParams = child.getLayoutParams();
                // Margins narrow the bottom strip to the child's margin box.
                if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
                    ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) layoutParams;
                    left += p.leftMargin;
                    right -= p.rightMargin;
                }

                parent.getDecoratedBoundsWithMargins(child, bounds);
                // Offsets are recomputed with the same rules that getItemOffsets reports to
                // RecyclerView.
                getItemOffsets(offsets, child, parent, state);

                // The top gap spans the full child width, ignoring margins, and starts at the
                // decorated top. Adding translationY keeps it moving with animated rows.
                if (offsets.top > 0) {
                    right = child.getWidth();
                    left = 0;

                    int top = bounds.top + Math.round(ViewCompat.getTranslationY(child));
                    int bottom = top + offsets.top;
                    c.drawRect(left, top, right, bottom, gapPaint);
                }

                // The bottom strip is first filled white across the margin-adjusted width, then
                // painted over in the gap colour inside the child's padding. As a result, white
                // shows only beneath the left and right padding.
                if (offsets.bottom > 0) {

                    int top = bounds.bottom + Math.round(ViewCompat.getTranslationY(child));
                    top -= offsets.bottom;
                    c.drawRect(left, top, right, top + offsets.bottom, dividerPaint);
                    c.drawRect(left + child.getPaddingLeft(), top, right - child.getPaddingRight(), top + offsets.bottom, gapPaint);
                }
            }

            c.restore();
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {

            RecyclerView.Adapter adapter = parent.getAdapter();
            // Without a HeaderFooterAdapter, every row gets only the bottom divider.
            if (!(adapter instanceof HeaderFooterAdapter)) {
                outRect.set(0, 0, 0, dividerHeight);
                return;
            }
            HeaderFooterAdapter headerAdapter = (HeaderFooterAdapter) adapter;

            RecyclerView.ViewHolder holder = parent.getChildViewHolder(view);
            boolean isHeader = headerAdapter.isHeaderPosition(holder.getAdapterPosition());

            // Headers and footers get no offsets.
            if (headerAdapter.isFooterPosition(holder.getAdapterPosition()) || isHeader) {
                outRect.set(0, 0, 0, 0);
                return;
            }

            // Example: with 2 headers, adapter position 2 is the first feed row and gets the
            // tenfold top gap.
            if (holder.getAdapterPosition() - headerAdapter.getHeaderCount() == 0) {
                outRect.set(0, dividerHeight * 10, 0, dividerHeight);
            } else {
                outRect.set(0, 0, 0, dividerHeight);
            }
        }
    }
}
