/*
 * Shows one route with its comment list, altitude chart and slope table. onCreate resolves the
 * route from the intent, then showLushu loads comments, server info and chart data through two
 * presenters. Results return through the LushuCommentView and RouteSlopeView callbacks. The
 * actions listener routes header and chart actions to navigation, download, collect, share and
 * delete. The lushu field always holds the latest copy: showLushu, showLikeResult and
 * showUnlikeResult replace it, and later actions use it.
 */
package im.xingzhe.mvp.view.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.baidu.mapapi.model.LatLng;
import com.github.mikephil.charting.charts.LineChart;

import im.xingzhe.R;
import im.xingzhe.activity.BaseActivity;
import im.xingzhe.activity.WebActivity;
import im.xingzhe.activity.route.PointSelectListener;
import im.xingzhe.activity.route.RouteChartHelper;
import im.xingzhe.activity.route.SlopeTableAdapter;
import im.xingzhe.activity.sport.SportActivity;
import im.xingzhe.databinding.RouteInfoActivityBinding;
import im.xingzhe.model.database.Lushu;
import im.xingzhe.model.database.LushuPoint;
import im.xingzhe.model.database.PostQueue;
import im.xingzhe.model.database.RouteSlope;
import im.xingzhe.model.json.LushuComment;
import im.xingzhe.mvp.presetner.LushuActionPresenter;
import im.xingzhe.mvp.presetner.RouteChartPresenter;
import im.xingzhe.mvp.repository.ServerLushuRepository;
import im.xingzhe.mvp.view.adapter.LushuCommentAdapter;
import im.xingzhe.mvp.view.compare.LushuCommentView;
import im.xingzhe.mvp.view.compare.RouteSlopeView;
import im.xingzhe.nav.NavServiceConnector;
import im.xingzhe.nav.PolyAnalyzer;
import im.xingzhe.network.ApiClient2;
import im.xingzhe.network.BaseCallback;
import im.xingzhe.settings.ShareDialog;
import im.xingzhe.util.LushuHelper;
import im.xingzhe.util.ShareUtils;
import im.xingzhe.view.BikeHeader;
import im.xingzhe.view.ShareView;
import im.xingzhe.view.StyledAlertDialogBuilder;
import im.xingzhe.viewmodel.lushu.LushuActionsListener;

import java.util.ArrayList;
import java.util.List;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

/**
 * A route: its information, its altitude chart and slopes, and its comments. The route comes as
 * the "lushu" extra, or by its local id ("lushu_id") or server id ("lushu_server_id"); one not
 * stored here is fetched from the server. The header's actions come to this screen.
 */
public class RouteInfoActivity extends BaseActivity implements LushuCommentView, RouteSlopeView {

