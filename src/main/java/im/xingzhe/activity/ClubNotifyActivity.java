/*
 * Lists join requests for one club page by page and lets the user accept or reject each one.
 * showLoading starts a pull-to-refresh, and refreshList resets the page offset before loadNotifies
 * fetches one page of PAGE_SIZE. The JSON is parsed on the callback, and the list is handed to
 * showNotifies on the UI thread, which decides whether more pages remain. onUpdate, the callback
 * given to LoadMoreHelper, fetches the next page at the current offset. Accept and reject go
 * through the presenter, change the item's status in place and notify listeners with type 12.
 */
package im.xingzhe.activity;

import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;

import butterknife.ButterKnife;
import butterknife.InjectView;

import im.xingzhe.R;
import im.xingzhe.adapter.ClubNotiyAdatper;
import im.xingzhe.adapter.HeaderFooterAdapter2;
import im.xingzhe.model.json.Club;
import im.xingzhe.model.json.club.ClubNotify;
import im.xingzhe.mvp.presetner.ClubPresenter;
import im.xingzhe.mvp.view.activity.BaseViewActivity;
import im.xingzhe.network.BaseCallback;
import im.xingzhe.network.ApiClient2;
import im.xingzhe.util.UserImageHelper;
import im.xingzhe.util.ui.UpdateCallback;
import im.xingzhe.util.ui.LoadMoreHelper;
import im.xingzhe.view.BikeHeader;
import im.xingzhe.view.DividerItemDecoration2;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;

public class ClubNotifyActivity extends BaseViewActivity implements UpdateCallback {

    public static final int REQUEST_CODE_CLUB = 0x100;
    /**
     * Key read in onCreate. A missing extra defaults to 0, which closes the screen.
     */
    public static final String EXTRA_CLUB_ID = "club_id";
    /**
     * Sent as the page size, and also the threshold for deciding whether another page exists.
     */
    private static final int PAGE_SIZE = 20;
    @InjectView(R.id.refreshView)
    PtrFrameLayout refreshView;
    @InjectView(R.id.recyclerView)
    RecyclerView recyclerView;
    ClubPresenter presenter;

