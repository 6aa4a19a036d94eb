/*
 * Builds the list of offline maps for a Sprint device from three repositories: syncedLoader,
 * cacheLoader and downloadLoader. start() loads the lists on an RxJava io thread, and onMapsLoaded
 * merges the results. Names are taken from downloadLoader, else from cacheLoader; the map tree is
 * flattened to the maps that have a URL, and each of these gets a status. Progress and status
 * callbacks from all three repositories are forwarded to listeners by id. Lookups try the
 * repositories in a fixed order before the base list, and release unsubscribes the load and
 * releases all three repositories.
 */
package im.xingzhe.lib.devices.sprint.sync;

import android.content.Context;
import android.text.TextUtils;

import im.xingzhe.lib.devices.core.sync.BaseDeviceFileSync;
import im.xingzhe.lib.devices.core.sync.DeviceFile;
import im.xingzhe.lib.devices.core.sync.DeviceFileStatus;
import im.xingzhe.lib.devices.sprint.SprintApi;
import im.xingzhe.lib.devices.sprint.entity.SprintMaps;
import im.xingzhe.lib.devices.sprint.listener.SprintMapRepository;
import im.xingzhe.lib.devices.sprint.listener.SprintMapRepository.MapDownloadListener;
import im.xingzhe.lib.devices.sprint.base.FileMapListLoader;
import im.xingzhe.lib.devices.sprint.base.JsonMapListLoader;
import im.xingzhe.lib.devices.sprint.base.MapSyncer;
import im.xingzhe.lib.devices.sprint.util.SprintDeviceUtils;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.schedulers.Schedulers;

public class SprintMapSync extends BaseDeviceFileSync implements MapDownloadListener {

    protected SprintApi device;
    protected SprintMapRepository syncedLoader;
    protected SprintMapRepository cacheLoader;
    protected SprintMapRepository downloadLoader;
    private String address;
    /**
     * Holds the current load. Each start() replaces it, and release unsubscribes it, so the
     * results of an older load are dropped.
     */
    private Subscription subscription;

    public SprintMapSync(Context context, String deviceAddr) {
        super();
        device = SprintDeviceUtils.findSprintDevice(deviceAddr);
        address = deviceAddr;
        // The repositories come from overridable factories called inside the constructor, so an
        // override runs before any subclass fields are set.
        syncedLoader = createSyncedLoader(context, deviceAddr);
        cacheLoader = createCacheLoader(context);
        downloadLoader = createDownloadLoader(context);

        syncedLoader.setListener(this);
        downloadLoader.setListener(this);
        cacheLoader.setListener(this);
    }

    protected SprintMapRepository createDownloadLoader(Context context) {
        return new FileMapListLoader(context);
    }

    protected SprintMapRepository createCacheLoader(Context context) {
        return new JsonMapListLoader(context);
    }

    protected SprintMapRepository createSyncedLoader(Context context, String deviceAddr) {
        return new MapSyncer(context, deviceAddr);
    }

