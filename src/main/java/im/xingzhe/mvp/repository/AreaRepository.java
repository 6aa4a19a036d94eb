/*
 * Supplies a three-level province, city and district tree to a level-picker contract, downloading
 * it once and keeping the parsed result in memory. loadAreas is the only route to the data: it
 * returns the cached list or runs a blocking fetch on the io scheduler, and both loadLevelRange
 * and loadLevelData build on it with flatMap. fetchAreas downloads the body, parseAreas streams
 * the nested JSON into AreaItem nodes with sequential ids, and findItem walks that tree
 * depth-first.
 */
package im.xingzhe.mvp.repository;

import android.util.JsonReader;

import im.xingzhe.mvp.contract.LevelDataSource;
import im.xingzhe.model.LevelDataItem;
import im.xingzhe.network.ApiClient2;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * 获取全国省市区数据
 * 
 */
public class AreaRepository implements LevelDataSource{

    /**
     * Cached province list; stays null until a fetch returns a non-empty list, after which every
     * load is served from it without a request.
     */
    private List<LevelDataItem> areas;

    @Override
    public Observable<List<LevelDataItem>> loadLevelRange(Long parentId, Long endIndex) {

        // A null parent asks for the top level, which is the province list itself.
        if (parentId == null) {
            return loadAreas();
        } else {
            final Long pid = parentId;
            Observable<List<LevelDataItem>> children = loadAreas().flatMap(new Func1<List<LevelDataItem>, Observable<List<LevelDataItem>>>() {

                @Override
                public Observable<List<LevelDataItem>> call(List<LevelDataItem> levelDataItems) {
                    if (levelDataItems != null) {
                        // Only the top-level provinces are searched, so a province id yields its
                        // cities, while a city, district or unknown id falls through to the empty
                        // list below.
                        for (LevelDataItem item : levelDataItems) {
                            if (item.getId() != null && item.getId().equals(pid)) {
                                return Observable.just(item.getChildren());
                            }
                        }
                    }

                    return Observable.just(Collections.<LevelDataItem>emptyList());
                }
            });

            return children;
        }
    }

    public Observable<List<LevelDataItem>> loadAreas() {

        // The cached path emits synchronously on the subscriber's thread; only the uncached path
        // below runs on the io scheduler.
        if (areas != null) {
            return Observable.just(areas);
        }

        return Observable.create(new Observable.OnSubscribe<List<LevelDataItem>>() {
            @Override
            public void call(Subscriber<? super List<LevelDataItem>> subscriber) {
                try {
                    // fetchAreas blocks on the network, which is why the Observable subscribes on
                    // Schedulers.io().
                    List<LevelDataItem> areaList = fetchAreas();
                    // Only a non-empty result is cached; the empty list from a non-successful
                    // response is not, so the next call retries.
                    if (!areaList.isEmpty()) {
                        AreaRepository.this.areas = new ArrayList<>(areaList);
                    }
                    subscriber.onNext(areaList);
                    subscriber.onCompleted();
                } catch (IOException e) {
                    // An IOException from the request or from reading the JSON ends the stream
                    // through onError and leaves the cache untouched.
                    subscriber.onError(e);
                }
            }
        }).subscribeOn(Schedulers.io());
    }

    @Override
    public Observable<LevelDataItem> loadLevelData(Long levelId) {
        final Long id = levelId;
        return loadAreas().flatMap(new Func1<List<LevelDataItem>, Observable<LevelDataItem>>() {
            @Override
            public Observable<LevelDataItem> call(List<LevelDataItem> levelDataItems) {
                // findItem searches every level, so any province, city or district id resolves;
                // when nothing matches, the Observable emits null.
                LevelDataItem item = findItem(id, levelDataItems);
                return Observable.just(item);
            }
        });
    }

    /**
     * Depth-first preorder search: each node is compared before its children are searched and the
     * first match wins; a null list, as on district leaves, or no match gives null.
     */
    private LevelDataItem findItem(Long id, List<LevelDataItem> levelDataItems) {
        LevelDataItem item = null;
        if (levelDataItems != null) {
            for (LevelDataItem levelDataItem : levelDataItems) {
                if (levelDataItem.getId() != null && levelDataItem.getId().equals(id)) {
                    return levelDataItem;
                }

                item = findItem(id, levelDataItem.getChildren());

                if (item != null) {
                    return item;
                }
            }
        }

        return item;
    }

    private List<LevelDataItem> fetchAreas() throws IOException {
        Call call = ApiClient2.getAreaList();
        Response r = call.execute();
        if (r.isSuccessful()) {
            return parseAreas(r.body().string());
        }
        // A failed HTTP status closes the body and yields an empty list rather than an error.
        r.body().close();
        return Collections.emptyList();
    }

    private List<LevelDataItem> parseAreas(String serverData) throws IOException {

        String areaData;
        // Accepts both a wrapper whose "area" field holds the data and the bare data; any
        // JSONException, including a missing "area" key, falls back to the whole response.
        try {
            JSONObject root = new JSONObject(serverData);
            JSONObject area = root.getJSONObject("area");
            areaData = area.toString();
        } catch (JSONException e) {
            areaData = serverData;
        }

        JsonReader reader = new JsonReader(new StringReader(areaData));
        List<LevelDataItem> areas = new ArrayList<>();

        // Expected shape: an object of provinces, each an object of cities, each an array of
        // district names.
        reader.beginObject();
        // Ids come from one running counter in preorder, so every node gets a unique id. Example:
        // province 1, its first city 2, that city's districts 3 and 4, the next city 5.
        long provinceId = 1L;
        while (reader.hasNext()) {
            String province = reader.nextName();
            long nextId = provinceId + 1L;
            List<LevelDataItem> citys = new ArrayList<>();

            reader.beginObject();
            long cityId;
            while (true) {
                // cityId is reloaded from nextId before the hasNext test, so after the last city
                // it holds the first unused id, which the next province takes.
                cityId = nextId;
                if (!reader.hasNext()) {
                    break;
                }
                String city = reader.nextName();
                nextId = cityId + 1L;
                List<LevelDataItem> districts = new ArrayList<>();

                reader.beginArray();
                while (reader.hasNext()) {
                    String district = reader.nextString();
                    // Districts are level 2 with null children; cities are level 1 and provinces
                    // level 0 with a null parent.
                    districts.add(new AreaItem(nextId, cityId, 2L, district, null));
                    nextId ++;
                }
                reader.endArray();

                citys.add(new AreaItem(cityId, provinceId, 1L, city, districts));
            }
            reader.endObject();

            areas.add(new AreaItem(provinceId, null, 0L, province, citys));
            // the next province takes the first id not used by this one
            provinceId = cityId;
        }
        reader.endObject();

        return areas;
    }

    private static class AreaItem implements LevelDataItem {

        private Long id;
        private Long parentId;
        private Long level;
        private String title;
        private List<LevelDataItem> children;

        public AreaItem(Long id, Long parentId, Long level, String title, List<LevelDataItem> children) {
            this.id = id;
            this.parentId = parentId;
            this.level = level;
            this.title = title;
            this.children = children;
        }

        @Override
        public Long getId() {
            return id;
        }

        @Override
        public Long getParentId() {
            return parentId;
        }

        @Override
        public Long getLevel() {
            return level;
        }

        @Override
        public String getTitle() {
            return title;
        }

        @Override
        public List<LevelDataItem> getChildren() {
            return children;
        }
    }
}
