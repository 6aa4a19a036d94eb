package im.xingzhe.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;

import im.xingzhe.R;
import im.xingzhe.adapter.HeaderFooterAdapter2;
import im.xingzhe.adapter.RecommendationLushuDetailAdapter;
import im.xingzhe.model.json.RecommendationLushu;
import im.xingzhe.mvp.presetner.LushuPresenter;
import im.xingzhe.mvp.view.ActivityView;
import im.xingzhe.util.RouteBookThemeUtils;

/**
 * One route collection (extra_lushu_collection, or its id extra_lushu_collection_id): its header
 * with likes and the routes in it.
 */
public class RecommendationLushuDetailActivity extends BaseActivity implements ActivityView {

    private LushuPresenter presenter;
    private RecommendationLushuDetailAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        RouteBookThemeUtils.getRouteBookStyleFromIntent(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recycler_list);
        initToolbar(true);
        presenter = new LushuPresenter(this);
        adapter = new RecommendationLushuDetailAdapter(presenter, this);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        HeaderFooterAdapter2 wrapper = new HeaderFooterAdapter2(adapter);
        wrapper.addHeader(LayoutInflater.from(this).inflate(R.layout.layout_recommendation_lushu_detail_header, recyclerView, false));
        recyclerView.setAdapter(wrapper);
        RecommendationLushu collection = (RecommendationLushu) getIntent().getSerializableExtra("extra_lushu_collection");
        presenter.loadRecommendation(collection != null ? collection.getId()
                : getIntent().getLongExtra("extra_lushu_collection_id", 0));
    }

    @Override
    public void showRecommendedLushu(RecommendationLushu lushu) {
        dismissDialog();
        setTitle(lushu.getTitle());
        adapter.setRecommendation(lushu);
    }

    @Override
    public void setFlag(Boolean flag) {
        adapter.updateLikeState(flag);
    }

    @Override
    public void showLoading() {
        showLoadingDialog();
    }

    @Override
    public void hideLoading() {
        dismissDialog();
    }

    @Override
    public void showError() {
        dismissDialog();
    }

    @Override
    public void showMessageRes(int message, boolean cancelOnBackPress, @Nullable DialogInterface.OnCancelListener onCancelListener) {
        showMessage(getString(message), onCancelListener);
    }

    @Override
    public void showProgress(@NonNull CharSequence message, boolean cancelOnBackPress, @Nullable DialogInterface.OnCancelListener onCancelListener) {
        showMessage(message, onCancelListener);
    }

    @Override
    public void onPauseView() {
    }

    @Override
    public void onStopView() {
    }
}
