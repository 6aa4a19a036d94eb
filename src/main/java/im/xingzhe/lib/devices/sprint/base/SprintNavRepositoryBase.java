/*
 * Tracks the navigation route list and the per-route sync and delete results for one Sprint
 * device, feeding them into subjects inherited from NavCacheBase. setDeviceAddress binds this
 * object as the device's callback listener. refresh then either uses a cached routelist.txt or
 * asks the device for that file. Device callbacks route the data: progress goes to sampleSubject,
 * send and delete results for route files go to idSubject, and a route list message is parsed with
 * loadNavs and passed to setNavs. A successful send or delete removes the cached list, so the next
 * refresh asks the device again.
 */
package im.xingzhe.lib.devices.sprint.base;

import android.util.Pair;

import im.xingzhe.lib.devices.core.d.DeviceServiceLocator;
import im.xingzhe.lib.devices.core.sync.DeviceFileStatus;
import im.xingzhe.lib.devices.sprint.SprintApi;
import im.xingzhe.lib.devices.sprint.SprintCallback;
import im.xingzhe.lib.devices.sprint.SprintFrame;
import im.xingzhe.lib.devices.sprint.SprintFrameCodec;
import im.xingzhe.lib.devices.sprint.entity.SprintNav;
import im.xingzhe.lib.devices.sprint.util.SprintDeviceUtils;
import im.xingzhe.lib.devices.sprint.util.SprintFileUtils;

import java.io.File;
import java.util.Collections;
import java.util.List;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;

/**
 * 导航文件管理
 */

public abstract class SprintNavRepositoryBase extends NavCacheBase implements SprintCallback {

    private SprintApi sprintDevice;
    private String deviceAddress;

    @Override
    public void setDeviceAddress(String address) {
        // The same address does nothing. A new address moves the listener from the old device to
        // the one found for it, and that device may be null, in which case nothing is registered.
        if (this.deviceAddress != null && this.deviceAddress.equals(address)) {
            return;
        }

        this.deviceAddress = address;

        if (sprintDevice != null) {
            sprintDevice.removeListener(this);
        }

        sprintDevice = SprintDeviceUtils.findSprintDevice(address);
        if (sprintDevice != null) {
            sprintDevice.addListener(this);
        }
    }

    @Override
    public void refresh() {
        loadRouteList();
    }

    /**
     * 加载管家上导航文件列表
     */
    protected void loadRouteList() {
        // 检查缓存
        String deviceDir = DeviceServiceLocator.getAddressOrNull(9, deviceAddress);
        // When the cached file exists, its path goes to onMessage as if the device had reported
        // it.
        File cacheFile = new File(deviceDir, "routelist.txt");
        if (cacheFile.exists()) {
            onMessage(cacheFile.getAbsolutePath()); // Mock响应
        } else if (sprintDevice != null) {
            sprintDevice.requestFile("routelist.txt");
        } else {
            // With no cache and no bound device, observers receive an empty list.
            navsSubject.onNext(Collections.<SprintNav>emptyList());
        }
    }

    @Override
    public void deleteNav(long id) {
        // The device file name is the id followed by ".ro", so 42 gives "42.ro".
        String fileName = String.format("%1$s.ro", id);
        sprintDevice.delete(fileName);
    }

    @Override
    public void sendRouteFile(String routeFile) {
        if (sprintDevice != null) {
            sprintDevice.sendFile(routeFile);
        }
    }

    @Override
    public void clear() {
        if (sprintDevice != null) {
            sprintDevice.abortTransfer();
        }
    }

    @Override
    public void onProgress(SprintFrame frame, float progress) {
        // Progress is keyed by the file name decoded from the frame's data.
        if (sampleSubject != null) {
            String fileName = SprintFrameCodec.frameDataText(frame);
            sampleSubject.onNext(new Pair<>(fileName, progress));
        }
    }

    @Override
    public void onResponse(SprintFrame frame, int status, byte[] data) {
        String fileName = SprintFrameCodec.frameDataText(frame);
        if (SprintFileUtils.isRouteListName(fileName)) {
            // 导航列表
            if (frame.getCommand() == 5) {
                if (status != 0) {
                    navsSubject.onNext(Collections.<SprintNav>emptyList());
                }
            }

        } else if (SprintFileUtils.isRouteFile(fileName)) {
            // 导航
            SprintNav sprintNav = navForFile(fileName);
            // Route files that navForFile cannot match are ignored.
            if (sprintNav == null) {
                return;
            }
            // Commands other than 7 and 13 are ignored for route files.
            switch (frame.getCommand()) {
                case 7:
                    // 同步导航结果
                    if (status == 0) {
                        // A successful send removes the cached route list so that the next refresh
                        // fetches it from the device.
                        SprintFileUtils.deleteRouteList(DeviceServiceLocator.getAddressOrNull(9, deviceAddress));
                        idSubject.onNext(new Pair<>(sprintNav.getNavServerId(), DeviceFileStatus.STATUS_SYNCED.getValue()));
                    } else {
                        idSubject.onNext(new Pair<>(sprintNav.getNavServerId(), DeviceFileStatus.STATUS_SYNC_FAIL.getValue()));
                    }
                    break;
                case 13:
                    // 删除导航结果
                    if (status == 0) {
                        // The cached list is invalidated in the same way after a successful
                        // delete.
                        SprintFileUtils.deleteRouteList(DeviceServiceLocator.getAddressOrNull(9, deviceAddress));
                        idSubject.onNext(new Pair<>(sprintNav.getNavServerId(), DeviceFileStatus.STATUS_DELETED.getValue()));
                    } else {
                        idSubject.onNext(new Pair<>(sprintNav.getNavServerId(), DeviceFileStatus.STATUS_DELETE_FAIL.getValue()));
                    }
                    break;
            }
        }
    }

    @Override
    public void onMessage(String fileName) {
        // Only route list file names are parsed, and any other message is ignored.
        if (SprintFileUtils.isRouteListName(fileName)) {
            loadNavs(fileName)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<List<SprintNav>>() {
                        @Override
                        public void onCompleted() {
                        }

                        @Override
                        public void onError(Throwable e) {
                            // A load or parse error clears the list by calling setNavs with null.
                            setNavs((List<SprintNav>) null);
                        }

                        @Override
                        public void onNext(List<SprintNav> sprintNavs) {
                            onLoaded(sprintNavs);
                        }

                        public void onLoaded(List<SprintNav> sprintNavs) {
                            setNavs(sprintNavs);
                        }
                    });
        }
    }

    @Override
    public void unregister() {
        // deviceAddress stays set, so calling setDeviceAddress with the same address afterwards
        // returns early and does not register again.
        if (sprintDevice != null) {
            sprintDevice.removeListener(this);
        }
    }
}