    @Override
    public void start() {
        // isCompleted here always returns false, so this shortcut is taken only when a subclass
        // overrides it.
        if (isCompleted()) {
            notifyFileList(getFiles());
            return;
        }
        // A load still running is cancelled before a new one starts; its subscriber then sees
        // isUnsubscribed and discards its result.
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
        subscription = createMapObservable().subscribe(new Subscriber<List<SprintMaps>>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                if (isUnsubscribed()) {
                    return;
                }
                // A load error becomes a null list, which onMapsLoaded publishes as
                // notifyFileList(null).
                onMapsLoaded(null);
            }

            @Override
            public void onNext(List<SprintMaps> maps) {
                handleMaps(maps);
            }

            public void handleMaps(List<SprintMaps> maps) {
                if (isUnsubscribed()) {
                    return;
                }
                onMapsLoaded(maps);
            }
        });
    }

    @Override
    public boolean isDeleted(long id) {
        return syncedLoader.isMapFileReady(id);
    }

    @Override
    public void clear() {
        if (device != null) {
            device.abortTransfer();
        }
    }

    @Override
    public boolean matchesFile(String filename) {
        throw new UnsupportedOperationException("No impl");
    }

    @Override
    public boolean detachManager(DeviceFile file) {
        throw new UnsupportedOperationException("No impl");
    }

    @Override
    public String getFilePath(long id) {
        // Paths come only from cacheLoader, whichever repository supplied the entry.
        return cacheLoader.getMapFilePath(id);
    }

    @Override
    protected boolean processFile(DeviceFile file) {
        return false;
    }

    @Override
    public void delete(long id) {
        syncedLoader.deleteMap(id);
    }

    @Override
    public void finish() {
        // nop
    }

    @Override
    public boolean isCompleted() {
        return false;
    }

    @Override
    public boolean isFailed() {
        return false;
    }

    @Override
    public void release() {
        // Unsubscribing first stops a load still running on the io thread from delivering into the
        // released task. The three repositories are then released and nulled, so this object is
        // not usable afterwards.
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
        subscription = null;
        super.release();
        if (cacheLoader != null) {
            cacheLoader.release();
        }
        if (downloadLoader != null) {
            downloadLoader.release();
        }
        if (syncedLoader != null) {
            syncedLoader.release();
        }
        cacheLoader = null;
        downloadLoader = null;
        syncedLoader = null;
    }

    @Override
    public void onDownloadProgress(long id, float progress) {
        // findFileById searches the repositories before the base list, so callbacks for maps not
        // yet in the published list can still resolve.
        DeviceFile fe = findFileById(id);
        notifyProgress(fe, progress);
    }

    @Override
    public void onDownloadStatus(long id, int status) {
        DeviceFile fe = findFileById(id);
        notifyStatus(fe, status);
    }

    protected Observable<List<SprintMaps>> createMapObservable() {
        // There is no observeOn, so onNext and onError, and therefore onMapsLoaded, run on an io
        // thread.
        return Observable.create(new Observable.OnSubscribe<List<SprintMaps>>() {
            @Override
            public void call(Subscriber<? super List<SprintMaps>> subscriber) {
                loadMaps(subscriber);
            }

            public void loadMaps(Subscriber<? super List<SprintMaps>> subscriber) {
                try {
                    // cacheLoader is loaded first so that its names and versions are available to
                    // onMapsLoaded. Its failures are ignored, while a syncedLoader failure ends
                    // the load with onError.
                    cacheLoader.loadMapsFromCache();
                } catch (Exception e) {
                }
                List<SprintMaps> maps;
                try {
                    maps = syncedLoader.loadMapsFromCache();
                } catch (Exception e) {
                    subscriber.onError(e);
                    return;
                }
                // Nothing is emitted if start() ran again or release was called while the load was
                // in progress.
                if (subscriber.isUnsubscribed()) {
                    return;
                }
                subscriber.onNext(maps);
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io());
    }

    protected void onMapsLoaded(List<SprintMaps> maps) {
        if (maps == null) {
            notifyFileList(null);
            return;
        }
        // Only top-level maps take names from downloadLoader's entry with the same id, else from
        // cacheLoader's; nested maps keep their own names.
        for (SprintMaps m : maps) {
            SprintMaps d = downloadLoader.getMapById(m.getId());
            if (d != null) {
                m.setName(d.getName());
                m.setNameEn(d.getNameEn());
            } else {
                d = cacheLoader.getMapById(m.getId());
                if (d != null) {
                    m.setName(d.getName());
                    m.setNameEn(d.getNameEn());
                }
            }
        }
        // Statuses are computed for the flattened maps, but the stored and published list is a
        // copy of the top-level list.
        List<SprintMaps> flatted = flattenMaps(maps);
        List data = new ArrayList<SprintMaps>(maps);

        setFiles(data);
        updateStatuses(flatted);
        notifyFileList(data);
    }

    @Override
    protected DeviceFile findFileById(long id) {
        // Lookup by id tries downloadLoader, then syncedLoader, then cacheLoader; findFileByName
        // starts with syncedLoader instead.
        DeviceFile e = downloadLoader.getMapById(id);
        if (e == null) {
            e = syncedLoader.getMapById(id);
        }
        if (e == null) {
            e = cacheLoader.getMapById(id);
        }
        return e != null ? e : super.findFileById(id);
    }

    @Override
    protected DeviceFile findFileByName(String name) {
        DeviceFile e = syncedLoader.getMapByName(name);
        if (e == null) {
            e = downloadLoader.getMapByName(name);
        }
        if (e == null) {
            e = cacheLoader.getMapByName(name);
        }
        return e != null ? e : super.findFileByName(name);
    }

    /**
     * Gathers every map with a URL from each top-level tree, depth first, with each parent before
     * its children.
     */
    private List<SprintMaps> flattenMaps(List<SprintMaps> maps) {
        if (maps == null) {
            return null;
        }
        List<SprintMaps> flatted = new ArrayList<SprintMaps>();
        for (SprintMaps m : maps) {
            List<SprintMaps> fs = collectMaps(Integer.MAX_VALUE, m);
            if (fs != null) {
                flatted.addAll(fs);
            }
        }
        return flatted;
    }

    /**
     * For a map available in downloadLoader, the status is SYNCED when syncedLoader has its file
     * ready, else DOWNLOADED. Otherwise it is DOWNLOADING if a download is pending, or SYNCED if
     * only the device copy is ready. Failing all of these it is NONE, or NEED_UPGRADE when both
     * cacheLoader and downloadLoader know the map and the cached version is lower (for example
     * cache 2, download 3).
     */
    protected void updateMapStatus(SprintMaps maps) {
        long id = maps.getId();
        findFileById(id);
        if (downloadLoader.isMapAvailable(id)) {
            if (syncedLoader.isMapFileReady(id)) {
                putStatus(id, DeviceFileStatus.STATUS_SYNCED.getValue());
            } else {
                putStatus(id, DeviceFileStatus.STATUS_DOWNLOADED.getValue());
            }
        } else if (downloadLoader.isDownloadPending(id)) {
            putStatus(id, DeviceFileStatus.STATUS_DOWNLOADING.getValue());
        } else if (syncedLoader.isMapFileReady(id)) {
            putStatus(id, DeviceFileStatus.STATUS_SYNCED.getValue());
        } else {
            DeviceFileStatus state = DeviceFileStatus.STATUS_NONE;
            SprintMaps dm = downloadLoader.getMapById(id);
            SprintMaps cm = cacheLoader.getMapById(id);
            if (cm != null && dm != null && cm.getVersion() < dm.getVersion()) {
                state = DeviceFileStatus.STATUS_NEED_UPGRADE;
            }
            putStatus(id, state.getValue());
        }
    }

    private void updateStatuses(List<SprintMaps> maps) {
        for (SprintMaps m : maps) {
            updateMapStatus(m);
        }
    }

    /**
     * Returns a new entry holding the node's name, English name, id, size and version when the
     * node has a non-empty URL, followed by the results for its children. Returns null when the
     * node is null or level is 0 or less. level drops by one before each child's call: with level
     * 3, a node that has a URL and two leaf children with URLs gives three entries, the children
     * being called with 2 and 1.
     */
    public List<SprintMaps> collectMaps(int level, SprintMaps maps) {
        if (maps == null || level <= 0) {
            return null;
        }
        List<SprintMaps> mapsList = new ArrayList<SprintMaps>();
        List<SprintMaps> ms = maps.getMaps();

        if (!TextUtils.isEmpty(maps.getUrl())) {
            mapsList.add(new SprintMaps(maps.getName(), maps.getNameEn(), maps.getId(), maps.getSize(), maps.getVersion()));
        }
        if (ms != null) {
            for (SprintMaps sms : ms) {
                --level;
                List<SprintMaps> sum = collectMaps(level, sms);
                if (sum != null) {
                    mapsList.addAll(sum);
                }
            }
        }

        return mapsList;
    }
}
