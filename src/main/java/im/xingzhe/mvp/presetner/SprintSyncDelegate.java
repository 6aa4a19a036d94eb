/*
 * SprintDevice that talks through a SprintProtocolV0Device built from the view's device context
 * and picks firmware info per model id with XossGFirmwareConfig. It names AppSyncService as its
 * sync service, with SortedDeleteFileSync's class name as group key, and supplies no default nav
 * provider and no arguments.
 */
package im.xingzhe.mvp.presetner;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;

import im.xingzhe.devices.sync.SortedDeleteFileSync;
import im.xingzhe.lib.devices.core.sync.SyncService;
import im.xingzhe.lib.devices.sprint.listener.FirmwareInfoSource;
import im.xingzhe.lib.devices.sprint.base2.SprintDevice;
import im.xingzhe.lib.devices.sprint.view.SprintDeviceView;
import im.xingzhe.mvp.repository.SprintProtocolV0Device;
import im.xingzhe.mvp.repository.XossGFirmwareConfig;
import im.xingzhe.service.AppSyncService;

/**
 * 使用 AppSyncService 同步的 Sprint 设备.
 */
public class SprintSyncDelegate extends SprintDevice {

    public SprintSyncDelegate(SprintDeviceView view) {
        // The view must be non-null here, because getDeviceContext is called on it; later calls to
        // getContext tolerate a missing view.
        super(view, new SprintProtocolV0Device(view.getDeviceContext()));
    }

    @Nullable
    @Override
    protected FirmwareInfoSource createNavProviderFor(String modelId) {
        return new XossGFirmwareConfig(modelId);
    }

    @Override
    public String getGroupKey() {
        // The key is the fully qualified class name string, so all devices sharing this class
        // share one group.
        return SortedDeleteFileSync.class.getName();
    }

    @Override
    public Class<? extends SyncService> getServiceClass() {
        return AppSyncService.class;
    }

    @Override
    public Context getContext() {
        // Returns null once the view is gone.
        return getView() != null ? getView().getDeviceContext() : null;
    }

    @Nullable
    @Override
    protected FirmwareInfoSource createNavProvider() {
        // Firmware info comes only from the per-model factory above.
        return null;
    }

    @Override
    public Bundle getArguments() {
        return null;
    }
}
