/*
 * Sends navigation route files to a Sprint device using two repositories supplied by subclasses,
 * navLoader and fileLoader. The constructor wires them together: when navLoader delivers its list
 * or fails, fileLoader is refreshed. fileLoader's list becomes the file entries, leaving out ids
 * that navLoader reports as synced, and its delete-status and progress streams are forwarded to
 * listeners. processFile checks a queued entry and hands its path to fileLoader; a SYNCED status
 * moves on to the next queued file, while SYNC_FAIL clears the queue.
 */
package im.xingzhe.lib.devices.sprint.sync;

import android.util.Pair;

import im.xingzhe.lib.devices.core.sync.BaseDeviceFileSync;
import im.xingzhe.lib.devices.core.sync.DeviceFile;
import im.xingzhe.lib.devices.core.sync.DeviceFileStatus;
import im.xingzhe.lib.devices.core.sync.FitDeviceFile;
import im.xingzhe.lib.devices.sprint.SprintApi;
import im.xingzhe.lib.devices.sprint.SprintDevice;
import im.xingzhe.lib.devices.sprint.entity.SprintNav;
import im.xingzhe.lib.devices.sprint.listener.SprintNavRepository;
import im.xingzhe.lib.devices.sprint.util.SprintDeviceUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import rx.Subscriber;

public abstract class SprintNavSync extends BaseDeviceFileSync {

    private String address;
    private SprintNavRepository fileLoader;
    private SprintNavRepository navLoader;

    /**
     * createLoader and createNavLoader are abstract and called here, so subclass implementations
     * run before subclass fields are initialised.
     */
    public SprintNavSync(String deviceAddr) {
        super();
        address = deviceAddr;
        fileLoader = createLoader();
        fileLoader.setDeviceAddress(deviceAddr);
        navLoader = createNavLoader(deviceAddr);
        navLoader.loadNavList(new Subscriber<List<SprintNav>>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                // A navLoader failure still refreshes fileLoader, so the file list is loaded
                // either way.
                fileLoader.refresh();
            }

            @Override
            public void onNext(List<SprintNav> sprintNavs) {
                onNavsLoaded(sprintNavs);
            }

            void onNavsLoaded(List<SprintNav> navs) {
                fileLoader.refresh();
            }
        });

        fileLoader.loadNavList(new Subscriber<List<SprintNav>>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                // A fileLoader error is published as a null list.
                notifyFileList(null);
            }

            @Override
            public void onNext(List<SprintNav> sprintNavs) {
                handleNavs(sprintNavs);
            }

            public void handleNavs(List<SprintNav> navs) {
                List<DeviceFile> files = toFileEntries(navs);
                setFiles(files);
                // Listeners get a copy, so they do not share the list stored by setFiles.
                notifyFileList(new ArrayList<>(files));
            }
        });
        fileLoader.loadDeleteStatus(new Subscriber<Pair<Long, Integer>>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onNext(Pair<Long, Integer> deletion) {
                onDeleteStatus(deletion);
            }

            public void onDeleteStatus(Pair<Long, Integer> deletion) {
                // Each pair is an id and a status value; pairs for ids not in the current list are
                // dropped.
                long id = deletion.first;
                int status = deletion.second;
                DeviceFile file = findFileById(id);
                if (file != null) {
                    notifyStatus(file, status);
                }
            }
        });
        fileLoader.loadProgress(new Subscriber<Pair<String, Float>>() {

            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onNext(Pair<String, Float> progress) {
                onProgressUpdate(progress);
            }

            void onProgressUpdate(Pair<String, Float> processing) {
                if (processing == null) {
                    return;
                }
                // Progress is keyed by file name, and findFileByName accepts only names ending in
                // .ro.
                final DeviceFile fe = findFileByName(processing.first);
                if (fe != null) {
                    notifyProgress(fe, processing.second);
                }
            }
        });
    }

    /**
     * Each nav not yet synced becomes an entry whose id is its server id and whose name is that id
     * plus .ro, so id 42 gives 42.ro. No path is set here.
     */
    private List<DeviceFile> toFileEntries(List<SprintNav> navs) {
        List<DeviceFile> files = new ArrayList<>();
        for (SprintNav nav : navs) {
            if (navLoader.isNavSynced(nav.getNavServerId())) {
                continue;
            }
            FitDeviceFile file = new FitDeviceFile();
            file.id = nav.getNavServerId();
            file.name = nav.getNavServerId() + ".ro";
            files.add(file);
        }
        return files;
    }

    @Override
    public void start() {
        // Only the navLoader refresh is started here; the list reaches listeners through the chain
        // of subscribers set up in the constructor.
        navLoader.refresh();
    }

    @Override
    public boolean matchesFile(String filename) {
        return false;
    }

    @Override
    public boolean detachManager(DeviceFile file) {
        return false;
    }

    @Override
    public void clear() {
        if (fileLoader != null) {
            fileLoader.clear();
        }
    }

    @Override
    protected boolean processFile(DeviceFile file) {
        // Each failed check reports SYNC_FAIL, which clears the queue through notifyStatusDetail,
        // and returns false. The checks catch an id of 0 or less, a missing local file, or no
        // SprintDevice at the address.
        if (file == null) {
            return false;
        }
        if (file.getId() <= 0) {
            notifyStatus(file, DeviceFileStatus.STATUS_SYNC_FAIL.getValue());
            return false;
        }
        String uri = file.getPath();

        File lf;
        if (uri != null) {
            lf = new File(uri);
        } else {
            lf = null;
        }
        if (lf == null || !lf.exists()) {
            notifyStatus(file, DeviceFileStatus.STATUS_SYNC_FAIL.getValue());
            return false;
        }

        SprintApi device = SprintDeviceUtils.findSprintDevice(address);
        if (device == null || !(device instanceof SprintDevice)) {
            notifyStatus(file, DeviceFileStatus.STATUS_SYNC_FAIL.getValue());
            return false;
        }

        // The local path is handed to fileLoader.sendRouteFile. Returning true only means the
        // request was issued; status arrives through the subscribers above.
        fileLoader.sendRouteFile(uri);
        return true;
    }

    @Override
    public boolean isDeleted(long id) {
        return false;
    }

    @Override
    protected void notifyStatusDetail(DeviceFile file, int status, String path, boolean dispatch) {
        // Each status goes to the base class first; SYNCED then starts the next queued file and
        // SYNC_FAIL drops the rest, while other statuses leave the queue unchanged.
        super.notifyStatusDetail(file, status, path, dispatch);
        final DeviceFileStatus fs = DeviceFileStatus.fromValue(status);
        switch (fs) {
            case STATUS_SYNCED:
                dequeueNext();
                break;
            case STATUS_SYNC_FAIL:
                clearQueue();
                break;
        }
    }

    @Override
    public String getFilePath(long id) {
        DeviceFile f = findFileById(id);
        return f != null ? f.getPath() : null;
    }

    @Override
    protected DeviceFile findFileByName(String name) {
        // Names that are null or lack the .ro suffix give null without searching.
        if (name == null || !name.endsWith(".ro")) {
            return null;
        }
        return super.findFileByName(name);
    }

    @Override
    public void delete(long id) {
        // nop
    }

    @Override
    public void finish() {
    }

    @Override
    public boolean isFailed() {
        return false;
    }

    @Override
    public void release() {
        super.release();
        // Both loaders are unregistered after the base release.
        if (fileLoader != null) {
            fileLoader.unregister();
        }
        if (navLoader != null) {
            navLoader.unregister();
        }
    }

    protected abstract SprintNavRepository createLoader();

    protected abstract SprintNavRepository createNavLoader(String addr);
}