    /**
     * Created while the activity is constructed on the main thread, so runnables posted to it run
     * on the UI thread.
     */
    private Handler uiHandler = new Handler();
    private ClubNotiyAdatper adapter;
    private LoadMoreHelper loadMoreHelper;
    private long clubId = 0;
    /**
     * Advances by one for each full page and is sent with PAGE_SIZE to the API. refreshList resets
     * it to 0.
     */
    private int pageOffset = 0;
    private Club club;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_club_notify);
        ButterKnife.inject(this);
        clubId = getIntent().getLongExtra(EXTRA_CLUB_ID, 0);
        if (clubId <= 0) {
            finish();
            return;
        }

        presenter = ClubPresenter.getInstance();
        club = Club.getByClubId(clubId);

        initView();
    }

    private void initView() {
        initToolbar(true);
        setTitle(R.string.club_notify_title);
        initRefresh();
        initList();
        showLoading();
    }

    private void initRefresh() {
        BikeHeader ptrClassicHeader = new BikeHeader(this);
        refreshView.setHeaderView(ptrClassicHeader);
        refreshView.addPtrUIHandler(ptrClassicHeader);
        refreshView.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                refreshList();
            }
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // The recycler view is checked instead of the given content view, so a pull only
                // refreshes when the list is scrolled to its top.
                return super.checkCanDoRefresh(frame, recyclerView, header);
            }
        });
    }

    private void initList() {
        adapter = new ClubNotiyAdatper(this, new ArrayList<ClubNotify>());
        adapter.setListener(new ClubNotiyAdatper.ClubNotifyListener() {
            @Override
            public void onItemClick(ClubNotify notify) {
                openUserProfile(notify);
            }
            @Override
            public void onItemLongClick(ClubNotify notify, View v) {
                showRejectMenu(notify, v);
            }
            @Override
            public void onAcceptClick(ClubNotify notify) {
                acceptMember(notify);
            }
        });

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new DividerItemDecoration2(this, LinearLayoutManager.VERTICAL));
        // The adapter is wrapped in HeaderFooterAdapter2, while the inner adapter holds the data
        // and gets the updates.
        recyclerView.setAdapter(new HeaderFooterAdapter2(adapter));

        loadMoreHelper = new LoadMoreHelper(this);
        loadMoreHelper.attach(recyclerView);
    }

    @Override
    public void showLoading() {
        super.showLoading();
        // autoRefresh fires 100 ms later and triggers onRefreshBegin, which runs refreshList for
        // the first page.
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshView.autoRefresh();
            }
        }, 100);
    }

    @Override
    public void hideLoading() {
        super.hideLoading();
        // refreshComplete is posted to the main-thread handler rather than called directly.
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                refreshView.refreshComplete();
            }
        });
    }

    private void showNotifies(List<ClubNotify> notifies, int offset) {
        // pending requests (status 0) go first
        Collections.sort(notifies, new Comparator<ClubNotify>() {
            @Override
            public int compare(ClubNotify lhs, ClubNotify rhs) {
                if (lhs.getStatus() == 0) {
                    return -1;
                } else if (rhs.getStatus() == 0) {
                    return 1;
                } else {
                    return 0;
                }
            }
        });

        // The second argument is true only for the first page (offset 0). pageOffset is read
        // before this method advances it.
        adapter.updateData(notifies, offset == 0);
        // For example, a page of 20 items moves the offset to the next page. A page of 7 turns
        // load-more off until the next pull-to-refresh.
        if (notifies.size() >= PAGE_SIZE) {
            pageOffset++;
        } else {
            loadMoreHelper.setHasMore(false);
        }
    }

    private void refreshList() {
        // Reset before loading so the first page is requested and load-more is enabled again.
        pageOffset = 0;
        loadMoreHelper.setHasMore(true);
        loadNotifies();
    }

    private void loadNotifies() {
        // On failure, both the refresh indicator and the load-more state are ended on the UI
        // thread. On success, the body goes to parseNotifies.
        ApiClient2.getTeamApplyMembers(new BaseCallback(this) {
            @Override
            public void handleFailure(Request request, IOException e) {
                super.handleFailure(request, e);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading();
                        loadMoreHelper.onLoadFinished();
                    }
                });
            }

            @Override
            public void onSuccess(String response) throws JSONException {
                parseNotifies(response);
            }
        }, clubId, pageOffset, PAGE_SIZE);
    }

    /**
     * A JSONException stops parsing, and the items read so far are still shown. A malformed body
     * gives an empty list, which is below PAGE_SIZE and so turns load-more off.
     */
    private void parseNotifies(String response) {
        final List<ClubNotify> notifies = new ArrayList<>();
        try {
            JSONObject root = new JSONObject(response);
            JSONArray array = root.getJSONArray("data");
            int count = array.length();
            for (int i = 0; i < count; i++) {
                JSONObject itemJson = array.getJSONObject(i);
                notifies.add(new ClubNotify(itemJson, clubId));
            }
        } catch (JSONException e) {
        }

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Any exception while updating the list is printed rather than rethrown.
                try {
                    hideLoading();
                    loadMoreHelper.onLoadFinished();
                    showNotifies(notifies, pageOffset);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void openUserProfile(ClubNotify notify) {
        UserImageHelper.getInstance().openUserProfile(this, notify.getServerUerId());

    }

    private void showRejectMenu(final ClubNotify notify, View anchor) {
        PopupMenu popupMenu = new PopupMenu(this, anchor);
        popupMenu.inflate(R.menu.menu_club_reject);
        popupMenu.show();
        // The click listener is attached after show, and any item in the menu leads to a reject.
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                rejectMember(notify);
                return true;
            }
        });
    }

    private void rejectMember(final ClubNotify notify) {
        showLoadingDialog();
        // Sends action 3 with this club and the member id. On success, the item's status is set to
        // 3.
        presenter.queryClubAction(3, clubId, notify.getMemberId())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<String>() {
                    @Override
                    public void onCompleted() {
                        dismissDialog();
                    }

                    @Override
                    public void onError(Throwable e) {
                        ClubPresenter.handleError(e, getString(R.string.toast_operate_failed));
                        dismissDialog();
                    }

                    @Override
                    public void onNext(String s) {
                        handleResult(s);
                    }

                    // Notifies listeners with type 12 and updates the item in place rather than
                    // reloading the list. The dialog is also dismissed again in onCompleted.
                    public void handleResult(String s) {
                        ClubPresenter.notifyListeners(12, clubId, null);
                        dismissDialog();
                        notify.setStatus(3);
                        adapter.notifyDataSetChanged();
                    }
                });
    }

    private void acceptMember(final ClubNotify notify) {
        showLoadingDialog();
        // Sends action 2 with this club and the member id.
        presenter.queryClubAction(2, clubId, notify.getMemberId())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<String>() {
                    @Override
                    public void onCompleted() {
                        dismissDialog();
                    }

                    @Override
                    public void onError(Throwable e) {
                        ClubPresenter.handleError(e, getString(R.string.toast_operate_failed));
                        dismissDialog();
                    }

                    @Override
                    public void onNext(String s) {
                        handleResult(s);
                    }

                    // Sets status 1 and the club id on the item, then redraws. The list is not
                    // reloaded.
                    public void handleResult(String s) {
                        ClubPresenter.notifyListeners(12, clubId, null);
                        notify.setStatus(1);
                        notify.setClubId(clubId);
                        adapter.notifyDataSetChanged();
                    }
                });
    }

    @Override
    public void onUpdate() {
        // Does not reset pageOffset, so this requests the page after the last full one loaded.
        loadNotifies();
    }
}
