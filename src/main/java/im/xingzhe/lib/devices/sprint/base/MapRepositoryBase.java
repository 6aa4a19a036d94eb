/*
 * Keeps a tree of map entries, indexes every node by id, and downloads map files over HTTP into
 * the directory given by DeviceServiceLocator. setMapList flattens the tree into mapsById, and
 * every lookup reads from that index, so before it is called the lookups return null.
 * isDownloading starts a download on an IO thread, writes to a .tmp file, renames the file when
 * complete, and reports status and batched progress to the listener on the main thread. The map
 * list JSON can be fetched remotely and cached, or read from that cache or a bundled asset. All
 * instances share one lazily built OkHttpClient.
 */
package im.xingzhe.lib.devices.sprint.base;

import android.content.Context;
import android.support.annotation.CallSuper;
import android.support.v4.util.LongSparseArray;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import im.xingzhe.lib.devices.core.d.DeviceServiceLocator;
import im.xingzhe.lib.devices.core.sync.DeviceFileStatus;
import im.xingzhe.lib.devices.sprint.entity.SprintMaps;
import im.xingzhe.lib.devices.sprint.listener.SprintMapRepository;

import java.io.ByteArrayInputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.BufferedSink;
import okio.BufferedSource;
import okio.Okio;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 地图信息仓库
 */

public abstract class MapRepositoryBase implements SprintMapRepository {

    /**
     * getMapListUrl returns this address, and subclasses can override that method to use another
     * one.
     */
    protected static final String MAP_LIST_URL = "http://cdn.example/MapResources/map_list.json";
    /**
     * This name is used both for the cache file in the map directory and for the asset read when
     * no cache exists.
     */
    protected static final String MAP_LIST_FILE = "sprint_maps.json";

    protected Context context;
    protected MapDownloadListener downloadListener;
    /**
     * Holds the root entries exactly as passed to setMapList. mapsById additionally holds every
     * nested child.
     */
    private List<SprintMaps> mapList;
    private LongSparseArray<SprintMaps> mapsById;
    /**
     * Stores one subscription per map id. Entries are not removed when a download ends, so
     * isDownloadPending counts an entry only while it is still subscribed.
     */
    private LongSparseArray<Subscription> downloadSubscriptions;
    private static OkHttpClient httpClient;

    public MapRepositoryBase(Context context) {
        this.context = context;
    }

    @Override
    public void setListener(MapDownloadListener downloadListener) {
        this.downloadListener = downloadListener;
    }

