/*
 * Shows one tab of cycling news in a ListView with pull-to-refresh and paging. onCreate reads the
 * tab type from the arguments, restores that tab's last refresh time from app settings and loads
 * any cached list on an IO thread. onCreateView injects the views and builds the adapter over the
 * shared newsList, which both the cache and network paths fill in place. loadNews fetches a page
 * through NewsLoader, handleNewsResult advances the page counter and posts the list change to
 * uiHandler, and onLoadFinished ends the refresh animation. refreshIfNeeded decides whether to
 * start an automatic refresh.
 */
package im.xingzhe.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.alibaba.fastjson.JSON;

import im.xingzhe.R;
import im.xingzhe.activity.CycleNewsWebActivity;
import im.xingzhe.adapter.CycleNewsAdapter;
import im.xingzhe.adapter.Refreshable;
import im.xingzhe.analytics.behavior.ModuleTracker;
import im.xingzhe.common.cache.CacheEntity;
import im.xingzhe.common.cache.CacheManager;
import im.xingzhe.common.cache.CacheType;
import im.xingzhe.model.json.News;
import im.xingzhe.mvp.presetner.NewsLoader;
import im.xingzhe.settings.AppSettings;
import im.xingzhe.settings.BaseSharedPreference;
import im.xingzhe.view.BikeHeader;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public final class NewsFragment extends BaseFragment {

    /**
     * Compared in refreshIfNeeded with the time since lastRefreshTime; an older refresh forces a
     * new one even when cached items are shown.
     */
    private static final int CACHE_EXPIRY_MS = 3600000; // 1 hour
    /**
     * Requested page size; a result of at least this many items means more pages may follow.
     */
    private static final int PAGE_SIZE = 20;

    @InjectView(R.id.listView)
    ListView listView;
    @InjectView(R.id.refreshView)
    PtrFrameLayout refreshView;

    private CycleNewsAdapter adapter;
    /**
     * Backing list handed to the adapter; every load changes it with clear and addAll rather than
     * reassigning it.
     */
    private List<News> newsList = new ArrayList<>();
    //页数
    private int page = 0;

    /**
     * Bound to the looper of the thread that builds the fragment, and used to post list and
     * refresh-view updates back to it.
     */
    private Handler uiHandler = new Handler();
    //当前切换的页签
    public int newsType;
    /**
     * Epoch millis of the last network request for this tab, persisted under cacheKey() so it
     * survives restarts.
     */
    private long lastRefreshTime;

    /**
     * The tab type travels in the arguments so the system can restore it when it recreates the
     * fragment.
     */
    public static NewsFragment newInstance(int type) {
        NewsFragment newsFragment = new NewsFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        newsFragment.setArguments(bundle);
        return newsFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments newsType stays 0, so both the settings key and the cache lookup use
        // tab 0.
        Bundle args = getArguments();
        if (args != null) {
            newsType = args.getInt("type");
        }
        BaseSharedPreference settings = (BaseSharedPreference) AppSettings.getInstance();
        // Defaults to 0 when nothing is stored, which makes refreshIfNeeded treat the data as
        // expired.
        lastRefreshTime = settings.getLong(cacheKey(), 0L);
        loadCachedNews();
    }

    /**
     * Reads the first cached NewsContent entry for this tab on an IO thread and parses its JSON
     * into News objects; the main thread replaces the list only when the parsed list is non-empty.
     */
    private void loadCachedNews() {
        Observable.just(newsType)
                .subscribeOn(Schedulers.io())
                .flatMap(new Func1<Integer, Observable<List<News>>>() {
                    @Override
                    public Observable<List<News>> call(Integer type) {
                        List<CacheEntity> cacheEntityList = CacheManager.getInstance().findBySubType(CacheType.NewsContent, type);
                        if (!cacheEntityList.isEmpty()) {
                            String json = cacheEntityList.get(0).getContent();
                            if (!TextUtils.isEmpty(json)) {
                                return Observable.just(JSON.parseArray(json, News.class));
                            }
                        }

                        // Emitted when there is no entry or its content is empty; the subscriber
                        // ignores a null list.
                        return Observable.just(null);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<List<News>>() {
                    @Override
                    public void call(List<News> newsList) {
                        if (newsList != null && !newsList.isEmpty()) {
                            NewsFragment.this.newsList.clear();
                            NewsFragment.this.newsList.addAll(newsList);
                            adapter.notifyDataSetChanged();
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // An unreadable cache is skipped; the network load still fills the list.
                    }
                });
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_cycle_news_list, container, false);
        ButterKnife.inject(this, rootView);
        initView();
        return rootView;
    }

    private void initView() {
        // The adapter gets newsList itself, so later clear and addAll calls on that list are what
        // change the display.
        adapter = new CycleNewsAdapter(newsList,getActivity());
        // The adapter's refresh callback loads the next page, keeping page and appending results.
        adapter.setListener(new Refreshable() {
            @Override
            public void refresh() {
                loadNews(false);
            }
        });
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String webUrl = "http://www.cycling-news.example/news/" + newsList.get(position).getId() + "/";
                // Opens the web detail screen with the item's title and id, with sharing enabled,
                // then records the click with the id as a string.
                Intent intent = new Intent(view.getContext(), CycleNewsWebActivity.class);
                intent.putExtra("web_url", webUrl);
                intent.putExtra("title", newsList.get(position).getNewsTitle());
                intent.putExtra("can_share", true);
                intent.putExtra("news_id", newsList.get(position).getId());
                startActivity(intent);
                ModuleTracker.forNews().clickEvent()
                        .itemId(String.valueOf(newsList.get(position).getId()))
                        .send();
            }
        });

        // The same BikeHeader is both the visible header and a UI handler, so it follows the pull
        // and refresh states.
        BikeHeader header = new BikeHeader(getActivity());
        refreshView.setHeaderView(header);
        refreshView.addPtrUIHandler(header);
        // A pull starts over from the first page.
        refreshView.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                loadNews(true);
            }
        });
    }

    /**
     * In auto mode a refresh is skipped only when items are present and the last request is within
     * CACHE_EXPIRY_MS. Example: 30 minutes since the last request with items shown means no
     * refresh; 61 minutes, an empty list or autoRefresh false all refresh.
     */
    public void refreshIfNeeded(boolean autoRefresh) {
        long now = System.currentTimeMillis();
        boolean hasCachedNews = newsList != null && !newsList.isEmpty();
        if (!hasCachedNews || !autoRefresh
                || now - lastRefreshTime > CACHE_EXPIRY_MS) {
            showRefreshing();
        }
    }

    /**
     * Posts autoRefresh 100 ms later, which shows the header and runs the pull handler's load.
     * Nothing happens while refreshView is null, before inject or after reset.
     */
    private void showRefreshing() {
        if (refreshView != null) {
            refreshView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    refreshView.autoRefresh();
                }
            }, 100L);
        }
    }

    /**
     * Per-tab settings key; for example, type 2 gives news_list_fragment_2.
     */
    private String cacheKey() {
        return "news_list_fragment_" + newsType;
    }

    /**
     * Fetches the current page for this tab. With refresh set, it restarts at page 0 and the
     * results later replace the list; otherwise they are appended. page only advances in
     * handleNewsResult, so a second call before a result arrives requests the same page again.
     */
    public void loadNews(final boolean refresh) {
        //如果是刷新页数变成0
        if (refresh) {
            page = 0;
        }
        // No observeOn is applied here, so the list and refresh-view updates reach the UI through
        // uiHandler in handleNewsResult and onLoadFinished.
        NewsLoader.loadNews(newsType, page, PAGE_SIZE)
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<List<News>>() {
                    @Override
                    public void onCompleted() {
                        onLoadFinished();
                    }

                    @Override
                    public void onError(Throwable e) {
                        onLoadFinished();
                    }

                    @Override
                    public void onNext(List<News> newses) {
                        onListLoaded(newses);
                    }

                    private void onListLoaded(List<News> newsList) {
                        handleNewsResult(newsList, refresh);
                    }
                });
        // The time is recorded and stored when the request is issued, not when it succeeds, so
        // refreshIfNeeded counts a failed load as a refresh too.
        lastRefreshTime = System.currentTimeMillis();
        BaseSharedPreference settings = (BaseSharedPreference) AppSettings.getInstance();
        settings.putValue(cacheKey(), lastRefreshTime);
    }

    /**
     * 处理请求结果
     */
    private synchronized void handleNewsResult(final List<News> newsList1, final boolean refresh) {
        // 满一页说明可能还有下一页
        if (newsList1.size() >= PAGE_SIZE) {
            // A full page, for example 20 of 20, moves page to the next index and lets the adapter
            // ask for more. A page of 19 items leaves page unchanged and turns that off.
            page++;
            adapter.setEditable(true);
        } else {
            adapter.setEditable(false);
        }
        // On a refresh the old items are cleared and the new ones appended in the same posted
        // task, so old and new pages are never shown mixed.
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                if (adapter != null) {
                    if (refresh) {
                        NewsFragment.this.newsList.clear();
                        adapter.notifyDataSetChanged();
                    }
                    NewsFragment.this.newsList.addAll(newsList1);
                    adapter.setCurrentIndex(newsType);
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Runs on both completion and error: it clears the adapter's dirty state and ends the
     * pull-to-refresh animation through uiHandler.
     */
    private void onLoadFinished() {
        adapter.clearDirty();
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                refreshView.refreshComplete();
            }
        });
    }
}
