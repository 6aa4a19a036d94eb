/*
 * Lists recommended route books in a RecyclerView with a header row, pull-to-refresh and load-more
 * paging. On view creation it wraps the adapter so it can take a header, and attaches a
 * LoadMoreHelper with this fragment as its UpdateCallback. It also posts an automatic refresh that
 * requests page 0. requestLushu queries the server with the saved location and the user's province
 * id; onLushuLoaded passes the results to the adapter, records the page and ends both loading
 * indicators. Adapter callbacks open the search, list or detail screens, and UnreadLushuInfoEvent
 * redraws the list while the fragment is registered with SharedHolder.
 */
package im.xingzhe.fragment;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.mapapi.model.LatLng;
import com.squareup.otto.Subscribe;

import im.xingzhe.App;
import im.xingzhe.R;
import im.xingzhe.activity.LushuListActivity;
import im.xingzhe.activity.LushuSearchActivity;
import im.xingzhe.activity.RecommendationLushuDetailActivity;
import im.xingzhe.adapter.HeaderFooterAdapter2;
import im.xingzhe.adapter.HeaderFooterManager;
import im.xingzhe.adapter.RecommendationAdapter;
import im.xingzhe.model.database.Province;
import im.xingzhe.model.database.User;
import im.xingzhe.model.event.UnreadLushuInfoEvent;
import im.xingzhe.model.json.RecommendationLushu;
import im.xingzhe.mvp.view.fragment.BaseViewFragment;
import im.xingzhe.network.XingzheApi;
import im.xingzhe.settings.AppSettings;
import im.xingzhe.util.DensityUtil2;
import im.xingzhe.util.RouteBookThemeUtils;
import im.xingzhe.util.SharedHolder;
import im.xingzhe.util.ui.LoadMoreHelper;
import im.xingzhe.util.ui.UpdateCallback;
import im.xingzhe.view.BikeHeader;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.List;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;

public class RecommendationLushuFragment extends BaseViewFragment implements RecommendationAdapter.RecommendationListener, UpdateCallback {

    private PtrFrameLayout refreshLayout;
    private RecyclerView recyclerView;
    private RecommendationAdapter adapter;
    private LoadMoreHelper scrollHelper;