    private RouteInfoActivityBinding binding;
    private LushuCommentAdapter adapter;
    private LushuActionPresenter presenter;
    private RouteChartPresenter chartPresenter;
    private LineChart chart;
    private RouteChartHelper chartHelper;
    private RecyclerView slopeList;
    /**
     * Kept so that slopes arriving before the profile points can still be drawn once the points
     * come.
     */
    private List<RouteSlope> slopes;
    private ShareDialog sharePopup;
    private Lushu lushu;
    /**
     * The server fetch, unsubscribed in onDestroy so its callbacks do not run on a finished
     * screen.
     */
    private Subscription loadSubscription;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = DataBindingUtil.setContentView(this, R.layout.activity_route_info);
        binding.routeList.setLayoutManager(new LinearLayoutManager(this));
        BikeHeader header = new BikeHeader(this);
        binding.refreshLayout.setHeaderView(header);
        binding.refreshLayout.addPtrUIHandler(header);
        binding.refreshLayout.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // Pull-to-refresh always reloads the first comment page.
                loadComments(0);
            }
        });
        presenter = new LushuActionPresenter(this);
        chartPresenter = new RouteChartPresenter(this);
        chart = (LineChart) findViewById(R.id.route_altitude_chart_view);
        // A point chosen on the chart starts the route there, as the header's start-at does.
        chartHelper = new RouteChartHelper(chart, true, 6, new PointSelectListener() {
            @Override
            public void onPointSelected(LushuPoint point) {
                // indexOf gives -1 for a point not in the profile, and navigate treats any
                // position of 0 or less as the route's start.
                actions.onStartAt(chartHelper.getPoints().indexOf(point));
            }
        });
        slopeList = (RecyclerView) findViewById(R.id.route_level_list_view);
        slopeList.setLayoutManager(new LinearLayoutManager(this));

        ShareView shareView = new ShareView(this);
        shareView.setItems(new int[]{ShareView.ITEM_QQ, ShareView.ITEM_QZONE, ShareView.ITEM_WECHAT,
                ShareView.ITEM_WECHAT_CIRCLE, ShareView.ITEM_SINA, ShareView.ITEM_MORE});
        shareView.setShareItemClickListener(new ShareView.OnShareItemClickListener() {
            @Override
            public void onItemSelected(int item) {
                // Shares the field lushu, the route currently shown, not the one the dialog was
                // built with.
                sharePopup.dismiss();
                ShareUtils.shareLushu(RouteInfoActivity.this, lushu, item);
            }
        });
        sharePopup = new ShareDialog(this);
        sharePopup.createDialog(shareView);

        // Lookup order is parcel, local id, then server id among stored routes. With only server
        // id 42 and no stored copy, the route is fetched from the server; with neither id, the
        // screen closes.
        Lushu lushu = getIntent().getParcelableExtra("lushu");
        long localId = getIntent().getLongExtra("lushu_id", 0);
        long serverId = getIntent().getLongExtra("lushu_server_id", 0);
        if (lushu == null && localId > 0) {
            lushu = Lushu.getById(localId);
        }
        if (lushu == null && serverId > 0) {
            lushu = Lushu.getByServerId(serverId);
        }
        if (lushu != null) {
            // This local variable shadows the field; showLushu is what stores it in the field.
            showLushu(lushu);
        } else if (serverId > 0) {
            fetchLushu(serverId);
        } else {
            showToastRes(R.string.lushu_toast_no_lushu);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        if (loadSubscription != null) {
            loadSubscription.unsubscribe();
        }
        // Both presenters are torn down after the fetch, whatever state the screen was left in.
        presenter.destroy();
        chartPresenter.destroy();
        super.onDestroy();
    }

    private void fetchLushu(long serverId) {
        showLoadingDialog();
        loadSubscription = new ServerLushuRepository().loadLushuTrack(serverId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Lushu>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A route that cannot be fetched closes the screen, just as an unknown one
                        // does.
                        dismissDialog();
                        showToastRes(R.string.lushu_toast_no_lushu);
                        finish();
                    }

                    @Override
                    public void onNext(Lushu result) {
                        dismissDialog();
                        showLushu(result);
                    }
                });
    }

    private void showLushu(Lushu lushu) {
        this.lushu = lushu;
        setTitle(lushu.getTitle());
        // A new adapter is built for each route shown, and the header's actions go to the actions
        // listener.
        adapter = new LushuCommentAdapter(lushu, this);
        adapter.setListener(actions);
        binding.routeList.setAdapter(adapter);
        if (lushu.getServerId() > 0) {
            // The route's information as the server has it now.
            presenter.publishWithLevel(lushu, false, 0);
        }
        loadComments(0);
        loadChart();
    }

    private void loadComments(int page) {
        // A route with no server id has no comments, so the refresh header is ended here instead
        // of waiting for a presenter callback.
        if (lushu == null || lushu.getServerId() <= 0) {
            binding.refreshLayout.refreshComplete();
            return;
        }
        presenter.moveTo(lushu, page);
    }

    /**
     * The route's profile points and slopes, by its server id (the presenter needs it stored here).
     */
    private void loadChart() {
        if (lushu.getServerId() > 0) {
            // Called with the server id, deleteRecord comes before exportRecord each time the
            // chart loads.
            chartPresenter.deleteRecord(lushu.getServerId());
            chartPresenter.exportRecord(lushu.getServerId());
        }
    }

    /**
     * The route as stored here (by its local, else its server id), or null when it is not.
     */
    private Lushu storedLushu() {
        // Trace: with a local id that is found, that copy is returned. Otherwise a route with no
        // server id returns null, and one with a server id is looked up by it.
        Lushu local = lushu.getId() != null ? Lushu.getById(lushu.getId()) : null;
        return local != null || lushu.getServerId() <= 0 ? local : Lushu.getByServerId(lushu.getServerId());
    }

    /**
     * Navigates along the stored route from its point at position (its profile's points when
     * shown, else its own), with the route shown on the sport screen.
     */
    private void navigate(Lushu local, int position) {
        // The stored route is marked for display and saved before navigation starts.
        local.setDisplay(true);
        local.save();
        if (position <= 0) {
            NavServiceConnector.getInstance().startFromLushu(local.getId(), true);
        } else {
            // The chart's points are used when the profile has loaded, so the position from a
            // chart tap matches them.
            List<LushuPoint> points = chartHelper.getPoints() != null ? chartHelper.getPoints() : LushuPoint.getByLushuId(local.getId());
            List<LatLng> path = new ArrayList<>();
            // The start is clamped to the list size. With 100 points and position 30, points 30 to
            // 99 (70 points) become the path.
            for (LushuPoint point : points.subList(Math.min(position, points.size()), points.size())) {
                path.add(point.getLatLng());
            }
            NavServiceConnector.getInstance().startRoute(new PolyAnalyzer().analyze(path), true);
        }
        startActivity(new Intent(this, SportActivity.class)
                .putExtra(SportActivity.EXTRA_LUSHU_ID, local.getId())
                .putExtra(SportActivity.EXTRA_CENTER_MY_LOC, false)
                .putExtra(SportActivity.EXTRA_COLLAPSED_DASHBOARD, true));
    }

    /**
     * The header's actions. (An Activity can't be the listener itself: its onStart is the
     * lifecycle's.)
     */
    private final LushuActionsListener actions = new LushuActionsListener() {
        @Override
        public void onStart() {
            onStartAt(0);
        }

        /**
         * A route not stored here is downloaded first (showUnlikeResult then starts it).
         */
        @Override
        public void onStartAt(int position) {
            // Navigation needs a stored copy; otherwise the loading dialog stays until
            // showUnlikeResult.
            Lushu local = storedLushu();
            if (local != null) {
                navigate(local, position);
            } else {
                showLoadingDialog();
                // The final true asks for navigation after the download; onUpdate passes false.
                presenter.insertPoint(lushu, position, true);
            }
        }

        /**
         * The route's 3D view.
         */
        @Override
        public void onOpen(Lushu lushu) {
            startActivity(new Intent(RouteInfoActivity.this, WebActivity.class)
                    .putExtra("web_url", lushu.getThreedLushu())
                    .putExtra("title", lushu.getTitle()));
        }

        @Override
        public void onRefresh() {
            // Unlike showLushu, this also runs for a route with no server id, and passes true.
            presenter.publishWithLevel(lushu, true, 0);
            loadComments(0);
            loadChart();
        }

        @Override
        public void onShare(Lushu lushu) {
            if (!sharePopup.isShowing()) {
                sharePopup.show(true);
            }
        }

        /**
         * Action 0 collects, 1 uncollects.
         */
        @Override
        public void onCollect(Lushu lushu) {
            // The action sent is the reverse of the current state, so a collected route is
            // uncollected.
            presenter.removeAt(lushu, lushu.isCollected() ? 1 : 0);
        }

        @Override
        public void onDelete(final Lushu lushu) {
            new StyledAlertDialogBuilder(RouteInfoActivity.this)
                    .setMessage(R.string.lushu_dialog_delete_content)
                    .setNegativeButton(R.string.dialog_btn_no, null)
                    .setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            deleteLushu(lushu);
                        }
                    })
                    .show();
        }

        /**
         * Downloads the route again.
         */
        @Override
        public void onUpdate(Lushu lushu) {
            showLoadingDialog();
            presenter.insertPoint(lushu, 0, false);
        }
    };

    /**
     * A route on the server is deleted there first (only its owner may), then here.
     */
    private void deleteLushu(Lushu lushu) {
        final Lushu local = storedLushu();
        // A route that exists only here is deleted locally without a server call.
        if (lushu.getServerId() <= 0) {
            LushuHelper.deleteLushuFiles(local);
            onDeleted();
            return;
        }
        showLoadingDialog();
        ApiClient2.toggleDeleteLushu(lushu.getServerId(), new BaseCallback(this, true) {
            @Override
            public void onSuccess(String response) {
                // The route may never have been stored here, so only the server copy is removed
                // then.
                if (local != null) {
                    LushuHelper.deleteLushuFiles(local);
                }
                // onDeleted touches the UI, so it is posted to the UI thread from the callback.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onDeleted();
                    }
                });
            }
        });
    }

    private void onDeleted() {
        showToastRes(R.string.toast_delete_successful);
        // RESULT_OK tells the caller that the route changed.
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void showComments(List<LushuComment> comments, Lushu lushu, boolean firstPage) {
        // Nothing is shown before a route has built the adapter, or for a null page.
        if (adapter != null && comments != null) {
            adapter.updateComments(comments, firstPage);
            // The empty text appears only when the first page is empty; any other page hides it.
            if (firstPage && comments.isEmpty()) {
                showCommentEmpty();
            } else if (adapter.getHeaderBinding() != null) {
                adapter.getHeaderBinding().emptyText.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void setRefreshing(boolean refreshing) {
        // Only the end of a refresh is acted on, since the pull gesture itself starts the header.
        if (!refreshing) {
            binding.refreshLayout.refreshComplete();
        }
    }

    @Override
    public void showCommentEmpty() {
        if (adapter.getHeaderBinding() != null) {
            adapter.getHeaderBinding().emptyText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A comment page has been handled.
     */
    @Override
    public void hideCommentEmpty() {
        binding.refreshLayout.refreshComplete();
    }

    /**
     * The route's information, refreshed from the server.
     */
    @Override
    public void showLikeResult(Lushu lushu, boolean success, int code) {
        dismissDialog();
        if (lushu != null) {
            this.lushu = lushu;
            setTitle(lushu.getTitle());
            // Only the adapter's header is updated; the chart and comments are not reloaded.
            adapter.updateLushu(lushu);
        }
    }

    /**
     * The route downloaded: start tells whether to navigate from position.
     */
    @Override
    public void showUnlikeResult(Lushu lushu, boolean start, int position) {
        dismissDialog();
        this.lushu = lushu;
        adapter.updateLushu(lushu);
        showToastRes(R.string.toast_download_finish);
        setResult(RESULT_OK);
        loadChart();
        // Navigates only when asked and the downloaded route has a local id.
        if (start && lushu.getId() != null) {
            navigate(lushu, position);
        }
    }

    @Override
    public void showFavoriteResult(boolean success, int action, Lushu lushu) {
        if (!success) {
            showToastRes(R.string.toast_operate_failed);
            return;
        }
        boolean collected = action == 0;
        lushu.setIsCollected(collected);
        // The count is adjusted locally, not reread from the server, and never drops below zero:
        // uncollecting at 0 gives max(0, -1) = 0.
        lushu.setCollectCount(Math.max(0, lushu.getCollectCount() + (collected ? 1 : -1)));
        // Only a route stored here is saved.
        if (lushu.getId() != null) {
            lushu.save();
        }
        adapter.updateLushu(lushu);
        setResult(RESULT_OK);
        showToastRes(collected ? R.string.lushu_toast_collected : R.string.lushu_toast_uncollected);
        if (collected) {
            LushuHelper.showCollectionLushuTip(this);
        }
    }

    /**
     * Comments waiting to be sent come first, as the comment pages show them.
     */
    @Override
    public void showPostQueue(List<PostQueue> postQueues) {
        for (PostQueue queued : postQueues) {
            LushuComment comment = JSON.parseObject(queued.getContent(), LushuComment.class);
            // Failed posts get time -2 and others -1, so the adapter can tell them from sent
            // comments.
            comment.setTime(queued.getState() == PostQueue.STATE_FAILED ? -2L : -1L);
            // Each one is inserted at the top, so the queue appears in reverse: with A then B
            // queued, B ends up first.
            adapter.insertComment(0, comment);
        }
    }

    @Override
    public void clearRoute() {
        // Dropping slopes stops showRoutePoints from drawing the previous route's slopes.
        slopes = null;
        chart.clear();
        slopeList.setAdapter(null);
    }

    @Override
    public void showSlopes(List<RouteSlope> slopes) {
        this.slopes = slopes;
        slopeList.setAdapter(new SlopeTableAdapter(slopes));
        // Slopes can arrive before the profile points; they are drawn on the chart only once
        // points exist, and showRoutePoints covers the other order.
        if (chartHelper.getPoints() != null) {
            chartHelper.setSlopes(slopes);
        }
    }

    @Override
    public void showRoutePoints(List<LushuPoint> points, List<Float> distances) {
        chartHelper.setData(points, distances);
        if (slopes != null) {
            chartHelper.setSlopes(slopes);
        }
    }
}
