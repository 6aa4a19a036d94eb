/*
 * A started service that, on its first start, opens a file sync with the saved device of type 17
 * along with a memory reader. It registers itself for sync and connection callbacks and relays
 * them to bound clients, which reach it through LocalBinder. File lists, progress, status and the
 * workout flag arrive through the library's SyncListener callbacks. syncAcked and listPending
 * decide whether a new list is queued at once or only when the workout flag clears. Every listener
 * call runs on a snapshot of the set.
 */
package im.xingzhe.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Pair;

import im.xingzhe.devices.sync.SortedDeleteFileSync;
import im.xingzhe.lib.devices.api.DeviceStateListener;
import im.xingzhe.lib.devices.api.SmartDevice;
import im.xingzhe.lib.devices.core.d.DeviceServiceLocator;
import im.xingzhe.lib.devices.core.sync.DeviceFile;
import im.xingzhe.lib.devices.core.sync.DeviceFileStatus;
import im.xingzhe.lib.devices.core.sync.SyncTask;
import im.xingzhe.lib.devices.sprint.base.SprintDeviceInfo;
import im.xingzhe.model.database.Device;
import im.xingzhe.model.database.DeviceInfo;
import im.xingzhe.mvp.repository.SprintProtocolV0Device;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import rx.functions.Action1;

/**
 * 自动同步服务：连接的 XOSS G（设备类型 17）上的运动记录文件全部排队同步，并把进度通知给监听者。
 * While the device reports that it is in a workout (status byte 0xAC) syncing is paused. The
 * device's connection state and its memory (frame 9, as the XOSS G home reads it) go to the
 * listeners too; the memory and the km it can still record are stored on the device's DeviceInfo.
 */
public class AutoSyncService extends Service implements im.xingzhe.lib.devices.core.sync.SyncListener, DeviceStateListener {

    private static final byte CMD_SPORTING = (byte) 0xAC;

    public interface SyncListener {
        void onFilesChanged(List<DeviceFile> files, List<DeviceFile> devices);

        void onFileProgress(DeviceFile currentFile, float progress);

        void onFileStatus(DeviceFile file, int status, String message);

        void onSyncFlagChanged(boolean sync);

        void onDeviceState(im.xingzhe.lib.devices.api.SmartDevice device, int state, int subcode);

        void onMemoryInfo(int totalRemaining, int memoryTotal, int kmRemaining);
    }

    public class LocalBinder extends Binder {
        public AutoSyncService getService() {
            return AutoSyncService.this;
        }
    }