    /**
     * 下载地图
     */
    @Override
    public boolean isDownloading(long mapId) {
        // Starts a download. It returns false without starting anything if a live download for
        // this id exists, and true otherwise.
        if (isDownloadPending(mapId)) {
            return false;
        }

        // The downloading status is reported on the caller's thread before any network work
        // begins.
        notifyStatus(mapId, DeviceFileStatus.STATUS_DOWNLOADING);

        Subscription subscription = Observable.create(new Observable.OnSubscribe<Integer>() {
            // 执行地图文件下载
            @Override
            public void call(Subscriber<? super Integer> subscriber) {
                // The id must already be indexed by setMapList, because requestMap is used without
                // a null check.
                SprintMaps requestMap = getMapById(mapId);
                String mapFilePath = getMapFilePath(requestMap.getId());
                // Writing to a .tmp sibling means the final path only appears after a complete
                // download, so isMapAvailable never sees a partial file.
                File tmpFile = new File(mapFilePath + ".tmp");
                OkHttpClient client = getHttpClient();
                Request request = new Request.Builder()
                        .url(requestMap.getUrl())
                        .get()
                        .build();
                Response response = null;
                InputStream inputStream = null;
                OutputStream outputStream = null;
                try {
                    response = client
                            .newCall(request)
                            .execute();
                    if (response.isSuccessful()) {
                        ResponseBody mapFileBody = response.body();
                        long contentLength = mapFileBody.contentLength();
                        inputStream = mapFileBody.byteStream();
                        outputStream = new FileOutputStream(tmpFile);
                        byte[] buffer = new byte[4096];
                        int len;
                        float current = 0f;
                        int percent = -1;
                        while ((len = inputStream.read(buffer)) != -1) {
                            outputStream.write(buffer, 0, len);
                            current += len;
                            // The float counter avoids integer division. For example, 204800 of
                            // 409600 bytes gives 50. A value is emitted only when the integer
                            // percent changes.
                            int newPercent = (int) (current / contentLength * 100);
                            if (percent != newPercent) {
                                subscriber.onNext(newPercent);
                            }
                            percent = newPercent;
                        }
                        outputStream.close();
                        inputStream.close();
                        // 关闭body
                        mapFileBody.close();
                        // 重命名文件
                        tmpFile.renameTo(new File(mapFilePath));
                    } else {
                        // A non-success HTTP code becomes an IOException, so the subscriber
                        // reports STATUS_DOWNLOAD_FAIL.
                        throw new IOException("HTTP " + response.code());
                    }
                    subscriber.onCompleted();
                } catch (IOException e) {
                    subscriber.onError(e);
                } finally {
                    // On the success path these are already closed. Closing them again goes
                    // through closeQuietly, which swallows IOException.
                    closeQuietly(outputStream);
                    closeQuietly(inputStream);
                    if (response != null) {
                        closeQuietly(response.body());
                    }
                }
            }
        }).buffer(1000, TimeUnit.MILLISECONDS) // 1s刷新一次
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<List<Integer>>() {

                    @Override
                    public void onCompleted() {
                        notifyStatus(mapId, DeviceFileStatus.STATUS_DOWNLOADED);
                    }

                    @Override
                    public void onError(Throwable e) {
                        notifyStatus(mapId, DeviceFileStatus.STATUS_DOWNLOAD_FAIL);
                    }

                    @Override
                    public void onNext(List<Integer> newProgress) {
                        onBatch(newProgress);
                    }

                    public void onBatch(List<Integer> newProgress) {
                        if (!newProgress.isEmpty()) {
                            notifyProgress(mapId, newProgress.get(newProgress.size() - 1));
                        }
                    }
                });

        // The map is created lazily. Putting a new subscription replaces the finished one stored
        // earlier for the same id.
        if (downloadSubscriptions == null) {
            downloadSubscriptions = new LongSparseArray<>();
        }
        downloadSubscriptions.put(mapId, subscription);

