/*
 * Shows a club's statistics in a list with pull-to-refresh, for the club whose id arrives as the
 * "club_id" intent extra. Every refresh asks the presenter to load that club's data. The presenter
 * receives this activity as its view and reports back through notifyDataChanged and
 * onRefreshComplete. notifyDataChanged adds a header showing the presenter's overview once, then
 * rebinds it on each update.
 */
package im.xingzhe.activity;

import android.os.Bundle;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;

import butterknife.ButterKnife;
import butterknife.InjectView;

import im.xingzhe.R;
import im.xingzhe.adapter.ClubDataStatisticAdapter;
import im.xingzhe.adapter.HeaderFooterAdapter;
import im.xingzhe.adapter.HeaderFooterAdapter2;
import im.xingzhe.adapter.holder.ClubDataStatisticHeader;
import im.xingzhe.mvp.presetner.ClubStatisticPresenter;
import im.xingzhe.mvp.view.activity.BaseViewActivity;
import im.xingzhe.mvp.view.compare.HolderViews;
import im.xingzhe.view.BikeHeader;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;

public class ClubDataStatisticActivity extends BaseViewActivity implements HolderViews.HolderPrimaryView{

    @InjectView(R.id.list_view)
    RecyclerView mListView;
    @InjectView(R.id.refresh_layout)
    PtrFrameLayout mRefreshLayout;

    private HeaderFooterAdapter adapter;
    private ClubDataStatisticHeader header;

    private ClubStatisticPresenter presenter;
    private long clubId;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.clubId = getIntent().getLongExtra("club_id", -1);
        // Without a club id the activity closes before any layout is set, so adapter stays null
        // and notifyDataChanged does nothing.
        if (this.clubId == -1){
            this.finish();
            return;
        }
        setContentView(R.layout.activity_club_data_statistic);
        ButterKnife.inject(this);
        initToolbar(false);
        setTitle(R.string.club_data_statistic_title);

        // Must be created before setupRecyclerView, because the list adapter and the refresh
        // handler both use it.
        this.presenter = new ClubStatisticPresenter(this);

        setupRecyclerView();
    }

    private void setupRecyclerView() {
        // The statistics adapter is wrapped so a header view can be inserted above its rows later.
        adapter = new HeaderFooterAdapter2(new ClubDataStatisticAdapter(presenter));
        mListView.setLayoutManager(new LinearLayoutManager(this));
        mListView.setAdapter(adapter);

        DividerItemDecoration divider = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        mListView.addItemDecoration(divider);

        // This local header is the pull-to-refresh indicator and is separate from the statistics
        // header field.
        BikeHeader header = new BikeHeader(this);
        mRefreshLayout.setHeaderView(header);
        mRefreshLayout.addPtrUIHandler(header);
        mRefreshLayout.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout ptrFrameLayout) {
                presenter.loadStatistic(clubId);
            }
        });
        // Posting defers the automatic refresh until the layout has been attached, which triggers
        // the first load through the handler above.
        mRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                mRefreshLayout.autoRefresh();
            }
        });
    }

    private void bindHeader(){
        // The header is inflated and added only on the first update; later calls just rebind it
        // with the latest overview.
        if (header == null) {
            LayoutInflater inflater = LayoutInflater.from(this);
            header = new ClubDataStatisticHeader(inflater.inflate(R.layout.layout_club_data_statistic_header, mListView, false));
            adapter.addHeader(header.itemView);
        }
        header.bindOverview(presenter.getOverview());
    }

    @Override
    public void notifyDataChanged() {
        // Skips work if setup never ran.
        if (adapter != null){
            bindHeader();
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onRefreshComplete() {
        mRefreshLayout.refreshComplete();
    }
}
