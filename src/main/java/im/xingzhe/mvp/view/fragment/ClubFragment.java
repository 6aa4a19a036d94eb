/*
 * Club list screen whose behaviour varies by the intent type passed through newInstance. onCreate
 * reads the type. onCreateView inflates once, creates the ClubListPresenter with this fragment as
 * its view, and runs initViews; later calls reuse the cached root. initViews wires the adapter,
 * pull-to-refresh, menu and status bar, then schedules an automatic refresh. The presenter reports
 * completed loads through finishView, which resets the item decoration, redraws rows and ends the
 * refresh. Club events and preference changes trigger reloads or redraws, while onStart decides
 * whether the set-main-club button shows.
 */
package im.xingzhe.mvp.view.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.umeng.analytics.MobclickAgent;

import im.xingzhe.App;
import im.xingzhe.R;
import im.xingzhe.adapter.ClubListAdapter;
import im.xingzhe.lib.widget.PinnedHeaderRecyclerView;
import im.xingzhe.model.json.club.ClubV4;
import im.xingzhe.mvp.presetner.ClubListPresenter;
import im.xingzhe.mvp.presetner.ClubPresenter;
import im.xingzhe.mvp.view.compare.ContextIntentView;
import im.xingzhe.settings.AppSettings;
import im.xingzhe.settings.BaseSharedPreference;
import im.xingzhe.settings.LevelManager;
import im.xingzhe.util.BikeLogger;
import im.xingzhe.util.ClubNavigator;
import im.xingzhe.util.SharedHolder;
import im.xingzhe.util.ui.ClubDividerDecoration;
import im.xingzhe.util.ui.RecommendItemDecoration;
import im.xingzhe.util.ui.StatusBarUtil;
import im.xingzhe.view.BikeHeader;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;

/**
 * 全局的俱乐部列表
 */
