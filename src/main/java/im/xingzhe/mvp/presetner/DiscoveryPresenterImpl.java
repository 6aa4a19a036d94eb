/*
 * Owns the data behind the discovery screen's banner, menu-grid and feed views, which read it back
 * through the index and count getters. Each view is bound to this object in the constructor, and a
 * DiscoveryPresenter calls back showBanners, showGridItems and clearDiscovery to fill the banner
 * and grid lists. Feed pages are fetched on an io thread through RxJava, delivered on the main
 * thread and appended to feedItems, with feedSubscription marking a load in flight. A main-looper
 * Handler turns the banners on a timer. After destroy the views are null, so each callback that
 * touches a view checks for null first.
 */
package im.xingzhe.mvp.presetner;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import im.xingzhe.chat.jump.IntentJumper;
import im.xingzhe.model.BannerModel;
import im.xingzhe.model.json.DiscoveryBanner;
import im.xingzhe.model.json.DiscoveryGridItem;
import im.xingzhe.model.json.discovery.DiscoveryFeedItem;
import im.xingzhe.mvp.contract.DiscoverySource;
import im.xingzhe.mvp.presetner.compare.BannerListView;
import im.xingzhe.mvp.presetner.compare.DiscoveryFeedView;
import im.xingzhe.mvp.presetner.compare.ReloadPresenter;
import im.xingzhe.mvp.repository.DiscoveryModel;
import im.xingzhe.mvp.view.compare.DiscoveryView;
import im.xingzhe.mvp.view.discovery.DiscoveryBannerView;
import im.xingzhe.mvp.view.discovery.DiscoveryCallback;
import im.xingzhe.mvp.view.discovery.DiscoveryGridView;
import im.xingzhe.mvp.view.discovery.DiscoveryMenuView;
import im.xingzhe.settings.AppSettings;
import im.xingzhe.util.BikeLogger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.exceptions.Exceptions;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Presenter of the discovery tab: the banner carousel, the menu grid and the feed pages. Banners
 * and grid come through DiscoveryPresenter (cache first, then the server); the feed is paged from
 * the server, PAGE_SIZE items at a time.
 */
