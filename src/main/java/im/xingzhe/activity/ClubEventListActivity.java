package im.xingzhe.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import im.xingzhe.R;
import im.xingzhe.adapter.ClubNewsAdapter;
import im.xingzhe.mvp.presetner.ClubNewsPresenter;
import im.xingzhe.mvp.view.activity.BaseViewActivity;
import im.xingzhe.mvp.view.compare.HolderViews;
import im.xingzhe.util.ui.LoadMoreHelper;
import im.xingzhe.util.ui.UpdateCallback;

/**
 * The activity list of one club (club_id), paged by ClubNewsPresenter; the cards act through the
 * club page's own actions, as allowed to the viewer's level in the club (extra_level).
 */
public class ClubEventListActivity extends BaseViewActivity implements HolderViews.HolderHelperView2, UpdateCallback {

    private long clubId;
    private ClubNewsPresenter presenter;
    private im.xingzhe.util.club.ClubNewsPresenter newsActions;
    private ClubNewsAdapter adapter;
    private LoadMoreHelper loadMoreHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_club_event_list);
        initToolbar(true);
        setTitle(R.string.event_list_title);
        clubId = getIntent().getLongExtra("club_id", -1);
        presenter = new ClubNewsPresenter(this);
        adapter = new ClubNewsAdapter(presenter, getIntent().getIntExtra("extra_level", 2));
        newsActions = new im.xingzhe.util.club.ClubNewsPresenter(clubId, this, adapter);
        adapter.setListener(newsActions);
        RecyclerView listView = (RecyclerView) findViewById(R.id.recyclerView);
        listView.setLayoutManager(new LinearLayoutManager(this));
        listView.setAdapter(adapter);
        loadMoreHelper = new LoadMoreHelper(this);
        loadMoreHelper.attach(listView);
        presenter.requestNews(clubId, 0);
    }

    @Override
    public void onUpdate() {
        presenter.loadNews(clubId);
    }

    /**
     * The presenter calls this at the end of every answer, with or without a page, before it adds
     * the page's rows: a next page ends the list here, and notifyNewsInserted opens it again.
     */
    @Override
    public void showError() {
        loadMoreHelper.onLoadFailed();
    }

    @Override
    public void notifyNewsChanged() {
        adapter.notifyDataSetChanged();
    }

    @Override
    public void notifyNewsInserted(int positionStart, int itemCount) {
        loadMoreHelper.setHasMore(true);
        adapter.notifyItemRangeInserted(positionStart, itemCount);
    }

    @Override
    public void notifyNewsRemoved(int position) {
        adapter.notifyItemRemoved(position);
    }

    @Override
    public void showEmpty() {
        findViewById(R.id.emptyView).setVisibility(View.VISIBLE);
    }

    @Override
    protected void onDestroy() {
        newsActions.release();
        presenter.release();
        super.onDestroy();
    }
}