public class ClubFragment extends BaseClubFragment
        implements SharedPreferences.OnSharedPreferenceChangeListener, Toolbar.OnMenuItemClickListener, ContextIntentView {

    /**
     * ClubFragment 使用type参数区分同一个 Fragment 的使用场景
     */
    public static final String EXTRA_INTENT_TYPE = "intent_type";

    /**
     * 默认的使用场景
     */
    public static final int TYPE_DEFAULT = 0x1;
    /**
     * Makes isViewActive return true.
     */
    public static final int TYPE_CLUB_LIST = 0x2;
    /**
     * Adds a status-bar-height top margin, a colored status bar view, and dark status bar styling
     * on resume.
     */
    public static final int TYPE_MAIN_CLUB = 0x3;

    /**
     * Cached across onCreateView calls so the views, adapter and presenter are built only once per
     * fragment instance.
     */
    private View rootView;

    @InjectView(R.id.toolbar)
    Toolbar toolbar;

    @InjectView(R.id.toolbar_title)
    TextView titleView;

    @InjectView(R.id.refreshView)
    PtrFrameLayout refreshView;

    @InjectView(R.id.listView)
    PinnedHeaderRecyclerView listView;

    @InjectView(R.id.tv_setup_main_club)
    TextView setupMainClub;

    /**
     * presenter提供Club的列表数据
     */
    private ClubListPresenter presenter;
    /**
     * 用于列表组织数据
     */
    private ClubListAdapter adapter;
    /**
     * item的分割线装饰
     */
    private RecyclerView.ItemDecoration itemDecoration;
    /**
     * 当前的使用场景
     */
    private int intentType = TYPE_DEFAULT;

    /**
     * Tab changes from this fragment are reported with tab type 6 (TAB_TYPE_CLUB).
     */
    public ClubFragment() {
        this.tabType = TAB_TYPE_CLUB;
    }

    /**
     * Any int is stored as-is; a value other than 2 or 3 matches no special case and behaves like
     * TYPE_DEFAULT.
     */
    public static ClubFragment newInstance(int type) {
        ClubFragment fragment = new ClubFragment();
        Bundle args = new Bundle();
        args.putInt(EXTRA_INTENT_TYPE, type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // intentType 默认为 TYPE_DEFAULT
            this.intentType = getArguments().getInt(EXTRA_INTENT_TYPE, TYPE_DEFAULT);
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        BikeLogger.logVerbose("zdf", "[ClubFragment] onCreateView");

        // Only the first call binds views and creates the presenter, so the presenter and adapter
        // survive view recreation.
        if (rootView == null) {

            rootView = inflater.inflate(R.layout.fragment_club, container, false);
            ButterKnife.inject(this, rootView);

            this.presenter = new ClubListPresenter(this);

            initViews(container);

        } else {

            // A view can have only one parent; returning it still attached to the old container
            // would make the new container's addView throw IllegalStateException.
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }

        }

        return rootView;
    }

    private void initViews(ViewGroup parent) {

        titleView.setText(R.string.tab_club);

        // Must come after the presenter is created, because the adapter reads its data from it.
        adapter = new ClubListAdapter(presenter);
        listView.setAdapter(adapter);
        listView.setLayoutManager(new LinearLayoutManager(getContext()));
        listView.setPinnable(false);

        // 顶部下拉刷新布局
        BikeHeader header = new BikeHeader(getContext());
        refreshView.setHeaderView(header);
        refreshView.addPtrUIHandler(header);
        // Pulling down calls loadClubs; the spinner stops only when finishView calls
        // refreshComplete.
        refreshView.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout refreshView) {
                if (presenter != null) {
                    presenter.loadClubs();
                }
            }
        });

        ((BaseSharedPreference) AppSettings.getInstance()).registerListener(this);

        toolbar.inflateMenu(R.menu.menu_club_my);
        toolbar.setOnMenuItemClickListener(this);
        toolbar.setNavigationIcon(R.drawable.action_bar_back_dark);
        // The back arrow calls refreshView, which finishes the host activity instead of reloading.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshView();
            }
        });

        // Example: with a 24 px status bar the toolbar gets a 24 px top margin. setLayoutParams is
        // skipped during a layout pass, but the margin is still written into the shared params
        // object.
        if (intentType == TYPE_MAIN_CLUB) {

            final Context context = parent.getContext();
            final int marginTop = StatusBarUtil.getStatusBarHeight(context);
            final LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) toolbar.getLayoutParams();
            params.topMargin = marginTop;
            if (!ViewCompat.isInLayout(toolbar)) {
                toolbar.setLayoutParams(params);
            }

            // Reads colorPrimaryDark from the theme, falling back to black, and recycles the
            // TypedArray once the color is read.
            final TypedArray ta = context.obtainStyledAttributes(null, new int[] {R.attr.colorPrimaryDark});
            final int colorPrimary = ta.getColor(0, Color.BLACK);
            ta.recycle();

            StatusBarUtil.addStatusBarView(parent, colorPrimary);

        }

        // 延迟触发自动刷新
        refreshView.postDelayed(new Runnable() {
            // Fires 10*10 = 100 ms after posting, which starts the first load through the same
            // handler as a manual pull.
            @Override
            public void run() {
                refreshView.autoRefresh();
            }
        }, 10*10);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Logs the class and current user id on every resume.
        BikeLogger.logBike(String.valueOf(this.getClass()) + " userId : " + AppSettings.getInstance().getUserId());

        updateStatusBar();
    }

    /**
     * Only TYPE_MAIN_CLUB changes the status bar. If dark mode cannot be applied, as reported by a
     * false return, a translucent status bar is set instead.
     */
    private void updateStatusBar() {
        if (intentType == TYPE_MAIN_CLUB) {
            final FragmentActivity activity = getActivity();
            if (activity != null) {
                if (!StatusBarUtil.setStatusBarDarkMode(activity, true)) {
                    StatusBarUtil.setTranslucentStatusBar(activity, true);
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        // The parent call dismisses any dialog and unregisters from ClubPresenter; the following
        // lines drop the SharedHolder and preference listeners.
        super.onDestroy();

        SharedHolder.getInstance().unregister(this);
        ((BaseSharedPreference) AppSettings.getInstance()).unregisterListener(this);
    }

    /**
     * Does nothing when logged out or when the user already has a main team. Otherwise each club
     * emitted on the main thread toggles the setup button: null shows it, a club hides it. Errors
     * and completion are ignored.
     */
    private void loadMainClub() {
        if (!App.getInstance().isLoggedIn() || ClubPresenter.getInstance().hasMainTeam()) {
            return ;
        }

        presenter.observeClubs()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Subscriber() {
                @Override
                public void onCompleted() {
                }

                @Override
                public void onError(Throwable e) {
                }

                @Override
                public void onNext(Object o) {
                    // Every emission is cast to ClubV4; an emission of any other type throws here.
                    updateSetupButton((ClubV4) o);
                }

                public void updateSetupButton(ClubV4 club) {
                    if (club == null) {
                        setupMainClub.setVisibility(View.VISIBLE);
                    } else {
                        setupMainClub.setVisibility(View.GONE);
                    }
                }
            });
    }

    /**
     * Runs on every start, after onCreateView has created the presenter and bound setupMainClub.
     */
    @Override
    public void onStart() {
        super.onStart();

        // 只有在已经登陆，非推荐列表的情况下，才可以设置主俱乐部
        if (presenter.isRecommended() || !App.getInstance().isLoggedIn()) {
            setupMainClub.setVisibility(View.GONE);
        } else {
            // If a main team already exists, loadMainClub returns early and the button keeps
            // whatever visibility it had before.
            loadMainClub();
        }
    }

    /**
     * Removes the previous decoration first so repeated loads do not stack them. Recommended lists
     * use RecommendItemDecoration, other lists a vertical divider. Returns early once the fragment
     * has no context.
     */
    private void updateItemDecoration() {

        final Context context = getContext();
        if (context == null) {
            return ;
        }

        if (itemDecoration != null) {
            listView.removeItemDecoration(itemDecoration);
        }

        itemDecoration = presenter.isRecommended() ?
                new RecommendItemDecoration(presenter.isRecommended()) :
                new ClubDividerDecoration(context, LinearLayoutManager.VERTICAL);

        listView.addItemDecoration(itemDecoration);
    }

    /**
     * Does nothing before initViews has created the adapter; otherwise it swaps the decoration to
     * match the list kind, redraws all rows and stops the refresh spinner.
     */
    @Override
    public void finishView() {
        if (adapter != null) {
            updateItemDecoration();
            adapter.notifyDataSetChanged();
            refreshView.refreshComplete();
        }
    }

    public void openSetMainClub() {
        ClubNavigator.openMainClub(getActivity());
    }

    /**
     * True only for TYPE_CLUB_LIST; default and main-club instances report false.
     */
    @Override
    public boolean isViewActive() {
        return intentType == TYPE_CLUB_LIST;
    }

    @Override
    public void refreshView() {
        final Activity activity = getActivity();
        if (activity != null) {
            activity.finish();
        }
    }

    /**
     * Passes the result to the host activity; it is ignored when the fragment is detached.
     */
    @Override
    public void handleResult(int resultCode, Intent data) {
        final Activity activity = getActivity();
        if (activity != null) {
            activity.setResult(resultCode, data);
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Only the eventId key redraws the list; any other key is ignored.
        if (key.equals("eventId")) {
            adapter.notifyDataSetChanged();
        }
    }

    private void openCreateClub() {
        // Permission 34 comes from LevelManager; without it the user sees a toast that their
        // current level cannot create a club.
        if (LevelManager.getInstance().hasPermission(34)) {
            ClubNavigator.openNewClubProfile(getActivity());
        } else {
            App.getInstance().showToast("当前等级无法创建俱乐部");
        }
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Every menu action needs a logged-in user; logged-out taps redirect to login and report
        // the item as unhandled.
        if (!App.getInstance().isLoggedIn()) {
            App.getInstance().redirectToLogin();
            return false;
        }
        /**
         * 支持以下操作: 1、创建俱乐部 2、设置主团队
         */
        switch (item.getItemId()) {

            case R.id.club_creation:
                // Records one analytics event with value 1 per tap before navigating.
                MobclickAgent.onEventValue(getActivity(), "v20_club_list_creat", null, 1);
                openCreateClub();
                return true;

            case R.id.club_set_main_club:
                MobclickAgent.onEventValue(getActivity(), "v20_club_list_set", null, 1);
                openSetMainClub();
                return true;
        }

        return false;
    }

    /**
     * Replaces BaseClubFragment's handling without calling it, so events 1004, 4 and 5 reload the
     * list instead of finishing the activity. It returns false before onCreateView has bound the
     * views and created the presenter.
     */
    @Override
    public boolean onClubEvent(int event, long clubId, Object source) {

        if (listView == null || refreshView == null || presenter == null) {
            return false;
        }

        boolean isNeedRefresh = false;

        // Example: event 13 clears the presenter's data and then schedules a refresh; event 3 only
        // schedules the refresh; any unlisted code does neither.
        switch (event) {

            /**
             * 以下事件，都会影响当前的列表
             */
            case 13:
            case 1002:
            case 1004:
            case 3:
            case 4:
            case 5:
            case 15:
            case 16:
                isNeedRefresh = true;
                // 清空当前的数据
                if (event == 13) {
                    presenter.clearData();
                }
                break;
        }

        // postDelayed returns false when the runnable cannot be queued; in that case clubs are
        // reloaded immediately, without the 300 ms delay or the refresh animation.
        if (isNeedRefresh &&
                !listView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refreshView.autoRefresh();
                    }
                }, 300)) {

            // 无法进行刷新的时候，直接重置列表
            presenter.loadClubs();
        }

        // Always false, whether or not a refresh was triggered.
        return false;
    }
}
