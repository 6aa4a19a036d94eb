/*
 * Sprint upgrade presenter bound to a XossFirmwareConfig source. The constructor asks the parent
 * to request a version at once, and onSprintReady registers the download receiver before
 * initialising the source with the view's nav activity.
 */
package im.xingzhe.mvp.presetner;

import im.xingzhe.lib.devices.sprint.listener.FirmwareInfoSource;
import im.xingzhe.mvp.repository.XossFirmwareConfig;
import im.xingzhe.mvp.view.compare.SprintViews;

/**
 * 使用默认固件信息来源的 Sprint Presenter.
 */
public class SprintDevicePresenter extends SprintUpgradePresenter implements im.xingzhe.mvp.presetner.compare.SprintConnectPresenter {

    private FirmwareInfoSource device;

    public SprintDevicePresenter(SprintViews.UpgradeView view) {
        super(view);
        device = new XossFirmwareConfig();
        requestVersion(device);
    }

    @Override
    public void onSprintReady() {
        registerDownloadReceiver();
        device.init(getView().getNavActivity());
    }
}
