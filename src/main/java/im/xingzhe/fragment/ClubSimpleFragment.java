/*
 * Shows one club's home screen: a collapsing header with logo, name, popularity, cups and medal,
 * above a pull-to-refresh, paged list of club news. Pull-to-refresh and auto-refresh call
 * loadNews. loadNews fetches page 0 or a later page from ClubPresenter and passes the result to
 * onNewsLoaded, where page 0 builds the header and adapter once and later pages append. A
 * broadcast receiver, registered in onCreate and removed in onDestroy, reacts to queued club posts
 * succeeding or failing. onClubEvent turns club events into reloads, stat updates or inserted
 * news, while toolbar icons, status bar mode and title alpha follow the app bar's scroll offset.
 */
package im.xingzhe.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.alibaba.fastjson.JSON;
import com.umeng.analytics.MobclickAgent;

import im.xingzhe.App;
import im.xingzhe.R;
import im.xingzhe.adapter.ClubNewsAdapter2;
import im.xingzhe.analytics.behavior.ModuleTracker;
import im.xingzhe.model.database.PostQueue;
import im.xingzhe.model.json.ClubMedalSmall;
import im.xingzhe.model.json.Comment;
import im.xingzhe.model.json.club.ClubInfoV4;
import im.xingzhe.model.json.club.ClubNews;
import im.xingzhe.model.json.club.ClubV4;
import im.xingzhe.mvp.presetner.ClubPresenter;
import im.xingzhe.mvp.view.fragment.BaseClubFragment;
import im.xingzhe.service.PostQueueService;
import im.xingzhe.settings.ShareDialog;
import im.xingzhe.util.AppInitializer;
import im.xingzhe.util.ClubNavigator;
import im.xingzhe.util.ClubShareUtil;
import im.xingzhe.util.DensityUtil2;
import im.xingzhe.util.ImageLoader3;
import im.xingzhe.util.MedalUtils;
import im.xingzhe.util.ShareUtils;
import im.xingzhe.util.club.ClubNewsPresenter;
import im.xingzhe.util.club.ClubUnreadHelper;
import im.xingzhe.util.text.TextSpanUtils;
import im.xingzhe.util.ui.HorizontalDividerDecoration;
import im.xingzhe.util.ui.LoadMoreHelper;
import im.xingzhe.util.ui.StatusBarUtil;
import im.xingzhe.util.ui.UpdateCallback;
import im.xingzhe.util.ui.ViewTints;
import im.xingzhe.view.BikeHeader;
import im.xingzhe.view.ShareView;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.text.MessageFormat;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

/**
 * 车队主页
 */