        return true;
    }

    /**
     * 检测是否有地图文件
     */
    @Override
    public boolean isMapAvailable(long mapId) {
        // An unknown id returns false. Otherwise the result depends only on whether the versioned
        // file exists.
        SprintMaps requestMap = getMapById(mapId);
        if (requestMap == null) {
            return false;
        }
        File mapFile = getMapFile(requestMap);
        return mapFile != null && mapFile.exists();
    }

    /**
     * 是否正在下载
     */
    @Override
    public boolean isDownloadPending(long mapId) {
        Subscription requestSubscription = null;
        if (downloadSubscriptions != null) {
            requestSubscription = downloadSubscriptions.get(mapId);
        }

        // Returns true only while a stored subscription exists and is still subscribed. release
        // ends this, and so does RxJava once the stream terminates.
        return requestSubscription != null && !requestSubscription.isUnsubscribed();
    }

    /**
     * 检测地图文件是否就绪
     */
    @Override
    public boolean isMapFileReady(long mapId) {
        // Gives the same result as isMapAvailable, because getMapFile already returns null for an
        // unknown id.
        SprintMaps map = getMapById(mapId);
        File mapFile = getMapFile(map);
        return mapFile != null && mapFile.exists();
    }

    /**
     * Checks only the index, not whether a file exists on disk.
     */
    protected boolean hasCachedMap(long mapId) {
        return mapsById != null && mapsById.get(mapId) != null;
    }

    /**
     * Fetch online map.
     */
    protected List<SprintMaps> fetchMapListRemote() throws IOException, JSONException {
        // 获取远程地图
        OkHttpClient client = getHttpClient();
        Request request = new Request.Builder()
                .url(getMapListUrl())
                .get()
                .build();

        // This is a synchronous call and must run off the main thread. A non-success response
        // closes the body and returns null instead of throwing.
        Response response = client.newCall(request).execute();
        if (response.isSuccessful()) {
            String mapListJson = response.body().string();
            // 缓存文件
            File cacheFile = new File(getMapDirectory(), MAP_LIST_FILE);
            // The raw JSON is cached before it is parsed, so a response that fails to parse still
            // replaces the previous cache file.
            BufferedSource source = Okio.buffer(Okio.source(new ByteArrayInputStream(mapListJson.getBytes())));
            BufferedSink sink = Okio.buffer(Okio.sink(cacheFile));
            source.readAll(sink);
            source.close();
            sink.close();

            // 解析json
            Gson gson = new GsonBuilder().create();
            JSONObject object = new JSONObject(mapListJson);
            // Only the "continent" array is mapped to SprintMaps. If that key is missing,
            // JSONException is thrown.
            JSONArray continentJson = object.getJSONArray("continent");
            return gson.fromJson(continentJson.toString(), new TypeToken<List<SprintMaps>>() {
            }.getType());

        } else {
            response.body().close();
            return null;
        }
    }

    protected List<SprintMaps> loadMapListLocal() throws IOException, JSONException {
        // 检查缓存文件
        File cacheFile = new File(getMapDirectory(), MAP_LIST_FILE);
        String json;
        Gson gson = new GsonBuilder().create();
        // Prefers the cached download. Otherwise it reads the asset with the same name, and open
        // throws IOException if that asset is missing.
        if (cacheFile.exists()) {
            BufferedSource source = Okio.buffer(Okio.source(cacheFile));
            json = source.readString(Charset.forName("utf-8"));
            source.close();
        } else {
            // 使用默认地图文件
            BufferedSource source = Okio.buffer(Okio.source(context.getAssets().open(MAP_LIST_FILE)));
            json = source.readString(Charset.forName("utf-8"));
            source.close();
        }

        if (null == json) {
            throw new FileNotFoundException("No such file : " + MAP_LIST_FILE);
        }

        JSONObject object = new JSONObject(json);
        JSONArray continentJson = object.getJSONArray("continent");

        Log.d("loadSprintMapsFromFile", "loadSprintMapsFromFile: " + continentJson.toString());

        return gson.fromJson(continentJson.toString(), new TypeToken<List<SprintMaps>>() {
        }.getType());
    }

    /**
     * 根据ID获取地图
     *
     * @param mapId 地图ID
     */
    @Override
    public SprintMaps getMapById(long mapId) {
        // Returns null before setMapList has run and for ids that are not in the tree.
        return mapsById != null ? mapsById.get(mapId) : null;
    }

    @Override
    public SprintMaps getMapByName(String name) {
        if (name == null || mapsById == null) {
            return null;
        }
        SprintMaps sprintMap = null;
        // Scans every indexed map, nested ones included, in ascending id order, and the first name
        // match wins.
        for (int i = 0, size = mapsById.size(); i < size; i++) {
            sprintMap = mapsById.valueAt(i);
            if (sprintMap != null && name.equals(sprintMap.getName())) {
                return sprintMap;
            }
        }
        return null;
    }

    @Override
    public SprintMaps getMapByNameEn(String nameEn) {
        if (nameEn == null || mapsById == null) {
            return null;
        }
        SprintMaps sprintMap;
        for (int i = 0, size = mapsById.size(); i < size; i++) {
            sprintMap = mapsById.valueAt(i);
            if (sprintMap != null && nameEn.equals(sprintMap.getNameEn())) {
                return sprintMap;
            }
        }
        return null;
    }

    /**
     * 删除地图
     */
    @Override
    public void deleteMap(long id) {
        // Removes the id only from the index, leaving mapList and any file on disk as they are.
        // STATUS_DELETED is reported even for an id that was not indexed, but nothing happens at
        // all while the index is empty.
        if (mapsById != null && mapsById.size() > 0) {
            SprintMaps sprintMaps = getMapById(id);
            if (sprintMaps != null) {
                mapsById.remove(id);
            }
            notifyStatus(id, DeviceFileStatus.STATUS_DELETED);
        }
    }

    /**
     * Destroy internal resources including context, listeners, and subscribers.
     */
    @Override
    @CallSuper
    public void release() {
        // After release, notifyStatus and notifyProgress have no listener, so late callbacks
        // report nothing.
        downloadListener = null;
        context = null;

        if (downloadSubscriptions != null) {
            Subscription requestSubscription;
            for (int i = 0, size = downloadSubscriptions.size(); i < size; i++) {
                requestSubscription = downloadSubscriptions.valueAt(i);
                if (requestSubscription != null) {
                    requestSubscription.unsubscribe();
                }
            }

            // After this clear, isDownloadPending returns false for every id.
            downloadSubscriptions.clear();
        }
    }

    /**
     * 所有地图
     */
    @Override
    public List<SprintMaps> getMaps() {
        return mapList;
    }

    /**
     * 设置地图列表
     *
     * @param parentMapList 父地图列表
     */
    public void setMapList(List<SprintMaps> parentMapList) {
        // The list is stored by reference, so later changes made by the caller show up in getMaps
        // but are not reflected in the index.
        mapList = parentMapList;

        // 遍历一次
        if (parentMapList != null) {
            // A fresh index is built each time, so ids that existed only in an earlier list stop
            // resolving.
            mapsById = new LongSparseArray<>();
            for (SprintMaps childMap : parentMapList) {
                indexMap(childMap, mapsById);
            }
        } else {
            if (mapsById != null) {
                mapsById.clear();
            }
        }
    }

    /**
     * 遍历地图列表
     */
    private void indexMap(SprintMaps map, LongSparseArray<SprintMaps> output) {
        // Walks the tree depth-first, putting a parent before its children. A later node with the
        // same id overwrites an earlier one.
        List<SprintMaps> childMaps = map.getMaps();
        output.put(map.getId(), map);
        if (childMaps != null) {
            for (SprintMaps childMap : childMaps) {
                indexMap(childMap, output);
            }
        }
    }

    /**
     * Does nothing without a listener. The enum is passed on as its int value.
     */
    protected void notifyStatus(long mapId, DeviceFileStatus status) {
        if (downloadListener != null) {
            downloadListener.onDownloadStatus(mapId, status.getValue());
        }
    }

    protected void notifyProgress(long mapId, float progress) {
        if (downloadListener != null) {
            downloadListener.onDownloadProgress(mapId, progress);
        }
    }

    /**
     * 获取地图文件路径
     */
    @Override
    public String getMapFilePath(long mapId) {
        // Returns null for an unknown id. For a known id the path is computed whether or not the
        // file exists yet.
        File file = getMapFile(getMapById(mapId));
        return file != null ? file.getAbsolutePath() : null;
    }

    protected String getMapDirectory() {
        return DeviceServiceLocator
                .getAddressOrNull(9, null);
    }

    protected File getMapFile(SprintMaps map) {
        if (map == null) {
            return null;
        }
        // The file name is the id, "_V", the version and ".map", so id 12 at version 3 gives
        // 12_V3.map. After a version change the older file no longer matches.
        return new File(getMapDirectory(), map.getId() + "_V" + map.getVersion() + ".map");
    }

    private static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * Builds the client on first use with 5-second connect and read timeouts, and every later call
     * reuses it.
     */
    protected static OkHttpClient getHttpClient() {
        if (null != httpClient) {
            return httpClient;
        }

        OkHttpClient.Builder httpClientBuilder = new OkHttpClient.Builder()
                .connectTimeout((long) 5000, TimeUnit.MILLISECONDS)
                .readTimeout((long) 5000, TimeUnit.MILLISECONDS);

        httpClient = httpClientBuilder.build();
        return httpClient;
    }

    public String getMapListUrl() {
        return MAP_LIST_URL;
    }

    /**
     * Returns false unconditionally here. The method is not final, so a subclass can override it.
     */
    @Override
    public boolean isDownloaded(SprintMaps map) {
        return false;
    }
}
