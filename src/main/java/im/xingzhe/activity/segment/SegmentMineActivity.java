/*
 * Lists the user's own track segments with pull-to-refresh and paging. A refresh asks the
 * presenter for page 0, and the load-more helper asks for the next page when the end of the list
 * is reached. The presenter answers through showTrackSegments, which replaces or appends rows and
 * toggles the empty view. Here hideLoading starts a pull-to-refresh and showLoading ends it, and
 * initAll calls hideLoading so the first page loads when the screen opens.
 */
package im.xingzhe.activity.segment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.umeng.analytics.MobclickAgent;

import im.xingzhe.R;
import im.xingzhe.activity.WebActivity;
import im.xingzhe.adapter.HeaderFooterAdapter2;
import im.xingzhe.adapter.SegmentMineAdapter;
import im.xingzhe.model.json.TrackSegment;
import im.xingzhe.mvp.presetner.SegmentListPresenter;
import im.xingzhe.mvp.presetner.compare.ItemLimitPresenter;
import im.xingzhe.mvp.view.TrackSegmentView;
import im.xingzhe.mvp.view.activity.BaseViewActivity;
import im.xingzhe.util.ui.LoadMoreHelper;
import im.xingzhe.util.ui.UpdateCallback;
import im.xingzhe.view.BikeHeader;
import im.xingzhe.view.DividerItemDecoration2;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.ArrayList;
import java.util.List;

public class SegmentMineActivity extends BaseViewActivity implements TrackSegmentView, UpdateCallback {

    @InjectView(R.id.refreshView)
    PtrFrameLayout refreshView;
    @InjectView(R.id.recyclerView)
    RecyclerView recyclerView;

    @InjectView(R.id.ct_empty_prompt)
    LinearLayout emptyLayout;

    private ItemLimitPresenter presenter;
    private SegmentMineAdapter adapter;
    /**
     * Every segment received so far across pages; the adapter receives only each new batch.
     */
    private List segments;
    private Handler handler;
    private LoadMoreHelper loadMoreHelper;

    /**
     * Last page delivered by the presenter; onUpdate requests the one after it.
     */
    private int page = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handler = new Handler();
        setContentView(R.layout.activity_my_segment);
        ButterKnife.inject(this);
        initToolbar(true);

        MobclickAgent.onEventValue(this, "v20_lushu_segment_mine", null, 1);

        presenter = new SegmentListPresenter(this);
        segments = new ArrayList();
        initAll();
    }

    private void initAll() {
        initRefresh();
        initRecycler();
        hideLoading();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.mine_segment_desc, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.mine_segment_desc) {
            Intent intent = new Intent(this, WebActivity.class);
            intent.putExtra("web_url", "http://www.cycling.example/document/75/");
            intent.putExtra("title", getString(R.string.mine_segment_desc));
            startActivity(intent);
        }
        return super.onOptionsItemSelected(item);
    }

    private void initRefresh() {
        BikeHeader refreshHeader = new BikeHeader(this);
        refreshView.setHeaderView(refreshHeader);
        refreshView.addPtrUIHandler(refreshHeader);
        refreshView.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // Pull-to-refresh always restarts from page 0; showTrackSegments then clears the
                // old list.
                presenter.setLimit(0);
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Passes the list instead of the content view, so a pull starts only when the list
                // cannot scroll further up.
                return super.checkCanDoRefresh(frame, recyclerView, header);
            }
        });
    }

    private void initRecycler() {
        adapter = new SegmentMineAdapter(this, new ArrayList());
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new DividerItemDecoration2(this, 1));
        recyclerView.setAdapter(new HeaderFooterAdapter2(adapter));
        loadMoreHelper = new LoadMoreHelper(this);
        loadMoreHelper.attach(recyclerView);
    }

    @Override
    public void hideLoading() {
        super.hideLoading();
        // Posted with a 100 ms delay; autoRefresh then runs onRefreshBegin, which loads page 0.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshView.autoRefresh();
            }
        }, 100);
    }

    @Override
    public void showLoading() {
        super.showLoading();
        // Ends the refresh animation through the handler rather than inline.
        handler.post(new Runnable() {
            @Override
            public void run() {
                refreshView.refreshComplete();
            }
        });
    }

    @Override
    public void showTrackSegments(List<TrackSegment> segments, int page) {
        // Page 0 replaces everything; later pages append.
        if (page == 0) {
            this.segments.clear();
        }
        if (segments != null && segments.size() > 0) {
            this.segments.addAll(segments);
            // a full page of 50 means there may be more to load
            loadMoreHelper.setHasMore(segments.size() == 50);
            // The adapter gets only the new batch plus a flag to replace its contents, matching
            // the clear on page 0.
            if (adapter != null) this.adapter.updateSegments(segments, page == 0);
        } else {
            // A null or empty batch means there are no more pages.
            loadMoreHelper.setHasMore(false);
        }
        // Visibility follows the accumulated list, so an empty later page keeps the earlier rows
        // showing.
        emptyLayout.setVisibility(this.segments.size() == 0 ? View.VISIBLE : View.GONE);
        recyclerView.setVisibility(this.segments.size() > 0 ? View.VISIBLE : View.GONE);
        this.page = page;
    }

    @Override
    public void clearSegments() {
        // Ends any running refresh and resets the load-more state so paging can start again.
        showLoading();
        loadMoreHelper.reset();
    }


    @Override
    public void onUpdate() {
        // Pre-increment: with page 2 delivered, this requests page 3 and stores it before the
        // answer arrives.
        presenter.setLimit(++page);
        Log.d("hh", "mPage = " + page);
    }

    @Override
    protected void onDestroy() {
        // Detaches the load-more helper from the list before the base teardown.
        loadMoreHelper.detach(recyclerView);
        super.onDestroy();
    }
}