    private final IBinder binder = new LocalBinder();
    /**
     * Listeners of bound clients; every access holds the set's lock.
     */
    private final Set<SyncListener> listeners = new HashSet<>();
    private SyncTask activeSyncer;
    private SprintDeviceInfo memoryInfo;
    private List<DeviceFile> files = new ArrayList<>();
    private int syncedCount = 0;
    /**
     * True while the device reports a workout; isPaused and isSyncAcked both return it.
     */
    private boolean syncAcked = false;
    /**
     * Set when a file list arrived during a workout and has not been queued yet.
     */
    private boolean listPending = false;

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Only a start with no syncer builds one, so later start commands do nothing. If no device
        // of type 17 with an address is saved, nothing is set up and the next start tries again.
        if (activeSyncer == null) {
            Device device = Device.getByType(17);
            if (device != null && device.getAddress() != null) {
                activeSyncer = new SortedDeleteFileSync(device.getAddress());
                activeSyncer.addListener(this);
                activeSyncer.start();
                DeviceServiceLocator.addListener(this);
                final String address = device.getAddress();
                memoryInfo = new SprintProtocolV0Device(this);
                memoryInfo.setOnVersionListener(new Action1<Pair<Long, Long>>() {
                    @Override
                    public void call(Pair<Long, Long> memory) {
                        // The pair's first value reaches notifyMemory as the remaining memory and
                        // the second as the total.
                        notifyMemory(address, memory.first.intValue(), memory.second.intValue());
                    }
                });
                memoryInfo.onFinish(address);
                memoryInfo.onReset();
            }
        }
        // START_NOT_STICKY means the system does not recreate the service after killing it, so
        // syncing comes back only with the next start command.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (activeSyncer != null) {
            activeSyncer.removeListener(this);
            activeSyncer.release();
            activeSyncer = null;
            DeviceServiceLocator.removeListener(this);
            // memoryInfo is set in the same branch of onStartCommand as activeSyncer, so it is
            // present here.
            memoryInfo.stop();
        }
        synchronized (listeners) {
            listeners.clear();
        }
    }

    public void addListener(SyncListener listener) {
        synchronized (listeners) {
            listeners.add(listener);
        }
    }

    public void removeListener(SyncListener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    /**
     * Callbacks loop over a copy, so a listener may add or remove listeners while being called,
     * and the lock is not held during callbacks.
     */
    private List<SyncListener> copyListeners() {
        synchronized (listeners) {
            return new ArrayList<>(listeners);
        }
    }

    public SyncTask getActiveSyncer() {
        return activeSyncer;
    }

    public int getSyncedCount() {
        return syncedCount;
    }

    public int getTotalFileCount() {
        return files.size();
    }

    public boolean isPaused() {
        return syncAcked;
    }

    public boolean isSyncAcked() {
        return syncAcked;
    }

    /**
     * Memory in KB; the km left is estimated as the XOSS G's memory screen does (XossGMemoryActivity).
     */
    private void notifyMemory(String address, int remaining, int total) {
        // Integer division truncates at each step: remaining 10800 gives 10800*1024 = 11059200,
        // then /30 = 368640, /3600 = 102, and *20 = 2040 km.
        int km = remaining * 1024 / 30 / 3600 * 20;
        DeviceInfo info = DeviceInfo.getDeviceInfoToAddress(address);
        info.setTotalMemory(String.valueOf(total));
        info.setRemainingMemory(String.valueOf(remaining));
        info.setRemainingKm(String.valueOf(km));
        for (SyncListener listener : copyListeners()) {
            listener.onMemoryInfo(remaining, total, km);
        }
    }

    @Override
    public void onConnectionStateChanged(SmartDevice device, int state, int errorCode) {
        // Only connection changes of sprint-type devices are passed on to listeners.
        if (device.getType() == SmartDevice.TYPE_X1_SPRINT) {
            for (SyncListener listener : copyListeners()) {
                listener.onDeviceState(device, state, errorCode);
            }
        }
    }

    @Override
    public void notifyByte(byte cmd) {
        boolean sporting = cmd == CMD_SPORTING;
        // Listeners hear only changes of the flag, not every byte; any byte other than 0xAC clears
        // it.
        if (sporting != syncAcked) {
            syncAcked = sporting;
            // Leaving a workout queues the files that notifyList held back; listPending is cleared
            // first, so the same list is queued only once.
            if (!sporting && listPending && activeSyncer != null) {
                listPending = false;
                for (DeviceFile file : files) {
                    activeSyncer.attachManager(file);
                }
            }
            for (SyncListener listener : copyListeners()) {
                listener.onSyncFlagChanged(sporting);
            }
        }
    }

    @Override
    public void notifyProgress(DeviceFile file, float progress) {
        for (SyncListener listener : copyListeners()) {
            listener.onFileProgress(file, progress);
        }
    }

    @Override
    public void notifyStatus(DeviceFile file, int status, String reason) {
        if (status == DeviceFileStatus.STATUS_SYNCED.getValue()) {
            syncedCount++;
        }
        for (SyncListener listener : copyListeners()) {
            listener.onFileStatus(file, status, reason);
        }
    }

    /**
     * A new list from the device: every file is queued for syncing.
     */
    @Override
    public void notifyList(List<DeviceFile> fileList) {
        // The list is copied, so later changes to the caller's list do not reach files; null
        // counts as empty.
        files = fileList != null ? new ArrayList<>(fileList) : new ArrayList<DeviceFile>();
        syncedCount = 0;
        // During a workout the list is held until notifyByte sees the flag clear; otherwise every
        // file is queued now.
        listPending = syncAcked;
        if (activeSyncer != null && !syncAcked) {
            for (DeviceFile file : files) {
                activeSyncer.attachManager(file);
            }
        }
        for (SyncListener listener : copyListeners()) {
            // Listeners get the copy plus the list as received, which may be null.
            listener.onFilesChanged(files, fileList);
        }
    }
}
