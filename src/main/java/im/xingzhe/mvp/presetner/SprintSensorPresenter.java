/*
 * Sprint upgrade presenter whose firmware source is a XossGFirmwareConfig built from a model
 * string. The constructor requests a version at once, and onSprintReady registers the download
 * receiver, then initialises the source.
 */
package im.xingzhe.mvp.presetner;

import im.xingzhe.lib.devices.sprint.listener.FirmwareInfoSource;
import im.xingzhe.mvp.repository.XossGFirmwareConfig;
import im.xingzhe.mvp.view.compare.SprintViews;

/**
 * 按设备型号获取固件信息的 Sprint Presenter.
 */
public class SprintSensorPresenter extends SprintUpgradePresenter implements im.xingzhe.mvp.presetner.compare.SprintConnectPresenter {

    private FirmwareInfoSource device;

    public SprintSensorPresenter(SprintViews.UpgradeView view, String model) {
        super(view);
        // The model string is passed through unchanged.
        device = new XossGFirmwareConfig(model);
        requestVersion(device);
    }

    @Override
    public void onSprintReady() {
        registerDownloadReceiver();
        device.init(getView().getNavActivity());
    }
}
