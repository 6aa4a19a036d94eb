/*
 * Fills in the app side of SprintDevice. It talks through a SprintProtocolV2Device built from the
 * view's device context, groups sync work under WorkoutTrackRecord's class name, runs that work in
 * AppSyncService, and supplies the firmware sources.
 */
package im.xingzhe.mvp.presetner;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;

import im.xingzhe.devices.sync.WorkoutTrackRecord;
import im.xingzhe.lib.devices.core.sync.SyncService;
import im.xingzhe.lib.devices.sprint.base2.SprintDevice;
import im.xingzhe.lib.devices.sprint.listener.FirmwareInfoSource;
import im.xingzhe.lib.devices.sprint.view.SprintDeviceView;
import im.xingzhe.mvp.repository.SprintFirmwareLoader;
import im.xingzhe.mvp.repository.SprintProtocolV2Device;
import im.xingzhe.mvp.repository.XossFirmwareConfig;
import im.xingzhe.service.AppSyncService;

public class SprintSyncAdapter extends SprintDevice {

    public SprintSyncAdapter(SprintDeviceView view) {
        super(view, new SprintProtocolV2Device(view.getDeviceContext()));
    }

    @Override
    public Context getContext() {
        // Returns null once the view is gone.
        return getView() != null ? getView().getDeviceContext() : null;
    }

    @Override
    public String getGroupKey() {
        return WorkoutTrackRecord.class.getName();
    }

    @Override
    public Class<? extends SyncService> getServiceClass() {
        return AppSyncService.class;
    }

    @Override
    @Nullable
    protected FirmwareInfoSource createNavProvider() {
        return new SprintFirmwareLoader();
    }

    @Nullable
    @Override
    protected FirmwareInfoSource createNavProviderFor(String name) {
        // The name is ignored; every named request gets a new XossFirmwareConfig.
        return new XossFirmwareConfig();
    }

    @Override
    public Bundle getArguments() {
        // No arguments are supplied; callers receive null.
        return null;
    }
}