public class ClubSimpleFragment extends BaseClubFragment implements Toolbar.OnMenuItemClickListener,
        View.OnClickListener, AdapterView.OnItemClickListener, UpdateCallback {

    public static final String EMPTY = "";

    /**
     * The injected fields are filled by ClubSimpleFragment$$ViewInjector during ButterKnife.inject
     * in onCreateView, before initViews and initToolbar use them.
     */
    @InjectView(R.id.toolbar)
    Toolbar mToolBar;
    @InjectView(R.id.toolbar_title)
    TextView mTitleView;
    @InjectView(R.id.iv_club_logo)
    ImageView mClubLogoView;
    @InjectView(R.id.iv_logo_frame)
    ImageView mIvLogoFrame;
    @InjectView(R.id.tv_club_home_name)
    TextView mClubTitleView;

    @InjectView(R.id.tv_club_total_hots)
    TextView mTotalHotsView;
    @InjectView(R.id.iv_medal)
    ImageView mMedalView;
    @InjectView(R.id.tv_club_total_cup_num)
    TextView mTotalCups;

    @InjectView(R.id.toClubInfoLayout)
    RelativeLayout toClubInfoLayout;

    /**
     * These three are found with findViewById in initViews rather than injected; several posted
     * runnables use newsList and refreshLayout.
     */
    RecyclerView newsList;
    PtrFrameLayout refreshLayout;
    AppBarLayout appBar;

    /**
     * Created by the first page-0 load for a member in showClubNews and null until then;
     * refreshStats and showClubNews test it to tell whether the list has been built.
     */
    private ClubNewsAdapter2 adapter;


    /**
     * Created together with adapter and set as its listener; its reply popup is dismissed on stop
     * and whenever the list scrolls down.
     */
    private ClubNewsPresenter newsLoader;

    private MenuItem shareMenuItem;
    private MenuItem allClubsMenuItem;

    private ShareDialog shareDialog;
    /**
     * Set while a share bitmap is being prepared so further picks are ignored; only onBitmapReady
     * clears it.
     */
    private boolean isSharing = false;

    /**
     * -1 when the arguments lack club_id; onClubEvent can switch it to another club while the
     * fragment is shown as a tab.
     */
    private long clubId;
    private ClubPresenter presenter;
    /**
     * Latest loadNews request; each new call unsubscribes an unfinished one, so only one page
     * request is in flight.
     */
    private Subscription loadSubscription;
    /**
     * Last page-0 result for a club the user belongs to, null before that. It is only ever
     * assigned from a ClubInfoV4, which is why showSendFailedDialog can cast it.
     */
    private ClubV4 club;
    /**
     * Last later page that brought news, reset to 0 on every page-0 load; onUpdate requests
     * currentPage + 1.
     */
    private int currentPage;
    private LoadMoreHelper loadMoreHelper;
    private View rootView;
    /**
     * Last verticalOffset of the app bar; 0 means fully expanded, which checkCanDoRefresh requires
     * before a pull can start.
     */
    private int scrollOffset;
    /**
     * Read from the arguments in initToolbar; decides between the more icon with the club-list
     * action and a back button.
     */
    private boolean displayAsTab;
    /**
     * True while the app bar is scrolled less than half of its range, as computed by the offset
     * listener in initViews.
     */
    boolean isToolbarCollapsed = false;

    public ClubSimpleFragment() {
        tabType = 6;
    }

    //接收发送评论的事件
    private BroadcastReceiver postQueueReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            PostQueue data = null;
            // Both actions only apply to club notice or club comment posts whose sub id equals
            // clubId; a missing payload or any other post is ignored.
            if ("im.xingzhe.PostQueue-succeed".equals(action)) {
                data = intent.getParcelableExtra("PostQueue-data");
                if (data == null
                        || (data.getType() != PostQueue.TYPE_CLUB_NOTICE
                        && data.getType() != PostQueue.TYPE_CLUB_COMMENT)
                        || clubId != data.getSubId()) {
                    return;
                }

                // On success this starts a pull-to-refresh, reloading page 0 so the new post
                // appears.
                hideLoading();

            } else if ("im.xingzhe.PostQueue-failed".equals(action)) {
                data = intent.getParcelableExtra("PostQueue-data");

                if (data == null
                        || (data.getType() != PostQueue.TYPE_CLUB_NOTICE
                        && data.getType() != PostQueue.TYPE_CLUB_COMMENT)
                        || clubId != data.getSubId()) {
                    return;
                }
                // A notice counts as club news for the dialog; a comment is parsed as Comment JSON
                // instead.
                showSendFailedDialog(data, data.getType() == PostQueue.TYPE_CLUB_NOTICE);
            }
        }
    };


    //车队ID（任一车队）
    //是否创建为tab
    public static ClubSimpleFragment newInstance(long clubId, boolean displayAsTabView) {
        // Both values are read back later: club_id in onCreateView and the tab flag in
        // initToolbar.
        ClubSimpleFragment fragment = new ClubSimpleFragment();
        Bundle args = new Bundle();
        args.putBoolean("extra_display_as_tab_view", displayAsTabView);
        args.putLong("club_id", clubId);
        fragment.setArguments(args);
        return fragment;
    }

    //车队新鲜事/活动评论 发送失败对话框
    public void showSendFailedDialog(final PostQueue data, final boolean isClubNews) {

        // Broadcasts can arrive while the fragment is not attached, and the dialog needs a live
        // activity, so nothing is shown then.
        if (!isAdded() || isDetached() || getActivity() == null) {
            return;
        }

        final Context context = getActivity();

        // Club news payloads go through ClubPresenter's parser and comments through fastjson; only
        // a preview shortened by TextSpanUtils.truncate reaches the message.
        String content = isClubNews
                ? ClubPresenter.getInstance().parseClubNews(data.getContent()).getContent().toString()
                : JSON.parseObject(data.getContent(), Comment.class).getContent();

        new AlertDialog.Builder(context)
                .setTitle(R.string.post_queue_send_failed)
                .setMessage(getString(
                        isClubNews ? R.string.post_queue_send_failed_club
                                : R.string.post_queue_send_failed_comment,
                        TextSpanUtils.truncate(content, 5)))
                .setCancelable(false)
                .setPositiveButton(R.string.post_queue_send_failed_retry, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Retry clears the failure notification when the post has a database id,
                        // then queues the same PostQueue again.
                        if (data.getId() != null) {
                            PostQueueService.cancelNotification(context, data.getId().intValue());
                        }
                        PostQueueService.enqueue(context, data, null);
                    }
                })
                .setNegativeButton(R.string.post_queue_send_failed_give_up, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Giving up removes the notification, the queued request and the database
                        // row, but only for a stored post with a non-null id.
                        if (data.getId() != null) {
                            PostQueueService.cancelNotification(context, data.getId().intValue());
                            PostQueueService.requestDelete(context, data);
                            data.delete();
                        }

                        // Reloads the current club's news or comments so the dropped item
                        // disappears from the list; the cast holds because club only ever comes
                        // from a ClubInfoV4.
                        Observable<ClubInfoV4> observable = isClubNews
                                ? presenter.loadClubInfoWithNews((ClubInfoV4) club)
                                : presenter.loadClubInfoWithComments((ClubInfoV4) club);

                        observable.observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new Subscriber<ClubInfoV4>() {
                                    @Override
                                    public void onCompleted() {

                                    }

                                    @Override
                                    public void onError(Throwable e) {
                                        e.printStackTrace();
                                    }

                                    @Override
                                    public void onNext(ClubInfoV4 clubNews) {
                                        handleResult(clubNews);
                                    }

                                    public void handleResult(ClubInfoV4 clubWithNews) {
                                        // A null result leaves the list unchanged.
                                        if (clubWithNews == null) {
                                            return;
                                        }

                                        adapter.setClubInfo(clubWithNews);
                                        adapter.notifyDataSetChanged();
                                    }

                                });
                    }
                })
                .show();
    }

    //注册广播
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The receiver is registered on the activity for the fragment's whole lifetime, and
        // onDestroy unregisters it from the same activity, so the two calls must stay paired.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("im.xingzhe.PostQueue-succeed");
        intentFilter.addAction("im.xingzhe.PostQueue-failed");
        Context context = getActivity();
        context.registerReceiver(postQueueReceiver, intentFilter);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view is inflated and set up only on the first call and reused afterwards, so
        // injection, listeners and the initial auto-refresh are not repeated when the fragment's
        // view is requested again.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_club_home, container, false);
            Bundle args = getArguments();

            presenter = ClubPresenter.getInstance();

            // Without arguments the user's main club is shown; with arguments but no club_id the
            // id becomes -1.
            if (args != null) {
                clubId = args.getLong("club_id", -1);
            } else {
                clubId = ClubPresenter.getMainTeamId();
            }

            // Injection has to come before initViews and initToolbar, which both touch injected
            // views.
            ButterKnife.inject(this, rootView);

            initViews(rootView);
            initShareDialog();
            initToolbar();
        }


        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The activity intent carries this flag when it was opened for a failed post. The extra is
        // removed and the intent stored back so the dialog appears only once, even if the view is
        // created again; the intent must also carry PostQueue-data.
        Intent intent = getActivity().getIntent();
        if (intent.getBooleanExtra("PostQueue-failed", false)) {
            intent.removeExtra("PostQueue-failed");
            getActivity().setIntent(intent);

            final PostQueue data = intent.getParcelableExtra("PostQueue-data");

            showSendFailedDialog(data, data.getType() == PostQueue.TYPE_CLUB_NOTICE);

            view.postDelayed(new Runnable() {
                @Override
                public void run() {
                }
            }, 500);

        } else {
            //尝试发送
            PostQueueService.sendPending(getActivity(), true);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // The status bar mode is activity-wide, so it is restored to match the current app bar
        // state each time the fragment resumes.
        updateStatusBar(!isToolbarCollapsed);

        // Unread club event messages start a refresh, posted so that it runs after the pending
        // layout pass.
        boolean unreadEventMessagesExist = ClubUnreadHelper.countUnreadEventMessages(clubId, ClubUnreadHelper.clubMessageTypes) > 0;
        if (unreadEventMessagesExist) {
            refreshLayout.post(new Runnable() {
                @Override
                public void run() {
                    refreshLayout.autoRefresh();
                }
            });
        }

        refreshStats();

        ClubUnreadHelper.refreshBadge(listener);
    }

    private void updateStatusBar(boolean darkMode) {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }

        // When dark mode cannot be set, a translucent status bar with the same mode is used
        // instead.
        if (!StatusBarUtil.setStatusBarDarkMode(activity, darkMode)) {
            StatusBarUtil.setTranslucentStatusBar(activity, darkMode);
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        // newsLoader is null until the first club page has been shown, hence the check.
        if (newsLoader != null)
            newsLoader.dismissReplyPopup();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Context context = getActivity();
        context.unregisterReceiver(postQueueReceiver);
    }

    @Override
    protected void unbindPresenter() {

    }

    private void initViews(View view) {
        // Runs once from onCreateView, after injection and before initToolbar.
        mTitleView.setText(R.string.club_simple_title);

        appBar = (AppBarLayout) view.findViewById(R.id.app_bar);
        newsList = (RecyclerView) view.findViewById(R.id.rv_club_news);
        newsList.setLayoutManager(new LinearLayoutManager(getContext()));
        refreshLayout = (PtrFrameLayout) view.findViewById(R.id.refresh_layout);
        // Nested scrolling stays off until showClubNews has content and turns it back on.
        ViewCompat.setNestedScrollingEnabled(appBar, false);//解决滑动过度的问题
        ViewCompat.setNestedScrollingEnabled(newsList, false);
        appBar.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // Offsets can still arrive after the fragment has left its activity, when
                // getResources would throw.
                if (!isAdded() || isDetached()) {
                    return;
                }
                // With a total range of 400, an offset of -100 gives 100 < 200, so the state is
                // true and the icons turn white with a light status bar. An offset of -300 gives
                // false, plain icons and a dark status bar. Icons are only swapped when the state
                // flips.
                boolean collapsed = -verticalOffset < appBarLayout.getTotalScrollRange() / 2;
                if (collapsed != isToolbarCollapsed) {
                    isToolbarCollapsed = collapsed;
                    if (!isToolbarCollapsed) {
                        updateStatusBar(true);

                        if (shareMenuItem != null) {
                            shareMenuItem.setIcon(R.drawable.ic_menu_share);
                        }
                        if (allClubsMenuItem != null) {
                            allClubsMenuItem.setIcon(R.drawable.ic_menu_more);
                        }
                        mToolBar.setNavigationIcon(getNavigationIcon());
                    } else {
                        updateStatusBar(false);

                        if (shareMenuItem != null) {
                            // Each icon is loaded again and tinted white for this state.
                            Drawable shareIcon = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_menu_share, null);
                            shareMenuItem.setIcon(ViewTints.tintDrawable(shareIcon, Color.WHITE));
                        }
                        if (allClubsMenuItem != null) {
                            Drawable allClubsIcon = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_menu_more, null);
                            allClubsMenuItem.setIcon(ViewTints.tintDrawable(allClubsIcon, Color.WHITE));
                        }
                        mToolBar.setNavigationIcon(ViewTints.tintDrawable(getNavigationIcon(), Color.WHITE));

                    }
                }
            }

            // Follows the same choice as initToolbar: the more icon in tab mode, otherwise the
            // theme's action_back_icon, falling back to the dark back arrow. The TypedArray is
            // recycled right after reading.
            private Drawable getNavigationIcon() {
                if (displayAsTab) {
                    return ResourcesCompat.getDrawable(getResources(), R.drawable.ic_menu_more, null);
                }

                TypedArray attr = mToolBar.getContext().obtainStyledAttributes(null, new int[]{R.attr.action_back_icon});
                Drawable navigationIcon = attr.getDrawable(0);
                attr.recycle();

                if (navigationIcon == null) {
                    return ResourcesCompat.getDrawable(getResources(), R.drawable.action_bar_back_dark, null);
                }
                return navigationIcon;
            }
        });

        BikeHeader header = new BikeHeader(getActivity());
        refreshLayout.setHeaderView(header);
        refreshLayout.addPtrUIHandler(header);
        refreshLayout.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // Every pull, and every autoRefresh call, reloads from the first page.
                loadNews(0);
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // A pull is allowed on an empty list and refused once the first item is scrolled
                // out of view. Otherwise the first row must sit at the top edge with the app bar
                // fully expanded (scrollOffset 0). If that row has no view holder yet, the
                // library's default check decides.
                LinearLayoutManager layoutManager = (LinearLayoutManager) newsList.getLayoutManager();
                if (layoutManager.getItemCount() == 0) {
                    return true;
                }

                int firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();
                if (firstVisiblePosition != 0) {
                    return false;
                }

                RecyclerView.ViewHolder firstItemHolder = newsList.findViewHolderForAdapterPosition(firstVisiblePosition);
                if (firstItemHolder == null) {
                    return super.checkCanDoRefresh(frame, content, header);
                }

                return firstItemHolder.itemView.getTop() == 0
                        && scrollOffset == 0;
            }
        });
        // Starts the first load, posted so the layout is attached and measured before the refresh
        // header animates.
        refreshLayout.post(new Runnable() {
            @Override
            public void run() {
                refreshLayout.autoRefresh();
            }
        });

        //改变toolbar标题的透明度
        appBar.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // The title fades in as the app bar scrolls: a range of 400 and an offset of -200
                // give alpha 0.5, and a fully scrolled bar gives 1. The raw offset is kept for
                // checkCanDoRefresh.
                float totalRange = appBarLayout.getTotalScrollRange();
                float absOffset = Math.abs(verticalOffset);
                float fraction = absOffset / totalRange;
                mTitleView.setAlpha(fraction);
                scrollOffset = verticalOffset;
            }
        });


        // Both views are dispatched by id in onClick.
        toClubInfoLayout.setOnClickListener(this);
        mTotalCups.setOnClickListener(this);
    }

    public void initShareDialog() {
        shareDialog = new ShareDialog(getActivity());
        ShareView view = new ShareView(getActivity());
        // Five share targets, 0 to 4, come back as itemType in shareItemListener.
        view.setItems(new int[]{0, 1, 2, 3, 4});
        view.setShareItemClickListener(shareItemListener);
        shareDialog.createDialog(view);
    }

    private void showClubNews(ClubInfoV4 ci) {
        if (ci == null) {
            return;
        }

        // Only the first club info builds the header and the list; later page-0 results just
        // replace the adapter's club info, so bindClubHeader runs once per view.
        if (adapter != null) {//更新标题数据
            adapter.setClubInfo(ci);
            return;
        }
        bindClubHeader(ci);

        // Turns back on the nested scrolling switched off in initViews, now that there is content
        // to scroll.
        ViewCompat.setNestedScrollingEnabled(appBar, true);
        ViewCompat.setNestedScrollingEnabled(newsList, true);

        //新鲜事

        adapter = new ClubNewsAdapter2();
        adapter.setClubInfo(ci);

        //评论
        newsLoader = new ClubNewsPresenter(clubId, getActivity(), this, adapter);
        // newsLoader acts as the adapter's listener, so actions on list items go through it.
        adapter.setListener(newsLoader);

        // The wrapped adapter works with the LoadMoreHelper attached below, which calls onUpdate
        // to request the next page.
        newsList.setAdapter(LoadMoreHelper.wrap(adapter));

        //设置分隔线
        HorizontalDividerDecoration itemDecoration =
                new HorizontalDividerDecoration(ContextCompat.getColor(getContext(), R.color.common_back), DensityUtil2.dip2px(getContext(), 1));

        newsList.addItemDecoration(itemDecoration);

        newsList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (dy > 0) {
                    // Scrolling the list down hides any open reply popup.
                    newsLoader.dismissReplyPopup();
                }
            }
        });

        // Created here on the first page-0 load, just before onNewsLoaded calls setHasMore on it.
        loadMoreHelper = new LoadMoreHelper(this);
        loadMoreHelper.attachTo(newsList);
    }

    private void bindClubHeader(ClubInfoV4 ci) {
        ImageLoader3.getInstance().displayImage(ci.getPicUrl(), mClubLogoView, ImageLoader3.LOGO_OPTIONS, 11);
        mClubTitleView.setText(ci.getTitle());//车队名称
        //总人气
        ForegroundColorSpan colorSpan =
                new ForegroundColorSpan(ContextCompat.getColor(getContext(), R.color.club_hots_progress));
        // Values of 10000 and up are shown in units of ten thousand with at most one decimal:
        // 12345 becomes "1.2" and 15000 becomes "1.5", using the _w string. Below that, 9876 stays
        // "9876".
        float humanHots = ci.getAllHots();
        String hots = String.valueOf((int) humanHots);
        String hotsFullText;
        if (humanHots >= 10000) {
            hots = MessageFormat.format("{0,number,#.#}", humanHots / 10000F);
            hotsFullText = getString(R.string.club_home_total_hot_w, hots);
        } else {
            hotsFullText = getString(R.string.club_home_total_hot, hots);
        }
        // The logo frame is shown only when the partner status is 1; getTeamPartner must return an
        // object here.
        if (ci.getTeamPartner().getStatus() == 1) {
            mIvLogoFrame.setVisibility(View.VISIBLE);
        } else {
            mIvLogoFrame.setVisibility(View.GONE);
        }
        // The colour span runs from the number to the end of the text, so both string resources
        // must contain hots exactly as formatted for indexOf to find it.
        int start = hotsFullText.indexOf(hots);
        int end = hotsFullText.length();
        SpannableStringBuilder builder = new SpannableStringBuilder(hotsFullText);
        builder.setSpan(colorSpan, start, end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        mTotalHotsView.setText(builder);


        mTotalCups.setText(String.valueOf("" + ci.getCupCount()));


        // Only the first medal is shown and opens its detail page on tap; with no medals the view
        // is hidden.
        List<ClubMedalSmall> medals = ci.getMedals();
        if (medals != null && !medals.isEmpty()) {
            final ClubMedalSmall medal = medals.get(0);
            String url = medal.getUrl();
            MedalUtils.loadMedalImage(getActivity(), url, mMedalView);
            mMedalView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int from = 0;
                    MedalUtils.openMedalDetail(v.getContext(), medal.getMedalId(), from);
                }
            });
        } else {
            mMedalView.setVisibility(View.GONE);
        }
        // Expands the app bar so the newly bound header is in view.
        appBar.setExpanded(true, true);
    }

    private void refreshStats() {
        // Does nothing before the list exists. The three unread counts are read in a posted
        // runnable, after pending layout, and pushed into the adapter's header.
        if (adapter != null) {

            newsList.post(new Runnable() {
                @Override
                public void run() {
                    int count = ClubUnreadHelper.countUnreadEventMessages(clubId, new int[]{});
                    adapter.updateHeaderLevel(count);

                    count = ClubUnreadHelper.countUnreadConversations();
                    adapter.updateHeaderTop(count);

                    count = ClubUnreadHelper.getNotificationCount(clubId);
                    adapter.updateHeaderFlag(count);
                }
            });
        }
    }

    private void initToolbar() {
        Bundle args = getArguments();
        // Tab mode is the default when there are no arguments or the flag is absent.
        displayAsTab = args == null || args.getBoolean("extra_display_as_tab_view", true);

        mToolBar.inflateMenu(R.menu.menu_club_home);
        mToolBar.setOnMenuItemClickListener(this);
        shareMenuItem = mToolBar.getMenu().findItem(R.id.club_share);
        allClubsMenuItem = mToolBar.getMenu().findItem(R.id.club_all_clubs);

        // As a tab, the navigation button opens the club list; otherwise it is a back button that
        // finishes the activity.
        if (displayAsTab) {
            mToolBar.setNavigationIcon(R.drawable.ic_menu_more);
            mToolBar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ClubNavigator.openMyClub(getActivity());//打开车队列表
                    MobclickAgent.onEventValue(getActivity(), "v20_club_list", null, 1);
                }
            });

        } else {
            // Uses the theme's action_back_icon when it is defined, else the plain back drawable;
            // the TypedArray is recycled after reading.
            TypedArray attr = mToolBar.getContext().obtainStyledAttributes(null, new int[]{R.attr.action_back_icon});
            Drawable homeIcon = attr.getDrawable(0);
            attr.recycle();
            if (homeIcon == null) {
                mToolBar.setNavigationIcon(R.drawable.action_bar_back);
            } else {
                mToolBar.setNavigationIcon(homeIcon);
            }

            mToolBar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FragmentActivity activity = getActivity();
                    if (activity != null) {
                        activity.finish();
                    }

                }
            });
        }

    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start for the current clubId, including one switched to by onClubEvent.
        AppInitializer.initClub(getContext(), clubId);
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.club_share) {
            MobclickAgent.onEventValue(getContext(), "v20_club_share", null, 1);
            //首先检查当前是否有用户
            if (App.getInstance().getCurrentUser() == null) {
                App.getInstance().redirectToLogin();
            } else if (!shareDialog.isShowing()) {
                shareDialog.show(true);
            }

        } else if (id == android.R.id.home) {
            FragmentActivity activity = getActivity();
            if (activity != null) {
                activity.finish();
            }
        } else if (id == R.id.club_all_clubs) {
            ClubNavigator.openMyClub(getActivity());
        }

        // Reports true only for the three items handled above.
        return id == R.id.club_share
                || id == android.R.id.home
                || id == R.id.club_all_clubs;
    }

    @Override
    public void hideLoading() {
        // Starts a pull-to-refresh, which reloads page 0; refreshLayout is null only before the
        // view exists.
        if (refreshLayout != null) {
            refreshLayout.autoRefresh();
        }
    }

    private void loadNews(final int page) {

        // Cancels an unfinished request so a slower earlier page cannot be applied after a newer
        // one.
        if (loadSubscription != null && !loadSubscription.isUnsubscribed()) {
            loadSubscription.unsubscribe();
        }

        loadSubscription = presenter.getClubInfo(clubId, page)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ClubInfoV4>() {

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        ClubPresenter.handleError(e);
                        // Errors are passed on as a null result so the refresh and load-more
                        // indicators still stop and a failure toast shows.
                        onNewsLoaded(null, page);
                    }

                    @Override
                    public void onNext(ClubInfoV4 info) {
                        handleResult(info);
                    }

                    public void handleResult(ClubInfoV4 info) {
                        onNewsLoaded(info, page);
                    }
                });
    }

    private void onNewsLoaded(ClubInfoV4 info, int page) {
        // The indicators stop first, whatever the outcome below.
        refreshLayout.refreshComplete();
        if (loadMoreHelper != null) {
            loadMoreHelper.onLoadFinished();
        }

        // Data is not applied once loadSubscription has been unsubscribed.
        if (loadSubscription != null && loadSubscription.isUnsubscribed()) {
            return;
        }

        if (info == null) {
            showToastRes(R.string.club_toast_request_data_failed);
            return;
        }

        if (page == 0) {

            mTitleView.setText(info.getTitle());
            // Non-members only see the club title and a toast; club stays unchanged and no list is
            // built.
            if (info.getStatus() != 1) {
                showToastRes(R.string.club_toast_not_member);
                return;
            }

            club = info;
            showClubNews(info);
            // A fresh first page allows loading more again.
            loadMoreHelper.setHasMore(true);
            adapter.notifyDataSetChanged();
            currentPage = 0;

            // Once the first page is shown, the club's event messages count as read and the
            // server's notice count becomes the stored badge count; stats are refreshed after the
            // list has laid out.
            ClubUnreadHelper.markEventMessagesRead(info.getId(), ClubUnreadHelper.clubMessageTypes);
            ClubUnreadHelper.setNotificationCount(info.getId(), info.getNotice());
            ClubUnreadHelper.refreshBadge(listener);

            newsList.post(new Runnable() {
                @Override
                public void run() {
                    refreshStats();
                }
            });
        } else {
            List<ClubNews> newsList = info.getFlow();
            // An empty later page ends the list, until a refresh loads page 0 again.
            loadMoreHelper.setHasMore(newsList != null && !newsList.isEmpty());
            if (newsList != null && !newsList.isEmpty()) {

                adapter.addNews(newsList, false);
                // With 20 items after adding 10 news, rows 10 to 19 are reported as inserted.
                adapter.notifyItemRangeInserted(adapter.getItemCount() - newsList.size(), newsList.size());
                // currentPage only advances when a page brought news.
                currentPage = page;
            }

        }
    }

    @Override
    public void onUpdate() {
        // With currentPage 2 this asks for page 3.
        loadNews(currentPage + 1);
    }

    @Override
    public boolean onClubEvent(int eventType, long eventSubId, Object data) {
        // Events are ignored while the fragment is not added; every path returns false.
        if (!isAdded()) {
            return false;
        }

        refreshStats();

        boolean reload = false;

        // These event types only set reload; the reload itself happens after the switch.
        switch (eventType) {
            case 2:
            case 3:
            case 7:
            case 1005:
            case 1006:
            case 1007:
            case 1010:
            case 1011:
                reload = true;
                break;

            case 6: {
                ClubNews news = (ClubNews) data;
                // For event 6, a news item for this club, or no item at all, is inserted at the
                // top after 500 ms and no reload follows; news for another club reaches the break.
                if (news == null || news.getTeamId() == clubId) {
                    Observable.just(news)
                            .delay(500, TimeUnit.MILLISECONDS)
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Action1<ClubNews>() {
                                @Override
                                public void call(ClubNews news) {
                                    insertNewsAtTop(news);
                                }

                                private void insertNewsAtTop(ClubNews news) {
                                    adapter.insertNews(0, news);
                                    adapter.notifyItemInserted(1);
                                }
                            });
                    return false;
                }
            }
            break;
            // Event 12 lowers the stored notification count for eventSubId, then falls through to
            // refresh stats like 1000 and 1015, without a reload.
            case 12:
                ClubUnreadHelper.decrementNotificationCount(eventSubId);
                // 继续刷新统计
            case 1000:
            case 1015:
                refreshStats();
                return false;

            case 17:
                // In tab mode an event for a different club switches this fragment to that club
                // and reloads it; the same club changes nothing.
                if (eventSubId != clubId && displayAsTab) {
                    clubId = eventSubId;
                    reload = true;
                }
                break;

            case 18:
                // Initializes the club given by eventSubId, which may differ from clubId.
                AppInitializer.initClub(getContext(), eventSubId);
                break;
        }

        if (reload) {
            // Page 0 is loaded at once only when the event concerns the shown club, which is
            // always the case after a switch by event 17. Every reload also posts an autoRefresh
            // 300 ms later; if that post fails, page 0 is loaded directly instead.
            if (eventSubId == clubId) {
                loadNews(0);
            }
            boolean posted = this.newsList.postDelayed(new Runnable() {
                @Override
                public void run() {
                    refreshLayout.autoRefresh();
                }
            }, 300);
            if (!posted) {
                loadNews(0);
            }
        }

        return false;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }

    private ShareView.OnShareItemClickListener shareItemListener = new ShareView.OnShareItemClickListener() {
        @Override
        public void onItemSelected(final int itemType) {
            // Ignored before a club page has been loaded or while an earlier share is still being
            // prepared.
            if (isSharing || club == null) {
                return;
            }
            isSharing = true;
            App.getInstance().showToastRes(R.string.dialog_content_processing);

            ClubShareUtil.getInstance().shareClubBitmap(
                    getActivity(),
                    club,
                    new ClubShareUtil.ShareCallback() {
                        @Override
                        public void onBitmapReady(Bitmap bitmap) {
                            // Shares the finished bitmap to the chosen target, closes the dialog
                            // and allows the next share.
                            ShareUtils.shareBitmap(getActivity(), bitmap, itemType);
                            shareDialog.dismiss();
                            isSharing = false;
                            ModuleTracker.logShare(itemType, ModuleTracker.forTeam(), String.valueOf(clubId));
                        }
                    });
        }
    };

    @Override
    public void onClick(View view) {
        // The club info row opens the club detail and the cup count opens the honor wall, both for
        // the current clubId.
        switch (view.getId()) {

            case R.id.toClubInfoLayout://点击车队信息进入车队详情
                ClubNavigator.openClubDetail(getContext(), clubId);
                MobclickAgent.onEventValue(getContext(), "v20_club_information", null, 1);
                break;
            case R.id.tv_club_total_cup_num://荣誉墙
                MobclickAgent.onEventValue(getContext(), "", null, 1);
                ClubNavigator.openClubHonorWall(getContext(), clubId);
                break;
        }
    }


}
