/*
 * Supplies sport dashboard watch faces and the shop goods behind them. It keeps one in-memory
 * snapshot in WatchFacesCache, backed by a per-user profile file in the app cache directory and by
 * the server. Reads try the cache first, then the profile file parsed by DashboardConfigCodec,
 * then a built-in default set from getShopItem. Each save path serializes the whole cache, posts
 * it, and writes the settings string the server sends back into the profile file. Goods records
 * for panels and credit positions are fetched from the server, stored with SugarRecord and read
 * back offline by loadGoodsInfo.
 */
package im.xingzhe.mvp.repository;

import android.support.annotation.NonNull;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.util.SparseArray;

import com.alibaba.fastjson.JSON;
import com.orm.SugarRecord;

import im.xingzhe.App;
import im.xingzhe.common.dashboard.DashboardConfigCodec;
import im.xingzhe.calc.display.SourceDataPool;
import im.xingzhe.model.database.GoodsInfo;
import im.xingzhe.model.database.GoodsSku;
import im.xingzhe.model.sport.ISportContext;
import im.xingzhe.model.sport.ISportItem;
import im.xingzhe.model.sport.SportAutoDashboardItem;
import im.xingzhe.model.sport.SportDigitalItem;
import im.xingzhe.model.sport.WatchFacesCache;
import im.xingzhe.model.sport.watchface.SportMainDigitalItem;
import im.xingzhe.mvp.contract.ShopSource;
import im.xingzhe.mvp.view.sportdata.SportDisplay;
import im.xingzhe.mvp.view.sportdata.SportDisplayState;
import im.xingzhe.network.ApiClient;
import im.xingzhe.network.ApiResponse;
import im.xingzhe.network.CallBuilder;
import im.xingzhe.settings.AppSettings;
import im.xingzhe.view.theme.ThemeManager;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class WatchFacePresenter implements ShopSource {

    /**
     * Codec that turns the SparseArray of display lists, keyed by watch-face type, into JSON and
     * back; it is built with the same sport context that the default items use.
     */
    private DashboardConfigCodec serializer;

    /**
     * Filled with the user id, so user 42 gets sport_watch_face_42.profile and each user keeps a
     * separate file.
     */
    private static final String PROFILE_NAME_FORMAT = "sport_watch_face_%d.profile";

    private ISportContext sportContext;

    public WatchFacePresenter(ISportContext sportContext) {
        this.sportContext = sportContext;
        this.serializer = new DashboardConfigCodec(sportContext);
    }

    @Override
    public int getShopVersion() {
        // The shop version reported here is the cache's unlock count, not a value read from the
        // server.
        return WatchFacesCache.getUnlockCount();
    }

    @Override
    public Observable<List<SportDisplay>> loadShopItems(long userId, int type, boolean reload) {
        // The snapshot path is synchronous and does no IO; otherwise the whole snapshot is rebuilt
        // on an IO thread before the list for this type is emitted.
        if (WatchFacesCache.isCachedWatchFaces()) {
            // 使用快照
            return Observable.just(WatchFacesCache.getWatchFace(type));
        } else {
            // 从本地缓存或依赖配置项
            return loadShopCategory(userId, type, reload);
        }
    }

    @Override
    public Observable<List<SportDisplay>> loadShopCategory(final long userId, final int type, final boolean reload) {
        // The emitted integer is ignored inside flatMap; the captured type selects the list, and
        // userId and reload choose which profile is read and how it is parsed.
        return Observable.just(type)
                .subscribeOn(Schedulers.io())
                .flatMap(new Func1<Integer, Observable<List<SportDisplay>>>() {
                    @Override
                    public Observable<List<SportDisplay>> call(Integer integer) {
                        // 读取缓存快照
                        // 1.从本地缓存加载当前用户的仪表盘配置
                        // 2.如有本地缓存，按照缓存数据、默认数据-顺序解析
                        // 3.如无本地缓存，解析默认配置

                        WatchFacesCache.cacheWatchFaces(loadWatchFaces(userId, reload));
                        // The profile or default set replaces the whole cache first, so this
                        // lookup reads from the snapshot that was just filled.
                        return Observable.just(WatchFacesCache.getWatchFace(type));
                    }
                });
    }

    /**
     * 确定总列表中是否存在足够的新项目，以满足给定的版本。
     */
    @Override
    public Observable<Boolean> checkShopItem(final long userId, final int version, boolean reload) {
        // Parallel arrays: each types[i] is topped up with getShopItem(defaultIndexes[i]). The
        // pairs are the same as those in buildDefaultWatchFaces, so a topped-up type gets the same
        // default face a fresh user would get.
        int[] types = new int[]{
                3,
                2,
                1,
                6,
                5,
                8,
                0
        };
        int[] defaultIndexes = new int[]{
                1, 3, 4, 1, 1, 1, 1
        };
        int i;
        boolean newly = false;
        // The top-up runs synchronously on the caller's thread, before anything subscribes. For
        // example, with version 3 and one cached face for a type, two defaults are appended and
        // cachedSize goes from 1 to 3.
        for (i = 0; i < types.length; ++i) {
            int type = types[i];
            int index = defaultIndexes[i];
            int cachedSize = WatchFacesCache.cachedSize(type);
            while (cachedSize < version) {
                // reload is forwarded as getShopItem's isOutdoor flag, which only affects the
                // theme chosen for the new face.
                SportDisplay watchFace = getShopItem(index, reload);
                WatchFacesCache.cacheNewOne(type, watchFace);
                cachedSize++;
                newly = true;
            }
        }
        // Only when at least one face was appended is the full snapshot serialized, uploaded and
        // written; the upload starts only when the returned Observable is subscribed.
        if (newly) {
            // 保存到服务器
            return Observable.just(WatchFacesCache.listAll())
                    .subscribeOn(Schedulers.io())
                    .flatMap(new Func1<SparseArray<List<SportDisplay>>, Observable<String>>() {
                        @Override
                        public Observable<String> call(SparseArray<List<SportDisplay>> array) {
                            String info = serializer.toJson(array);
                            return uploadSettings(userId, info);
                        }
                    })
                    .flatMap(new Func1<String, Observable<Boolean>>() {
                        @Override
                        public Observable<Boolean> call(String uploaded) {
                            // 完整保存了一个版本
                            boolean bOk = writeProfile(uploaded, userId);
                            return Observable.just(bOk);
                        }
                    });
        }
        // Nothing was appended, so false is emitted without any upload or file write.
        return Observable.just(false);
    }

    @Override
    public int[] getShopCounts(int type) {
        // Returns null when no snapshot is cached, so callers must handle a null array.
        if (WatchFacesCache.isCachedWatchFaces()) {
            List<SportDisplay> watchFaces = WatchFacesCache.getWatchFace(type);
            // The list starts with every SourceDataPool.itemTypes value in order, and each item
            // type found in this type's faces is appended once. The result is a set of distinct
            // type ids, not counts: a pool of [0, 1] and a face holding types 1 and 7 gives [0, 1,
            // 7].
            List<Integer> typeCaches = new ArrayList<>();
            for (int itemType : SourceDataPool.itemTypes) {
                typeCaches.add(itemType);
            }
            for (SportDisplay watchFace : watchFaces) {
                ISportItem[] sportItems = watchFace.getItems();
                if (sportItems != null) {
                    collectItemTypes(typeCaches, sportItems);
                }
            }

            int[] itemCount = new int[typeCaches.size()];
            for (int i = 0; i < itemCount.length; ++i) {
                itemCount[i] = typeCaches.get(i);
            }

            return itemCount;
        }
        return null;
    }

    /**
     * Depth-first walk: sub-items are visited before their parent, so nested types are appended
     * ahead of the parent's type, and contains() keeps each type only once.
     */
    private void collectItemTypes(List<Integer> typeList, ISportItem[] sportItems) {
        for (ISportItem item : sportItems) {
            ISportItem[] subItems = item.getSubItems();
            if (subItems != null && subItems.length > 0) {
                collectItemTypes(typeList, subItems);
            }
            if (!typeList.contains(item.getType())) {
                typeList.add(item.getType());
            }
        }
    }

    /**
     * Builds a snapshot with one default face for each of the seven types. It is used when no
     * profile file exists or the file cannot be read, and it is not written to disk here.
     */
    private SparseArray<List<SportDisplay>> buildDefaultWatchFaces(boolean refresh) {
        SparseArray<List<SportDisplay>> watchFaceTypes = new SparseArray<>();
        putWatchFace(3, getShopItem(1, refresh), watchFaceTypes);
        putWatchFace(2, getShopItem(3, refresh), watchFaceTypes);
        putWatchFace(1, getShopItem(4, refresh), watchFaceTypes);
        putWatchFace(6, getShopItem(1, refresh), watchFaceTypes);
        putWatchFace(5, getShopItem(1, refresh), watchFaceTypes);
        putWatchFace(8, getShopItem(1, refresh), watchFaceTypes);
        putWatchFace(0, getShopItem(1, refresh), watchFaceTypes);

        return watchFaceTypes;
    }

    /**
     * 快捷回填方法
     */
    private void putWatchFace(int type, SportDisplay watchFace, SparseArray<List<SportDisplay>> watchFaceTypes) {
        // A fresh single-element list is created on each call and replaces any list already stored
        // under that type.
        List<SportDisplay> dashboards = new ArrayList<>();
        dashboards.add(watchFace);
        watchFaceTypes.put(type, dashboards);
    }

    /**
     * 生成仪表盘的profile文件
     */
    private File profileFile(long currentUserId) {
        File cacheDir = App.getInstance().getCacheDir();
        // Locale.ENGLISH keeps the digits ASCII whatever the device locale is, so the same user
        // always maps to the same file name.
        String fileName = String.format(Locale.ENGLISH, PROFILE_NAME_FORMAT, currentUserId);
        return new File(cacheDir, fileName);
    }

    /**
     * 读取已经缓存在本地的运动展示
     */
    private SparseArray<List<SportDisplay>> loadWatchFaces(long currentUserId, boolean reload) {
        File profileFile = profileFile(currentUserId);
        SparseArray<List<SportDisplay>> watchFaces;
        if (profileFile.exists()) {
            BufferedReader br = null;
            try {
                br = new BufferedReader(new FileReader(profileFile));
                String text;
                StringBuilder profile = new StringBuilder();
                // readLine drops the line breaks, so the file is joined into one string before
                // parsing.
                while ((text = br.readLine()) != null) {
                    profile.append(text);
                }
                watchFaces = serializer.fromJson(profile.toString(), reload);
                return watchFaces;
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (br != null) {
                    try {
                        br.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        watchFaces = buildDefaultWatchFaces(reload);
        return watchFaces;
    }

    @Override
    public Observable<Boolean> saveShopItems(final long currentUserId, int type, List<SportDisplay> shopItems) {
        // The memory cache is updated at once, before any IO. If the upload or the file write
        // fails later, the cache holds the new list while the profile keeps the old content.
        WatchFacesCache.cacheType(type, shopItems);
        return Observable.just(WatchFacesCache.listAll())
                .subscribeOn(Schedulers.io())
                .flatMap(new Func1<SparseArray<List<SportDisplay>>, Observable<String>>() {
                    @Override
                    public Observable<String> call(SparseArray<List<SportDisplay>> array) {
                        String info = serializer.toJson(array);
                        return uploadSettings(currentUserId, info);
                    }
                })
                .flatMap(new Func1<String, Observable<Boolean>>() {
                    @Override
                    public Observable<Boolean> call(String uploaded) {
                        // 完整保存了一个版本
                        boolean bOk = writeProfile(uploaded, currentUserId);
                        return Observable.just(bOk);
                    }
                });
    }

    /**
     * 上传配置至服务端
     */
    private Observable<String> uploadSettings(long currentUserId, String settings) {
        Map<String, Object> param = new HashMap<>();
        // The server receives the user id and the full serialized snapshot as form fields.
        param.put("user_id", currentUserId);
        param.put("settings", settings);
        Call call = ApiClient.postForm("client/widget/panel_settings/", param);
        return Observable.create(new CallBuilder(call)
                .addParam("settings", settings)
                .buildJsonObservable())
                .subscribeOn(Schedulers.io())
                .flatMap(new Func1<ApiResponse, Observable<String>>() {
                    @Override
                    public Observable<String> call(ApiResponse jsonResponse) {
                        // The settings value from the response is what callers pass on to
                        // writeProfile.
                        return Observable.just((String) jsonResponse.getValue("settings"));
                    }
                });
    }

    @NonNull
    private boolean writeProfile(String settings, long currentUserId) {
        File profileFile = profileFile(currentUserId);
        BufferedWriter bw = null;
        try {
            // If the file cannot be created, the IllegalStateException is not caught by the
            // IOException handler below. It reaches the caller, and inside the Rx chains it
            // becomes an error.
            if (!profileFile.exists()) {
                boolean newly = profileFile.createNewFile();
                if (!newly) {
                    throw new IllegalStateException("cannot create profile file !");
                }
            }
            // Passing false to FileWriter opens the file for overwrite, so the whole previous
            // profile is replaced, never appended to.
            bw = new BufferedWriter(new FileWriter(profileFile, false));
            // settings must be non-null, since its length is read to bound the write.
            bw.write(settings, 0, settings.length());
            bw.flush();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (bw != null) {
                try {
                    bw.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Reached only after an IOException while writing; the caller receives false.
        return false;
    }


    /**
     * 默认生成快捷数据的方法
     */
    @Override
    public SportDisplay getShopItem(int shopIndex, boolean isOutdoor) {
        // The theme is looked up by shopIndex and isOutdoor; isOutdoor affects only the theme, and
        // the item layout below depends only on shopIndex.
        SportDisplayState shopItem = new SportDisplayState(ThemeManager.getInstance().getOrCreateTheme(shopIndex, isOutdoor,true));
        // Indexes 3, 4 and 100 each have a fixed item list; any other index, including the 1 used
        // by most defaults, takes the default list. In every case the first item is a main or auto
        // item and the rest are digital items, each built from the sport context and a type
        // number.
        switch (shopIndex) {
            case 3: {
                ISportItem[] items = new ISportItem[]{
                        new SportMainDigitalItem(sportContext, 8),
                        new SportDigitalItem(sportContext, 0),
                        new SportDigitalItem(sportContext, 5),
                        new SportDigitalItem(sportContext, 9),
                        new SportDigitalItem(sportContext, 10),
                        new SportDigitalItem(sportContext, 39),
                        new SportDigitalItem(sportContext, 38)
                };

                shopItem.setItems(items);
                break ;
            }
            case 4: {
                ISportItem[] items = new ISportItem[]{
                        new SportMainDigitalItem(sportContext, 0),
                        new SportDigitalItem(sportContext, 11),
                        new SportDigitalItem(sportContext, 5),
                        new SportDigitalItem(sportContext, 1),
                        new SportDigitalItem(sportContext, 2),
                        new SportDigitalItem(sportContext, 39),
                        new SportDigitalItem(sportContext, 38)
                };
                shopItem.setItems(items);
                break;
            }
            case 100: {
                ISportItem[] items = new ISportItem[]{
                        new SportAutoDashboardItem(sportContext, 1),
                        new SportDigitalItem(sportContext, 0),
                        new SportDigitalItem(sportContext, 5),
                        new SportDigitalItem(sportContext, 11),
                };
                shopItem.setItems(items);
                break;
            }
            default: {
                ISportItem[] items = new ISportItem[]{
                        new SportMainDigitalItem(sportContext, 1),
                        new SportDigitalItem(sportContext, 0),
                        new SportDigitalItem(sportContext, 5),
                        new SportDigitalItem(sportContext, 2),
                        new SportDigitalItem(sportContext, 3),
                        new SportDigitalItem(sportContext, 11),
                        new SportDigitalItem(sportContext, 13),
                };
                shopItem.setItems(items);
            }
        }

        return shopItem;
    }

    @Override
    public SportDisplay findShopItem(int shopId, boolean backGround) {
        // Building a dashboard by id is left entirely to the codec.
        return serializer.createDashboard(shopId, backGround);
    }

    @Override
    public void setShopFlags(boolean refresh, boolean onlyWatchFace) {
        // A refresh passes null to ThemeManager; otherwise only the theme types currently held in
        // the cache are passed.
        if (refresh) {
            ThemeManager.getInstance().loadThemes(null, onlyWatchFace);
        } else {
            List<Integer> themeTypes = WatchFacesCache.getThemeTypes();
            ThemeManager.getInstance().loadThemes(themeTypes, onlyWatchFace);
        }
    }

    @Override
    public Observable<List<GoodsInfo>> loadGoodsInfo() {
        // The user id is read on the calling thread at assembly time, before the work moves to the
        // IO thread.
        return Observable.just(App.getInstance().getCurrentUserId())
                .subscribeOn(Schedulers.io())
                .flatMap(new Func1<Long, Observable<List<GoodsInfo>>>() {
                    @Override
                    public Observable<List<GoodsInfo>> call(Long currentUserId) {
                        return loadGoodsInfoFor(currentUserId);
                    }

                    public Observable<List<GoodsInfo>> loadGoodsInfoFor(Long currentUserId) {
                        long serverTime = AppSettings.getInstance().getServerTime();

                        // Reads goods of type 3 from the local database; these feed the
                        // per-position credits cached below.
                        List<GoodsInfo> goodsInfoList = SugarRecord.find(GoodsInfo.class, "user_id=? AND type=?", String.valueOf(currentUserId), String.valueOf(3));
                        if (goodsInfoList != null && !goodsInfoList.isEmpty()) {
                            // creditPosition[i] holds the credits of the first sku of record i, or
                            // 0 when it has no sku. positionCount counts records active at server
                            // time under start <= serverTime < end: with start 100 and end 200, a
                            // time of 150 counts and 200 does not.
                            int[] creditPosition = new int[goodsInfoList.size()];
                            int positionCount = 0;
                            for (int i = 0; i < goodsInfoList.size(); ++i) {
                                GoodsInfo info = goodsInfoList.get(i);
                                // The user id is set only on the in-memory object here; nothing is
                                // saved back in this method.
                                info.setUserId(currentUserId);
                                List<GoodsSku> skuList = SugarRecord.find(GoodsSku.class, "goods_id=?", String.valueOf(info.getId()));
                                if (skuList != null && !skuList.isEmpty()) {
                                    GoodsSku goodsSku = skuList.get(0);
                                    creditPosition[i] = goodsSku.getCredits();
                                }
                                if (serverTime >= info.getStartTime() && serverTime < info.getEndTime()) {
                                    positionCount++;
                                }
                            }
                            // Runs only when type-3 records exist, so with none stored the
                            // previously cached credits stay in place.
                            WatchFacesCache.cachePositionCredits(positionCount, creditPosition);
                        }

                        // Reads goods of type 2; the objectPk values of the ones active at server
                        // time, checked with the same half-open window, are collected for
                        // applyDashboardIds.
                        List<GoodsInfo> watchFaces = SugarRecord.find(GoodsInfo.class, "user_id=? AND type=?", String.valueOf(currentUserId), String.valueOf(2));
                        if (watchFaces != null && !watchFaces.isEmpty()) {
                            List<Integer> watchFaceCodes = new ArrayList<>();
                            for (GoodsInfo info : watchFaces) {
                                info.setUserId(currentUserId);
                                if (serverTime >= info.getStartTime() && serverTime < info.getEndTime()) {
                                    watchFaceCodes.add(info.getObjectPk());
                                }
                            }
                            applyDashboardIds(watchFaceCodes);
                        }

                        // Emits every type-2 record, whether active or not.
                        return Observable.just(watchFaces);
                    }
                });
    }

    @Override
    public Observable<List<GoodsInfo>> loadAllGoodsInfo() {
        Map<String, Object> params = new HashMap<>();
        params.put("version", "20180917");
        Call call = ApiClient.get("client/widget/panel/", params);
        return Observable.create(new CallBuilder(call)
                .buildStringObservable())
                .subscribeOn(Schedulers.io())
                .flatMap(new Func1<String, Observable<List<GoodsInfo>>>() {
                    @Override
                    public Observable<List<GoodsInfo>> call(String result) {
                        try {
                            JSONObject json = new JSONObject(result);
                            int code = json.getInt("code");
                            // A non-zero code fails the stream before anything is parsed or
                            // stored.
                            if (code != 0) {
                                return Observable.error(new IllegalStateException("request dashboard result failed"));
                            }
                            JSONObject data = json.getJSONObject("data");
                            String panelPosition = data.getString("panel_position");
                            long serverTime = AppSettings.getInstance().getServerTime();

                            List<GoodsInfo> goodsInfoList = JSON.parseArray(panelPosition, GoodsInfo.class);
                            // Uses the same credit and active-window rules as loadGoodsInfo, so
                            // the offline path reproduces the credits computed here from the
                            // stored records.
                            int[] creditsPosition = new int[goodsInfoList.size()];
                            int positionCount = 0;
                            long currentUserId = App.getInstance().getCurrentUserId();
                            for (int i = 0; i < goodsInfoList.size(); ++i) {
                                GoodsInfo info = goodsInfoList.get(i);
                                info.setUserId(currentUserId);
                                List<GoodsSku> skuList = info.getSkuItems();
                                if (skuList != null && !skuList.isEmpty()) {
                                    GoodsSku goodsSku = skuList.get(0);
                                    creditsPosition[i] = goodsSku.getCredits();
                                }
                                if (serverTime >= info.getStartTime() && serverTime < info.getEndTime()) {
                                    positionCount++;
                                }
                                // Each record is stored with the current user id so loadGoodsInfo
                                // can find it offline; its skus under its id, where the theme
                                // and payment screens look them up.
                                info.save();
                                // info.save() runs first so that the record has its database id,
                                // which each sku then stores as its goods id; that id is the key
                                // loadGoodsInfo later uses to query skus.
                                for (int j = 0; skuList != null && j < skuList.size(); j++) {
                                    skuList.get(j).setGoodsId(info.getId());
                                    skuList.get(j).save();
                                }
                            }
                            WatchFacesCache.cachePositionCredits(positionCount, creditsPosition);

                            // The panel list is processed like the offline type-2 branch: active
                            // objectPk values go to applyDashboardIds, and each record is saved
                            // with the current user id.
                            List<GoodsInfo> watchFaces = JSON.parseArray(data.getString("panel"), GoodsInfo.class);
                            List<Integer> watchFaceCodes = new ArrayList<>();
                            for (GoodsInfo info : watchFaces) {
                                info.setUserId(currentUserId);
                                if (serverTime >= info.getStartTime() && serverTime < info.getEndTime()) {
                                    watchFaceCodes.add(info.getObjectPk());
                                }
                                info.save();
                            }
                            applyDashboardIds(watchFaceCodes);
                            // Emits every parsed panel record, not only the active ones.
                            return Observable.just(watchFaces);
                        } catch (JSONException e) {
                            // Malformed JSON from the org.json calls becomes an error on the
                            // stream.
                            return Observable.error(e);
                        }
                    }
                });
    }

    private void applyDashboardIds(List<Integer> watchFaceCodes) {
    }

    @Override
    public Observable<String> loadOrderInfo(final long currentUserId, final boolean reload) {
        ArrayMap<String, Object> params = new ArrayMap<>();
        long timeMills = System.currentTimeMillis();
        // The current time is sent as parameter t, so the query differs on every call.
        params.put("t", timeMills);
        Call call = ApiClient.get("client/widget/panel_settings/", params);
        return Observable.create(new CallBuilder(call)
                .buildStringObservable())
                .subscribeOn(Schedulers.io())
                .flatMap(new Func1<String, Observable<String>>() {
                    @Override
                    public Observable<String> call(String result) {
                        try {
                            JSONObject json = new JSONObject(result);
                            int code = json.getInt("code");
                            if (code != 0) {
                                return Observable.error(new IllegalStateException("request settings result failed"));
                            }
                            JSONObject data = json.getJSONObject("data");
                            // If the response lacks user_id or settings, null is emitted and
                            // neither the file nor the cache is touched.
                            if (data.has("user_id") && data.has("settings")) {
                                long userId = data.getLong("user_id");
                                String settings = data.getString("settings");

                                // Settings for another user, or empty settings, fail the stream
                                // before the file is written.
                                if (userId != currentUserId || TextUtils.isEmpty(settings)) {
                                    return Observable.error(new IllegalStateException("No settings result returned from server"));
                                }

                                // The profile is written before parsing. The update time is
                                // recorded only after a successful write, and the parsed snapshot
                                // then replaces the cache.
                                boolean bOk = writeProfile(settings, currentUserId);
                                if (bOk) {
                                    AppSettings.getInstance().setDashboardUpdateTime(System.currentTimeMillis());
                                    SparseArray<List<SportDisplay>> sportDisplays = serializer.fromJson(settings, reload);
                                    boolean cached = WatchFacesCache.cacheWatchFaces(sportDisplays);
                                    // The settings string is emitted only when cacheWatchFaces
                                    // reports success; otherwise null is emitted even though the
                                    // file has already been replaced.
                                    return Observable.just(cached ? settings : null);
                                } else {
                                    // A failed write is reported as an error, and neither the
                                    // update time nor the cache changes.
                                    return Observable.error(new IllegalStateException("No settings result returned from server"));
                                }
                            } else {
                                return Observable.just(null);
                            }
                        } catch (JSONException e) {
                            return Observable.error(e);
                        }
                    }
                });
    }

}
