/*
 * Contract for discovery content: banners, grid items, feed items and ads. It offers several
 * styles side by side: plain getters, blocking loaders that throw IOException, and callback or
 * Subscriber based variants, so callers choose whether to block or be notified.
 */
package im.xingzhe.mvp.contract;

import im.xingzhe.model.json.AdResponseBean;
import im.xingzhe.model.json.DiscoveryBanner;
import im.xingzhe.model.json.DiscoveryGridItem;
import im.xingzhe.model.json.discovery.DiscoveryFeedItem;

import java.io.IOException;
import java.util.List;

import rx.Subscriber;
import rx.functions.Action1;

/**
 * 数据提供类需要实现的接口。
 */
public interface DiscoverySource {

    List<DiscoveryBanner> getBanners();

    List<DiscoveryGridItem> getFeedItems();

    List<DiscoveryGridItem> getGridItems();

    AdResponseBean fetchAdResponse(String token) throws IOException;

    void loadBanners(Action1<List<DiscoveryBanner>> callback);

    void subscribeBanners(Action1<List<DiscoveryGridItem>> callback);

    void subscribeGridItems(Action1<List<DiscoveryGridItem>> callback);

    /**
     * Returns a mixed Object list, so callers must check each element's type.
     */
    List<Object> loadDiscoveryList() throws IOException;

    List<DiscoveryFeedItem> loadFeedItems(int page, int size, long callback) throws IOException;

    void loadDiscoveryAll(Subscriber<List<Object>> subscriber);

    void saveGridItems(List<DiscoveryGridItem> items);
}
