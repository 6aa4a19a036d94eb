/*
 * Manages a catalogue of downloadable sprint maps: loads it from the network or a local copy,
 * indexes it by id, downloads map files with progress and reports status to a single listener.
 * requestMaps fetches the continent list and caches the raw JSON in the map directory.
 * loadLocalMaps reads that cache or, failing that, a bundled asset. Callers hand the result to
 * setMaps, which indexes every node of the nested tree into mapsById. Each download runs on the io
 * scheduler into a .tmp file that is renamed to "<id>_V<version>.map" on success, and is tracked
 * in downloadSubscriptions until release unsubscribes it.
 */
package im.xingzhe.mvp.repository;

import android.content.Context;
import android.support.annotation.CallSuper;
import android.support.v4.util.LongSparseArray;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import im.xingzhe.lib.devices.core.sync.DeviceFileStatus;
import im.xingzhe.lib.devices.manager.DeviceManager2;
import im.xingzhe.lib.devices.sprint.entity.SprintMaps;
import im.xingzhe.lib.devices.sprint.listener.SprintMapRepository;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.BufferedSink;
import okio.BufferedSource;
import okio.Okio;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public abstract class BaseSprintMapRepository implements SprintMapRepository {

    private static final String MAP_LIST_URL = "http://cdn.mapstore.example/MapResources/map_list.json";

    protected static final String MAPS_FILE_NAME = "sprint_maps.json";

    protected Context context;

    /**
     * Only one listener at a time; once release sets it to null, notifyStatus and notifyProgress
     * do nothing.
     */
    protected SprintMapRepository.MapDownloadListener listener;

    /**
     * Created lazily on the first download and keyed by map id; a later download for the same id
     * replaces the stored entry.
     */
    private LongSparseArray<Subscription> downloadSubscriptions;

    private List<SprintMaps> maps;

    /**
     * Index over every node of the map tree, parents and children alike, rebuilt by setMaps.
     */
    private LongSparseArray<SprintMaps> mapsById;

    public BaseSprintMapRepository(Context context) {
        this.context = context;
    }

    @Override
    public void setListener(SprintMapRepository.MapDownloadListener listener) {
        this.listener = listener;
    }

    @Override
    public List<SprintMaps> getMaps() {
        return this.maps;
    }

    public void setMaps(List<SprintMaps> maps) {
        this.maps = maps;
        if (maps != null) {
            List<SprintMaps> list = maps;
            // A fresh array is built on each call, so ids from a previous catalogue do not linger.
            this.mapsById = new LongSparseArray();

            for (SprintMaps map: list){
                this.putMaps(map, this.mapsById);
            }
        } else if (this.mapsById != null) {
            this.mapsById.clear();
        }

    }

    @Override
    public boolean isDownloading(final long mapId) {
        // Returns true when a new download was started and false while one for this id is still
        // subscribed, so repeated calls never start a parallel download of the same map.
        if(this.isDownloadPending(mapId)) {
            return false;
        } else {
            // The downloading status is reported synchronously on the caller's thread, before the
            // request is even made.
            this.notifyStatus(mapId, DeviceFileStatus.STATUS_DOWNLOADING);
            Subscription subscription = Observable.create(new Observable.OnSubscribe<Integer>() {
                @Override
                public void call(Subscriber<? super Integer> subscriber) {
                    // The id must be in mapsById at subscribe time, because map is dereferenced
                    // immediately.
                    SprintMaps map = BaseSprintMapRepository.this.getMapById(mapId);
                    String mapPath = BaseSprintMapRepository.this.getMapFilePath(map.getId());


                    // Bytes go to a sibling .tmp file first, so an interrupted download never
                    // leaves a partial file under the real name that isMapAvailable and
                    // isMapFileReady check.
                    File tempFile = new File(mapPath + ".tmp");
                    OkHttpClient client = BaseSprintMapRepository.this.createHttpClient();
                    Request request = (new Request.Builder()).url(map.getUrl()).get().build();

                    try {
                        Response response = client.newCall(request).execute();
                        if (response.isSuccessful()) {
                            ResponseBody body = response.body();
                            long contentLength = body.contentLength();
                            InputStream inputStream = body.byteStream();
                            OutputStream outputStream = null;
                            try {
                                outputStream = new FileOutputStream(tempFile);
                                byte[] buffer = new byte[4096];
                                int bytesRead;
                                float total = 0.0F;
                                int lastProgress = -1;
                                int progress;
                                while ((bytesRead = inputStream.read(buffer)) != -1) {
                                    outputStream.write(buffer, 0, bytesRead);
                                    total += bytesRead;
                                    // Percentage of bytes received so far: for example, 1,048,576
                                    // of 4,194,304 bytes gives 25. Float division keeps the ratio
                                    // from truncating to 0 before the multiply.
                                    progress = (int) (total / (float) contentLength * 100.0F);
                                    // Only a change of whole percent is emitted, so many 4096-byte
                                    // chunks collapse into one value.
                                    if (lastProgress != progress) {
                                        subscriber.onNext(progress);
                                    }

                                    lastProgress = progress;
                                }
                            } finally {
                                // Closes the body and both streams even when reading or writing
                                // throws; the IOException then reaches the outer catch and becomes
                                // onError.
                                body.close();
                                if (outputStream != null) {
                                    outputStream.close();
                                }
                                inputStream.close();
                            }
                            // The rename runs only after the streams are closed, so the final file
                            // name appears only once the content is fully written.
                            tempFile.renameTo(new File(mapPath));
                            subscriber.onCompleted();
                        } else {
                            response.body().close();
                            subscriber.onError(new IOException("Unexpected response code " + response.code()));
                        }
                    } catch (IOException e) {
                        subscriber.onError(e);
                    }

                }
            }).buffer(1000L, TimeUnit.MILLISECONDS).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<List<Integer>>() {
                @Override
                public void onNext(List<Integer> progressList) {
                    this.onProgress(progressList);
                }

                @Override
                public void onCompleted() {
                    BaseSprintMapRepository.this.notifyStatus(mapId, DeviceFileStatus.STATUS_DOWNLOADED);
                }

                @Override
                public void onError(Throwable e) {
                    BaseSprintMapRepository.this.notifyStatus(mapId, DeviceFileStatus.STATUS_DOWNLOAD_FAIL);
                }

                // A second with no progress yields an empty batch, which is skipped. Otherwise
                // only the newest value in the batch is reported.
                public void onProgress(List<Integer> progressList) {
                    if (!progressList.isEmpty()) {
                        BaseSprintMapRepository.this.notifyProgress(mapId, progressList.get(progressList.size() - 1));
                    }

                }
            });
            // Stored so that isDownloadPending and release can find it. After onCompleted or
            // onError the subscriber is unsubscribed, so the id counts as idle again.
            if (this.downloadSubscriptions == null) {
                this.downloadSubscriptions = new LongSparseArray();
            }

            this.downloadSubscriptions.put(mapId, subscription);
            return true;
        }
    }

    @Override
    public boolean isMapAvailable(long mapId) {
        // Checks the file name for the catalogue's current version, so a file left over from an
        // older version does not count as available.
        SprintMaps map = this.getMapById(mapId);
        if (map == null) {
            return false;
        } else {
            File mapFile = this.getMapFile(map);
            return mapFile != null && mapFile.exists();
        }
    }

    @Override
    public boolean isDownloadPending(long mapId) {
        Subscription s = this.downloadSubscriptions != null?this.downloadSubscriptions.get(mapId):null;
        return s != null && !s.isUnsubscribed();
    }

    @Override
    public boolean isMapFileReady(long mapId) {
        File file = this.getMapFile(this.getMapById(mapId));
        return file != null && file.exists();
    }

    protected boolean hasMap(long mapId) {
        return this.mapsById != null && this.mapsById.get(mapId) != null;
    }


    /**
     * 通过检索地图结构，将多级地图结构转换为单级地图结构。
     */
    public List<SprintMaps> flattenMaps(int depth, SprintMaps parentMaps) {
        // Recurses at most depth levels and returns null for a null node or when depth reaches 0;
        // callers skip those nulls. For example, depth 2 visits a top node and its direct children
        // but not its grandchildren.
        if (parentMaps != null && depth > 0) {
            List<SprintMaps> flattenMapList = new ArrayList<>();
            List<SprintMaps> mapList = parentMaps.getMaps();
            // Only nodes with a positive version are listed, copied without their children; nodes
            // with version 0 contribute just their descendants.
            if (parentMaps.getVersion() > 0) {
                SprintMaps flattenMap = new SprintMaps(parentMaps.getName(), parentMaps.getNameEn()
                        , parentMaps.getId(), parentMaps.getSize(), parentMaps.getVersion());
                flattenMapList.add(flattenMap);
            }

            if (mapList != null) {
                for (SprintMaps maps : mapList) {
                    List<SprintMaps> subFlattenMaps = this.flattenMaps(depth - 1, maps);
                    if (subFlattenMaps != null) {
                        flattenMapList.addAll(subFlattenMaps);
                    }
                }
            }

            return flattenMapList;
        } else {
            return null;
        }
    }

    protected List<SprintMaps> requestMaps() throws IOException, JSONException {
        OkHttpClient httpClient = this.createHttpClient();
        Request request = (new Request.Builder()).url(MAP_LIST_URL).get().build();
        Response response = httpClient.newCall(request).execute();
        if (response.isSuccessful()) {
            // string() reads the whole body and closes the response.
            String json = response.body().string();
            File mapFile = new File(this.getMapDirectory(), MAPS_FILE_NAME);
            // The raw JSON is cached as sprint_maps.json before parsing, so loadLocalMaps can
            // reuse it even if parsing below throws.
            BufferedSource source = Okio.buffer(Okio.source(new ByteArrayInputStream(json.getBytes())));
            BufferedSink sink = Okio.buffer(Okio.sink(mapFile));
            source.readAll(sink);
            source.close();
            sink.close();
            JSONObject data = new JSONObject(json);
            // Only the "continent" array is parsed; its entries become the top level of the tree
            // that setMaps indexes.
            return (List) (new GsonBuilder()).create().fromJson(data.getJSONArray("continent").toString(),
                    new TypeToken<List<SprintMaps>>() {
                    }.getType());
        } else {
            response.body().close();
            // A non-success response yields null rather than an exception.
            return null;
        }
    }

    protected List<SprintMaps> loadLocalMaps() throws IOException, JSONException {
        File localMapFile = new File(this.getMapDirectory(), MAPS_FILE_NAME);
        Gson gson = (new GsonBuilder()).create();
        String json;
        BufferedSource mapSource;
        // The cached copy written by requestMaps takes precedence over the bundled asset; a
        // missing asset makes open throw IOException.
        if (localMapFile.exists()) {
            BufferedSource mapSource1 = Okio.buffer(Okio.source(localMapFile));
            json = mapSource1.readString(Charset.forName("utf-8"));
            mapSource1.close();
        } else {
            mapSource = Okio.buffer(Okio.source(this.context.getAssets().open(MAPS_FILE_NAME)));
            json = mapSource.readString(Charset.forName("utf-8"));
            mapSource.close();
        }

        if (json == null) {
            throw new FileNotFoundException("No such file : sprint_maps.json");
        } else {
            JSONObject data = new JSONObject(json);
            return (List) gson.fromJson(data.getJSONArray("continent").toString(),
                    new TypeToken<List<SprintMaps>>() {
                    }.getType());
        }
    }

    @Override
    public SprintMaps getMapById(long mapId) {
        return this.mapsById != null ? this.mapsById.get(mapId) : null;
    }

    @Override
    public SprintMaps getMapByName(String name) {
        // Scans the whole flattened index, so parent nodes can match too, and the first match in
        // ascending id order wins. mapsById must already be set, since size() is called on it
        // directly.
        if (name == null) {
            return null;
        } else {
            int size = this.mapsById.size();

            for (int i = 0; i < size; i++) {
                SprintMaps map = this.mapsById.valueAt(i);
                if (map != null && name.equals(map.getName())) {
                    return map;
                }
            }

            return null;
        }
    }



    @Override
    public boolean isDownloaded(SprintMaps map) {
        return false;
    }

    @Override
    public void deleteMap(long mapId) {
        // Only the index entry is removed here. The deleted status is reported whenever the index
        // is non-empty, even for an id it did not contain.
        if(this.mapsById != null && this.mapsById.size() > 0) {
            SprintMaps sprintMaps = this.getMapById(mapId);
            if (sprintMaps != null) {
                this.mapsById.remove(mapId);
            }

            this.notifyStatus(mapId, DeviceFileStatus.STATUS_DELETED);
        }
    }

    /**
     * Subclasses that override release must call this to stop downloads and drop the listener and
     * context.
     */
    @CallSuper
    @Override
    public void release() {
        this.listener = null;
        context = null;
        // Unsubscribing stops further progress and status delivery for any in-flight download.
        if (this.downloadSubscriptions != null) {
            int size = this.downloadSubscriptions.size();

            for(int i = 0; i < size; ++i) {
                Subscription s = this.downloadSubscriptions.valueAt(i);
                if(s != null) {
                    s.unsubscribe();
                }
            }
            this.downloadSubscriptions.clear();
        }
    }


    /**
     * Pre-order walk: a parent is indexed before its children, and a later node with the same id
     * replaces the earlier one.
     */
    private void putMaps(SprintMaps map, LongSparseArray<SprintMaps> mapsById) {
        List<SprintMaps> subMaps = map.getMaps();
        mapsById.put(map.getId(), map);
        if (subMaps != null) {
            for (SprintMaps subMap : subMaps) {
                this.putMaps(subMap, mapsById);
            }
        }

    }


    protected void notifyStatus(long mapId, DeviceFileStatus status) {
        if (this.listener != null) {
            // The status enum is passed on as its int value.
            this.listener.onDownloadStatus(mapId, status.getValue());
        }

    }

    protected void notifyProgress(long mapId, int progress) {
        if (this.listener != null) {
            this.listener.onDownloadProgress(mapId, (float)progress);
        }
    }

    @Override
    public String getMapFilePath(long mapId) {
        SprintMaps maps = this.getMapById(mapId);
        File file = this.getMapFile(maps);
        return file != null ? file.getAbsolutePath() : null;
    }

    protected String getMapDirectory() {
        return DeviceManager2.getTypeName(9);
    }

    protected File getMapFile(SprintMaps maps) {
        if(maps == null) {
            return null;
        } else {
            String dir = this.getMapDirectory();
            // For example, id 12 at version 3 gives "12_V3.map" inside the map directory.
            return new File(dir, maps.getId() + "_V" + maps.getVersion() + ".map");
        }
    }

    protected OkHttpClient createHttpClient() {
        // A new client with 5-second connect and read timeouts is built for each request.
        return (new OkHttpClient.Builder()).connectTimeout(5000L, TimeUnit.MILLISECONDS).readTimeout(5000L, TimeUnit.MILLISECONDS).build();
    }


}
