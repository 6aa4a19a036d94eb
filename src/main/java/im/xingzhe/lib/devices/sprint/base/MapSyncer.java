/*
 * Keeps the map list of one Sprint device in step with the phone and drives map transfer and
 * removal through the device's file commands. loadMapsFromCache either parses a cached maplist.txt
 * or asks the device for it and blocks on a shared lock for up to 20 seconds; onMessage, a failed
 * map-list response, setMapList and release all wake that wait. isDownloaded sends a map file and
 * remembers its id so onProgress and onResponse can report status for it. deleteMap asks the
 * device to delete by file name, and the confirming response removes the map from the base list.
 */
package im.xingzhe.lib.devices.sprint.base;

import android.content.Context;

import im.xingzhe.lib.devices.core.d.DeviceServiceLocator;
import im.xingzhe.lib.devices.core.sync.DeviceFileStatus;
import im.xingzhe.lib.devices.sprint.SprintApi;
import im.xingzhe.lib.devices.sprint.SprintCallback;
import im.xingzhe.lib.devices.sprint.SprintFile;
import im.xingzhe.lib.devices.sprint.SprintFrame;
import im.xingzhe.lib.devices.sprint.SprintFrameCodec;
import im.xingzhe.lib.devices.sprint.entity.SprintMaps;
import im.xingzhe.lib.devices.sprint.util.SprintDeviceUtils;
import im.xingzhe.lib.devices.sprint.util.SprintFileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MapSyncer extends MapRepositoryBase
        implements SprintCallback {

    /**
     * Matches map file names such as 12_V3.map: group 1 is the map id (12), group 2 the version
     * (3).
     */
    private static final Pattern MAP_FILE_PATTERN = Pattern.compile("(\\d+)_V(\\d+).map");

    private SprintApi device;

    /**
     * Monitor that loadMapsFromCache waits on and that every list-setting path notifies.
     */
    private final Object lock = new Object();
    /**
     * Id of the map last passed to isDownloaded; it stays 0 until then, which keeps onProgress
     * silent.
     */
    private long syncingMapId;

    public MapSyncer(Context context, String address) {
        super(context);
        device = SprintDeviceUtils.findSprintDevice(address);
        // Registering as listener routes the device's progress, response and file messages to this
        // object.
        device.addListener(this);
    }

    @Override
    public List<SprintMaps> loadMapsFromCache() {
        String uniqueID = DeviceServiceLocator.getAddressOrNull(9, null);
        File mapListFile = new File(uniqueID, "maplist.txt");
        // A cached list file is parsed at once through onMessage; its notifyAll then finds no
        // waiter.
        if (mapListFile.exists()) {
            String mapListContent = mapListFile.getAbsolutePath();
            onMessage(mapListContent);
        } else {
            // requestFile is issued while holding the lock, so a reply handled on another thread
            // cannot notify before wait starts and releases the monitor.
            synchronized (lock) {
                device.requestFile("maplist.txt");
                try {
                    // Waits at most 20 000 ms; on timeout the method still returns whatever list
                    // the base class holds.
                    lock.wait(20000);
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
            }
        }
        return getMaps();
    }

    /**
     * Returns false for null and for a map with no local file (reporting sync failure for the
     * latter); otherwise marks the map as syncing, records its id for progress and hands the file
     * path to the device, returning true once the send is issued.
     */
    @Override
    public boolean isDownloaded(SprintMaps map) {
        if (map == null) {
            return false;
        }

        File mapFile = getMapFile(map);
        if (mapFile == null || !mapFile.exists()) {
            notifyStatus(map.getId(), DeviceFileStatus.STATUS_SYNC_FAIL);
            return false;
        }

        notifyStatus(map.getId(), DeviceFileStatus.STATUS_SYNCING);
        syncingMapId = map.getId();
        device.sendFile(mapFile.getAbsolutePath());
        return true;
    }

    @Override
    public void onProgress(SprintFrame frame, float progress) {
        byte cmd = frame.getCommand();
        // Progress is forwarded only for command 7 frames, and only after isDownloaded has set a
        // positive id.
        if (cmd == 7 && syncingMapId > 0) {
            notifyProgress(syncingMapId, progress);
        }
    }

    /**
     * The frame's text is matched against the map file pattern; a non-matching name leaves mapId
     * at -1, which the command 7 and 13 branches ignore. Status 0 is handled as success.
     */
    @Override
    public void onResponse(SprintFrame frame, int status, byte[] data) {
        byte cmd = frame.getCommand();
        String content = SprintFrameCodec.frameDataText(frame);

        long mapId = -1;
        Matcher matcher = MAP_FILE_PATTERN.matcher(content);
        if (matcher.matches()) {
            mapId = Long.parseLong(matcher.group(1));
        }

        switch (cmd) {
            case 7:
                if (mapId != -1) {
                    if (status == 0) {
                        // Deleting the cached maplist.txt after a successful transfer makes the
                        // next loadMapsFromCache request a fresh list from the device.
                        SprintFileUtils
                                .deleteMapList(DeviceServiceLocator
                                        .getAddressOrNull(9, null));
                        notifyStatus(mapId, DeviceFileStatus.STATUS_SYNCED);
                    } else {
                        notifyStatus(mapId, DeviceFileStatus.STATUS_SYNC_FAIL);
                    }
                }
                break;

            case 5:
                // Only a failed map-list request is handled here: the list is cleared to null and
                // the waiting loader is released instead of sitting out the timeout.
                if (SprintFileUtils.isMapListName(content)) {
                    if (status != 0) {
                        // 同步地图列表失败
                        setMapList(null);
                        synchronized (lock) {
                            lock.notifyAll();
                        }
                    }
                }
                break;

            case 13:
                if (mapId == -1) {
                    break;
                }
                if (status == 0) {
                    SprintFileUtils.deleteMapList(
                            DeviceServiceLocator.getAddressOrNull(9, null)
                    );
                    // Calls the base removal directly, since this class's deleteMap override would
                    // send another delete to the device.
                    super.deleteMap(mapId);
                } else {
                    notifyStatus(mapId, DeviceFileStatus.STATUS_DELETE_FAIL);
                }
                break;
        }
    }

    /**
     * True when the current list holds a map with this id; the file itself is not checked.
     */
    @Override
    public boolean isMapFileReady(long mapId) {
        return getMapById(mapId) != null;
    }

    /**
     * Every list change, including null, wakes a loader blocked in loadMapsFromCache.
     */
    @Override
    public void setMapList(List<SprintMaps> sprintMaps) {
        super.setMapList(sprintMaps);
        synchronized (lock) {
            lock.notifyAll();
        }
    }

    /**
     * An id missing from the list reports delete failure at once; otherwise only the device
     * request is sent, and the outcome comes back as a command 13 response.
     */
    @Override
    public void deleteMap(long mapId) {
        SprintMaps maps = getMapById(mapId);
        if (maps == null) {
            notifyStatus(mapId, DeviceFileStatus.STATUS_DELETE_FAIL);
            return;
        }

        // Rebuilds the device file name, e.g. id 12 with version 3 gives 12_V3.map, which
        // MAP_FILE_PATTERN turns back into id 12 in onResponse.
        String fileName = mapId + "_V" + maps.getVersion() + ".map";
        device.delete(fileName);
    }

    /**
     * Handles only map-list files: each listed name that matches the pattern becomes a map whose
     * id and version come from the name and whose size comes from the entry, other names are
     * skipped, and an unreadable list sets null.
     */
    @Override
    public void onMessage(String absoluteFilePath) {
        if (SprintFileUtils.isMapListName(absoluteFilePath)) {
            List<SprintFile> files = SprintFileUtils.loadFileListByPath(absoluteFilePath);
            if (files != null) {
                List<SprintMaps> mapList = new ArrayList<>();
                for (SprintFile file : files) {
                    String fileName = file.getName();
                    Matcher matcher = MAP_FILE_PATTERN.matcher(fileName);
                    if (matcher.matches()) {
                        SprintMaps map = new SprintMaps(
                                fileName,
                                fileName,
                                Long.parseLong(matcher.group(1)),
                                file.getSize(),
                                Integer.parseInt(matcher.group(2))
                        );
                        mapList.add(map);
                    }
                }
                setMapList(mapList);
            } else {
                setMapList(null);
            }
            synchronized (lock) {
                lock.notifyAll();
            }
        }
    }

    /**
     * Detaches from the device and wakes any loader still waiting, so it returns without waiting
     * out the 20 second timeout.
     */
    @Override
    public void release() {
        super.release();
        device.removeListener(this);
        device = null;
        synchronized (lock) {
            lock.notifyAll();
        }
    }
}
