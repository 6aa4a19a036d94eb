package im.xingzhe.mvp.view.activity;

import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;

import im.xingzhe.R;
import im.xingzhe.activity.BaseActivity;
import im.xingzhe.databinding.RouteInfoActivityBinding;
import im.xingzhe.model.database.Lushu;
import im.xingzhe.model.database.PostQueue;
import im.xingzhe.model.json.LushuComment;
import im.xingzhe.mvp.presetner.LushuActionPresenter;
import im.xingzhe.mvp.repository.ServerLushuRepository;
import im.xingzhe.mvp.view.adapter.LushuCommentAdapter;
import im.xingzhe.mvp.view.compare.LushuCommentView;

import java.util.List;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

/**
 * A route: its information and its comments. The route comes as the "lushu" extra, or by its
 * local id ("lushu_id") or server id ("lushu_server_id"); one not stored here is fetched from
 * the server.
 */
public class RouteInfoActivity extends BaseActivity implements LushuCommentView {

    private RouteInfoActivityBinding binding;
    private LushuCommentAdapter adapter;
    private LushuActionPresenter presenter;
    private Lushu lushu;
    private Subscription loadSubscription;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = DataBindingUtil.setContentView(this, R.layout.activity_route_info);
        binding.routeList.setLayoutManager(new LinearLayoutManager(this));
        binding.refreshLayout.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                loadComments(0);
            }
        });
        presenter = new LushuActionPresenter(this);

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
        presenter.destroy();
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
                        dismissDialog();
                        showToastRes(R.string.lushu_toast_no_lushu);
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
        adapter = new LushuCommentAdapter(lushu, this);
        binding.routeList.setAdapter(adapter);
        loadComments(0);
    }

    private void loadComments(int page) {
        if (lushu == null || lushu.getServerId() <= 0) {
            binding.refreshLayout.refreshComplete();
            return;
        }
        presenter.moveTo(lushu, page);
    }

    @Override
    public void showComments(List<LushuComment> comments, Lushu lushu, boolean firstPage) {
        if (adapter != null && comments != null) {
            adapter.updateComments(comments, firstPage);
        }
    }

    @Override
    public void setRefreshing(boolean refreshing) {
        if (!refreshing) {
            binding.refreshLayout.refreshComplete();
        }
    }

    @Override
    public void showCommentEmpty() {
    }

    /**
     * A comment page has been handled.
     */
    @Override
    public void hideCommentEmpty() {
        binding.refreshLayout.refreshComplete();
    }

    @Override
    public void showLikeResult(Lushu lushu, boolean success, int code) {
    }

    @Override
    public void showUnlikeResult(Lushu lushu, boolean success, int code) {
    }

    @Override
    public void showFavoriteResult(boolean success, int code, Lushu lushu) {
    }

    @Override
    public void showPostQueue(List<PostQueue> postQueues) {
    }
}
