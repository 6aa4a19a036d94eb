/*
 * Supplies the discovery screen's banners and grid entries, loaded from the server and from cache
 * files under the discovery/cache/ directory that FileUtils builds. A full load parses the fresh
 * response, reads the previously cached grid items, merges each entry's show flag against its
 * cached copy, and then writes banners and grid items back. Each is written under the root key its
 * parser reads, so getBanners and getGridItems can read the files back later. The async variants
 * parse and touch files on the io scheduler and deliver on the Android main thread, while the
 * blocking variants throw on a failed HTTP response. It also pages the recommendation feed and
 * inserts up to two ads into it.
 */
package im.xingzhe.mvp.repository;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;

import im.xingzhe.model.json.AdResponseBean;
import im.xingzhe.model.json.DiscoveryBanner;
import im.xingzhe.model.json.DiscoveryGridItem;
import im.xingzhe.model.json.discovery.DiscoveryFeed;
import im.xingzhe.model.json.discovery.DiscoveryFeedItem;
import im.xingzhe.mvp.presetner.TopicsDataUtils;
import im.xingzhe.mvp.contract.DiscoverySource;
import im.xingzhe.network.ApiClient2;
import im.xingzhe.network.NetSubscribe;
import im.xingzhe.util.FeedActions;
import im.xingzhe.util.FileUtils;
import im.xingzhe.util.JsonUtils;
import im.xingzhe.util.JsonUtils2;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class DiscoveryModel implements DiscoverySource {

    /**
     * 注意:如果修改这些文件名将造成已保存的缓存数据丢失.
     * {@link DiscoverySource#saveGridItems} 保存从服务器获取的{@link DiscoveryGridItem}
     * {@link DiscoveryModel#getGridItems()}  读取缓存的{@link DiscoveryGridItem}
     * {@link DiscoveryModel#getBanners()}    读取缓存的{@link DiscoveryBanner}
     */
    private static final String bannerCacheFile = "discoveryBannerCache.json";
    /**
     * Written by cacheGridItems and read by getGridItems and by both full loads. bannerCachePath
     * plays the same role for cacheBanners and getBanners.
     */
    private static final String itemCacheFile = "discoveryItemCache.json";
    /**
     * Unlike the other two names, this file is read from the app's assets by getFeedItems and is
     * never written here.
     */
    private static final String discoverCacheFile = "discoverCache.txt";
    private static final String bannerCachePath =FileUtils.buildExternalDirectoryPath("discovery/cache/") + bannerCacheFile;
    private static final String itemCachePath = FileUtils.buildExternalDirectoryPath("discovery/cache/") + itemCacheFile;

    /**
     * The emitted path is ignored. just only moves getBanners onto the io thread, and the action
     * gets null on the main thread when there is no cache or it cannot be parsed.
     */
    @Override
    public void loadBanners(Action1<List<DiscoveryBanner>> action) {
        Observable.just(bannerCachePath)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .map(new Func1<String, List<DiscoveryBanner>>() {
                    @Override
                    public List<DiscoveryBanner> call(String path) {
                        return getBanners();
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(action);
    }

    @Override
    public void subscribeGridItems(Action1<List<DiscoveryGridItem>> action) {
        Observable.just(itemCachePath)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .map(new Func1<String, List<DiscoveryGridItem>>() {
                    @Override
                    public List<DiscoveryGridItem> call(String path) {
                        return getGridItems();
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(action);
    }

    /**
     * Despite the banner name, this parses the bundled asset file's "display_areas" into grid
     * items and hands them to the action on the main thread.
     */
    @Override
    public void subscribeBanners(Action1<List<DiscoveryGridItem>> action) {
        Observable.just(discoverCacheFile)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .map(new Func1<String, List<DiscoveryGridItem>>() {
                    @Override
                    public List<DiscoveryGridItem> call(String path) {
                        return getFeedItems();
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(action);
    }

    /**
     * Network failures reach subscriber.onError. On success the subscriber gets a two-element
     * list: index 0 holds the banners and index 1 the merged grid items, and either may be null if
     * its section is missing or malformed.
     */
    @Override
    public void loadDiscoveryAll(Subscriber<List<Object>> subscriber) {
        Call call = ApiClient2.getDiscovery();
        Observable.create(new NetSubscribe(call))
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .map(new Func1<String, List<Object>>() {
                    @Override
                    public List<Object> call(String str) {
                        // 读取联网请求到的discover列表和缓存的列表
                        List<DiscoveryBanner> banners = parseBanners(str);
                        List<DiscoveryGridItem> gridItems = parseGridItems(str);
                        // The old cache must be read before cacheGridItems below overwrites it, or
                        // the merge would compare the new items with themselves.
                        String oldItemsStr = FileUtils.readFileLines(itemCachePath);
                        List<DiscoveryGridItem> oldGridItems = parseGridItems(oldItemsStr);
                        // 比较两组数据时间比较latest并设置show
                        mergeShowFlags(gridItems, oldGridItems);
                        // 缓存数据.
                        cacheBanners(str);
                        cacheGridItems(gridItems);
                        // 返回.
                        List<Object> items = new ArrayList<>();
                        items.add(banners);
                        items.add(gridItems);
                        return items;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    /**
     * Blocking form of loadDiscoveryAll with the same [banners, gridItems] result and the same
     * cache updates. call.execute blocks, so it must run off the main thread. A non-2xx response
     * is closed and turned into an IllegalStateException, and IOException from the call
     * propagates.
     */
    @Override
    public List<Object> loadDiscoveryList() throws IOException {
        Call call = ApiClient2.getDiscovery();
        Response response = call.execute();
        if (!response.isSuccessful()) {
            response.close();
            throw new IllegalStateException("Failed to load discovery from server.");
        }
        String body = response.body().string();

        List<DiscoveryBanner> banners = parseBanners(body);
        List<DiscoveryGridItem> gridItems = parseGridItems(body);
        // 读取缓存的Items数据并合并
        String oldItemsStr = FileUtils.readFileLines(itemCachePath);
        List<DiscoveryGridItem> oldGridItems = parseGridItems(oldItemsStr);
        mergeShowFlags(gridItems, oldGridItems);

        cacheBanners(body);  // 缓存banners数据
        cacheGridItems(gridItems);  // 缓存GridItems数据
        List<Object> items = new ArrayList<>();
        items.add(banners);
        items.add(gridItems);
        return items;
    }

    @Override
    public void saveGridItems(List<DiscoveryGridItem> gridItems) {
        cacheGridItems(gridItems);
    }

    /**
     * Blocking fetch of ad data for the given position ids. A non-2xx response is closed and
     * raises IllegalStateException; otherwise the body is mapped onto AdResponseBean.
     */
    @Override
    public AdResponseBean fetchAdResponse(String positionIds) throws IOException {
        Call call = ApiClient2.getAd(positionIds);
        Response response = call.execute();
        if (!response.isSuccessful()) {
            response.close();
            throw new IllegalStateException("Failed to load third AD .");
        }
        return JsonUtils2.fromJson(response.body().string(), AdResponseBean.class);
    }

    @Override
    public List<DiscoveryBanner> getBanners() {
        String body = FileUtils.readFileLines(bannerCachePath);
        return parseBanners(body);
    }

    @Override
    public List<DiscoveryGridItem> getGridItems() {
        String bodySteadyItems = FileUtils.readFileLines(itemCachePath);
        return parseGridItems(bodySteadyItems);
    }

    /**
     * Reads the asset file rather than the cache directory, and parses it with the same
     * "display_areas" rules as cached grid items.
     */
    @Override
    public List<DiscoveryGridItem> getFeedItems() {
        String body = FileUtils.readAssetText(discoverCacheFile);
        return parseGridItems(body);
    }


    /**
     * Updates show flags in itemsDest in place, matching each entry by display type against
     * itemsSrc (the old cache). A null itemsDest is a no-op, while a null itemsSrc treats every
     * entry as new. Entries whose badge type is not 1, 2 or 3, and which are not type 1200, keep
     * the flag they were parsed with.
     */
    private void mergeShowFlags(List<DiscoveryGridItem> itemsDest, List<DiscoveryGridItem> itemsSrc) {
        if (itemsDest == null) {
            return;
        }
        for (DiscoveryGridItem item1 : itemsDest) {
            DiscoveryGridItem item2 = findItemByType(item1.getDisplayType(), itemsSrc);
            // Type 1200 ignores the cache: it is shown only when TopicsDataUtils reports a new
            // reply, and its badge type is forced to 1.
            if (item1.getDisplayType() == 1200) {
                boolean isShow = TopicsDataUtils.hasNewReply();
                item1.setIsShow(isShow);
                item1.setBadgeType(1);
            } else if (item1.getBadgeType() == 1
                    || item1.getBadgeType() == 3
                    || item1.getBadgeType() == 2) {

                // Shown if there is no cached entry of this type, if the cached one was still
                // shown, or if the server time is newer. For example, cached time 100 with is_show
                // false and new time 150 gives true, but new time 100 gives false.
                boolean isShow = item2 == null || item2.getIsShow() || item2.getTime() < item1.getTime();
                item1.setIsShow(isShow);
                boolean isMessage = item1.getDisplayType() == 1000
                        || item1.getDisplayType() == 1300
                        || item1.getDisplayType() == 1700;
                // Types 1000, 1300 and 1700 are hidden whenever their message count is 0, even
                // when the time rule above would show them.
                if (isMessage) {
                    // 需要作特殊处理
                    if (item1.getMessageCount() == 0) {
                        // 如果消息数量为0, 则不显示
                        item1.setIsShow(false);
                    }
                }
            }
        }
    }

    /**
     * Returns the first entry with the given display type, or null when there is none or the list
     * is null.
     */
    private DiscoveryGridItem findItemByType(int type, List<DiscoveryGridItem> items) {
        if (items == null) {
            return null;
        }
        for (DiscoveryGridItem item : items) {
            if (item.getDisplayType() == type) {
                return item;
            }
        }
        return null;
    }

    /**
     * Returns null for an empty body, a missing "banners" key or any parse failure. The exception
     * is printed, not rethrown.
     */
    private List<DiscoveryBanner> parseBanners(String body) {
        if (TextUtils.isEmpty(body)) {
            return null;
        }
        try {
            JSONObject jsonObj = new JSONObject(body);
            String strBanners = jsonObj.getString("banners");
            return JSON.parseArray(strBanners, DiscoveryBanner.class);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Returns null for an empty body or any failure. applyPolicy runs inside the try, so it only
     * touches a successfully parsed list.
     */
    private List<DiscoveryGridItem> parseGridItems(String body) {
        List<DiscoveryGridItem> items = null;
        try {
            if (TextUtils.isEmpty(body)) {
                return null;
            }
            JSONObject jsonObj = new JSONObject(body);
            String strItems = jsonObj.getString("display_areas");
            items = JSON.parseArray(strItems, DiscoveryGridItem.class);
            applyPolicy(items);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return items;
    }

    /**
     * Re-evaluates type 1200 against TopicsDataUtils on every parse, so the cached is_show of that
     * entry is never the one used.
     */
    private void applyPolicy(List<DiscoveryGridItem> items) {
        for (DiscoveryGridItem item : items) {
            if (item.getDisplayType() == 1200) {
                item.setIsShow(TopicsDataUtils.hasNewReply());
            }
        }
    }

    private void cacheBanners(String body) {
        if (TextUtils.isEmpty(body)) {
            return;
        }
        try {
            JSONObject jsonBody = new JSONObject(body);
            JSONArray jsonArray = JsonUtils.getJSONArray("banners", jsonBody);
            if (jsonArray == null) {
                return;
            }
            // Only the "banners" array is kept, rewrapped as {"banners":[...]}, so parseBanners
            // can read the cache file exactly like a server response.
            String bannerStr = "{\"banners\":" + jsonArray.toString() + "}";
            FileUtils.writeTextFile(bannerStr, bannerCachePath);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void cacheGridItems(List<DiscoveryGridItem> items) {
        // A null or empty list leaves the previous cache file untouched rather than wiping it.
        if (items == null || items.isEmpty()) {
            return;
        }
        JSONObject root = new JSONObject();
        JSONArray arr = new JSONArray();
        try {
            for (int i = 0; i < items.size(); i++) {
                DiscoveryGridItem item = items.get(i);
                JSONObject o = new JSONObject();
                o.put("name", item.getDisplayName());
                o.put("icon", item.getDisplayIcon());
                o.put("type", item.getDisplayType());
                o.put("badge_name", item.getBadgeName());
                o.put("detail", item.getDetail());
                o.put("badge_type", item.getBadgeType());
                o.put("time", item.getTime());
                o.put("id", item.getId());
                o.put("is_show", item.getIsShow());
                o.put("flag_count", item.getMessageCount());
                arr.put(o);
            }
            // Written under "display_areas", the key parseGridItems reads, so the cache
            // round-trips through getGridItems.
            root.put("display_areas", arr);
            FileUtils.writeTextFile(root.toString(), itemCachePath);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Blocking call that fetches one page of recommendations. A non-2xx response is closed and
     * raises IllegalStateException, and a null item list is returned as null.
     */
    @Override
    public List<DiscoveryFeedItem> loadFeedItems(int type, int lastId, long lastTime) throws IOException {
        Call call = ApiClient2.getRecommendations(type, lastId, lastTime);
        Response response = call.execute();
        if (!response.isSuccessful()) {
            response.close();
            throw new IllegalStateException("Failed to get feed.");
        }
        String content = response.body().string();
        DiscoveryFeed discoveryFeed = FeedActions.parseFeed(content);
        DiscoveryFeed.AdvertisementHolder adHolder = discoveryFeed.getAdvertisementHolder();
        List<DiscoveryFeedItem> items = discoveryFeed.getItems();
        if (items != null && type == 0) {
            DiscoveryFeedItem ad10 = adHolder.getAd10();
            DiscoveryFeedItem ad20 = adHolder.getAd20();
            // size is taken before either insert. With 20 items, ad10 goes to index 9, and ad20
            // then goes to index 19 of the 21-item list, giving 22 items. With 15 items only ad10
            // is inserted.
            int size = items.size();
            if (ad10 != null
                    && ad10 != DiscoveryFeedItem.EMPTY
                    && size >= 10) {
                items.add(9, ad10);
            }
            if (ad20 != null
                    && ad20 != DiscoveryFeedItem.EMPTY
                    && size >= 20) {
                items.add(19, ad20);
            }
        }
        if (items != null) {
            // EMPTY placeholders coming from the parsed feed are removed, so callers only receive
            // real items.
            for (Iterator<DiscoveryFeedItem> iterator = items.iterator();
                 iterator != null && iterator.hasNext(); ) {
                if (iterator.next() == DiscoveryFeedItem.EMPTY) {
                    iterator.remove();
                }
            }
        }
        return items;
    }
}
