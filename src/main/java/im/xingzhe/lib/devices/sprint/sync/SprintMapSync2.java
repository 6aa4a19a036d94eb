/*
 * Builds the map list for the device and drives one map at a time through download and sync.
 * createMapObservable reads the server cache and the local cache on the IO scheduler and emits the
 * server list if it is non-empty, otherwise the local list. processFile starts a file and records
 * it in currentSyncFile. onDownloadStatus moves currentSyncFile to the next queued file once the
 * current one ends, and isCompleted reports whether currentSyncFile is set. device, the three
 * loaders and the queue come from SprintMapSync.
 */
package im.xingzhe.lib.devices.sprint.sync;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;

import im.xingzhe.lib.devices.core.sync.DeviceFile;
import im.xingzhe.lib.devices.core.sync.DeviceFileStatus;
import im.xingzhe.lib.devices.sprint.entity.SprintMaps;
import im.xingzhe.lib.devices.sprint.listener.SprintMapRepository;

import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.schedulers.Schedulers;

/**
 *
 * Description: Sprint地图同步
 */
public class SprintMapSync2 extends SprintMapSync implements SprintMapRepository.MapDownloadListener {
    
    /**
     * The file now being processed. It is set by processFile and replaced with dequeueNext() when
     * a terminal status arrives in onDownloadStatus.
     */
    private DeviceFile currentSyncFile;
    
    public SprintMapSync2(Context context, String address) {
        super(context, address);
    }

    @Override
    protected Observable<List<SprintMaps>> createMapObservable() {
        return Observable.create(new Observable.OnSubscribe<List<SprintMaps>>() {
            @Override
            public void call(Subscriber<? super List<SprintMaps>> subscriber) {
                List<SprintMaps> serverSprintMaps = null;
                List<SprintMaps> localSprintMaps = null;
                
                // A failure in either cache load is only logged and leaves that list null, so the
                // choice below can still fall back.
                try {
                    serverSprintMaps = downloadLoader.loadMapsFromCache();

                }catch (Exception e){
                    Log.d("loadSprintMapsFrom", "serverSprintMaps" + e.getMessage());
                }

                try {
                    localSprintMaps = cacheLoader.loadMapsFromCache();
                }catch (Exception e){
                    Log.d("loadSprintMapsFrom", "localSprintMaps" + e.getMessage());
                }

                Gson gson = new Gson();
                Log.d("loadSprintMapsFrom", "serverSprintMaps: " + gson.toJson(serverSprintMaps));
                Log.d("loadSprintMapsFrom", "localSprintMaps: " + gson.toJson(localSprintMaps));
                
                // 服务器数据不为空时优先使用服务器数据
                List<SprintMaps> maps = serverSprintMaps !=null && !serverSprintMaps.isEmpty() ? serverSprintMaps : localSprintMaps;
                
                // The synced cache is loaded only for its effect; its result is discarded. A
                // failure here is the only error passed to the subscriber, and no list is emitted
                // then.
                try {
                    syncedLoader.loadMapsFromCache();
                } catch (Exception e) {
                    subscriber.onError(e);
                    return;
                }
                
                // Nothing is emitted once the subscriber has unsubscribed during the loading.
                if (subscriber.isUnsubscribed()) return;
                
                subscriber.onNext(maps);
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io());
    }

    @Override
    public boolean isCompleted() {
        return  currentSyncFile!=null;
    }

    @Override
    protected boolean processFile(DeviceFile file) {
        // Without a connection the file is marked as a failed sync and is not made the current
        // file.
        if (!device.isConnected()) {
            notifyStatus(file, DeviceFileStatus.STATUS_SYNC_FAIL.getValue());
            return false;
        }
        
        long id = file.getId();
        
        // Three cases. A downloaded map marked deleted returns false without becoming current. A
        // downloaded map that is not deleted is passed to syncedLoader.isDownloaded. A map not yet
        // downloaded is passed to downloadLoader.isDownloading. The last two both become current
        // and return true.
        if (downloadLoader.isMapAvailable(id)) {
            // 已下载完成
            if (isDeleted(id)) {
                return false; // 标记地图已删除时，不再执行同步操作
            } else {
                // 未删除
                syncedLoader.isDownloaded(downloadLoader.getMapById(file.getId())); 
            }
        } else {
            // 未下载
            downloadLoader.isDownloading(id);
        }
        
        currentSyncFile = file;
        return true;
    }

    @Override
    public int getProgress(long id) {
        // A map not marked deleted but reporting SYNCED is reported as NONE, and listeners are
        // told of the change when the file is in the list.
        int status = super.getProgress(id);
        if (!isDeleted(id) && DeviceFileStatus.STATUS_SYNCED.getValue() == status) {
            // 未标记删除但状态为已同步时，重置为初始状态
            status = DeviceFileStatus.STATUS_NONE.getValue();
            // 通知状态改变
            DeviceFile file = findFileById(id);
            if (file != null) {
                notifyStatus(file, status);
            }
        }
        return status;
    }

    @Override
    public void onDownloadStatus(long id, int status) {
        // SYNCED, DOWNLOAD_FAIL and SYNC_FAIL end the current file, pick the next one and then
        // still reach super. DOWNLOADED returns early, after handing the map to syncedLoader, and
        // never reaches super. Any other status goes straight to super.
        switch (DeviceFileStatus.fromValue(status)) {
            case STATUS_SYNCED:
            case STATUS_DOWNLOAD_FAIL:
            case STATUS_SYNC_FAIL:
                currentSyncFile = dequeueNext();// 当前任务结束，查找下个需要同步的任务，并设作当前任务
                break;
            case STATUS_DOWNLOADED:
                // 已下载完成，标记为已同步
                syncedLoader.isDownloaded(downloadLoader.getMapById(id));
                return;
        }
        super.onDownloadStatus(id, status);
    }

    @Override
    public void release() {
        super.release();

        device = null;
    }
}