public class DiscoveryPresenterImpl extends BasePresenter2 implements ReloadPresenter, DiscoveryView,
        BannerListView, im.xingzhe.mvp.presetner.compare.DiscoveryGridView, DiscoveryFeedView {

    /**
     * Items per feed request; the next page starts at the current item count, so pages start at 0,
     * 20, 40 and so on.
     */
    private static final int PAGE_SIZE = 20;

    private DiscoveryCallback callback;
    private DiscoveryBannerView bannerView;
    private DiscoveryMenuView menuView;
    private DiscoveryGridView feedView;

    private final DiscoveryPresenter discoveryPresenter;
    private final DiscoverySource dataSource = new DiscoveryModel();
    /**
     * Bound to the main looper, so autoScroll runs on the UI thread, where it may touch
     * bannerView.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Filled by copying the lists passed in, so the caller's lists are not kept; the views read
     * these only through the getters.
     */
    private final List<DiscoveryBanner> banners = new ArrayList<>();
    private final List<DiscoveryGridItem> gridItems = new ArrayList<>();
    private final List<DiscoveryFeedItem> feedItems = new ArrayList<>();
    /**
     * Non-null while a feed load is running; loadFeed uses it to drop load-more requests and to
     * cancel the old load on a refresh.
     */
    private Subscription feedSubscription;
    /**
     * Milliseconds between banner turns, set by removeBannerAt and reused on each re-post.
     */
    private int autoScrollDelay;

    private final Runnable autoScroll = new Runnable() {
        @Override
        public void run() {
            // The loop re-posts itself only while the banner view exists and there are at least
            // two banners; once that fails it stops, and only removeBannerAt starts it again. From
            // banner 2 it asks for banner 3; what happens past the last banner is left to the
            // view.
            if (bannerView != null && banners.size() > 1) {
                bannerView.showBanner(bannerView.getCurrentBanner() + 1);
                handler.postDelayed(this, autoScrollDelay);
            }
        }
    };

    public DiscoveryPresenterImpl(DiscoveryCallback callback, DiscoveryBannerView bannerView,
                                  DiscoveryMenuView menuView, DiscoveryGridView feedView) {
        this.callback = callback;
        this.bannerView = bannerView;
        this.menuView = menuView;
        this.feedView = feedView;
        // Each view is given this object as its presenter, so their reads of banners, grid items
        // and feed items land in the lists here.
        bannerView.setPresenter(this);
        menuView.setPresenter(this);
        feedView.setPresenter(this);
        discoveryPresenter = new DiscoveryPresenter(this);
        // cached banners and grid first.
        discoveryPresenter.showLoading();
    }

    @Override
    public void reload() {
        // discoveryPresenter.showEmpty() is called, and the feed restarts from item 0, cancelling
        // any load in flight.
        discoveryPresenter.showEmpty();
        loadFeed(true);
    }

    @Override
    public void destroy() {
        super.destroy();
        // Removes a pending banner turn, so autoScroll does not run after destroy.
        handler.removeCallbacks(autoScroll);
        // Dropping the views makes late callbacks, such as a feed page arriving after destroy,
        // fall into the null checks and do nothing.
        callback = null;
        bannerView = null;
        menuView = null;
        feedView = null;
    }

    // region DiscoveryView

    @Override
    public void showBanners(List<DiscoveryBanner> banners) {
        // A null list or a missing view leaves the previous banners in place.
        if (banners == null || bannerView == null) {
            return;
        }
        this.banners.clear();
        this.banners.addAll(banners);
        bannerView.refresh();
    }

    @Override
    public void showGridItems(List<DiscoveryGridItem> items) {
        if (items == null || menuView == null) {
            return;
        }
        gridItems.clear();
        gridItems.addAll(items);
        menuView.refreshAdapter();
    }

    @Override
    public void clearDiscovery() {
        // the server load has ended: end the pull to refresh.
        if (callback != null) {
            callback.onVisibilityChanged(false);
        }
    }

    // endregion

    // region banners

    /**
     * A banner was clicked.
     */
    @Override
    public void addBanner(BannerModel bannerModel) {
        // Opens the banner only while the view and its activity exist; otherwise the click is
        // ignored.
        Activity activity = bannerView != null ? bannerView.getNavActivity() : null;
        if (activity != null) {
            IntentJumper.openBanner(activity, bannerModel);
        }
    }

    /**
     * Starts turning the banners every delay ms.
     */
    @Override
    public void removeBannerAt(int delay) {
        autoScrollDelay = delay;
        // Removing first keeps a single loop: without it, calling this twice would post autoScroll
        // twice and turn the banners twice per delay.
        handler.removeCallbacks(autoScroll);
        handler.postDelayed(autoScroll, delay);
    }

    @Override
    public BannerModel getBanner(int index) {
        // There is no bounds check: index must be between 0 and getBannerCount() - 1, or ArrayList
        // throws.
        return banners.get(index);
    }

    @Override
    public int getBannerCount() {
        return banners.size();
    }

    @Override
    public void setCurrentBanner(int currentItem) {
        if (bannerView != null) {
            bannerView.showBanner(currentItem);
        }
    }

    /**
     * Stops turning the banners.
     */
    @Override
    public void refreshBanners() {
        // Only removes the pending post; the loop resumes when removeBannerAt is called again.
        handler.removeCallbacks(autoScroll);
    }

    // endregion

    // region menu grid

    /**
     * A menu item was clicked.
     */
    @Override
    public void openGridItem(DiscoveryGridItem gridItem) {
        if (menuView != null && menuView.getNavActivity() != null) {
            IntentJumper.openDiscoveryItem(menuView.getMvpView(), menuView.getNavActivity(), gridItem);
        }
    }

    /**
     * Sets the badge count and its visibility on the items of the given display type.
     */
    @Override
    public void setGridItemVisible(int displayType, int count, boolean visibility) {
        // Every item of that display type gets the same count and visibility, and the grid is
        // refreshed once afterwards, even when no item matched.
        for (DiscoveryGridItem item : gridItems) {
            if (item.getDisplayType() == displayType) {
                item.setMessageCount(count);
                item.setIsShow(visibility);
            }
        }
        if (menuView != null) {
            menuView.refreshAdapter();
        }
    }

    @Override
    public DiscoveryGridItem getGridItem(int position) {
        return getGridItemAt(position);
    }

    /**
     * The badge count of the items of the given display type.
     */
    @Override
    public int getMessageCount(int displayType) {
        // Returns the first matching item's count, which equals the others' after
        // setGridItemVisible, or 0 when no item has that display type.
        for (DiscoveryGridItem item : gridItems) {
            if (item.getDisplayType() == displayType) {
                return item.getMessageCount();
            }
        }
        return 0;
    }

    @Override
    public int getGridCount() {
        return gridItems.size();
    }

    @Override
    public DiscoveryGridItem getGridItemAt(int i) {
        // Out-of-range positions, such as -1 or getGridCount(), give null instead of throwing.
        return i >= 0 && i < gridItems.size() ? gridItems.get(i) : null;
    }

    /**
     * The menu grid has five columns.
     */
    @Override
    public int getColumnCount() {
        return 5;
    }

    // endregion

    // region feed

    @Override
    public void addFeedItem(DiscoveryFeedItem feedItem) {
        // Appends one item and reports it at the new last position: with 5 items before, the view
        // gets onScrolled(5, 1).
        feedItems.add(feedItem);
        if (feedView != null) {
            feedView.onScrolled(feedItems.size() - 1, 1);
        }
    }

    @Override
    public DiscoveryFeedItem getFeedItem(int index) {
        // Returns null for an index outside 0 to getFeedCount() - 1.
        return index >= 0 && index < feedItems.size() ? feedItems.get(index) : null;
    }

    @Override
    public int getFeedCount() {
        return feedItems.size();
    }

    /**
     * Loads the next feed page (the list reached its end).
     */
    @Override
    public void loadMoreFeed() {
        loadFeed(false);
    }

    private void loadFeed(final boolean refresh) {
        // With a load already running, a load-more request is dropped so the same page is not
        // asked for twice, while a refresh cancels the running load and starts over.
        if (feedSubscription != null) {
            if (!refresh) {
                return;
            }
            cancelSubscription(feedSubscription);
        }
        // A refresh asks from 0, while load-more continues after the items held; e.g. 40 items
        // give loadFeedItems(40, 20, provinceId).
        final int start = refresh ? 0 : feedItems.size();
        // The province id comes from the settings, or 0 when none is stored.
        final long provinceId = AppSettings.getInstance().getLong(AppSettings.LAST_PROVINCE_ID_KEY, 0);
        feedSubscription = Observable.just(start)
                .subscribeOn(Schedulers.io())
                .map(new Func1<Integer, List<DiscoveryFeedItem>>() {
                    @Override
                    public List<DiscoveryFeedItem> call(Integer start) {
                        try {
                            // This runs on an io thread. The checked IOException cannot leave
                            // Func1, so Exceptions.propagate wraps it and RxJava passes it to
                            // onError.
                            return dataSource.loadFeedItems(start, PAGE_SIZE, provinceId);
                        } catch (IOException e) {
                            throw Exceptions.propagate(e);
                        }
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<List<DiscoveryFeedItem>>() {
                    // Results and errors arrive on the main thread, so the callbacks may touch the
                    // views; clearing feedSubscription in onCompleted and onError lets the next
                    // load start.
                    @Override
                    public void onCompleted() {
                        feedSubscription = null;
                    }

                    @Override
                    public void onError(Throwable e) {
                        feedSubscription = null;
                        BikeLogger.logException("discovery", "load feed", e);
                        if (feedView != null) {
                            // After a failed load the view gets setLoading(true), whereas an empty
                            // page gives setLoading(false).
                            feedView.setLoading(true);
                        }
                    }

                    @Override
                    public void onNext(List<DiscoveryFeedItem> items) {
                        // onNext comes at most once per load, since the source is the single value
                        // from just(start).
                        showFeed(refresh, items);
                    }
                });
        // The load is registered with the base presenter as well as kept in feedSubscription.
        addSubscription(feedSubscription);
    }

    private void showFeed(boolean refresh, List<DiscoveryFeedItem> items) {
        // Without a view the page is dropped, and on a refresh the old items are kept as well.
        if (feedView == null) {
            return;
        }
        // A refresh empties the list before appending, so a refresh that returns nothing leaves
        // the feed empty.
        if (refresh) {
            feedItems.clear();
            feedView.refresh();
        }
        if (items == null || items.isEmpty()) {
            // no more pages.
            feedView.setLoading(false);
            return;
        }
        // The new items are reported as one inserted range: with 20 items held and a page of 20,
        // the view gets onScrolled(20, 20).
        int positionStart = feedItems.size();
        feedItems.addAll(items);
        feedView.onScrolled(positionStart, items.size());
    }

    // endregion
}