    /**
     * Index of the last page that loaded successfully; onUpdate asks for page + 1.
     */
    private int page;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration lasts from onCreate to onDestroy, not just while the view exists, so an
        // event can arrive while adapter is still null.
        SharedHolder.getInstance().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        SharedHolder.getInstance().unregister(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_recommendation_lushu, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        refreshLayout = (PtrFrameLayout) view.findViewById(R.id.refresh_layout);
        recyclerView = (RecyclerView) view.findViewById(R.id.rv_recommendation_lushu);

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.addItemDecoration(new SpacingItemDecoration());
        adapter = new RecommendationAdapter(this);
        // Wrapping lets a header be added; addHeaderView reads the wrapper back from the
        // RecyclerView as a HeaderFooterManager.
        recyclerView.setAdapter(new HeaderFooterAdapter2(adapter));


        // The helper gets this fragment as its UpdateCallback, whose onUpdate requests the next
        // page.
        scrollHelper = new LoadMoreHelper(this);
        scrollHelper.attach(recyclerView);

        BikeHeader header = new BikeHeader(getContext());
        refreshLayout.addPtrUIHandler(header);
        refreshLayout.setHeaderView(header);
        refreshLayout.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                requestLushu(0);
            }
        });
        // autoRefresh is posted so it runs after layout; through the pull handler it starts
        // requestLushu(0).
        refreshLayout.post(new Runnable() {
            @Override
            public void run() {
                refreshLayout.autoRefresh();
            }
        });

        // Must follow setAdapter, because the header is added through the adapter read back from
        // the RecyclerView.
        addHeaderView();
    }

    private void addHeaderView() {
        View headerView = LayoutInflater.from(getContext()).inflate(R.layout.layout_recommendation_lushu_header, recyclerView, false);
        HeaderFooterManager manager = (HeaderFooterManager) recyclerView.getAdapter();
        manager.addHeader(headerView);
    }

    /**
     * Asks for 20 items of the given page near the saved location. With a logged-in user, the
     * province table is imported first if it is empty and then the user's province name is turned
     * into an id; without a user, provinceId stays 0.
     */
    private void requestLushu(final int page) {
        LatLng location = AppSettings.getInstance().getCurLocation();
        long provinceId = 0;
        User currentUser = App.getInstance().getCurrentUser();
        if (currentUser != null) {
            String province = currentUser.getProvince();
            if (Province.getCount() <= 0) {
                // 省数据还未导入，这里导入
                Province.importDatas();
            }
            provinceId = Province.getProvinceIdByName(province);
        }

        XingzheApi.getRecommendedLushus(0, page, 20, location.latitude, location.longitude, provinceId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<List<RecommendationLushu>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // A failure still calls onLushuLoaded, with null, so the indicators stop
                        // without changing the list or page.
                        showToastRes(R.string.str_lushu_request_fail);
                        onLushuLoaded(null, page);
                    }

                    @Override
                    public void onNext(List<RecommendationLushu> recommendationLushus) {
                        onLushuLoaded(recommendationLushus, page);
                    }
                });
    }

    private void onLushuLoaded(List<RecommendationLushu> lushus, int page) {
        if (lushus != null) {
            // The second argument is true only for page 0. page is stored only on success, so a
            // failed page 3 leaves it at 2 and the next onUpdate asks for 3 again.
            adapter.setRecommendations(lushus, page == 0);
            this.page = page;
        }
        // Both indicators are ended on success and failure, so neither stays visible.
        refreshLayout.refreshComplete();
        scrollHelper.onLoadComplete();
    }

    @Override
    public void onFirstAction() {
        startActivity(new Intent(getActivity(), LushuSearchActivity.class));
    }

    @Override
    public void onSecondAction() {
        Intent intent = new Intent(getActivity(), LushuListActivity.class);
        intent.putExtras(getArguments());
        // Type 3 with the nearby title; onThirdAction opens the same screen with type 5 and the
        // segment title.
        intent.putExtra("fragment_type", 3);
        intent.putExtra("extra_title", getString(R.string.str_lushu_nearby));
        intent.putExtras(getArguments());
        startActivity(intent);
    }

    @Override
    public void onThirdAction() {
        Intent intent = new Intent(getActivity(), LushuListActivity.class);
        intent.putExtras(getArguments());
        intent.putExtra("fragment_type", 5);
        intent.putExtra("extra_title", getString(R.string.str_lushu_title_segment));
        intent.putExtras(getArguments());
        startActivity(intent);
    }

    @Override
    public void onItemClick(RecommendationLushu item) {
        // Item id 58 gets style 1 and every other item style 0; RouteBookThemeUtils then applies
        // that style to the detail intent.
        item.setStyle(item.getId() == 58 ? 1 : 0);
        Intent intent = new Intent(getActivity(), RecommendationLushuDetailActivity.class);
        intent.putExtra("extra_lushu_collection", item);
        intent.putExtras(getArguments());
        RouteBookThemeUtils.applyIntentStyle(intent, item.getStyle());
        startActivity(intent);
    }

    @Subscribe
    public void onUnreadLushuInfoEvent(UnreadLushuInfoEvent event) {
        // adapter is null until the view is created, and the event can arrive earlier.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onUpdate() {
        // Requests the page after the last one that loaded.
        requestLushu(page + 1);
    }

    /**
     * The first adapter position gets no offsets; every other row gets 12 dp side margins and 20
     * dp below.
     */
    private static class SpacingItemDecoration extends RecyclerView.ItemDecoration {
        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            RecyclerView.Adapter adapter = parent.getAdapter();
            int position = parent.getChildAdapterPosition(view);
            if (position == 0) {
                outRect.set(0, 0, 0, 0);
            } else {
                int left = DensityUtil2.dpToPx(12.0F);
                int right = left;
                int bottom = DensityUtil2.dpToPx(20.0F);
                outRect.set(left, 0, right, bottom);
            }
        }
    }
}
